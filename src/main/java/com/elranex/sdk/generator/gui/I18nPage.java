/*
 * Builds a page for editing the translations of items language by language: a description, a
 * language combo with a New button, and tabs whose first tab holds a two-column table of keys and
 * translations. loadData fills the combo with the descriptor's languages in sorted order.
 * selectLanguage then turns the selected name into a code, rebuilds the sorted key list from that
 * language's translations and repaints the table. The inner table model reads translationKeys and
 * currentLanguageCode on every call and reads and writes translations straight on the descriptor,
 * so edits need no separate save step. getUI must run before the table shows data, since it
 * installs the model, and showNewLangDialog offers only languages not yet present, creates a file
 * for the chosen one, then reloads and selects it.
 */
package com.elranex.sdk.generator.gui;

import com.elranex.common.gui.ETextArea;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.generator.SDKDescription;
import com.elranex.sdk.generator.controllers.SDKController;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Class I18nPage
 */
public class I18nPage extends AbstractPage
{
    /**
     * Passed as the first argument to every ResMgr lookup and to the IString in the error path,
     * together with the fallback text shown in each call.
     */
    private final static transient Class CLASS = I18nPage.class;

    private JPanel myUI = new JPanel();

    private Presenter presenter = null;

    private SDKController controller;

    private ETextArea lblDescription = new ETextArea();

    private JScrollPane i18nScrollPane = new JScrollPane();
    private JScrollPane msgsScrollPane = new JScrollPane();

    /**
     * The tooltip repeats the text of the cell under the mouse, so a key or translation cut off by
     * the column width can be read whole; the String cast holds because the model returns only
     * String or null.
     */
    private JTable translationTable = new JTable() {
        public String getToolTipText(MouseEvent evt) {
            Point p = evt.getPoint();
            return (String)getValueAt(translationTable.rowAtPoint(p), 
                                      translationTable.columnAtPoint(p));
        }
    };
    
    /**
     * Null until getUI runs; each getUI call builds a new one.
     */
    private TranslationTableModel tableModel;
    private JComboBox languageCombo = new JComboBox();

    /**
     * Code form of the language chosen in the combo; the model reads it on each cell read and
     * write, so changing it retargets the whole table.
     */
    private String currentLanguageCode;
    /**
     * Sorted keys of the current language; row i of the table shows the key at index i.
     * selectLanguage replaces the list rather than changing it in place.
     */
    private ArrayList translationKeys = new ArrayList();

    /**
     * Constructor 
     */
    public I18nPage()
    {
        init();
    }

    private void init()
    {
        myUI.setLayout(new GridBagLayout());
        
        lblDescription.setLabelMode();

        lblDescription.setText(
                ResMgr.getMessage(  CLASS,
                                    85720,
                                    "Provide information for translation to other languages"));
        
        // Zero insets serve the language row's label; topInsets puts 10 pixels above each of the
        // three stacked rows of myUI.
        Insets insets = new Insets(0,0,0,0);
        Insets topInsets = new Insets(10,0,0,0);
        
        myUI.add(lblDescription,
                 new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, 
                                        GridBagConstraints.NORTHWEST, 
                                        GridBagConstraints.HORIZONTAL, 
                                        topInsets, 0, 0));

        JPanel langPanel = new JPanel(new GridBagLayout());
        JLabel langLabel = new JLabel(
                ResMgr.getMessage(  CLASS,
                                    51843,
                                    "Language"));

        JButton newButton = new JButton(
                ResMgr.getMessage(  CLASS,
                                    64485,
                                    "New..."));
        // Opens the dialog that adds a language, which then reloads the page.
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                showNewLangDialog();
            }
        });

        // Each selection change in the combo reloads the table for that language.
        languageCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectLanguage();
            }
        });

        langPanel.add(langLabel, 
                      new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, 
                                             GridBagConstraints.WEST, 
                                             GridBagConstraints.NONE, 
                                             insets, 0, 0));
        
        langPanel.add(languageCombo, 
                      new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, 
                                             GridBagConstraints.WEST, 
                                             GridBagConstraints.NONE, 
                                             new Insets(0,5, 0, 0), 0, 0));
        
        // Only the button has weightx 1.0, so it takes all spare width and the label, combo and
        // button stay packed at the left.
        langPanel.add(newButton, 
                      new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, 
                                             GridBagConstraints.WEST, 
                                             GridBagConstraints.NONE, 
                                             new Insets(0,10, 0, 0), 0, 0));
        
        myUI.add(langPanel,
                 new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, 
                                        GridBagConstraints.CENTER, 
                                        GridBagConstraints.HORIZONTAL, 
                                        topInsets, 0, 0));

        i18nScrollPane.getViewport().setView(translationTable);
        // The white viewport background makes the area below the last row match the cells.
        i18nScrollPane.getViewport().setBackground(Color.white);
        
        msgsScrollPane.getViewport().setBackground(Color.white);

        JTabbedPane tabbed = new JTabbedPane();
        tabbed.add(ResMgr.getMessage(CLASS, 15602, "Basic Items"),
                   i18nScrollPane);
        tabbed.add(ResMgr.getMessage(CLASS, 19922, "Messages"),
                   msgsScrollPane);
        
        // weighty 1.0 here, against 0.0 on the two rows above, gives all spare height to the tabs.
        myUI.add(tabbed, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, 
                                                              GridBagConstraints.CENTER, 
                                                              GridBagConstraints.BOTH, 
                                                              topInsets, 0, 0));
    }

    public Object getUI(){
        
        // The column width is set after setModel because JTable by default rebuilds its columns
        // when the model changes, which would drop a width set earlier.
        tableModel = new TranslationTableModel();
        translationTable.setModel(tableModel);
        translationTable.getColumnModel().getColumn(0).setPreferredWidth(80);
        myUI.setMinimumSize(new Dimension(100, 100));
        return myUI;
    }
    
    
    public void setDescription(String desc) {
        lblDescription.setText(desc);
    }
    
    public void setPresenter(Presenter pres) {
        presenter = pres;
    }

    public String getPageName() {
        return ResMgr.getMessage(  CLASS,
                                   51859,
                                   "Languages");
    }

    protected void loadData()
    {
        SDKDescription descriptor = getDescriptor();
        // Copied so sorting leaves the descriptor's collection untouched; the toArray into a
        // String array requires every language to be a String.
        ArrayList languages = new ArrayList(descriptor.getI18NLanguages());
        Collections.sort(languages);
        String langs[] = new String[languages.size()];
        languages.toArray(langs);
        // A DefaultComboBoxModel built from a non-empty array selects its first item, so
        // selectLanguage below loads the first language in sorted order.
        languageCombo.setModel(new DefaultComboBoxModel(langs));
        selectLanguage();
    }

    /**
     * Only refreshes the table while it holds focus. Like selectLanguage, it first stops an
     * active cell edit.
     */
    public void saveData()
    {
        // Stop cell editing, if any
        if(translationTable.isEditing())
            translationTable.getCellEditor().stopCellEditing();
        // stopCellEditing commits the typed text through setValueAt to the descriptor before the
        // repaint.
        if(translationTable.isFocusOwner()) {
            translationTable.invalidate();
            translationTable.revalidate();
            translationTable.repaint();
        }
    }

    /**
     * Rows come from translationKeys; column 0 is the key and column 1 its translation for
     * currentLanguageCode.
     */
    class TranslationTableModel extends AbstractTableModel
    {
        /**
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            return 2;
        }

        public Class getColumnClass(int column)
        {
            return String.class;
        }

        /**
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int column) {
            String ret;
            // Any column other than 0 or 1 gets a placeholder title; getColumnCount keeps the
            // table from asking for one.
            if (column==0)
                ret = ResMgr.getMessage(CLASS, 39157, "Item");
            else if (column==1)
                ret = ResMgr.getMessage(CLASS, 50793, "Translation");
            else
                ret = ResMgr.getMessage(CLASS, 56278, "???");
            return ret;
        }

        /**
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            // Returns 0 when no key list is set, giving an empty table.
            if (translationKeys == null) {
                return 0;
            }

            return translationKeys.size();
        }

        /**
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            String value = null;
            // A row at or past the end of the key list yields null in both columns.
            if (translationKeys != null && translationKeys.size() > rowIndex)
            {
                String key = (String)translationKeys.get(rowIndex);
                // Column 1 is fetched from the descriptor on each call, so the cell shows the
                // stored value rather than a cached copy.
                if (columnIndex == 0) // Item
                    value = key;
                else if (columnIndex == 1) // Translation
                    value = getDescriptor().getI18NTranslation(key, 
                                                               currentLanguageCode);
            }
            return value;
        }

        /**
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Keys stay read-only; only the translation column opens an editor.
            if (columnIndex == 0)
                return false;
            return true;
        }

        /**
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            // Edits are written straight to the descriptor for currentLanguageCode; with keys a,
            // b, c, typing in row 2 column 1 sets the translation of c. Edits to column 0 or past
            // the end of the list are ignored.
            if (translationKeys != null && translationKeys.size() > rowIndex)
            {
                String key = (String)translationKeys.get(rowIndex);
                if (columnIndex == 0) // Item
                    return;
                else if (columnIndex == 1) // Translation
                    getDescriptor().setI18NTranslation(key, 
                                                       currentLanguageCode, 
                                                       (String)value);
            }
        }

    }

    public int[] getModelProperties()
    {
        return new int[] {15};
    }
    
    /**
     * Stopping an edit comes first so the pending text is stored under the language it was typed
     * for, because setValueAt reads currentLanguageCode when it runs and that field is replaced
     * next.
     */
    private void selectLanguage()
    {
        // Stop cell editing, if any
        if(translationTable.isEditing())
            translationTable.getCellEditor().stopCellEditing();

        currentLanguageCode = SDKDescription.getI18NLanguageCode((String)languageCombo.getSelectedItem());
        // Keys come from the key set of that language's translation map, copied into a list so
        // they can be sorted.
        translationKeys = new ArrayList(getDescriptor().getI18NTranslations(currentLanguageCode).keySet());
        Collections.sort(translationKeys);
        // The model fires no change event; relayout and repaint make the table query getRowCount
        // and getValueAt again.
        translationTable.invalidate();
        translationTable.revalidate();
        translationTable.repaint();
    }
    
    private void showNewLangDialog()
    {
        JScrollPane scrollPane = new JScrollPane();
        DefaultListModel listModel = new DefaultListModel();
        // Sorted so the dialog lists names alphabetically; languages already in the descriptor are
        // skipped, e.g. French, German and Italian with German present gives French and Italian.
        ArrayList allLanguages = new ArrayList(
                             SDKDescription.getAllI18NLanguages());
        Collections.sort(allLanguages);
        Collection existingLanguages = getDescriptor().getI18NLanguages();
        for(java.util.Iterator iter = allLanguages.iterator(); iter.hasNext();)
        {
            String lang = (String)iter.next();
            if(!existingLanguages.contains(lang))
                listModel.addElement(lang);
        }

        JList listBox = new JList(listModel);
        scrollPane.getViewport().add(listBox);
        listBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The list is the dialog's message component, so the choice is read from listBox after the
        // dialog closes.
        int ret = JOptionPane.showConfirmDialog(
            myUI, // this component's parent
            scrollPane, // component/message to put in dialog
            ResMgr.getMessage(  CLASS,
                                95806,
                                "Select a language"), // title
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE);

        // Cancel or closing the dialog leaves everything unchanged.
        if(ret != JOptionPane.OK_OPTION)
            return;
        // OK with nothing selected also does nothing.
        String lang = (String)listBox.getSelectedValue();
        if(lang == null)
            return;
            
        System.out.println("add language " + lang);
        
        // The language file is created under the code, while the combo is driven by the display
        // name.
        String code = SDKDescription.getI18NLanguageCode(lang);
        
        try{
            // On failure the error is logged and shown, and the page is not reloaded.
            getDescriptor().createI18NFile(code);
        } catch (Exception e) {
            SysLog.log(Log.ERROR,
                       e,
                       new IString(CLASS, 39615, "Error creating i18N file"));
            JOptionPane.showMessageDialog(
                myUI, // this component's parent
                ResMgr.getMessage(  CLASS,
                                    45717,
                                    "Error creating i18N file - see log for details"), // message
                ResMgr.getMessage(  CLASS,
                                    40466,
                                    "Error"), // title
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // loadData rebuilds the combo from the descriptor's languages; the new name is then
        // selected and its table loaded.
        loadData();
        languageCombo.setSelectedItem(lang);
        selectLanguage();
        
    }
    
    
}
