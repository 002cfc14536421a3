/*
 * Builds the "Requirements" page of a generator wizard that edits the SDKDescription returned by
 * getDescriptor(): an optional required system version, a table of supporting files, a table of
 * library references, and an Affinities tab when the descriptor is an
 * AbstractComponentDescription. loadData copies descriptor values into the widgets and the two
 * table models. Edits flow back through listeners: the version controls write the version and its
 * mode, the add and remove buttons change a model and then commit a new list copy, and
 * library-reference cell edits rebuild the reference and commit at once. Two TreeMaps convert
 * between translated type labels and internal type names, and both the combo boxes and
 * LibRefTableModel use them.
 */
package com.elranex.sdk.generator.gui;

import com.elranex.common.generator.gui.SourceFileBean;
import com.elranex.common.gui.AffinitiesBean;
import com.elranex.common.gui.EComboBox;
import com.elranex.common.gui.ETabbedPane;
import com.elranex.common.gui.ETextArea;
import com.elranex.common.gui.Utility;
import com.elranex.common.gui.beans.LibraryDialog;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.library.common.LibraryUtil;
import com.elranex.sdk.generator.SDKDescription;
import com.elranex.sdk.generator.SourceFile;
import com.elranex.sdk.generator.models.AbstractComponentDescription;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.metamodel.MMReference;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.metamodel.MMReferenceImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Wizard page over the inherited descriptor. The presenter field assigned in setPresenter and the
 * getDescriptor() used throughout are not declared here, so they come from AbstractPage.
 */
public class SupportingFilesAndAffinitiesPage extends AbstractPage {
    
    /**
     * Passed with a numeric key and English text to each ResMgr and IString lookup in this class,
     * including the inner classes.
     */
    private static final transient Class CLASS = SupportingFilesAndAffinitiesPage.class;
    
    
    /**
     * The UI contents
     */
    private JPanel myUI = new JPanel();
    
    /**
     * The tab UI for this panel
     */
    private ETabbedPane tabPane = new ETabbedPane();

    
    
    
    //props for supporting files tab
    
    /**
     * Descriptor description
     */
    private ETextArea suppFilesDescription = new ETextArea();
    
    /**
     * The scroll pane
     */
    private JScrollPane scrollPane = new JScrollPane();
    
    /**
     * The supporting files table - overrides getToolTipText to show full file paths
     */
    private JTable tblFiles = new JTable() {
        // Shows the raw cell value as the tooltip. In the Local Path column this is the full path,
        // while MyRenderer shows only the file name. Both model columns return String values,
        // which makes the cast valid.
        public String getToolTipText(MouseEvent e) {
            //point under the mouse
            Point p = e.getPoint();
            //row where the mouse is
            int row_value = tblFiles.rowAtPoint(p);
            //column
            int col_value = tblFiles.columnAtPoint(p);
            
            //get the value from the table
            String str = (String)getValueAt(row_value, col_value);
            
            // For a file at "/work/res/icon.png" the cell shows "icon.png" and the tooltip shows
            // "/work/res/icon.png".
            return str;            
        }    
    };
    
    
    /**
     * The table model
     */
    private FilesTableModel tableModel = new FilesTableModel();
    
    /**
     * The renderer for the table
     */
    private MyRenderer renderer = new MyRenderer();
    
    /**
     * The add button
     */
    private JButton btnAdd = new JButton();
    
    /**
     * The remove button
     */
    private JButton btnRemove = new JButton();
    
    
    /**
     * The button action listener
     */
    private ActionListener actionListener = new ActionListener() {
        // Shared by the four buttons on both tabs. handleButtonAction tells them apart by
        // comparing the event source.
        public void actionPerformed(ActionEvent e) {
            handleButtonAction(e);
        }
    };
    
    /**
     * Selecting it enables the operator and the text field. Clearing it also clears the version
     * stored in the descriptor through setSystemVersion.
     */
    private JCheckBox versionChkBox =
        new JCheckBox
        (ResMgr.getMessage(CLASS, 6698, "Requires System version"));
    
    /**
     * Holds ">=" and "=". The operator listener writes these to the descriptor as require mode 0
     * and 1.
     */
    private EComboBox versionOperator = new EComboBox();
    
    /**
     * Its text reaches the descriptor only through setSystemVersion: when focus is lost, when the
     * checkbox is toggled, or from saveData.
     */
    private JTextField versionTextField = new JTextField();
    
    
    
    
     /**
      * props for references tab
      */
    
     private ETextArea referencesDescription = new ETextArea();
     
     /**
      * Shares actionListener with the supporting-file buttons. The source check in
      * handleButtonAction keeps the two tabs apart.
      */
     private JButton addRefBtn = 
        new JButton(ResMgr.getMessage(CLASS, 6388, "Add..."));
     
     private JButton removeRefBtn =
         new JButton(ResMgr.getMessage(CLASS, 19149, "Remove"));
          
     /**
      * Gives the library-reference table its white background and scrolling.
      */
     private JScrollPane refScrollPane = new JScrollPane();
          
     /**
      * Column 2 (Type) is edited with a combo box built from the same map as refTypeCombo, see
      * init.
      */
     private JTable refTblFiles = new JTable();
     
     /**
      * Owns the rows shown in refTblFiles. Cell edits are committed to the descriptor from inside
      * the model.
      */
     private LibRefTableModel libRefModel = new LibRefTableModel();    
          
    
     /**
      * Combo box for the LibRef file type
      */     
     private EComboBox refTypeCombo;
     
     
     // Affinities
     
     /**
      * Whether affinites have been checked at least once, for the current
      * descriptor
      */
     private boolean affinitiesSupportChecked = false;
     
     
     /**
      * Whether affinites are supported for the current descriptor
      */
     private boolean affinitiesSupported = false;
     
     /**
      * The affinities bean
      */     
     private AffinitiesBean affinitiesBean = 
         new AffinitiesBean() {
              
             // Each time the bean marks changes as pending, applyChanges is called before the flag
             // is passed on to the superclass, so bean edits do not wait for a separate apply
             // step.
             public void setChangesPending(boolean changesPending) {
                 if (changesPending) {
                     applyChanges();
                 }
                 super.setChangesPending(changesPending);                 
             }
         };
     
     
     
     /**
      * libRefTypes maps the internationalized display string of a file type
      * to the file type; libRefTypesReverse maps the other way.
      */
     private TreeMap<String, String> libRefTypes = new TreeMap();
     /**
      * libRefTypes maps translated label to internal name and libRefTypesReverse maps internal
      * name to label. Both are filled from the same ResMgr lookups, so they stay mirrored. Because
      * TreeMap keeps one entry per key, two types translated to the same label would leave
      * libRefTypes with a single entry. The key ordering also sets the order of the combo boxes.
      */
     private TreeMap<String, String> libRefTypesReverse = new TreeMap();
     /**
      * Constructor
      */
    public SupportingFilesAndAffinitiesPage() {
        // Builds every widget and listener. No descriptor data is shown until loadData runs.
        init();
    }
    

    /**
     * init the ui
     */
    private void init() {
        
        //init the maps between the lib reference
        // file type and the internationalized display 
        // string for display in the combo box.
        libRefTypes.put(ResMgr.getMessage(CLASS, 32071, "metamodel"), "metamodel");
        // Forward map, keyed by display label. Filled before the combo boxes in this method,
        // because they iterate its keys.
        libRefTypes.put(ResMgr.getMessage(CLASS, 93016, "jar"), "jar");
        libRefTypes.put(ResMgr.getMessage(CLASS, 7242, "library"), "library");
        libRefTypes.put(ResMgr.getMessage(CLASS, 46973, "program"), "program");
        libRefTypes.put(ResMgr.getMessage(CLASS, 55054, "data"), "data");
        
        //reversed value/key
        libRefTypesReverse.put("metamodel", ResMgr.getMessage(CLASS, 32071, "metamodel")); 
        // Reverse map, used by LibRefTableModel.getValueAt to show the type column as a translated
        // label.
        libRefTypesReverse.put("jar", ResMgr.getMessage(CLASS, 93016, "jar")); 
        libRefTypesReverse.put("library", ResMgr.getMessage(CLASS, 7242, "library")); 
        libRefTypesReverse.put("program", ResMgr.getMessage(CLASS, 46973, "program"));  
        libRefTypesReverse.put("data", ResMgr.getMessage(CLASS, 55054, "data")); 
        
        
        // The page has two rows: the version row on top with no vertical weight, and the tab pane
        // below, which takes all remaining space.
        myUI.setLayout(new GridBagLayout());
        versionTextField.setColumns(10);
        // The order of items matters: index 0 is ">=", matching mode 0 in loadData.
        versionOperator.addItem(">=");
        versionOperator.addItem("=");
        // Both stay disabled until the checkbox is selected or loadData finds a stored version.
        versionTextField.setEnabled(false);
        versionOperator.setEnabled(false);
        versionChkBox.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Enables the operator and the field to match the checkbox, then commits.
                    // Unchecking writes "" to the descriptor, and checking with an empty field
                    // leaves the descriptor unchanged.
                    boolean selected = versionChkBox.isSelected();
                    versionOperator.setEnabled(selected);
                    versionTextField.setEnabled(selected);
                    setSystemVersion();
                }
            }
        );
        versionOperator.addItemListener( new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                // The descriptor is updated as soon as the selection changes, with no separate
                // save. It also runs when loadData selects the stored operator, and then writes
                // back the same mode.
                SDKDescription desc = getDescriptor();
                if (desc != null) {
                    // Any item other than "=" maps to 0. For example, selecting "=" stores mode 1
                    // and selecting ">=" stores mode 0.
                    int mode = 0;
                    if (versionOperator
                        .getSelectedItem().equals("=") ) {
                        mode = 1;
                    } 
                    desc.setSystemReleaseRequireMode(mode);
                }
            }
        }
        );
        versionTextField.addFocusListener(
            new FocusAdapter() {
                public void focusLost(FocusEvent fe) {
                    // Commits when the field loses focus, so typing a version and tabbing away is
                    // enough to store it.
                    setSystemVersion();
                }
            }
        );
        versionTextField.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent ke) {
                    if ( ke.getKeyCode() == KeyEvent.VK_ENTER ) {
                        // Moving focus away on Enter triggers the focusLost handler above, so
                        // Enter also commits the version.
                        versionTextField.transferFocus();
                    }
                }
            }
        );
        // Only the text field column has horizontal weight. It absorbs the extra width, which
        // keeps the checkbox, operator and field packed to the left.
        JPanel versionPnl = new JPanel( new GridBagLayout() );
        versionPnl.add( versionChkBox, new GridBagConstraints( 0,0,1,1,0,0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0,0,0,0), 0,0 ) );
        versionPnl.add( versionOperator, new GridBagConstraints( 1,0,1,1,0,0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0,0,0,0), 0,0 ) );
        versionPnl.add( versionTextField, new GridBagConstraints( 2,0,1,1,1,0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0,3,0,0), 0,0 ) );
        
        
        

    
        /**
         * Create supporting files pnl
         */
        JPanel suppFilesPnl = new JPanel(new GridBagLayout());
        // Displays the text area as a read-only label, used here for the tab's explanatory text.
        suppFilesDescription.setLabelMode();
    
        suppFilesDescription.setText(
            ResMgr.getMessage(CLASS, 36859, "Specify all the supporting files that your component/plug-in needs."+
                 "  These files will be copied directly into the resulting jar file."));
        
        // The same two labels are reused by the reference buttons, so both tabs show identical
        // captions.
        btnAdd.setText(ResMgr.getMessage(CLASS, 6388, "Add..."));
        btnRemove.setText(ResMgr.getMessage(CLASS, 19149, "Remove"));
             
        Utility.sizeButtons(new JButton[] {
                btnAdd, btnRemove
            });
        
        
        // Despite its name, this inset leaves a 10-pixel gap above. The descriptions and tables on
        // both tabs share it.
        Insets zeroinset = new Insets(10,0,0,0);

        
        //description text
        suppFilesPnl.add(suppFilesDescription,
            new GridBagConstraints
            (0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            zeroinset, 0, 0));
    
        //files table
        scrollPane.getViewport().setView(tblFiles);
        // Paints the empty area below the last row white, not only the rows.
        scrollPane.getViewport().setBackground(Color.white);
        // The table spans both button columns and gets all the vertical weight, so it grows with
        // the panel.
        suppFilesPnl.add(scrollPane,
            new GridBagConstraints
            (0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            zeroinset, 0, 0));
    
    
        //add button
        suppFilesPnl.add(btnAdd,
            new GridBagConstraints
            (0, 2, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(5, 0, 5, 10), 0, 0));
        
        //remove button
        suppFilesPnl.add(btnRemove,
            new GridBagConstraints
            (1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 10, 5, 0), 0, 0));
    
    
        /**
         * add action listener
         */
        btnAdd.addActionListener(actionListener);
        // Both buttons have weight 0.5, with Add anchored east and Remove west, so the pair sits
        // centred under the table. The table's File.class renderer then makes column 0, which
        // reports File.class, show file names only.
        btnRemove.addActionListener(actionListener);

    
        /**
        * setup the table renderer
        */
        tblFiles.setDefaultRenderer(File.class, renderer);


        /**
         * add the table model
         */
        tblFiles.setModel(tableModel);
        

        /**
         * Create the refs pnl
         */
         JPanel refPnl = new JPanel(new GridBagLayout());
         // The references tab uses four grid columns: type label, type combo, Add and Remove.
         referencesDescription.setLabelMode();
      
         referencesDescription.setText(
              ResMgr.getMessage(CLASS, 12298, "Specify all dependencies that your component/plug-in has on items published to the Library"));

        
        
                 
        
         // Adding or removing a reference commits the full list to the descriptor in
         // handleButtonAction.
         addRefBtn.addActionListener(actionListener);
         removeRefBtn.addActionListener(actionListener);
              
         Utility.sizeButtons(new JButton[] {
                 addRefBtn, removeRefBtn
             });
             
        
         JLabel refTypesLabel = new JLabel(ResMgr.getMessage(CLASS, 24263, "Reference Type:"));
         // Two combo boxes are needed: refTypeCombo picks the type for new references, and
         // editCmbo is the cell editor for the Type column. One component cannot serve both roles.
         refTypeCombo = new EComboBox();
         EComboBox editCmbo = new EComboBox();
         
         // The keys are iterated in TreeMap order, so both combos list the types sorted by
         // translated label.
         Set keys = libRefTypes.keySet();
         Iterator it = keys.iterator();
         
         String key;
         String alias;
         while (it.hasNext()) {
             key = (String)it.next();
             alias = libRefTypes.get(key);
             // Each item has the label as its text and the internal type name as its app data.
             // refTypeCombo.getSelectedAppData() later returns the internal name.
             refTypeCombo.addItem(key, alias);
             editCmbo.addItem(key,alias);
         }
         
        
        
         //description text
         refPnl.add(referencesDescription,
             new GridBagConstraints
             (0, 0, 4, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
             zeroinset, 0, 0));
     
        
         //references table
         refTblFiles.setModel(libRefModel);
         // The value this editor hands to setValueAt is looked up in libRefTypes, so it must be a
         // display label.
         refTblFiles.getColumnModel().getColumn(2)
             .setCellEditor(new DefaultCellEditor(editCmbo));
         // The same scrolling and white-background setup as the supporting-files table.
         refScrollPane.getViewport().setView(refTblFiles);
         refScrollPane.getViewport().setBackground(Color.white);
         // Spans all four columns and takes all the vertical weight.
         refPnl.add(refScrollPane,
             new GridBagConstraints
             (0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
             zeroinset, 0, 0));
         
         //Reference type
         refPnl.add(refTypesLabel,
             new GridBagConstraints
             (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
             new Insets(5, 5, 5, 10), 0, 0));
         
         // Has no horizontal weight. The Add and Remove buttons split the extra width evenly, like
         // on the other tab.
         refPnl.add(refTypeCombo,
             new GridBagConstraints
             (1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
             new Insets(5, 0, 5, 10), 0, 0));
         //add button
         refPnl.add(addRefBtn,
             new GridBagConstraints
             (2, 2, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
             new Insets(5, 0, 5, 5), 0, 0));
 
         //remove button
         refPnl.add(removeRefBtn,
             new GridBagConstraints
             (3, 2, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
             new Insets(5, 5, 5, 5), 0, 0));
     
                 
        /**
         * add to tab pane
         */
        tabPane.addTab(ResMgr.getMessage(CLASS, 22982, "Supporting Files"), suppFilesPnl);
        // At this point the tab indices are 0 for Supporting Files and 1 for Library References.
        // handleAffinitiesCheck later inserts Affinities at index 0 and shifts both tabs.
        tabPane.addTab(ResMgr.getMessage(CLASS, 19746, "Library References"), refPnl);
        // Turns off the tab pane's popup and tab renaming so the tab set stays fixed.
        tabPane.setShowPopup(false);
        tabPane.setTabRenameAllowed(false);
        

        /**
         * Layout the tab
         */
        myUI.add(versionPnl, new GridBagConstraints(0, 0, 1, 1, 1, 0, 
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10,0,0,0), 0,0));
        // Takes all leftover space below the version row.
        myUI.add(tabPane, new GridBagConstraints(0, 1, 1, 1, 1, 1,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10,0,0,0), 0,0));

    }
    
    
    /**
     * @see com.elranex.sdk.generator.gui.AbstractPage#getUI()
     */
    public Object getUI() {
        // Gives the page a 100 by 100 minimum size before handing it out.
        myUI.setMinimumSize(new Dimension(100, 100));
        return myUI;
    }
    
    
    /**
     * Replaces only the supporting-files intro text. The references tab text stays the same.
     */
    public void setDescription(String desc) {
        suppFilesDescription.setText(desc);
    }

    
    /**
     * @see com.elranex.sdk.generator.gui.AbstractPage#setPresenter(com.elranex.sdk.generator.gui.Presenter)
     */
    public void setPresenter(Presenter presenter) {
        // Stores the presenter in the inherited field.
        this.presenter = presenter;
    }


    /**
    * Get the page name
    */
    public String getPageName() {
        // Shown to the wizard as the page title.
        return ResMgr.getMessage(CLASS, 39189, "Requirements");        
    }
    
    /**
     * Load the data
     */
    protected void loadData () {
    
        // The descriptor is fetched once and used for the whole load. handleAffinitiesCheck must
        // run first so the tab exists and affinitiesSupported is decided before the bean is
        // filled.
        SDKDescription descr = getDescriptor();
        
        // Handle affinities tab
        handleAffinitiesCheck();
        
        // affinitiesSupported is true only when the descriptor seen by the first check was an
        // AbstractComponentDescription, which is what the casts below rely on.
        if (affinitiesSupported) {
            List propList = ((AbstractComponentDescription)descr).getPropertyList();
            
            // A missing list is replaced by an empty one that is attached to the descriptor, so
            // defaults added below are kept in the descriptor.
            if (propList == null) {
                propList = new ArrayList();
                ((AbstractComponentDescription)descr).setPropertyList(propList);
            }
            
            DtAggregateVariable affinities = null;
            DtScalarVariable drmMode = null;
            
            // Searches the property list by name. The entries found are cast to the types this
            // page expects. If one name repeats before the other name has been found, the later
            // entry replaces the earlier one.
            Iterator it = propList.iterator();
            Variable var;
            String propName;
            
            while (it.hasNext()) {
               
                var = (Variable)it.next();
                propName = var.getName();
                
                if (propName.equals("affinities")) {
                    affinities = (DtAggregateVariable)var;
                }
                else if (propName.equals("drmMode")) {
                    drmMode = (DtScalarVariable)var;
                }
                
                // If we've found both affinities & drmMode variables, get out
                if (affinities != null && drmMode != null) break;
            }
            
            
            // Didn't find one or both. Add the default variables to the
            // propertyList
            try {
                // When no "affinities" property exists, builds one with seven String members:
                // Group, Host, OS, OSArch, OSName, OSVer and Others. It is added to the list only
                // after every member is attached.
                if (affinities == null) {
                    affinities = DtModelManager
                        .createAggregateVariableByTag
                        ("affinities", Variable.ROLE_PROPERTY,
                        Variable.MODE_LOCAL);
                    
                    affinities.addMember
                        (DtModelManager.createScalarVariableByTag
                         ("Group", "com.elranex.datatype.String",
                              Variable.ROLE_PROPERTY, Variable.MODE_LOCAL,
                              null, null));
                    affinities.addMember
                        (DtModelManager.createScalarVariableByTag
                         ("Host", "com.elranex.datatype.String",
                              Variable.ROLE_PROPERTY, Variable.MODE_LOCAL,
                              null, null));
                    affinities.addMember
                        (DtModelManager.createScalarVariableByTag
                         ("OS", "com.elranex.datatype.String",
                              Variable.ROLE_PROPERTY, Variable.MODE_LOCAL,
                              null, null));
                    affinities.addMember
                        (DtModelManager.createScalarVariableByTag
                         ("OSArch", "com.elranex.datatype.String",
                              Variable.ROLE_PROPERTY, Variable.MODE_LOCAL,
                              null, null));
                    affinities.addMember
                        (DtModelManager.createScalarVariableByTag
                         ("OSName", "com.elranex.datatype.String",
                              Variable.ROLE_PROPERTY, Variable.MODE_LOCAL,
                              null, null));
                    affinities.addMember
                        (DtModelManager.createScalarVariableByTag
                         ("OSVer", "com.elranex.datatype.String",
                              Variable.ROLE_PROPERTY, Variable.MODE_LOCAL,
                              null, null));
                    affinities.addMember
                        (DtModelManager.createScalarVariableByTag
                         ("Others", "com.elranex.datatype.String",
                              Variable.ROLE_PROPERTY, Variable.MODE_LOCAL,
                              null, null));
                    propList.add(affinities);
                }
                
                // A missing "drmMode" is created as an Integer property with the value -1 and
                // appended after affinities.
                if (drmMode == null) {
                    drmMode = DtModelManager
                        .createScalarVariableByTag
                        ("drmMode", "com.elranex.datatype.Integer",
                              Variable.ROLE_PROPERTY, Variable.MODE_LOCAL,
                              null, null);
                    drmMode.getValueObj().setValue(-1L);
                    propList.add(drmMode);
                }
            }
            catch (Throwable t) {
                // A failure while building defaults is printed. Whatever was found or built up to
                // that point is still passed to the bean.
                t.printStackTrace();
            }
            
            // The bean edits these variable objects, which belong to the descriptor's property
            // list.
            affinitiesBean.setAffinities(affinities, drmMode);
        }
        
        // With no descriptor the widgets and tables are left unchanged.
        if ( descr != null ) {
            /**
             * populate from the descriptor data model
             */
             int mode = descr.getSystemReleaseRequireMode();
             String sysversion = descr.getSystemReleaseVersion();           
             // A null or empty version means "no requirement". For example, version "7.1" with
             // mode 1 gives a checked box, operator "=" and text "7.1". Any mode other than 0
             // selects "=".
             if ( sysversion != null && sysversion.length() > 0 ) {
                 versionChkBox.setSelected( true );
                 versionTextField.setEnabled( true );
                 versionOperator.setEnabled( true );
                 versionTextField.setText( sysversion );
                 if ( mode == 0 ) {
                     versionOperator.setSelectedItem( ">=" );
                 } else {
                     versionOperator.setSelectedItem( "=" );
                 }              
             } else {
                 // Resets the row so that a version from an earlier load is not shown.
                 versionChkBox.setSelected( false );
                 versionTextField.setEnabled( false );
                 versionOperator.setEnabled( false );
                 versionTextField.setText( "" );
             }
             
             List tableData = descr.getSupportingFileList();
            
             // The model stores the returned list object itself and calls fireTableDataChanged.
             // Add and remove actions later commit a new ArrayList built from it.
             tableModel.setFileList(tableData);
             
             List libRefData = descr.getLibraryRefList();
             
             // Same handoff for references. A null list shows zero rows.
             libRefModel.setRefList(libRefData);
             
             
                      
        }
    }
    
    
    /**
     * handle checking of the affinities tab
     */
    private void handleAffinitiesCheck() {
        // The check runs once. Later calls return at once, keeping the tab from being inserted
        // twice.
        if (!affinitiesSupportChecked) {
            SDKDescription desc = getDescriptor();
            // The instanceof test is false for a null descriptor, so no tab is added then.
            affinitiesSupported = desc instanceof 
                AbstractComponentDescription;
            affinitiesSupportChecked = true;
            
            // Add the affinities tab if the 
            // current descriptor supports it.
            if (affinitiesSupported) {
                // The bean sits in row 0 with no vertical weight. The empty label in row 1 takes
                // all the vertical weight, which pins the bean to the top.
                JPanel affTabPanel = 
                    new JPanel(new GridBagLayout());
                
                affTabPanel.add(affinitiesBean, new GridBagConstraints
                        (0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, 
                        GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
                
                affTabPanel.add(new JLabel(), new GridBagConstraints
                        (0,1,1,1,0.0, 1.0, GridBagConstraints.CENTER, 
                        GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
                
                // Inserted at index 0 and then selected, so Affinities becomes the first and
                // visible tab.
                tabPane.insertTab
                    (ResMgr.getMessage(CLASS, 63755, "Affinities"),  null, affTabPanel, null, 0);
                
                tabPane.setSelectedIndex(0);
            }
        }
    }
    
    
    /**
     * Commits a pending system version edit to the descriptor
     */
    public void saveData() {
        // An edit still in the focused field has not yet triggered focusLost, so it is committed
        // here. In any other case the field's value was already written.
        if ( versionTextField.isFocusOwner() ) {
            setSystemVersion();
        }
    }
    
    /**
     * Handle the button action
     */
    private  void handleButtonAction(ActionEvent e) {
        // After the branch for the clicked button changes a model, the code below commits the
        // changed list to the descriptor. Events from any other source return without touching it.
        Object source = e.getSource();

        /**
         * handle the button action here.
         */
        if (source == btnAdd) {
        
		    // The chooser opens in IOUtil.getLastOpenDir() and allows several plain files at once.
		    JFileChooser chooser = new JFileChooser(
		        IOUtil.getLastOpenDir());
		    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		    chooser.setMultiSelectionEnabled(true);

		    // Cancelling or closing the chooser returns before any commit.
		    int result = chooser.showOpenDialog(myUI);

		    //do if approved
		    if (result != JFileChooser.APPROVE_OPTION) {
			    return;
		    }

		    //add the selected files
		    File[] files = chooser.getSelectedFiles();

		    // Each file becomes a SourceFile with its local path and a jar path from
		    // SourceFile.generateJarPath, and is appended as a new row.
		    if (files != null) {
               for (int i = 0; i < files.length; ++i) {
			      File f = files[i];
                  
                  if (f != null) {
                     SourceFile sf = new SourceFile(20);
                    
                     String localPath = f.getPath();
                    
                     sf.setLocalPath(localPath);
                     
                     String jarPath = SourceFile.generateJarPath(localPath);
                     sf.setJarPath(jarPath);
                    
                     tableModel.addFile(sf);
                  }
               }
		    }
               
        } else if (source == btnRemove) {
            
            // The row indices are passed unchanged. removeFile relies on their ascending order
            // when it deletes from the end.
            int indexes[] = tblFiles.getSelectedRows();
            
            if (indexes.length == 0)
                return;
            
            tableModel.removeFile(indexes);
            
        } else if (source == addRefBtn) {
            
            try {
                 // The library browser is opened with no owner frame, no palette button, a visible
                 // cancel button, and its close button relabelled "Select".
                 LibraryDialog d = com.elranex.common.gui.beans.LibraryDialog.createLibraryDialog((JFrame)null);
                 d.showAddToPaletteButton(false);
                 d.showCancelButton(true);
                 d.setSize(650, 500);
                 
                 d.setCloseButtonText(ResMgr.getMessage(CLASS, 28649, "Select"));
                 
                 Utility.centerWindow(d.getParentWindow());
                 
                 d.setVisible(true);
                 // Any button other than OK ends the action without adding a reference.
                 if (d.getSelectedButton() != JOptionPane.OK_OPTION)
                     return;
           
                                  
                 
                 LibraryRecord mmreference = d.getLibraryRecord();
                 
                 String refName = null;
                 refName = mmreference.getFolderPathAndObjectName();
                 // The internal type name stored as app data in refTypeCombo is converted to
                 // LibraryUtil's numeric type.
                 int libRefTypeName = LibraryUtil.nameToType((String)refTypeCombo.getSelectedAppData());
                 // The constructor arguments are, in order: id, published name, file name, library
                 // name, version, type, platforms and shared loader. The new reference gets the
                 // record's folder path with object name and its version. Id, file name, library
                 // name and platforms are empty, and shared loader is false.
                 MMReference r = new MMReferenceImpl("", refName, "", "" , mmreference.getVersion(),
                      libRefTypeName, "", false);
                 
                 
                 libRefModel.addLibRef(r);
                 
                 
            } catch (Exception ex) {
                 
            }  
        } else if (source == removeRefBtn) {
            
            // Same removal path as the files tab, against the reference table's selection.
            int indexes[] = refTblFiles.getSelectedRows();
            
            if (indexes.length == 0)
                return;
            
            libRefModel.removeLibRef(indexes);
            
        } else return; //not our buttons, do nothing
        
        
        // Reached only after one of the four buttons has changed a model.
        SDKDescription descr = getDescriptor();
        
        //commit the changes to the descriptor
        if ( descr != null ) {
            if ( (source == btnAdd ) || ( source == btnRemove) ) {
                // The descriptor gets a new ArrayList, so later changes to the model's list do not
                // change that list object.
                descr.setSupportingFileList(new ArrayList(tableModel.getFileList()));
            } else if ( (source == addRefBtn ) || ( source == removeRefBtn) ) {
                // A null model list is passed on as null. Otherwise a new list copy is passed.
                List refList = libRefModel.getRefList();
                if ( refList != null ) {
                    refList = new ArrayList(refList);
                }
                descr.setLibraryRefList( refList );
            }
        }        
    }
    
    
    /**
     * Has three outcomes. Checked with text such as "7.1" stores "7.1". Unchecked stores "".
     * Checked with empty text leaves the stored version unchanged.
     */
    private void setSystemVersion() {
        SDKDescription descr = getDescriptor();
        if ( descr != null ) {
            String version = versionTextField.getText();
            boolean versionSpecified = versionChkBox.isSelected();
            if ( versionSpecified && version.length() > 0 ) {
                descr.setSystemReleaseVersion( version );
            }
            if ( !versionSpecified ) {
                descr.setSystemReleaseVersion( "" );
            }
        }
    }
    
    /**
     * Show the Add Supporting File dialog and return
     * the results (can be null if user cancelled).
     */
    private SourceFile showAddDialog() {
        
        // The owner is the page's top-level Frame or Dialog, or a new JFrame when there is
        // neither. The dialog is modal, so setVisible blocks until OK or Cancel hides it. The
        // result is null when the user cancelled.
        SourceFile sf = null;
        SourceFileDialog dialog;
        Container parent = myUI.getTopLevelAncestor();
        if (parent instanceof Frame) {
            dialog = new SourceFileDialog((Frame)parent);
        }
        else if (parent instanceof Dialog) {
            dialog = new SourceFileDialog((Dialog)parent);
        }
        else {
            dialog = new SourceFileDialog(new JFrame());
        }
        
        dialog.setVisible( true );
        
        sf = dialog.getSourceFile();
        
        // dispose of the dialog
        dialog.dispose();
        
        
        return sf;
        
    }
    
    
    
    /**
     * custom table model class
     */
    class FilesTableModel extends DefaultTableModel
    {
        
        /**
         * Null until setFileList or addFile provides a list. A null list gives zero rows.
         */
        private List<SourceFile> fileList = null;
        
            
        /**
         * @return the supporting file list
         */
        public List<SourceFile> getFileList() {
            return fileList;
        }
    
        /**
         * @param fileList the supporting file list
         */
        public void setFileList(List<SourceFile> fileList) {
            this.fileList = fileList;
            fireTableDataChanged();
        }
    
        public int getColumnCount() {
            // Column 0 is the local path and column 1 is the jar path.
            return 2;
        }
        
       
        /**
         * Column 0 reports File.class so that MyRenderer is used for it, although its values are
         * path strings.
         */
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                return File.class;
            }
            else {
                return String.class;
            }
        }
  
          
        public String getColumnName(int column) {
            if (column == 0) {
                return ResMgr.getMessage(CLASS, 6241, "Local Path");
            }
            else if (column == 1) {
                return ResMgr.getMessage(CLASS, 17987, "Jar Path");
            }
            
            // This is just a placeholder to show that somebody
            // did not define a string for this column.            
            return ResMgr.getMessage(CLASS, 56278, "???");
        }
    
        
        public int getRowCount() {
            if (fileList == null)
                return 0;
            else
                return fileList.size();
        }
    
        /**
         * Rows past the end of the list, null entries and unknown columns all give null. Column 1
         * shows SourceFileBean.getJarPathOnly of the stored jar path, not the full stored value.
         */
        public Object getValueAt(int row, int col) {
            
            Object value = null;
            
            if (fileList != null && fileList.size() > row) {
                SourceFile sf = fileList.get(row);
                if (sf != null) {
                    if (col == 0) {
                        value = sf.getLocalPath();
                    }
                    else if (col == 1) {
                        value = SourceFileBean.getJarPathOnly(sf.getJarPath());
                    }
                }
            }

        
            
            return value;
        }

        /**
         * Only the jar path can be edited. The local path is fixed by the chosen file.
         */
        public boolean isCellEditable(int row, int column) {
            //local path is not editable
            if (column == 0) {
                return false;
            }
            else {
                return true;
            }
        }
        
        /**
         * Edits change the SourceFile already in the list. They do not commit a new list to the
         * descriptor.
         */
        public void setValueAt(Object obj, int row, int col) {
            
            if (fileList != null && fileList.size() > row) {
                SourceFile sf = fileList.get(row);
                if (sf != null) {
                    String str = (String)obj;
                    if (col == 0) {
                        sf.setLocalPath(str);
                    }
                    else if (col == 1) {
                        
                        // Backslashes and dots both become slashes, so "a.b\c" becomes "a/b/c".
                        // The result is then joined with the local path's file name through
                        // SourceFileBean.appendFileName.
                        String pkg = str
                            .replace('\\','/')
                            .replace('.','/');
                        
                        String newJarPath = SourceFileBean.appendFileName(pkg, sf.getLocalPath());
                        
                        sf.setJarPath(newJarPath);
                    }
                }
            }
            
            // Fires for the edited cell even when the row was out of range and nothing changed.
            fireTableCellUpdated(row, col);
            
        }
        
        /**
         * add a source file to the datatable
         */
        protected void addFile(SourceFile file) {
            
            // Creates the list on first use, so adding works before any list has been loaded. The
            // new row is always the last index.
            if (fileList == null) {
                fileList = new ArrayList();
            }
            
            fileList.add(file);
            
            int newIndex = fileList.size() - 1;
            fireTableRowsInserted(newIndex, newIndex);
        }
        
        
        /**
         * remove selected files
         */
        protected void removeFile(int[] indexes) {
            // Deletes from the highest index down, because deleting forward would shift later
            // rows. For selection [1, 3], row 3 is removed first, then row 1. Deleting row 1 first
            // would move old row 3 to index 2, and the wrong row would be removed.
            if (fileList != null && fileList.size() > 0) {
                int idx;
                for (int i = indexes.length -1; i >= 0; i--) {
                    
                    idx = indexes[i];
                    
                    fileList.remove(idx);
                    
                    fireTableRowsDeleted(idx, idx);
                }
            }
        }
    }

    
    
    /**
     * custom table model class
     */
    class LibRefTableModel extends DefaultTableModel
    {
        
        /**
         * Same null-means-empty rule as fileList.
         */
        private List<MMReference> libRefList = null;
        
            
        /**
         * @return the library reference list
         */
        public List<MMReference> getRefList() {
            return libRefList;
        }
    
        /**
         * @param libRefList the library reference list
         */
        public void setRefList(List<MMReference> libRefList) {
            this.libRefList = libRefList;
            fireTableDataChanged();
        }
    
        public int getColumnCount() {
            // The columns are Name, Version, Type, Native Library Name and Local File Name.
            return 5;
        }
        
       
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;          
        }
  
          
        public String getColumnName(int column) {
            if (column == 0) {
                return ResMgr.getMessage(CLASS, 86853, "Name");
            }
            else if (column == 1) {
                return ResMgr.getMessage(CLASS, 53755, "Version");
            } else if (column == 2) {
                return ResMgr.getMessage(CLASS, 90203, "Type");
            } else if (column == 3) {
                return ResMgr.getMessage(CLASS, 82975, "Native Library Name");
            } else if (column == 4) {
                return ResMgr.getMessage(CLASS, 22986, "Local File Name");
            }    
            // This is just a placeholder to show that somebody
            // did not define a string for this column.
            return ResMgr.getMessage(CLASS, -1, "???");
        }
    
        
        public int getRowCount() {
            if (libRefList == null)
                return 0;
            else
                return libRefList.size();
        }
    
        /**
         * Type (column 2) turns the numeric type into its internal name, then into a translated
         * label through libRefTypesReverse. A name with no entry there shows as an empty cell.
         */
        public Object getValueAt(int row, int col) {
            
            Object value = null;
            
            if (libRefList != null && libRefList.size() > row) {
                MMReference r = libRefList.get(row);
                if (r != null) {
                    if (col == 0) {
                        value = r.getPubName();
                    }
                    else if (col == 1) {
                        // Version is shown through toString of the reference's Version.
                        value = r.getRefVersion().toString();
                   } else if (col == 2) {
                        String type= LibraryUtil.typeToName(r.getLibraryType());                      
                        value = libRefTypesReverse.get(type);
                        
                   } else if (col == 3) {  
                       value = r.getLibName();
                   } else if (col == 4) {  
                       value = r.getFileName();
                   }
                }
            }

        
            
            return value;
        }

        /**
         * The published name cannot be edited. The other four columns can.
         */
        public boolean isCellEditable(int row, int column) {
            //name is not editable
            if (column == 0) {
                return false;
            }
            else {
                return true;
            }
        }
        
        /**
         * The reference is never changed in place. Every field is read, the edited one is
         * replaced, and a new MMReferenceImpl is put in the same row.
         */
        public void setValueAt(Object obj, int row, int col) {
            
            if (libRefList != null && libRefList.size() > row) {
                MMReference r = libRefList.get(row);
                if (r != null) {
                    String fileName = r.getFileName();
                    String id = r.getId();
                    String libName = r.getLibName();
                    int libraryType = r.getLibraryType();
                    r.getLoadedVersion();
                    String platforms = r.getPlatforms();
                    String pubName = r.getPubName();
                    Version refVersion = r.getRefVersion();
                    boolean sharedLoader = r.isSharedLoader();
                    
                    // The editors for these columns provide strings, which makes the cast valid.
                    String s = (String)obj;                              
                    try {
                    if (col == 1) {
                        // An unparsable version string throws. After the error dialog the
                        // reference is rebuilt with its original values.
                        refVersion = Version.create(s, true);
                    }
                    else if (col == 2) {
                        // Expects a translated label. A string missing from libRefTypes passes
                        // null to LibraryUtil.nameToType.
                        libraryType = LibraryUtil.nameToType(
                            libRefTypes.get(s));
                    }
                    else if (col == 3) {
                        libName = s;
                    } 
                    else if (col == 4) {
                        fileName = s;
                    }
                    } catch (Exception ex) {
                        ExceptionHandler.showSystemError(myUI, ex, new IString(CLASS, 50553, "Error updating library reference"));
                    }
                    
                    r = new MMReferenceImpl(id, pubName, fileName, libName, refVersion, libraryType, 
                         platforms, sharedLoader);
                    
                    // Removing and then inserting at the same index keeps the row position.
                    libRefList.remove(row);
                    libRefList.add(row, r);
                    
                    // The descriptor holds its own copy after an add or remove, so the edit is
                    // committed to it here.
                    SDKDescription descr = getDescriptor();
                    if ( descr != null ) {
                        descr.setLibraryRefList( new ArrayList(libRefList) );
                    }
                    
                }
            }
            
            // Repaints the cell, showing the rebuilt reference's value.
            fireTableCellUpdated(row, col);
            
        }
        
        /**
         * add a lib reference to the datatable
         */
        protected void addLibRef(MMReference ref) {
            
            // Lazy creation and append, the same as addFile.
            if (libRefList == null) {
                libRefList = new ArrayList();
            }
            
            libRefList.add(ref);
            
            int newIndex = libRefList.size() - 1;
            fireTableRowsInserted(newIndex, newIndex);
        }
        
        
        /**
         * remove selected refs
         */
        protected void removeLibRef(int[] indexes) {
            // Removes from the end of the ascending index array, for the same reason as
            // removeFile.
            if (libRefList != null && libRefList.size() > 0) {
                int idx;
                for (int i = indexes.length -1; i >= 0; i--) {
                    
                    idx = indexes[i];
                    
                    libRefList.remove(idx);
                    
                    fireTableRowsDeleted(idx, idx);
                }
            }
        }
    }
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
        /**
         * custom table cell renderer class
         */
        private class MyRenderer extends DefaultTableCellRenderer
        {
            /**
             * constructor
             */
            public MyRenderer() {
            }
    
            /**
             * table cell renderer
             * @return component
             */
            public Component getTableCellRendererComponent(JTable table, Object value,
                                                           boolean isSelected, boolean hasFocus,
                                                           int row, int column) {
                // Starts from the default label so that selection and focus colours still apply.
                JLabel c =
                    (JLabel)super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
    
                // Keeps only the text after the last File.separator. On a system using "/",
                // "/work/lib/x.jar" shows as "x.jar". Non-string values keep the default text.
                if (value != null && value instanceof String) {
                    String val = (String)value;
    
                    //get the file name
                    int idx = val.lastIndexOf(File.separator);
    
                    if (idx > -1) {
                        val = val.substring(idx + 1);
                    }
    
                    c.setText(val);
                }
                return c;
            }
        }
        
        
        /**
         * Dialog to prompt the user for the file name and location
         */
        class SourceFileDialog extends JDialog {
            
            /**
             * Created in init. Its SourceFile is returned only after OK.
             */
            private SourceFileBean sfBean = null;
            
            /**
             * Starts as true and only the OK button clears it, so closing the window also counts
             * as a cancel.
             */
            private boolean cancelled = true;
            
            private JLabel errorLabel = null;
            
            /**
             * Both buttons use buttonListener. okCancelButtonAction tells them apart.
             */
            private JButton btnOK = new JButton();
            private JButton btnCancel = new JButton();
            
            private JPanel rootPanel = new JPanel(new GridBagLayout());
            
            /**
             * The OK and cancel button listener
             */
            private ActionListener buttonListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    okCancelButtonAction(e);
                }
            };
            
            /**
             * Constructor
             */                     
            private SourceFileDialog(Frame parent) {
                
                // The true argument makes the dialog modal, and the caller depends on this.
                super(parent, ResMgr.getMessage(CLASS, 36085, "Add a Supporting File"), true);
                
                init();
                
                setSize(500, 250);

            }
            
            /**
             * Constructor
             */
            private SourceFileDialog(Dialog parent) {
                
                // Same as the Frame constructor but owned by a Dialog.
                super(parent, ResMgr.getMessage(CLASS, 36085, "Add a Supporting File"), true);
                
                init();
                
                setSize(500, 250);
            }

        
            /**
             * The bean fills the dialog above a centred OK and Cancel pair.
             */
            private void init() {
                
                btnOK.setText(ResMgr.getMessage(CLASS, 16417, "OK"));
                btnCancel.setText(ResMgr.getMessage(CLASS, 60347, "Cancel"));
                
                /**
                 * Build the source file bean
                 */
                sfBean = new SourceFileBean(20);
                // The bean gets all the weight, so it grows with the dialog.
                rootPanel.add(sfBean, new GridBagConstraints
                    (0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                     new Insets(5, 5, 5, 5), 0, 0));
                
                
                /**
                 * OK and Cancel Buttons
                 */
                rootPanel.add(btnOK, new GridBagConstraints
                    (0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                     new Insets(5, 5, 5, 5), 0, 0));
                
                rootPanel.add(btnCancel, new GridBagConstraints
                    (1, 1, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                     new Insets(5, 5, 5, 5), 0, 0));
                
                /**
                 * Add button listeners
                 */
                btnOK.addActionListener(buttonListener);
                btnCancel.addActionListener(buttonListener);
                
                
                /**
                 * Add Root Panel to the Content pane
                 */
                this.getContentPane()
                .add(rootPanel); 
                            
            }
            
            /**
             * Get the source file
             */
            public SourceFile getSourceFile() {
                
                // Null after Cancel or a window close. Otherwise whatever the bean currently
                // builds.
                if (sfBean == null  || cancelled) {
                    return null;
                }
                
                
                return sfBean.getSourceFile();
            }
            
            
            /**
             * Handle button action
             */
            private void okCancelButtonAction(ActionEvent e) {
                
                // Either button hides the dialog. Only OK records acceptance, and it must be set
                // before hiding, because hiding is what lets the caller continue.
                if (e.getSource() == btnOK) {
                    cancelled = false;
                }
                
                setVisible(false);
            }
            
            
            
            /**
             * dispose of the contents
             */
            public void dispose() {
                
                // remove button listeners
                btnOK.removeActionListener(buttonListener);
                btnCancel.removeActionListener(buttonListener);
                
                super.dispose();
            }
            
        }
        
        
       /** 
        * Model properties used by this page.
        */
       public int[] getModelProperties() {
           // A new one-element array is created on each call.
           return new int[] {
               20
           };
       }
}
