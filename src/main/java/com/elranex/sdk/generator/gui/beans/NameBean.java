/*
 * Form panel that edits an SDKDescription's full name, display name, version and short and long
 * descriptions. setDescriptor stores the description and loadData fills the fields from it. After
 * that, each field writes its text back to the description when it loses focus, and saveData
 * writes whichever field still holds focus. The Library button opens a LibDirectoryBrowser seeded
 * from the current name; if the user chooses a name, it goes into both the full-name field and the
 * description. Character filters restrict what can be typed into the name, display name and
 * version fields.
 */
package com.elranex.sdk.generator.gui.beans;

import com.elranex.common.gui.Utility;
import com.elranex.common.gui.entryfields.FilterDocument;
import com.elranex.sdk.generator.SDKDescription;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 *   Page that displays Name, DisplayName, Description and Version fields.
 */
public class NameBean
	extends JPanel
{
	/**
	 * Key for the ResMgr message lookups below, each paired with a message number and a default
	 * text.
	 */
	private transient static final Class CLASS = NameBean.class;

	protected JLabel			lblFullName						= new JLabel();
	protected JLabel			lblDisplayName          		= new JLabel();
	protected JLabel			lblDescription             		= new JLabel();
	protected JLabel			lblVersion        				= new JLabel();
	protected JLabel			lblShortDesc        			= new JLabel();
 
	protected JTextField		txtFullName						= new JTextField();
	protected JTextField		txtDisplayName           		= new JTextField();
	protected JTextField		txtVersion						= new JTextField();
	protected JTextField		txtShortDesc					= new JTextField();
	protected JTextArea			txtDescription					= new JTextArea();
    protected JButton           btnLibrary                      = new JButton ();

	/**
	 * Description edited by this panel; it stays null until setDescriptor, and while it is null
	 * the focus and save handlers write nothing.
	 */
	protected SDKDescription descriptor;
	private JScrollPane	descriptionScroll	=	new JScrollPane(txtDescription);

	/**
	 * Tooltip texts are looked up once, when the panel is built; most are set on both a label and
	 * its field.
	 */
	private String        fullNameTooltip = ResMgr.getMessage (CLASS, 10756,
		"The fully qualified name of this component, usually \n"
		+ "in the form of com.yourcompany.yourdept.compname");
	private String        displayNameTooltip = ResMgr.getMessage (CLASS, 11725,
		"The short name for this component as you would like \n"
		+ "it to appear when it is added to a model. Typically, \n"
		+ "it is the last part (compName) of the Full Name.");
	private String        versionTooltip = ResMgr.getMessage (CLASS, 21210,
		"The version to use for this component when you \n"
		+ "publish it to the Library");
	private String        shortDescTooltip = ResMgr.getMessage (CLASS, 54834,
		"Enter a short description of the component that will appear \n"
		+ "as a tooltip to the users of this component \n"
		+ "and will also appear in the Library for this component.");
	private String        descriptionTooltip = ResMgr.getMessage (CLASS, 15172,
		"Enter a full description of this component that can provide \n"
		+ "the user with more information about \n"
		+ "the purpose of this component.");
    private String        libraryTooltip = ResMgr.getMessage (CLASS, 46428,
        "Click to browse the library and select a full name  \n"
        + "for this component.");
    
    //  Listeners

    private FocusAdapter        focusListener = new FocusAdapter ()
    {
        public void focusLost (FocusEvent pEvent)
        {
            handleFocusLost (pEvent);
        }
    };
    private ActionListener      actionListener = new ActionListener ()
    {
        public void actionPerformed (ActionEvent pEvent)
        {
            handleActionEvent (pEvent);
        }
    };

public NameBean()
{
    super();
    init();
}
//----------------------------------------------------------------------------------------------------------------
private void init()
{
	setLayout(new GridBagLayout());

	//  Initialize with message strings

	lblFullName.setText(ResMgr.getMessage(CLASS, 84070, "Full Name"));
	lblDisplayName.setText(ResMgr.getMessage(CLASS, 96976, "Display Name"));
	lblVersion.setText (ResMgr.getMessage(CLASS, 22942, "Version"));
	lblShortDesc.setText (ResMgr.getMessage(CLASS, 6566, "Description (Short)"));
	lblDescription.setText (ResMgr.getMessage(CLASS, 26739, "(Full)"));
    btnLibrary.setText (ResMgr.getMessage (CLASS, 16253, "Library..."));
    
    btnLibrary.setToolTipText (libraryTooltip);
    
    //  Establish the listeners

    txtFullName.addFocusListener (focusListener);
    txtDisplayName.addFocusListener (focusListener);
    txtVersion.addFocusListener (focusListener);
    txtShortDesc.addFocusListener (focusListener);
    txtDescription.addFocusListener (focusListener);

	// Enter moves focus to the next component, which fires focusLost and so stores the full name
	// in the description.
	txtFullName.addKeyListener(new KeyAdapter ()
	{
		public void keyPressed (KeyEvent pEvent)
		{
			if (pEvent.getKeyCode () == KeyEvent.VK_ENTER)
				txtFullName.transferFocus ();
		}
	});
	txtDisplayName.addKeyListener(new KeyAdapter ()
	{
		public void keyPressed (KeyEvent pEvent)
		{
			if (pEvent.getKeyCode () == KeyEvent.VK_ENTER)
				txtDisplayName.transferFocus ();
		}
	});
	// Unlike the two fields above, Enter here does not move focus, so the version is stored only
	// when focus leaves some other way.
	txtVersion.addKeyListener(new KeyAdapter ()
	{
		public void keyPressed (KeyEvent pEvent)
		{
			if (pEvent.getKeyCode () == KeyEvent.VK_ENTER)
			{
				//  Enter key: no action
			}
		}
	});

	//  Filter out characters that are not allowed in each field

	FilterDocument		doc;
	// Full name and version reject the same characters, and the display name also rejects '.';
	// only the full name may not begin with a dot, and all three reject a leading space. The short
	// and long descriptions are not filtered.
	doc = new FilterDocument (new char [] {':', '*', '?', '"', '<', '>', '|', '\\', '/', '#'});
	doc.setDisallowedBeginChars(new char[]{'.', ' '});
	txtFullName.setDocument (doc);
	doc = new FilterDocument (new char [] {':', '*', '?', '"', '<', '>', '|', '\\', '/', '.', '#'});
	doc.setDisallowedBeginChars(new char[]{' '});
	txtDisplayName.setDocument (doc);
	doc = new FilterDocument (new char [] {':', '*', '?', '"', '<', '>', '|', '\\', '/', '#'});
	doc.setDisallowedBeginChars(new char[]{' '});
	txtVersion.setDocument (doc);

	//  Set tooltips
	
	lblFullName.setToolTipText (fullNameTooltip);
	lblDisplayName.setToolTipText (displayNameTooltip);
	lblVersion.setToolTipText (versionTooltip);
	lblShortDesc.setToolTipText (shortDescTooltip);
	lblDescription.setToolTipText (descriptionTooltip);
	txtFullName.setToolTipText (fullNameTooltip);
	txtDisplayName.setToolTipText (displayNameTooltip);
	txtVersion.setToolTipText (versionTooltip);
	txtShortDesc.setToolTipText (shortDescTooltip);
	txtDescription.setToolTipText (descriptionTooltip);

	// Setting the styles

	txtDescription.setLineWrap(true);
	txtDescription.setWrapStyleWord(true);
	descriptionScroll.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	Insets		insets = new Insets(5, 5, 5, 5);

	//  Place our widgets

	add(lblFullName,         
		new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, insets, 0, 0));
	add(txtFullName,            
		new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, insets, 0, 0));
    // The Library button takes a third column in the first row, so the fields below span two
    // columns to line up with it.
    add(btnLibrary,
        new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                            GridBagConstraints.NONE, insets, 0, 0));
	add(lblDisplayName,         
		new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, insets, 0, 0));
	add(txtDisplayName,         
		new GridBagConstraints(1, 1, 2, 1, 1, 0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, insets, 0, 0));
	add(lblVersion,
		new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, insets, 0, 0));
	add(txtVersion,         
		new GridBagConstraints(1, 2, 2, 1, 1, 0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, insets, 0, 0));
	add(lblShortDesc,         
		new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
							GridBagConstraints.NONE, insets, 0, 0));
	add(txtShortDesc,
		new GridBagConstraints(1, 3, 2, 1, 1, 0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, insets, 0, 0));
	add(lblDescription,         
		new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
							GridBagConstraints.NONE, insets, 0, 0));
	// The long description and the empty filler label below it each take half the vertical weight,
	// so the description grows by half of any extra height.
	add(descriptionScroll,        
		new GridBagConstraints(1, 4, 2, 1, 1, .5, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, insets, 0, 0));
	add(new JLabel (),        
		new GridBagConstraints(0, 5, 3, 1, 1, .5,
							   GridBagConstraints.CENTER,
							   GridBagConstraints.BOTH, insets, 0, 0));

    btnLibrary.addActionListener (actionListener);
}
/**
 *	Handler of focus events. Copies the text of the field that lost focus into the descriptor.
 */
private void handleFocusLost (FocusEvent pEvent)
{
	// Each field maps to one description setter. The text is stored as typed, even for the display
	// name and descriptions, which loadData showed through getI18NTranslation.
	if (descriptor != null)
	{
		if (pEvent.getSource () == txtFullName)
			descriptor.setName (txtFullName.getText ());
		else if (pEvent.getSource () == txtDisplayName)
			descriptor.setDisplayName (txtDisplayName.getText ());
		else if (pEvent.getSource () == txtVersion)
			descriptor.setVersion (txtVersion.getText ());
		else if (pEvent.getSource () == txtShortDesc)
			descriptor.setDescription (txtShortDesc.getText ());
		else if (pEvent.getSource () == txtDescription)
			descriptor.setLongDescription (txtDescription.getText ());
	}
}
/**
 *	Provide a reference to the descriptor for this dialog.
 */
public void setDescriptor (SDKDescription pDescriptor)
{
	descriptor = pDescriptor;
	loadData ();
}
/**
 * Data transfer method.
 */
protected void loadData()
{
	// The display name and both descriptions pass through getI18NTranslation before display, while
	// the name and version are shown as stored.
	if (descriptor != null)
	{
		txtFullName.setText (descriptor.getName ());
		txtDisplayName.setText (descriptor.getI18NTranslation (descriptor.getDisplayName ()));
		txtVersion.setText (descriptor.getVersion ());
		txtShortDesc.setText (descriptor.getI18NTranslation (descriptor.getDescription ()));
		txtDescription.setText (descriptor.getI18NTranslation (descriptor.getLongDescription ()));
	}
}
/**
 *	Save changes made to this form into a descriptor
 */
public void saveData()
{
	if (descriptor != null)
	{
		// Other fields were already stored when they lost focus, so only the field holding focus
		// can have unsaved text; call this before reading the description while the panel may
		// still have focus.
		if (txtFullName.isFocusOwner ())
			descriptor.setName (txtFullName.getText ());
		else if (txtDisplayName.isFocusOwner ())
			descriptor.setDisplayName (txtDisplayName.getText ());
		else if (txtVersion.isFocusOwner ())
			descriptor.setVersion (txtVersion.getText ());
		else if (txtShortDesc.isFocusOwner ())
			descriptor.setDescription (txtShortDesc.getText ());
		else if (txtDescription.isFocusOwner ())
			descriptor.setLongDescription (txtDescription.getText ());

    }
}
//----------------------------------------------------------------------------------------------------------------
private void handleActionEvent (ActionEvent pEvent)
{
    if (pEvent.getSource () == btnLibrary)
    {
        browseLibrary ();
    }
}
//----------------------------------------------------------------------------------------------------------------
private void browseLibrary ()
{
    LibDirectoryBrowser     libBrowser = null;
    
    // The panel's top-level ancestor must be a JFrame or null for this cast.
    libBrowser = new LibDirectoryBrowser ((JFrame) getTopLevelAncestor (), true);
    Utility.centerWindow (libBrowser);
    String      name = descriptor.getName ();
    // Splits the current name at its last dot to seed the browser: "com.acme.Widget" gives idx 8,
    // path "com.acme" and name "Widget". A name without a dot gives idx -1, so the whole name
    // becomes the short name and no path is set.
    if (name.length () > 0)
    {
        int     idx = name.lastIndexOf (".");
        String  path = "";
        
        String  shortName = name.substring (idx+1, name.length ());
        if (idx > 0)
        {
            libBrowser.setPath (name.substring(0, idx));
        }
        libBrowser.setName (shortName);            
    }
    // The name label shows the description's type name in place of {0}.
    libBrowser.setNameLabel (ResMgr.getMessage (CLASS, 15498, "{0} Name",
        descriptor.getTypeName ()));
    // show blocks until the modal browser hides itself on OK or Cancel; only then is its result
    // read and the dialog disposed.
    libBrowser.show ();
    String  fullName = libBrowser.getFullName ();
    libBrowser.dispose ();
    // Null (closed without a button) and empty (Cancel, or OK with nothing selected) both leave
    // the full name unchanged.
    if ((fullName != null) && (fullName.length () > 0))
    {
        txtFullName.setText (fullName);
        if (descriptor != null)
        {
            descriptor.setName (txtFullName.getText ());
        }
    }
}
}
