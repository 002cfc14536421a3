/*
 * Lets the user pick one library record in a modal dialog, with library folders in a list and the
 * records of the selected folder in a table. Selecting a folder replaces the records list that
 * RecordModel reads, and each change of table selection enables or disables the buttons that
 * choose a record. Every way out goes through end, which stores the outcome and the chosen record
 * and then hides the dialog. setVisible(true) clears both and blocks until then, so callers read
 * getSelectedButton and getLibraryRecord after it returns.
 */
package com.elranex.common.gui.beans;

import com.elranex.common.gui.Utility;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.library.Library;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog for picking one object of the library: the folders on the left, the objects of the
 * chosen folder on the right. The close button (text set by setCloseButtonText, "Select" for
 * example) ends with getSelectedButton() == JOptionPane.OK_OPTION and the chosen record; Cancel
 * and the window's close box end with CANCEL_OPTION; "Add to Palette" with ADD_TO_PALETTE_OPTION.
 */
public class LibraryDialog extends JDialog
{
    /**
     * Class handed to ResMgr and IString along with each message text of the dialog.
     */
    private static final transient Class CLASS = LibraryDialog.class;

    /**
     * The value 3 differs from JOptionPane's OK_OPTION (0) and CANCEL_OPTION (2), so the three
     * outcomes can be told apart.
     */
    public static final int ADD_TO_PALETTE_OPTION = 3;

    /**
     * Header texts are looked up once, when the class is initialised; their order fixes the column
     * numbers used in RecordModel.getValueAt.
     */
    private static final String[] COLUMNS = {
        ResMgr.getMessage(CLASS, -1, "Name"),
        ResMgr.getMessage(CLASS, -1, "Version"),
        ResMgr.getMessage(CLASS, -1, "Type"),
        ResMgr.getMessage(CLASS, -1, "Author"),
        ResMgr.getMessage(CLASS, -1, "Description")
    };

    private final JList<String> folderList = new JList<String>();
    private final RecordModel recordModel = new RecordModel();
    private final JTable recordTable = new JTable(recordModel);
    private final JButton closeButton = new JButton(ResMgr.getMessage(CLASS, -1, "Close"));
    private final JButton cancelButton = new JButton(ResMgr.getMessage(CLASS, -1, "Cancel"));
    private final JButton paletteButton = new JButton(ResMgr.getMessage(CLASS, -1, "Add to Palette"));

    /**
     * Records of the current folder, replaced by showFolder; table rows map into this list through
     * convertRowIndexToModel.
     */
    private List<LibraryRecord> records = new ArrayList<LibraryRecord>();
    /**
     * Starts as cancel, so a dialog that was never ended reads as cancelled.
     */
    private int selectedButton = JOptionPane.CANCEL_OPTION;
    private LibraryRecord chosen = null;

    /**
     * Makes the dialog over the library of the current connection.
     */
    public static LibraryDialog createLibraryDialog(JFrame owner)
    {
        return new LibraryDialog(owner);
    }

    protected LibraryDialog(Frame owner)
    {
        super(owner, ResMgr.getMessage(CLASS, -1, "Library"), true);
        // Closing is left to the listener below, so the close box goes through end the same way as
        // Cancel and sets the outcome.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                end(JOptionPane.CANCEL_OPTION);
            }
        });

        folderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        folderList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Events fired while a selection is still adjusting are skipped, so a folder is
                // loaded once per change.
                if (!e.getValueIsAdjusting()) showFolder(folderList.getSelectedValue());
            }
        });
        recordTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        recordTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                updateButtons();
            }
        });
        recordTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A double click acts like the close button, but only when a record is selected.
                if (e.getClickCount() == 2 && getSelectedRecord() != null) end(JOptionPane.OK_OPTION);
            }
        });

        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                end(JOptionPane.OK_OPTION);
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                end(JOptionPane.CANCEL_OPTION);
            }
        });
        paletteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                end(ADD_TO_PALETTE_OPTION);
            }
        });

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
            new JScrollPane(folderList), new JScrollPane(recordTable));
        // Gives 30% of any extra width to the folder list.
        split.setResizeWeight(0.3);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(paletteButton);
        buttons.add(closeButton);
        buttons.add(cancelButton);
        // All three buttons get one size; this is repeated in setCloseButtonText because new text
        // can change the widest preferred size.
        Utility.sizeButtons(new JButton[] {paletteButton, closeButton, cancelButton});
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
        content.add(split, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        setSize(600, 400);
        // Must run after the folder listener is attached: selecting the first folder in
        // loadFolders runs showFolder, so the root folder's records are shown at start.
        loadFolders();
        updateButtons();
    }

    public void showAddToPaletteButton(boolean show)
    {
        paletteButton.setVisible(show);
    }

    public void showCancelButton(boolean show)
    {
        cancelButton.setVisible(show);
    }

    public void setCloseButtonText(String text)
    {
        closeButton.setText(text);
        // Resizes the buttons again, since the new text may change the widest preferred size.
        Utility.sizeButtons(new JButton[] {paletteButton, closeButton, cancelButton});
    }

    /**
     * The window of this dialog (to be placed by the caller).
     */
    public Window getParentWindow()
    {
        // Returns the dialog itself, not its owner.
        return this;
    }

    /**
     * How the dialog ended: JOptionPane.OK_OPTION, JOptionPane.CANCEL_OPTION or
     * ADD_TO_PALETTE_OPTION.
     */
    public int getSelectedButton()
    {
        return selectedButton;
    }

    /**
     * The record chosen when the dialog ended with OK or Add to Palette, else null.
     */
    public LibraryRecord getLibraryRecord()
    {
        return chosen;
    }

    public void setVisible(boolean visible)
    {
        if (visible) {
            // The results are cleared before super.setVisible because that call blocks this modal
            // dialog until end hides it, so results from an earlier showing cannot leak into this
            // one.
            selectedButton = JOptionPane.CANCEL_OPTION;
            chosen = null;
        }
        super.setVisible(visible);
    }

    private void end(int button)
    {
        // OK and Add to Palette need a selected record; without one this returns and the dialog
        // stays open. Cancel leaves chosen at the null set when the dialog was shown.
        if (button != JOptionPane.CANCEL_OPTION) {
            LibraryRecord rec = getSelectedRecord();
            if (rec == null) return;
            chosen = rec;
        }
        selectedButton = button;
        setVisible(false);
    }

    private LibraryRecord getSelectedRecord()
    {
        int row = recordTable.getSelectedRow();
        // Converts the view row to a model index, so the right record is returned if a sorter
        // reorders the rows.
        return row < 0 ? null : records.get(recordTable.convertRowIndexToModel(row));
    }

    private void updateButtons()
    {
        // Only the two buttons that choose a record depend on the selection; Cancel stays enabled.
        boolean any = getSelectedRecord() != null;
        closeButton.setEnabled(any);
        paletteButton.setEnabled(any);
    }

    /**
     * Lists the folders of the library, sorted; the root folder is "".
     */
    private void loadFolders()
    {
        TreeSet<String> folders = new TreeSet<String>();
        // The root folder is always listed, even when reading the library fails; the TreeSet sorts
        // the paths and drops duplicates, and the empty string sorts first.
        folders.add("");
        try {
            Library lib = SysLibrary.getLibrary();
            List tree = lib == null ? null : lib.getHierarchyTree();
            if (tree != null) {
                for (Object o : tree) {
                    // A hierarchy entry that is a record gives its folder path; any other entry is
                    // taken by its text form.
                    if (o != null) folders.add(o instanceof LibraryRecord
                        ? ((LibraryRecord)o).getFolderPath() : o.toString());
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.showError(this, ex, new IString(CLASS, -1, "Cannot read the library folders"),
                new IString(CLASS, -1, "Library"));
        }
        folderList.setListData(folders.toArray(new String[folders.size()]));
        // Selecting the root folder fires the folder listener, which fills the table.
        folderList.setSelectedIndex(0);
    }

    private void showFolder(String folder)
    {
        // Uses a fresh list each time; a null folder leaves it empty, and entries that are not
        // records are skipped.
        records = new ArrayList<LibraryRecord>();
        if (folder != null) {
            try {
                Library lib = SysLibrary.getLibrary();
                List found = lib == null ? null : lib.findByFolderName(folder);
                if (found != null) {
                    for (Object o : found) {
                        if (o instanceof LibraryRecord) records.add((LibraryRecord)o);
                    }
                }
            } catch (Exception ex) {
                ExceptionHandler.showError(this, ex, new IString(CLASS, -1, "Cannot list library folder {0}", folder),
                    new IString(CLASS, -1, "Library"));
            }
        }
        // Refreshes the table for the new list, and updateButtons brings the buttons in line with
        // it.
        recordModel.fireTableDataChanged();
        updateButtons();
    }

    private class RecordModel extends AbstractTableModel
    {
        public int getRowCount()
        {
            return records.size();
        }

        public int getColumnCount()
        {
            return COLUMNS.length;
        }

        public String getColumnName(int column)
        {
            return COLUMNS[column];
        }

        public Object getValueAt(int row, int column)
        {
            LibraryRecord r = records.get(row);
            switch (column) {
            case 0: return r.getObjectName();
            // A missing version shows as blank; column 4 and any higher index fall through to the
            // description.
            case 1: return r.getVersion() == null ? "" : r.getVersion().toString();
            case 2: return r.getSubtype();
            case 3: return r.getAuthor();
            default: return r.getDescription();
            }
        }
    }
}
