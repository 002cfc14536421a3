/*
 * Builds a wizard page where the user picks X and Y variables from two side-by-side choosers and
 * collects them as plotting pairs, each assigned to the left or right Y axis. Chooser selections
 * flow into doAdd, which turns them into whole-array or row/column references, wraps them in a
 * Pair and appends it to the list model. List-model events then drive the second-axis checkbox. A
 * shared ignoreChooserSelectionEvents flag stops the chooser listeners from reacting when the page
 * clears selections itself. initialize must run before goingToNext, which writes the pairs into
 * the parameter selection data model as X, Y and Z lists.
 */
package com.elranex.sdk.visual.wizardpages;

import com.elranex.common.gui.StatusIndicator;
import com.elranex.common.gui.helpers.VariableBeanFilter;
import com.elranex.common.gui.visual.VisualWizard;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.VariableBean;
import com.elranex.desktop.sdk.gui.VariableReferenceFilter;
import com.elranex.sdk.gui.AbstractWizardPage;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.visual.AbstractVisualEditor;
import com.elranex.sdk.visual.VisualWizardDataModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * The page is laid out as a chooser on the left, a column of buttons in the middle and the pair
 * list on the right. isNextable is not a pure query: besides returning whether any pair exists, it
 * also sets the add and remove buttons and the status line.
 */
public class ArrayGraphParameterChooserPage
    extends AbstractWizardPage
    implements WizardPage {

    /**
     * Passed as the owner class to every ResMgr message lookup and IconMgr icon lookup in this
     * page.
     */
    private static final transient Class CLASS = ArrayGraphParameterChooserPage.class;

    /**
     * Holds one plot entry: an X reference, a Y reference and the axis number it belongs to. The
     * renderer reads axis directly, and doCheck, listModelChanged and goingToNext read or change
     * it without firing list events.
     */
    static class Pair {

        /**
         * Any integer is stored as the axis. The renderer only draws an icon for 1 or 2, and
         * goingToNext treats every value other than 1 as the second axis.
         */
        Pair (VariableReference x, VariableReference y, int axisNumber) {
            xVarRef = x;
            yVarRef = y;
            axis = axisNumber;
        }

        /**
         * Produces the list text "X / Y", for example "data[0,*] / data[1,*]". Any exception
         * thrown while building display names falls back to the references' own toString output,
         * prefixed with "FallBack String: ".
         */
        public String toString() {
            String str = null;
            try {
                if (xVarRef != null) {
                    str = getDisplayName(xVarRef) + " / " +
                          getDisplayName(yVarRef);
                }
                else if (yVarRef != null) {
                    str = "[null] / " + getDisplayName(yVarRef);
                }
                else {
                    str = "[null] / [null]";
                }
            }
            catch(Exception ex) {
                // Use falback display string
                if (xVarRef != null) {
                    // This fallback is reached when getDisplayName throws, for example a
                    // VariableException from getVariable.
                    str = "FallBack String: " + xVarRef.toString() + " " +
                          yVarRef.toString();
                }
                else if (yVarRef != null) {
                    str = "FallBack String: " + "" +
                          "[null] / " + yVarRef.toString();
                }
                else {
                    str = "[null] / [null]";
                }
            }
            return str;
        }

        /**
         * Uses the plain display name for a top-level variable and the full path display string
         * for a nested one. The reference's indexes are then appended in brackets.
         */
        private String getDisplayName(VariableReference varRef) throws VariableException {
            String dispName = null;
            Variable var = varRef.getVariable();
            // A null parent marks a top-level variable, so no path prefix is needed.
            if (var.getParentVariable() == null) {
                dispName = var.getDisplayName();
            }
            else {
                dispName = VariableUtil.getVariablePathAsDisplayString(var);
            }
            // A null index array, as used for a plain reference such as a scalar, gets no bracket
            // suffix at all.
            int[] idxs = varRef.getIndexes();
            if (idxs != null) {
                StringBuffer buf = new StringBuffer();
                buf.append(dispName);
                String[] sIdxs = new String[idxs.length];
                for (int i=0; i < idxs.length; i++) {
                    // An index of -1 means the whole dimension and is shown as "*". For example,
                    // indexes {1,-1} produce "[1,*]".
                    sIdxs[i] = ((idxs[i] == -1) ? "*" : "" + idxs[i]);
                }
                buf.append("[")
                    .append(indexesToString(sIdxs))
                    .append("]");
                dispName = buf.toString();
            }
            return dispName;
        }
        
        /**
         * Joins the index strings with commas and no spaces. A null or empty array gives an empty
         * string, which yields "name[]".
         */
        private String indexesToString (String[] indexes) {
            StringBuffer buf = new StringBuffer();
            if (indexes != null) {
                for (int i=0; i<indexes.length; i++) {
                    if (i>0) {
                        buf.append(",");
                    }
                    buf.append(indexes[i]);
                }
            }
            return buf.toString();
        }

        /**
         * Either reference may be null; toString prints "[null]" in place of the missing one.
         */
        private VariableReference xVarRef = null;
        private VariableReference yVarRef = null;
        /**
         * 1 means the left Y axis and 2 the right one. This value is forced back to 1 when the
         * checkbox is cleared or only one pair remains.
         */
        private int axis;
    }

    // This creates the list to house the pairs
    private DefaultListModel listModel = new DefaultListModel();

    /**
     * Layout of the page itself. The chooser, the button panel and the list sit in row 0, and the
     * status line sits in row 1.
     */
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Fetched from the wizard in initialize. It stays null until then, so goingToNext depends on
     * initialize having run.
     */
    private ParameterSelectionDataModel parmSelDataModel;
    private JPanel jPanel2 = new JPanel();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JButton addY1Button = new JButton();
    /**
     * Starts disabled. listModelChanged enables it once the list holds at least one pair and
     * disables and unchecks it when the list becomes empty.
     */
    private JCheckBox addY2AxisCheckBox = new JCheckBox();
    private JButton addY2Button = new JButton();
    private JButton removeButton = new JButton();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    /**
     * Shows the contents of listModel, so every add or remove goes through listModel and triggers
     * listModelChanged.
     */
    private JList pairList = new JList(listModel);
    private Border border2;
    private TitledBorder titledBorder1;
    /**
     * Returned by getTitle. The resource lookup supplies the text, with the literal as the
     * default.
     */
    private String title =ResMgr.getMessage(CLASS, 95484, "Choose Parameter(s) to graph");
    /**
     * Stays null until setDescription is called.
     */
    private String desc = null;
    /**
     * Shows warnings written by isNextable. Level 2 marks a warning, and an empty message at level
     * 0 clears it.
     */
    private StatusIndicator statusMsgBean = new StatusIndicator();

    /**
     * Each listener below only forwards its event to the matching do method, so all behaviour
     * lives in those methods.
     */
    private ActionListener checkboxListener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            doCheck();
        }
    };
    private ActionListener addY1Listener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            doAddY1();
        }
    };
    private ActionListener addY2Listener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            doAddY2();
        }
    };
    private ActionListener removeListener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            doRemove();
        }
    };
    /**
     * Fires on pair-list selection changes so that the Remove button follows whether anything is
     * selected.
     */
    private ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent event) {
            doSelect();
        }
    };

    /**
     * Draws each pair as its text with the left or right axis icon. The same JLabel is reused for
     * every row, so every property must be reset on each call.
     */
    private static class ArrayGraphListCellRenderer extends JLabel
      implements ListCellRenderer {
        public ArrayGraphListCellRenderer() {
        }

        public Component getListCellRendererComponent(
                                        JList list,
                                        Object value,
                                        int index,
                                        boolean isSelected,
                                        boolean cellHasFocus) {
            Pair pair = (Pair) value;
            // Every branch sets the icon, so a label reused from an axis-2 row never keeps the
            // wrong icon.
            if ( pair.axis == 1 )
                setIcon( y1Icon );
            else if ( pair.axis == 2 ) {
                setIcon( y2Icon);
            }
            else {
                setIcon(null);
            }
            // Uses Pair.toString, so the row text is the "X / Y" display form.
            setText( value.toString() );
            // Opacity is switched per row, so only the selected row paints its background.
            if (isSelected) {
                setOpaque( true );
                setForeground(UIManager.getColor("List.selectionForeground"));
            } else {
                setOpaque( false );
                setForeground( UIManager.getColor("List.foreground") );
            }
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            return this;
        }
    }

    /**
     * Loaded once per class. Used for both the add buttons and the list renderer, so the icon on a
     * button matches the icon on the rows it creates.
     */
    private static ImageIcon y1Icon =
            IconMgr.getIcon( CLASS,"sdk/resources/leftYAxis.gif" );
    private static ImageIcon y2Icon =
            IconMgr.getIcon( CLASS,"sdk/resources/rightYAxis.gif" );

    /**
     * One shared renderer instance serves every row of pairList.
     */
    private transient ArrayGraphListCellRenderer cellRenderer =
                       new ArrayGraphListCellRenderer();

    /**
     * Fetched in initialize. Its subflow-view flag decides whether the chooser shows its parameter
     * source panel.
     */
    protected VisualWizardDataModel visWizDataModel;

    /**
     * Supplies the two variable tables: bean index 0 is the X chooser and index 1 is the Y
     * chooser. getSelectedVariableReferenceList takes the same indexes.
     */
    TwoArrayParameterChooserPage arrayParmChooser = null;

    /**
     * The list-data listener is registered first, so pairs restored later in this constructor
     * already update the checkbox. The chooser is created before jbInit, because jbInit places it
     * in the layout and configures its beans.
     */
    public ArrayGraphParameterChooserPage(String s, AbstractVisualEditor ve) {
        super(s);
        // Register ourselves as one of the listener on the list's model so we
        // can detect changes in contents and update the second axis checkbox
        // accordingly
        listModel.addListDataListener(new ListDataListener() {
            public void intervalRemoved(ListDataEvent event) {
                listModelChanged();
            }
            public void intervalAdded(ListDataEvent event) {
                listModelChanged();
            }
            public void contentsChanged(ListDataEvent event) {
                listModelChanged();
            }
        });

        // Given the same page name s that this page was constructed with.
        arrayParmChooser = 
                new TwoArrayParameterChooserPage(s);
        // Sets the status indicator's layout mode before jbInit adds it to the page.
        statusMsgBean.setLayoutMode(10);
        try {
            jbInit();
            // Requires the editor's wizard to be a VisualWizard; its component is the one searched
            // for the saved variable names.
            DtComponent dtc = ((VisualWizard)ve.getWizard()).getDtComponent();
            restorePriorSelection(ve.getPriorSelections(), dtc);
        }
        catch(Exception e) {
              e.printStackTrace();
        }
    }

    /**
     * Builds the layout, sets the initial enablement and wires all listeners. The two chooser
     * listeners installed at the end keep a 2-D array selection exclusive to one chooser.
     */
    private void jbInit() throws Exception {
        // Etched border with a white highlight and a grey shadow, wrapped by the titled "Pairs"
        // border of the scroll pane.
        border2 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
        titledBorder1 = new TitledBorder(border2,ResMgr.getMessage(CLASS, 94972,"Pairs"));
        this.setLayout(gridBagLayout1);
        addY1Button.setText(ResMgr.getMessage(CLASS, 45929,"Add"));
        addY1Button.setToolTipText(ResMgr.getMessage(CLASS, 32549,"Add Pair to Y Axis"));
        addY2AxisCheckBox.setText(ResMgr.getMessage(CLASS, 5583,"2nd Y Axis"));
        addY2AxisCheckBox.setToolTipText(ResMgr.getMessage(CLASS, 78076,"Enable 2nd (Right) Y Axis"));
        addY2Button.setText(ResMgr.getMessage(CLASS, 45929,"Add"));
        addY2Button.setToolTipText(ResMgr.getMessage(CLASS, 24255,"Add Pair to 2nd (Right) Y Axis"));
        addY2AxisCheckBox.setEnabled(false);
        addY1Button.setIcon(y1Icon);
        addY2Button.setIcon(y2Icon);
        removeButton.setText(ResMgr.getMessage(CLASS, 8963,"Remove"));
        jPanel2.setLayout(gridBagLayout2);
        jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setBorder(titledBorder1);
        // The chooser takes weightx 1.0 and the list takes 0.5, so extra width is split two to one
        // between them. The button panel in column 1 keeps its preferred width.
        this.add(arrayParmChooser, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanel2, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel2.add(addY1Button, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        jPanel2.add(addY2Button, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        jPanel2.add(addY2AxisCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        jPanel2.add(removeButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        // The pair list sits in column 2, right of the buttons.
        this.add(jScrollPane1, new GridBagConstraints(2, 0, 1, 1, 0.5, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jScrollPane1.getViewport().add(pairList, null);

        // The status line spans all three columns in row 1 and stretches only horizontally.
        this.add(statusMsgBean, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, 
                                            GridBagConstraints.CENTER, 
                                            GridBagConstraints.HORIZONTAL, 
                                            new Insets( 5, 0, 0, 0), 0,0));

        // No add is possible until isNextable enables the add buttons. The second-axis add button
        // stays hidden until the checkbox is ticked.
        addY1Button.setEnabled(false);
        addY2Button.setEnabled(false);
        addY2Button.setVisible(false);
        removeButton.setEnabled(false);

        // register listeners...
        addY1Button.addActionListener(addY1Listener);
        // The Y2 button shares doAdd with the Y1 button and differs only in the axis number it
        // passes.
        addY2Button.addActionListener(addY2Listener);
        addY2AxisCheckBox.addActionListener(checkboxListener);
        removeButton.addActionListener(removeListener);

        // Drives doSelect, which enables Remove only while a pair is selected.
        pairList.addListSelectionListener(selectionListener);

        // Without this renderer the list would show the default rendering of Pair.toString with no
        // axis icon.
        pairList.setCellRenderer(cellRenderer);

        // override a few things on the original bean
        for(int i=0; i<2; i++) {
            // Limits both chooser tables to name, display name and mode columns. The loop runs for
            // bean 0 and bean 1.
            arrayParmChooser.getVariableBean(i).
            getVariableBean().
            setColumns(new TableColumn[] {
                  arrayParmChooser.getVariableBean(i).getVariableBean().
                                                           getNameColumn(),
                  arrayParmChooser.getVariableBean(i).getVariableBean().
                                                           getDisplayNameColumn(),
                  arrayParmChooser.getVariableBean(i).getVariableBean().
                                                           getModeColumn()}
            );
        }

        // When X changes while Y has a selection, and either selected variable is a 2-D array, the
        // Y selection is cleared. A 2-D array supplies both series itself, so it must stand alone.
        arrayParmChooser.getVariableBean(0).getVariableBean().
            addListSelectionListener( new ListSelectionListener() {
                 public void valueChanged( ListSelectionEvent evt ) {
                    // Skips events caused by this page's own clearSelection calls, so the two
                    // listeners do not clear each other in turn.
                    if ( ignoreChooserSelectionEvents )
                        return;
                    VariableReference[] xvarRefs = arrayParmChooser.getSelectedVariableReferenceList(0);
                    VariableReference[] yvarRefs = arrayParmChooser.getSelectedVariableReferenceList(1);
                    // With no Y selection there is nothing to conflict with.
                    if ( yvarRefs == null
                        || yvarRefs.length == 0 ) {
                        return;
                    }
                    // An empty X selection skips the check entirely, leaving Y untouched.
                    if ( xvarRefs != null
                         && xvarRefs.length != 0 ) {
                         try {
                             Variable xvar = xvarRefs[0].getVariable();
                             int[] xdims = null;
                             if ( xvar instanceof ArrayVariable ) {
                                 xdims =  ((ArrayVariable)xvar).getDimSize();
                             }
                             ArrayVariable yvar =
                                 (ArrayVariable)yvarRefs[0].getVariable();
                             int[] ydims = yvar.getDimSize();
                             // Returns only when neither variable is 2-D. For example, X dims
                             // {100} with Y dims {100} keeps both selections, while X dims {2,100}
                             // clears Y.
                             if ( ( xdims == null || xdims.length != 2 ) &&
                                  ( ydims.length != 2 ) ) {
                                 return;
                             }
                             // The flag is raised around the clear so that the Y listener ignores
                             // the selection event the clear fires.
                             ignoreChooserSelectionEvents = true;
                             arrayParmChooser.getVariableBean(1).getVariableBean().
                                 clearSelection();
                             ignoreChooserSelectionEvents = false;
                         }
                         catch( VariableException vex ) {
                             ExceptionHandler.showSystemError(ArrayGraphParameterChooserPage.this, 
                                vex, new IString(CLASS, 11592, "Error retrieving variable array dimensions") );
                        }  
                    }
                 }
            });
        // The mirror of the X listener: when Y changes and either selected variable is 2-D, the X
        // selection is cleared. This listener requires both selections to be non-empty.
        arrayParmChooser.getVariableBean(1).getVariableBean().
            addListSelectionListener( new ListSelectionListener() {
                public void valueChanged( ListSelectionEvent evt ) {
                    if ( ignoreChooserSelectionEvents )
                        return;
                    VariableReference[] xvarRefs = arrayParmChooser.getSelectedVariableReferenceList(0);
                    VariableReference[] yvarRefs = arrayParmChooser.getSelectedVariableReferenceList(1);
                    // Both choosers need a selection before a conflict can exist.
                    if ( xvarRefs == null
                        || xvarRefs.length == 0
                        || yvarRefs == null
                        || yvarRefs.length == 0 ) {
                        return;
                    }
                    try {
                        Variable xvar = xvarRefs[0].getVariable();
                        int[] xdims = null;
                        if ( xvar instanceof ArrayVariable ) {
                            xdims =  ((ArrayVariable)xvar).getDimSize();
                        }
                        ArrayVariable yvar =
                            (ArrayVariable)yvarRefs[0].getVariable();
                        int[] ydims = yvar.getDimSize();
                        // The same rule as the X listener: only when at least one side is 2-D does
                        // it continue to the clearing step.
                        if ( ( xdims == null || xdims.length != 2 ) &&
                             ( ydims.length != 2 ) ) {
                            return;
                        }
                        // The flag is raised around the clear so that the X listener ignores the
                        // event produced by clearing X.
                        ignoreChooserSelectionEvents = true;
                        arrayParmChooser.getVariableBean(0).getVariableBean().
                            clearSelection();
                        ignoreChooserSelectionEvents = false;
                    }
                    catch( VariableException vex ) {
                        ExceptionHandler.showSystemError(ArrayGraphParameterChooserPage.this, 
                           vex, new IString(CLASS, 11592, "Error retrieving variable array dimensions") );
                    }  
                }
            });
    }


    // ACTION TAKEN WHEN ITEM SELECTED


    private void doSelect() {
        // Called when new selection is made
        boolean enabled = true;
        // Remove is enabled exactly when at least one pair row is selected.
        if (pairList.isSelectionEmpty()) enabled = false;
        removeButton.setEnabled(enabled);
    }


    // ACTION TAKEN ON SELECTE/UNSELECT OF SECONDARY AXIS

    private void doCheck() {
        // Ticking only reveals the Y2 add button; existing pairs keep their axes.
        if (addY2AxisCheckBox.isSelected()) {
            addY2Button.setVisible(true);
        }
        else {
            addY2Button.setVisible(false);
            // Unticking moves every pair back to axis 1, because a hidden second axis cannot hold
            // pairs.
            Enumeration pairs = listModel.elements();
            while (pairs.hasMoreElements()) {
                Pair pair = (Pair)pairs.nextElement();
                pair.axis = 1;
            }
            // Changing pair.axis fires no list event, so the list is repainted by hand to refresh
            // the icons.
            pairList.repaint();
        }
    }

    // ACTION TAKEN ON CLICK OF Y1 OR Y2 ADD BUTTONS

    private void doAddY1() {
        // Axis 1 is the left Y axis.
        doAdd(1);
    }

    private void doAddY2() {
        doAdd(2);
    }

    /**
     * Builds one pair from the first selected X and Y references and appends it to the list. A
     * selected 2-D array takes priority and is handled by doAdd2XN. Otherwise Y is required, X is
     * required, and their selection counts must match. The wizard state is refreshed afterwards.
     */
    private void doAdd( int axisNumber ) {
        VariableReference[] xVarReferences =
                    arrayParmChooser.getSelectedVariableReferenceList( 0 );
        VariableReference[] yVarReferences =
                    arrayParmChooser.getSelectedVariableReferenceList(  1 );

        // A non-null result means one selected variable is a 2-D array that supplies both X and Y.
        VariableReference refXN = getSelected2XN( xVarReferences, 
                                                  yVarReferences );
        if ( refXN != null ) {
            doAdd2XN( refXN, axisNumber );
            return;
        }
        VariableReference refX = null;
        VariableReference refY = null;
        // Only the first selected reference is used, even if several are selected.
        if ( yVarReferences != null && yVarReferences.length != 0 ) {
            refY = yVarReferences[0];
        }
        if ( xVarReferences != null && xVarReferences.length != 0 ) {
            // When the selection counts differ, nothing is added.
            if ( xVarReferences.length != yVarReferences.length ) {
                return;
            }
            refX = xVarReferences[0];
        }
        // An X selection is required here as well; a Y selection on its own adds nothing.
        if ( refX == null || refY == null )
            return;
        try {
            ArrayVariable yvar = (ArrayVariable)refY.getVariable();
            if ( yvar == null )
                return;
            // The dimension sizes are overwritten with -1 and reused as indexes, so a 1-D Y of
            // length 100 becomes the whole-array reference Y[*].
            int[] yDims = yvar.getDimSize();
            Arrays.fill( yDims, -1 );
            refY = new VariableReference( yvar, yDims);
            Variable xvar = refX.getVariable();
            if ( xvar == null )
                return;
            // A scalar X gets a plain reference without indexes; an array X is referenced whole,
            // like Y.
            if ( xvar instanceof ScalarVariable ) {
                refX = new VariableReference( xvar );
            }
            else {
                int[] xDims = ((ArrayVariable)xvar).getDimSize();
                Arrays.fill( xDims, -1 );
                refX = new VariableReference( xvar, xDims );
            }
            // The list model fires an add event, so listModelChanged updates the checkbox.
            Pair pair = new Pair( refX, refY, axisNumber  );
            listModel.addElement( pair );
            // Both selections are cleared under the flag so the chooser listeners stay quiet. The
            // user then starts the next pair from a blank choice.
            ignoreChooserSelectionEvents = true;
            this.arrayParmChooser.getVariableBean(0).getVariableBean()
                                                    .clearSelection();
            this.arrayParmChooser.getVariableBean(1).getVariableBean()
                                                    .clearSelection();
            ignoreChooserSelectionEvents = false;
            // Lets the wizard re-query this page, so isNextable runs again and recalculates the
            // buttons and status.
            wizard.updateWizardState();
        }
        catch ( EWizardException wex ) {
            ExceptionHandler.showSystemError(this, wex, 
                    new IString(CLASS, 78467, "Error updating wizard state.") );
        }
        catch( VariableException vex ) {
            ExceptionHandler.showSystemError(this, vex, 
                    new IString(CLASS, 11592, "Error retrieving variable array dimensions") );
        }
    }
            
    /**
     * Splits one 2-D array into an X series and a Y series. The size-2 dimension picks row or
     * column slicing. Which chooser holds the selection decides which slice is X. For example, a
     * 2x100 array selected in the X chooser gives X = [0,*] and Y = [1,*].
     */
    private void doAdd2XN( VariableReference varRef, int axisNumber ) {
        try {
            ArrayVariable var = (ArrayVariable)varRef.getVariable();
            int[] dims = var.getDimSize();
            VariableReference xvarRef = null;
            VariableReference yvarRef = null;
            int[] xDims; 
            int[] yDims;
            VariableReference[] selectedRefs = 
                arrayParmChooser.getSelectedVariableReferenceList( 0 );
            // A non-empty X selection means the 2-D array is taken with index 0 as X.
            if ( selectedRefs != null && selectedRefs.length > 0 ) {
                // 0 selected
                if ( dims[0] == 2 ) {
                    // The first dimension has size 2, so the two series are rows: row 0 for X and
                    // row 1 for Y.
                    xDims = new int[] { 0, -1 };
                    yDims = new int[] { 1, -1 };
                }
                else {
                    xDims = new int[] { -1, 0 };
                    yDims = new int[] { -1, 1 };
                }
            }
            else {
                // 1 selected
                if ( dims[0] == 2 ) {
                    // With the array picked from the Y chooser, the roles swap: index 1 is X and
                    // index 0 is Y. For example, a 100x2 array gives X = [*,1] and Y = [*,0].
                    xDims = new int[] { 1, -1 };
                    yDims = new int[] { 0, -1 };
                }
                else {
                    xDims = new int[] { -1, 1 };
                    yDims = new int[] { -1, 0 };
                }
            }
            // Both references point at the same variable and differ only in their fixed index.
            xvarRef = new VariableReference( var, xDims );
            yvarRef = new VariableReference( var, yDims);
            
            Pair pair = new Pair( xvarRef, yvarRef, axisNumber );
            listModel.addElement( pair );
            ignoreChooserSelectionEvents = true;
            this.arrayParmChooser.getVariableBean(0).getVariableBean()
                                                    .clearSelection();
            this.arrayParmChooser.getVariableBean(1).getVariableBean()
                                                    .clearSelection();
            ignoreChooserSelectionEvents = false;
            wizard.updateWizardState();
        }
        catch( VariableException vex ) {
            ExceptionHandler.showSystemError(this, vex, 
                    new IString(CLASS, 11592, "Error retrieving variable array dimensions") );
        }
        catch( EWizardException ewex ) {
            ExceptionHandler.showSystemError(this, ewex, 
                    new IString(CLASS, 78467, "Error updating wizard state.") );
        }
    }

    /**
     * Returns the first selected reference whose variable is a 2-D array. The X selection is
     * checked before Y, and null means neither is 2-D. A failure reading dimensions shows an error
     * and moves on to the next check.
     */
    private VariableReference getSelected2XN( VariableReference[] xRefs,
                                       VariableReference[] yRefs ) {
        
        // Only the first reference of each selection is considered.
        if ( xRefs != null && xRefs.length != 0 ) {
            if ( xRefs[0].getVariable() instanceof ArrayVariable ) {
                try {
                    if ( ((ArrayVariable)xRefs[0].getVariable()).getDimSize().length == 2 )
                        return xRefs[0];
                }
                catch( VariableException vex ) {
                    ExceptionHandler.showSystemError(this, vex, 
                            new IString(CLASS, 11592, "Error retrieving variable array dimensions") );
                }
            }
        }
        // Reached when X is empty, is not an array, is not 2-D, or threw while reading its
        // dimensions.
        if ( yRefs != null && yRefs.length != 0 ) {
            if ( yRefs[0].getVariable() instanceof ArrayVariable ) {
                try {
                    if ( ((ArrayVariable)yRefs[0].getVariable()).getDimSize().length == 2 )
                        return yRefs[0];
                }
                catch( VariableException vex ) {
                    ExceptionHandler.showSystemError(this, vex, 
                            new IString(CLASS, 11592, "Error retrieving variable array dimensions") );
                }
            }
        }
        // Null tells the callers to use the ordinary one-X, one-Y path.
        return null;
    }

    /**
     * Rebuilds pairs from saved variable names. Row 0 holds X names, row 1 holds left-axis Y
     * names, and an optional row 2 holds right-axis Y names. X pairs with Y by position, running
     * through row 1 first and then row 2.
     */
    private void restorePriorSelection(
        String[][] selectedVars, 
        DtComponent dtComponent) throws VariableException {
    
      // Fewer than two rows means there are no X/Y names to pair, so nothing is restored.
      if ( dtComponent == null
           || selectedVars == null
           || selectedVars.length < 2 )
        return;
        
      String[] xArray = selectedVars[0];
      String[] yArray = selectedVars[1];
      String[] zArray = new String[0];
      // A third row is optional; without it, every pair goes on axis 1.
      if ( selectedVars.length > 2 ) {
        zArray = selectedVars[2];
      }
      int xlen = xArray.length;
      int ylen = yArray.length;
      // Every X name needs exactly one partner. For example, 3 X names with 2 Y names and 1 Z name
      // pass, while 3 X names with 2 Y names and no Z name restore nothing.
      if ( xlen != ( ylen + zArray.length ) ) {
          return;
      }
      Pair pair = null;
      VariableReference xRef = null;
      VariableReference yRef = null;
      Variable xVar = null;
      Variable yVar = null;
      String yVarName = "";
      String xVarName = "";
      for( int i=0; i<xlen; i++ ) {
          xVarName = xArray[i];
          // axIndex records which row the Y name came from, for the pair's axis.
          int axIndex = 1;
          // For example, with ylen 2, index 2 reads zArray[0] and the pair lands on axis 2.
          if ( i < ylen ) {
            yVarName = yArray[i];
            axIndex = 1;
          }
          else {
            yVarName = zArray[i-ylen];
            axIndex = 2;
          }
          yVar = (ArrayVariable)VariableUtil.findVariable( 
                            dtComponent, yVarName );
          int[] yShapes = ((ArrayVariable)yVar).getDimSize();
          // An X name equal to the Y variable's unique indices name is replaced by the shared
          // indices scalar. goingToNext later swaps it back for the unique one.
          if ( xVarName.equals( 
                AbstractArrayParameterChooserPage.getUniqueIndicesVarName(
                        yVar.getName())) ) {
              DtScalarVariable dix = 
                    AbstractArrayParameterChooserPage.getIndicesVar();
              xRef = new VariableReference( dix );
              Arrays.fill( yShapes, -1 );
          }
          else {
              xVar = VariableUtil.findVariable( 
                                dtComponent, xVarName );
              int[] xShapes = ((ArrayVariable)xVar).getDimSize();
              // A 2-D X is restored as a row or column pair on the same rule as doAdd2XN.
              if ( xShapes.length == 2 ) {
                  // Chooses the index order from whether the stored X name contains the character
                  // "0". Index 0 is then X and index 1 is Y; otherwise they are swapped.
                  if ( xVarName.contains("0") ) {
                      if ( xShapes[0] == 2 ) {
                          xShapes = new int[] { 0, -1 };
                          yShapes = new int[] { 1, -1 };
                      }
                      else {
                          xShapes = new int[] { -1, 0 };
                          yShapes = new int[] { -1, 1 };
                      }
                  }
                  else {
                      if ( xShapes[0] == 2 ) {
                          xShapes = new int[] { 1, -1 };
                          yShapes = new int[] { 0, -1 };
                      }
                      else {
                          xShapes = new int[] { -1, 1 };
                          yShapes = new int[] { -1, 0 };
                      }
                  }
              }
              else {
                  // A non-2-D X and its Y are referenced whole, with every index -1.
                  Arrays.fill( xShapes, -1 );
                  Arrays.fill( yShapes, -1 );
              }
              // The indices-variable branch sets xRef itself, so only this branch builds an X
              // reference from xShapes.
              xRef = new VariableReference( xVar, xShapes );
          }
          yRef = new VariableReference( yVar, yShapes );
          pair = new Pair( xRef, yRef, axIndex );
          listModel.addElement( pair );
          // A right-axis pair ticks the checkbox and runs doCheck so the Y2 add button becomes
          // visible. The single-pair rule in listModelChanged still forces the first pair added to
          // axis 1.
          if ( axIndex == 2 ) {
            addY2AxisCheckBox.setSelected( true );
            doCheck();
          }
      }
    }
        

    // ENABLEMENT OF NEXT AND FINISH BUTTONS

    // This method is called whenever the contents of the JList
    // is changed for any reason
    private void listModelChanged() {

        // Runs on every list-model change. It keeps the checkbox usable only while pairs exist,
        // and keeps a lone pair on the left axis.
        switch(listModel.size())
        {
        case 0:
            // disable checkbox if there are no items in the list
            addY2AxisCheckBox.setSelected( false );
            addY2AxisCheckBox.setEnabled( false );
            doCheck();
            break;

        case 1:
            // force pairs to be on axis1 if there is only one
            Pair pair = (Pair)listModel.get(0);
            // A single pair cannot sit alone on the right axis. No repaint is made here, so its
            // icon updates on the next repaint.
            pair.axis = 1;
            // Deliberately omitted a break
        default:
            // enable the checkbox if there are items in the list
            addY2AxisCheckBox.setEnabled( true );
            break;
        }

    }


    // ADD AND REMOVE

    /**
     *  This method if called from ActionListener for remove button
     */
    private void doRemove() {
        // Removes only the lowest-indexed selected pair, even when several rows are selected. It
        // then clears the selection and disables Remove.
        Pair pair = null;

        boolean selectionFound = false;
        // Both indexes are -1 when nothing is selected, so the loop body never runs.
        int startIndex = pairList.getSelectionModel().getMinSelectionIndex();
        int endIndex = pairList.getSelectionModel().getMaxSelectionIndex();

        // Scans from the first to the last selected index and stops at the first index that is
        // really selected.
        for (int index = startIndex; index <= endIndex; index++) {
            if (pairList.getSelectionModel().isSelectedIndex(index)) {
                pair =  (Pair)pairList.getModel().getElementAt(index);
                selectionFound = true;
                break;
            }
        }
        // removeElement removes the first element equal to this Pair. Pair does not override
        // equals, so this is the very instance taken from the list.
        if(true == selectionFound) {
            listModel.removeElement(pair);
        }

        // After the selection is cleared, Remove stays disabled until the user selects again.
        pairList.getSelectionModel().clearSelection();
        removeButton.setEnabled(false);

    }

    // METHODS TO IMPLEMENT WIZARDPAGE INTERFACE

    public String getTitle() throws EWizardException {
        // Returns the title resolved when the page was created.
        return title;
    }

    /**
     * Null unless setDescription has been called.
     */
    public String getDescription() throws EWizardException {
        return desc;
    }

    public void setDescription(String desc) throws EWizardException{
        this.desc = desc;
    }


    /**
     * Returns true only when the pair list is non-empty. Along the way it enables the add buttons
     * for a valid current selection, warns about unequal last-dimension lengths, and warns when
     * neither chooser has any rows.
     */
    public boolean isNextable() throws EWizardException {

        boolean nextable = true;
        VariableReference[] selV1 = arrayParmChooser.getSelectedVariableReferenceList(0);
        VariableReference[] selV2 = arrayParmChooser.getSelectedVariableReferenceList(1);
        // A selected 2-D array short-circuits the remaining checks, because it supplies both
        // series on its own.
        VariableReference usePair = getSelected2XN( selV1, selV2 );
        if ( usePair != null ) {
            return isNextable2XN();
        }

        // Without a Y selection there is nothing to add, so the add buttons are disabled.
        if( null == selV2
            || selV2.length == 0) {
            nextable = false;
        }
        // When both are selected, the counts must match, just as doAdd requires.
        if( null != selV1
            && selV1.length != 0 ) {
            if( selV1.length != selV2.length )
                nextable = false;
        }
        String msg = null;
        statusMsgBean.setMessage("", 0);

        // The length check only applies when both selected variables are arrays; a scalar X skips
        // it.
        if ( null != selV1
            && selV1.length != 0
            && null != selV2
            && selV2.length != 0 ) {
            Variable varx = selV1[0].getVariable();
            Variable vary = selV2[0].getVariable();
            if ( varx instanceof ArrayVariable
                 && vary instanceof ArrayVariable ) {
                 ArrayVariable xvar = (ArrayVariable)varx;
                 ArrayVariable yvar = (ArrayVariable)vary;
                 int[] xdims = null;
                 int[] ydims  = null;
                 try {
                     xdims = xvar.getDimSize();
                     ydims = yvar.getDimSize();
                     // Compares the size of the last dimension, using X's rank to index both
                     // arrays. For example, X dims {50} and Y dims {40} give lxlen 50 and lylen
                     // 40, which triggers the warning.
                     int xlen = xdims.length;
                     int lxlen = xdims[xlen-1];
                     int lylen = ydims[xlen-1];
                     if ( lxlen != lylen ) {
                            msg = ResMgr.getMessage(CLASS, 84309, "Selected arrays generally should have the same dimensionality. X.len={0,number} Y.len={1,number}.If you choose to use arrays of different lengths the plot will be limited by the shortest array.", new Integer(lxlen), new Integer(lylen) );
                            statusMsgBean.setMessage(msg, 2);
                     }
                 }
                 catch( VariableException vex ) {
                     nextable = false;
                    ExceptionHandler.showSystemError(this, vex, 
                            new IString(CLASS, 11592, "Error retrieving variable array dimensions") );
                 }
            }
        }

        // nextable governs only the add buttons; the method's result comes from the list size
        // below.
        addY1Button.setEnabled(nextable);
        addY2Button.setEnabled(nextable);
        removeButton.setEnabled(false);

        // The "no graphable parameters" message appears only when both chooser tables have zero
        // rows.
        int rowCount = arrayParmChooser.getVariableBean(0).getVariableBean()
                                                 .getTable().getModel()
                                                 .getRowCount();
        if( rowCount == 0 ) {
            rowCount = arrayParmChooser.getVariableBean(1).getVariableBean()
                                                  .getTable().getModel()
                                                  .getRowCount();
            if ( rowCount == 0 ) {
                String inoMsg = 
                    ResMgr.getMessage(CLASS, 61134, "Selected component does not have any graphable array parameters.");
                statusMsgBean.setMessage(inoMsg, 2);
            }
        }

        // Next and Finish depend only on at least one pair existing, not on the current chooser
        // selection.
        boolean finishOK = true;
        if (listModel.size() == 0)
            finishOK = false;

        return finishOK;

    }

    /**
     * In the 2-D case both add buttons are always enabled and the status is cleared. The result
     * again depends only on the list size.
     */
    private boolean isNextable2XN() {
        statusMsgBean.setMessage("", 0);
        addY1Button.setEnabled(true);
        addY2Button.setEnabled(true);
        removeButton.setEnabled(false);
        return listModel.size() > 0;
    }

    /**
     * Finish follows the same rule as Next, including the button and status side effects.
     */
    public boolean isFinishable() throws EWizardException {
        return isNextable();
    }


    /**
     * Restricts selection to numeric variables for graphing things etc.
     */
    public void setNumericsOnly( boolean f ) {
        // Runs over every chooser bean. Only filters that are VariableBeanFilter instances get the
        // numeric flag; any other filter type is left as it is.
        for (int i = 0; i < arrayParmChooser.numDim; i++) {
            VariableReferenceFilter filter = getVarRefFilter(i);
            if (filter instanceof VariableBeanFilter) {
                VariableBeanFilter bf = (VariableBeanFilter) filter;
                bf.setNumericOnly(f);
            }
        }
    }

    /**
     * Index 0 returns the X chooser bean and index 1 the Y chooser bean.
     */
    public VisualVariableBean getVariableBean( int x ) {
       return this.arrayParmChooser.getVariableBean(x);
    }
    /**
     * Returns the bean's current filter, first installing a new VariableBeanFilter if the bean has
     * none. This gives setNumericsOnly a filter it can configure.
     */
    private VariableReferenceFilter getVarRefFilter( int x ) {
        VariableReferenceFilter refFilter = null;
        VariableBean vb = getVariableBean( x ).getVariableBean();
        refFilter = vb.getVariableFilter();
        // A freshly installed filter is kept on the bean, so later calls return the same instance.
        if ( refFilter == null ) {
            refFilter = new VariableBeanFilter();
            vb.setVariableFilter( refFilter );
        }
        return refFilter;
    }

     
    // EVENT HANDLERS

    public boolean entering(int eventAction) throws EWizardException {
        // Forwards entry to the chooser and always allows entering.
        arrayParmChooser.entering(eventAction);
        return true;   // ok to enter this page
    }

    /**
     * Splits the pairs by axis and stores them in the parameter selection data model. For example,
     * pairs A/B axis 1, C/D axis 2 and E/F axis 1 give X = [A,E,C], Y = [B,F,null] and Z =
     * [D,null,null].
     */
    public boolean goingToNext() throws EWizardException {

        // All four work arrays are sized to the full pair count, so entries past x1 or x2 stay
        // null.
        int maxSelectedVariables = listModel.size();
        VariableReference[] selectedXVar1 = new VariableReference[maxSelectedVariables];
        VariableReference[] selectedXVar2 = new VariableReference[maxSelectedVariables];
        VariableReference[] selectedYVar1 = new VariableReference[maxSelectedVariables];
        VariableReference[] selectedYVar2 = new VariableReference[maxSelectedVariables];
        int x1=0;
        int x2=0;

        // x1 and x2 count the pairs placed on each axis, and each counter is the next free slot in
        // its arrays.
        for(int i=0 ; i<maxSelectedVariables ; i++){

            Pair pair = (Pair)listModel.get(i);
            try {
            // Any axis value other than 1 is treated as the second axis.
            if(pair.axis == 1)
             {
                selectedXVar1[x1] =
                  AbstractArrayParameterChooserPage.isIndicesVar(pair.xVarRef)
                      ? AbstractArrayParameterChooserPage.
                        getUniqueIndicesVar(pair.yVarRef.getName()).getReference()
                      : pair.xVarRef;
                selectedYVar1[x1] = pair.yVarRef;
                x1 = x1 + 1;
            }
             else
            {
                selectedXVar2[x2] =
                  AbstractArrayParameterChooserPage.isIndicesVar(pair.xVarRef)
                      ? AbstractArrayParameterChooserPage.
                        getUniqueIndicesVar(pair.yVarRef.getName()).getReference()
                      : pair.xVarRef;
                selectedYVar2[x2] = pair.yVarRef;
                x2 = x2 + 1;
            }
            }
            catch (VariableException e) {
                throw new EWizardException(e, 
                    new IString(CLASS, 7607, "Error while handling dummy indices variable"));                    
            }
        }

        // X lists every axis-1 X first and then every axis-2 X. This keeps X positions aligned
        // with Y and then Z.
        VariableReference[] selectedX = new VariableReference[maxSelectedVariables];

        // Copies x1 axis-1 entries to the front, then x2 axis-2 entries starting at offset x1.
        System.arraycopy(selectedXVar1, 0, selectedX, 0, x1);
        System.arraycopy(selectedXVar2, 0, selectedX, x1, x2);

        // The Y and Z lists are stored at full length, including their trailing null slots.
        parmSelDataModel.setXParameterList(selectedX);
        parmSelDataModel.setYParameterList(selectedYVar1);
        parmSelDataModel.setZParameterList(selectedYVar2);
        // Both axes are flagged as overlaid, so the pairs on one axis are meant to share the same
        // plot.
        parmSelDataModel.setYOverlaid(true);
        parmSelDataModel.setZOverlaid(true);
        return true;
    }

    /**
     * Raised only around clearSelection calls made by this page, and lowered straight after. While
     * it is true, the chooser listeners return at once.
     */
    private boolean ignoreChooserSelectionEvents = false;

    /**
     * Only the chooser needs back-navigation handling; the pair list is kept.
     */
    public void goingToBack() throws EWizardException {
        arrayParmChooser.goingToBack();
    }


    /**
     * Forwards removal to the chooser.
     */
    public void goingToBeRemoved()  throws EWizardException {
        arrayParmChooser.goingToBeRemoved();
    }

    /**
     * super.initialize must run first, because getWizard is used right after. The data models are
     * then looked up by class name, and the chooser is initialized after its source panel
     * visibility is set.
     */
    public void initialize(EWizard wizard) throws EWizardException  {
        super.initialize(wizard);

        //
        // Get the Parameter Selection Data Model for later use.
        //
        parmSelDataModel = (ParameterSelectionDataModel)
            getWizard().getDataModel( ParameterSelectionDataModel.class.getName() );

        //
        // Get the Visual Data Model for later use.
        //
        visWizDataModel = (VisualWizardDataModel)
            getWizard().getDataModel( VisualWizardDataModel.class.getName() );
        // In a subflow view the chooser shows its parameter source panel.
        boolean is_not_top = visWizDataModel.isSubflowView();
    arrayParmChooser.showParameterSourcePanel(is_not_top);
    
        // After the chooser is initialized, select-all and overlay are turned off on both beans.
        // Pairs are built one selection at a time, and overlay is set on the data model in
        // goingToNext instead.
        arrayParmChooser.initialize(wizard);
        arrayParmChooser.getVariableBean(0).setSelectAll( false );
        arrayParmChooser.getVariableBean(1).setSelectAll( false );
        arrayParmChooser.getVariableBean(0).setShowOverlay( false );
        arrayParmChooser.getVariableBean(1).setShowOverlay( false );
        
    }
}
