/*
 * Dialog in which the user picks a location in a library tree and types a component name; it
 * reports the two joined as a dotted full name. init takes the tree from a BrowseTreeScreen, lays
 * out the widgets and wires the listeners. Both a tree selection and any edit of the name field
 * run updatePathName, which rewrites the read-only full-name field. OK and Cancel store a result
 * in fullName and hide the dialog, so a caller presets it with setPath and setName, shows it,
 * waits for it to close, then reads getFullName.
 */
package com.elranex.sdk.generator.gui.beans;

import com.elranex.common.gui.Utility;
import com.elranex.common.gui.entryfields.FilterDocument;
import com.elranex.library.gui.BrowseTreeScreen;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class LibDirectoryBrowser
    extends JDialog
{
    /**
     * Key for every ResMgr lookup in this class, each paired with a message number and a default
     * text.
     */
    private transient static final Class CLASS = LibDirectoryBrowser.class;

    /**
     * Result read by getFullName: null until a button is pressed, empty after Cancel, and the
     * stripped full name after OK; closing the window any other way leaves it unchanged.
     */
    private String      fullName = null;
    private JPanel		rootPanel						= new JPanel(new GridBagLayout());
	private JLabel		lblTree							= new JLabel();
    private BrowseTreeScreen browseTreeScreen = null;
    private JTree         browseTree = null;
    private JScrollPane scrollPane = new JScrollPane();
    private JTextField  txtName = new JTextField();
	private JLabel		lblPathLabel					= new JLabel();
	private JTextField	lblPath							= new JTextField();
	private JLabel		lblName							= new JLabel();
	private JButton		btnOK							= new JButton();
	private JButton		btnCancel						= new JButton();

    private ActionListener actionListener =  new ActionListener ()
    {
        public void actionPerformed(ActionEvent event)
        {
            LibDirectoryBrowser.this.handleActionEvent(event);
        }
    };
    private TreeSelectionListener treeListener = new TreeSelectionListener ()
    {
        public void valueChanged(TreeSelectionEvent event)
        {
            LibDirectoryBrowser.this.handleTreeSelection(event);
        }
    };
    private DocumentListener docListener = new DocumentListener ()
    {
        public void insertUpdate (DocumentEvent event)
        {
            updatePathName ();
        }
        public void removeUpdate (DocumentEvent event)
        {
            updatePathName ();
        }
        public void changedUpdate (DocumentEvent event)
        {
            updatePathName ();
        }
    };
public LibDirectoryBrowser()
{
    super ();
    init ();
}
public LibDirectoryBrowser(JFrame parent, boolean modal)
{
    super (parent, modal);
    init ();
}
//----------------------------------------------------------------------------------------------------------------
private void init()
{
    this.setTitle (ResMgr.getMessage (CLASS, 1240, "Library Location"));

    browseTreeScreen = new BrowseTreeScreen ();
    // The tree belongs to the BrowseTreeScreen; this dialog only hosts it in the scroll pane and
    // listens to its selection.
    browseTree = browseTreeScreen.browseTree;
    scrollPane.getViewport ().setView (browseTree);

    //  Initialize with message strings

    lblTree.setText (ResMgr.getMessage (CLASS, 51513,
        "Browse to select the desired location in the Library"));
    lblName.setText (ResMgr.getMessage (CLASS, 81881, "Component Name"));
    lblPathLabel.setText (ResMgr.getMessage (CLASS, 84070, "Full Name"));
    lblPath.setText ("");
    lblPath.setEditable (false);
    btnOK.setText (ResMgr.getMessage (CLASS, 16417, "OK"));
    btnCancel.setText (ResMgr.getMessage (CLASS, 60347, "Cancel"));
    Utility.sizeButtons (new JButton [] {btnOK, btnCancel});

	//  Place our widgets

    Insets      insets = new Insets (5, 5, 5, 5);
	rootPanel.add(lblTree,            
        new GridBagConstraints(0, 0, 2, 1, 1, 0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        insets, 0, 0));
	// Only the tree's scroll pane has vertical weight, so it takes all extra height when the
	// dialog is resized.
	rootPanel.add(scrollPane,       
        new GridBagConstraints(0, 1, 2, 1, 1, 1,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        insets, 0, 0));

	rootPanel.add(lblName,         
        new GridBagConstraints(0, 2, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        insets, 0, 0));
	rootPanel.add(txtName,      
        new GridBagConstraints(1, 2, 1, 1, 1, 0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        insets, 0, 0));

	rootPanel.add(lblPathLabel,         
        new GridBagConstraints(0, 3, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        insets, 0, 0));
	rootPanel.add(lblPath,      
        new GridBagConstraints(1, 3, 1, 1, 1, 0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        insets, 0, 0));

	JPanel panel = new JPanel(new GridBagLayout());
	// Each button gets half the horizontal weight, with OK anchored east and Cancel west, so the
	// pair meets in the middle of the row.
	panel.add(btnOK,         
		new GridBagConstraints(0, 0, 1, 1, .5, 0, 
								GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(10, 5, 5, 5), 0, 0));
	panel.add(btnCancel, 
		new GridBagConstraints(1, 0, 1, 1, .5, 0, 
								GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(10, 5, 5, 5), 0, 0));
	rootPanel.add(panel,
        new GridBagConstraints(0, 4, 2, 1, 1, 0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        insets, 0, 0));
    
    getContentPane ().add (rootPanel);

    //  Add our listeners

    btnOK.addActionListener (actionListener);
    btnCancel.addActionListener (actionListener);
    browseTree.addTreeSelectionListener (treeListener);

    //  Filter out characters that are not allowed in a name

    FilterDocument doc;
    // Typed characters from this list are rejected in the name, and the name may not begin with a
    // dot or a space.
    doc = new FilterDocument (new char [] {':', '*', '?', '"', '<', '>', '|', '\\', '/', '#'});
    txtName.setDocument (doc);
    doc.setDisallowedBeginChars (new char [] {'.', ' '});
    // The listener is added after setDocument so it sits on the filtering document; added earlier
    // it would stay on the replaced document and never fire.
    txtName.getDocument ().addDocumentListener (docListener);

    this.setSize (500, 350);
}
public String getFullName()
{
    return fullName;
}
/**
 * Overrides Component.setName to fill the name field instead, which through the document listener
 * also refreshes the full name.
 */
public void setName (String pName)
{
    txtName.setText (pName);
}
public void setNameLabel (String pLabel)
{
    lblName.setText (pLabel);
}
public void setPath (String pPath)
{
    // A null path is ignored and leaves the tree selection as it was.
    if (pPath != null)
    {
        browseTreeScreen.setSelectedPath (pPath);
    }
}
//----------------------------------------------------------------------------------------------------------------
private void handleActionEvent (ActionEvent pEvent)
{
    Object      source = pEvent.getSource ();
    String      tmp;
    if (source == btnOK)
    {
        tmp = lblPath.getText ();
        // Trailing dots are dropped, so "com.acme." (no name typed) becomes "com.acme".
        while (tmp.endsWith (".") && (tmp.length () > 0))
        {
            tmp = tmp.substring (0, tmp.length () - 1);
        }
        fullName = tmp;
    }
    else if (source == btnCancel)
    {
        // Cancel yields an empty string, which callers treat as no choice.
        fullName = "";
    }
    // Hiding ends a modal show call, so control returns to the caller, which then reads
    // getFullName.
    setVisible (false);
}
//----------------------------------------------------------------------------------------------------------------
protected void handleTreeSelection (TreeSelectionEvent pEvent)
{
    updatePathName ();
}
//----------------------------------------------------------------------------------------------------------------
private void updatePathName ()
{

    String pathName = "";
    //  Get the full name from the specified path
    TreePath path = browseTree.getSelectionPath ();
    // Only the first selected library path is used.
    String []    paths = browseTreeScreen.getSelectedPaths ();
    if ((paths != null) && (paths.length > 0))
    {
        pathName = paths [0];
        path.getPath ();
        // A dot joins path and name unless the path is empty or already ends with one: "com.acme"
        // and "Widget" give "com.acme.Widget", while an empty path gives just "Widget".
        if ((pathName.length () > 0) && !pathName.endsWith ("."))
        {
            pathName += ".";
        }
        pathName += txtName.getText ();
    }
    // With no selection the field is cleared, so pressing OK then returns an empty string.
    lblPath.setText (pathName);
}
}
