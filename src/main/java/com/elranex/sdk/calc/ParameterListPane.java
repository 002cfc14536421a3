/*
 * Shows calculation parameters in a panel: a combo box of parameter modes above a one-column
 * variable table and an Add button. setParameters fills the master list and reselects the first
 * combo entry, whose listener rebuilds the table through getVariableForMode. setComponent records
 * the component being edited, its parent and its place in the parent's workflow order, and
 * getVariableForMode uses the component and parent to reverse the mode of variables owned by other
 * components. Double-clicks and the Add button hand the selected reference to the editor's
 * insertParameter. The constructor runs jbInit, which creates the combo box that setParameters
 * relies on.
 */
package com.elranex.sdk.calc;

import com.elranex.common.gui.helpers.SortFilterConfig;
import com.elranex.common.gui.helpers.VariableBeanFilter;
import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.VariableBean;
import com.elranex.desktop.sdk.gui.VariableContainer;
import com.elranex.desktop.sdk.gui.VariableReferenceSelector;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;

class ParameterListPane extends JPanel {
    private static final transient Class<ParameterListPane> CLASS = ParameterListPane.class;

    /**
     * Mode codes carried by ModeInfo and compared against Variable.getMode(); ALL is handled
     * before any comparison, so it never filters.
     */
    private static final int ALL = -1;
    private static final int INPUT = 1;
    private static final int OUTPUT = 2;
    private static final int INOUT = 3;
    private static final int LOCAL = 4;

    /**
     * Static, but assigned in setParamCombo, so each new pane loads them again.
     */
    private static Icon MODE_IN_ICON = null;
    private static Icon MODE_OUT_ICON = null;
    private static Icon MODE_INOUT_ICON = null;
    private static Icon MODE_LOCAL_ICON = null;
    private static Icon MODE_ALL_ICON = null;

    /**
     * Labels are looked up once, when the class is loaded.
     */
    private static final String MODE_IN =  ResMgr.getMessage(CLASS, 1472, "Input");
    private static final String MODE_OUT =  ResMgr.getMessage(CLASS, 32046, "Output");
    private static final String MODE_INOUT =  ResMgr.getMessage(CLASS, 70138, "In/Out");
    private static final String MODE_LOCAL =  ResMgr.getMessage(CLASS, 98311, "Local");
    private static final String MODE_ALL =  ResMgr.getMessage(CLASS, 86008, "All Parameters");


    private JComboBox comboParameter;
    private ComboParamModeListener comboListener = new ComboParamModeListener();
    /**
     * Master list of every parameter; the All filter hands this same Vector to the bean rather
     * than a filtered copy.
     */
    private Vector<Variable> allParamList = new Vector<>(0, 1);
    private JButton addButton = new JButton(ResMgr.getMessage(CLASS, 53823, "Add"));

    /**
     * Bean whose context menu adds Expand All and Collapse All entries after the common items;
     * nothing is shown while contextMenuEnabled is false.
     */
    VariableBean variableBean = new VariableBean(){
        protected void showContextMenu(MouseEvent e){
            if (!contextMenuEnabled)
                return;
            
            JPopupMenu popup = new JPopupMenu();
            appendCommonMenuItems(popup, false);
            popup.addSeparator();
            JMenuItem expandAll = new JMenuItem(ResMgr.getMessage(ParameterListPane.CLASS, 32645, "Expand All"), IconMgr.getIcon(ParameterListPane.CLASS, "sdk/resources/expandAll.gif"));
            JMenuItem collapseAll = new JMenuItem(ResMgr.getMessage(ParameterListPane.CLASS, 53865, "Collapse All"), IconMgr.getIcon(ParameterListPane.CLASS, "sdk/resources/collapseAll.gif"));
            popup.add(expandAll);
            popup.add(collapseAll);
            expandAll.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    expandAll();
                }
            });
            collapseAll.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    collapseAll();
                }
            });

            // The popup opens at the press point, in the coordinates of the component that
            // received the event.
            Point pt = e.getPoint();
            popup.show(e.getComponent(), pt.x, pt.y);
        }
    };
    private DtComponent component;
    private DtComponent parentComponent;
    /**
     * Sibling components in workflow order and this component's index among them; null and -1 when
     * there is no parent or the component is not found.
     */
    private DtComponent[] workflow = null;
    private int componentIndex = -1;
    private CalculationEditor calcEditor;

    public ParameterListPane(CalculationEditor editor) {
        super();
        calcEditor = editor;
        jbInit();
    }

    /**
     * Replacing the contents and then selecting index 0 fires ComboParamModeListener, so the table
     * is rebuilt and the filter goes back to All.
     */
    public void setParameters(Collection<Variable> params) {
        allParamList.removeAllElements();
        allParamList.addAll(params);

	    comboParameter.setSelectedIndex(0);
    }

    /**
     * The new parameter goes to the master list and straight into the bean, whatever filter is
     * currently selected.
     */
    public void addParameter(Variable param) {
        allParamList.add(param);
        variableBean.addVariable(VariableReference.create(param));
    }

    public void variableAddedToAggregate(VariableReference parentReference, DtVariable varAdded) {
        variableBean.variableAddedToAggregate(parentReference, varAdded);
    }

    /**
     * Removes the first equal element; nothing happens if the parameter is absent.
     */
    public void removeParameter(DtVariable param) {
        allParamList.removeElement(param);
        variableBean.removeVariable(param);
    }

    public VariableReference getSelectedVariable() {
        return variableBean.getSelectedVariableReference();
        }

    public void setSelectedVariable(VariableReference varRef) {
        variableBean.setSelectedVariable(varRef);
    }

    public void setComponent(DtComponent comp) {
        // Reset first so a null component or an exception below leaves no workflow data from a
        // previous component.
        workflow = null;
        componentIndex = -1;

        component = comp;
        if (component != null) {
            try {
            parentComponent = component.getParentComponent();

            if (parentComponent != null) {
                DtComponent[] w = DtUtils.orderChildComponentsByWorkflow(parentComponent, false);
                workflow = w;
                componentIndex = workflow.length;
                // Scans backward by identity: with three components it checks indexes 2, 1 and 0,
                // and ends at -1 if none is the component.
                while (--componentIndex >= 0) {
                    if (workflow[componentIndex] == component) {
                        break;
                    }
                }
            }
                // Any exception here is swallowed, so the bean may keep its previous active
                // component and view options.
                String active = comp.getName();
                // the active parameter component determines which variables are shown
                variableBean.setActiveParameterComponent(active);

                variableBean.setViewOptionComponent(comp);

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * setParamCombo must run before the combo box is added to the layout, because it creates the
     * combo. Its setSelectedIndex(0) fires the listener while the master list is still empty.
     */
    private void jbInit()
    {
        setLayout(new GridBagLayout());

        variableBean.setViewOptionsPreferenceKey("com.elranex.component.Calculator");
        variableBean.setViewOptionsEnable(true);

        setParamCombo();

        add(comboParameter, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 1, 2, 1), 0, 0));
        add(variableBean, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        addButton.setPreferredSize(new Dimension(25, 25));
        add(addButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 2, 1), 0, 0));
        addButton.setToolTipText(ResMgr.getMessage(CLASS, 29860, "Add parameter to calculation block."));
        addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                addSelectVarToCalculation();
            }
        });

        // Reduces the table to the name column and gives the first column its sort settings.
        TableColumn[] cols = new TableColumn[1];
        cols[0] = variableBean.getNameColumn();
        variableBean.setColumns(cols);
        SortFilterConfig sfc = new SortFilterConfig(variableBean.getTable().getColumnCount());
        sfc.getSortInfo()[0] = 1;
        sfc.getSortOrder()[0] = 0;
        variableBean.setSortFilterConfig(sfc);
        variableBean.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Names are shown read-only; parameters are inserted, not edited, from here.
        variableBean.setColumnEditable(cols[0], false);

        variableBean.setPreferredSize(new Dimension(160,133));
        variableBean.setMinimumSize(new Dimension(160,133));
        cols[0].setPreferredWidth(160);
        cols[0].setWidth(160);

        // A double-click on a non-empty list inserts the selected variable. The cell editor is
        // removed after every press, and the inserted variable is then reselected and focused.
        variableBean.addMouseListenerToTable(
            	new MouseAdapter(){
	                public void mousePressed(MouseEvent e){
                	    VariableReference varRef = null;
	                    if (e.getClickCount() == 2 && allParamList.size() > 0) {
                            addSelectVarToCalculation();
                            varRef = variableBean.getSelectedVariableReference();
                        }

                        // remove the cell editor after handling the click
                        variableBean.getTable().removeEditor();

                        // reselect the variable that was just added
                        if (varRef != null) {
                            variableBean.setSelectedVariable(varRef);
                            variableBean.requestFocus();
                        }
                    }
                });

        // File-typed variables are hidden, and so are aggregates that would show no members.
        VariableBeanFilter varFilt = new VariableBeanFilter();
        String[] disAllowed = {"com.elranex.datatype.File" };
        varFilt.setDisAllowedTypes(disAllowed);
        varFilt.setShowEmptyAggregates(false);
        variableBean.setVariableFilter(varFilt);

        // Aggregates can never be selected. An array variable can be selected only as a whole, not
        // as a slice, and any other variable can be selected.
        VariableReferenceSelector selector = new VariableReferenceSelector() {
            public boolean isSelectable(VariableContainer aggregate)
            {
                return false;
            }

            public boolean isSelectable(VariableReference varRef, VariableContainer aggregate)
            {
                Variable v = varRef.getVariable();
                if (v instanceof ArrayVariable) {
                    if (varRef.isSlice()) {
                        return false;
                    } else {
                        return true;
                    }
                }

                return true;
            }
        };
        variableBean.setVariableSelector(selector);

        // Single selection, so an insert always uses one reference.
        variableBean.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        variableBean.enableContextMenu(true);
        variableBean.setVarListModificationAllowed(false);
    }

    /**
     * One combo entry: icon, label and the mode code used by getVariableForMode.
     */
    static class ModeInfo {
        final Icon icon;
        final String text;
        final int mode;

        public ModeInfo(Icon icon, String text, int modifier) {
            this.icon = icon;
            this.text = text;
            this.mode = modifier;
        }
    }

    private void setParamCombo() {

        MODE_IN_ICON =IconMgr.getIcon(CLASS, "sdk/resources/modeIn.gif");
        MODE_OUT_ICON = IconMgr.getIcon(CLASS,"sdk/resources/modeOut.gif");
        MODE_INOUT_ICON = IconMgr.getIcon(CLASS,"sdk/resources/modeInOut.gif");
        MODE_LOCAL_ICON = IconMgr.getIcon(CLASS,"sdk/resources/modeLocal.gif");
        MODE_ALL_ICON = IconMgr.getIcon(CLASS, "all.gif");

        // Order matters: index 0 must be All, because setParameters and setParamCombo select index
        // 0.
        Vector<ModeInfo> comboValues = new Vector<>(5);
        comboValues.add(new ModeInfo(MODE_ALL_ICON, MODE_ALL, ALL));
        comboValues.add(new ModeInfo(MODE_IN_ICON, MODE_IN, INPUT));
        comboValues.add(new ModeInfo(MODE_OUT_ICON, MODE_OUT, OUTPUT));
        comboValues.add(new ModeInfo(MODE_INOUT_ICON, MODE_INOUT,   INOUT));
        comboValues.add(new ModeInfo(MODE_LOCAL_ICON, MODE_LOCAL, LOCAL));

        comboParameter = new JComboBox<>(comboValues);
        comboParameter.setRenderer(new ModeRenderer());

        comboParameter.addActionListener(comboListener);
        comboParameter.setSelectedIndex(0);
        comboParameter.setMinimumSize(new Dimension(25, 25));
        comboParameter.setPreferredSize(new Dimension(25, 25));
    }

    /**
     * Rebuilds the bean's list for the chosen mode and fires a whole-table change so the view
     * reflects the new list.
     */
    class ComboParamModeListener implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {

			ModeInfo modeInfo = (ModeInfo) comboParameter.getSelectedItem();
			variableBean.setVariableList(getVariableForMode(modeInfo.mode));
			variableBean.setEditMode(1);
			variableBean.getTable().tableChanged(
                                new TableModelEvent(variableBean.getTable().getModel()));
		}
	};

    class ModeRenderer extends JLabel implements ListCellRenderer {

        boolean isVista = com.elranex.common.gui.ui.ElranexLookAndFeel.isWinVista();

        public ModeRenderer() {
        }

        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // Index -1 is the combo's closed display area; with the Vista look that cell is drawn
            // transparent.
            if( index == -1 && isVista == true ){
                setOpaque( false );
            }else{
                setOpaque( true );
            }

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            // The combo holds only ModeInfo values, so the cast holds.
            ModeInfo modeInfo = (ModeInfo) value;

            setText(modeInfo.text);
            setIcon(modeInfo.icon);

            return this;
        }
    };

    void addSelectVarToCalculation() {
        // Insertion is delegated to the editor, which receives the selected reference as it is.
        calcEditor.insertParameter(variableBean.getSelectedVariableReference());
    }

    /**
     * Shows a system error dialog for the given exception.
     */
    public void handleException(Throwable ex, IString hint) {
        ExceptionHandler.showSystemError(this, ex, hint);
    }

    public void showError(String msg) {
        // Routes the message to the editor's message area with level 2.
        calcEditor.setMessage(msg, 2);
    }

    /**
     * Filters from the point of view of the current component. A variable owned by a third
     * component, neither the current one nor its parent, has its mode reversed before comparison.
     * For example, an OUTPUT variable owned by a sibling is reversed by VariableUtil.reverseMode
     * and compared as that reversed mode.
     */
    Vector<Variable> getVariableForMode(int mode) {
        Vector<Variable> varList = new Vector<>();

        if (mode == ALL) {
            return allParamList;
        }

        for (Variable v : allParamList) {
            // -1 when the mode cannot be read; since ALL returns early, such a variable matches no
            // filter unless reversal changes it.
            int vMode = -1;

            try {
                vMode = v.getMode();
            } catch (VariableException ex) {
                // failed to get the mode, set to -1.
            }

            if (component != null) {
                try {
                    DtVariable dtVar;
                    // A variable that is not a DtVariable throws here, is caught below and keeps
                    // its own mode.
                    dtVar = (DtVariable) v;
                    DtComponent parentComponent = dtVar.getParentComponent();

                    // The local parentComponent shadows the field, so this.parentComponent is
                    // needed to reach the current component's parent.
                    if (parentComponent != null && parentComponent != component && this.parentComponent != parentComponent) {
                        vMode = VariableUtil.reverseMode(vMode);
                    }
                } catch (Exception ignored) {
                    // failed to get parent component, leave as-is.
                }
            }

            if (mode == vMode) {
                varList.add(v);
            }
        }
        return varList;
	}

}
