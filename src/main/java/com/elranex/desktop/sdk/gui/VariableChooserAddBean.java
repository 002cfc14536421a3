/*
 * A single-variable chooser whose state lives in two fields: its own copy of the listed variables
 * and the chosen reference. The listed variables are pushed into the embedded VariableBean on
 * every change. Every change of choice goes through choose, which updates the text field and the
 * Edit button and notifies selection listeners only when the reference really differs. Both
 * creation paths (Add and New) end in variableAdded, which lists the variable, fires a list event
 * and then chooses it. editSelected changes the variable in place, then reloads the bean and fires
 * a change event.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.events.VariableListEvent;
import com.elranex.desktop.sdk.gui.events.VariableListListener;
import com.elranex.desktop.sdk.gui.events.VariableSelectionEvent;
import com.elranex.desktop.sdk.gui.events.VariableSelectionListener;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Compact chooser of one variable: a field showing the chosen variable, a button that drops down a
 * VariableBean with the list to choose from, and optional buttons to add a new variable (Add takes
 * the name typed in the field, New asks for name, type, structure and mode) and to edit the chosen
 * one. Typing a name and pressing Enter chooses that variable; with prompt-on-enter an unknown
 * name offers to create it.
 */
public class VariableChooserAddBean extends JPanel
{
    /**
     * Class key for every ResMgr message and IString in this bean.
     */
    private static final transient Class CLASS = VariableChooserAddBean.class;

    /**
     * Order matters: newVariable turns the chosen index into mode index + 1, so "Output" at index
     * 1 becomes mode 2; the four entries bound the clamp to 3.
     */
    private static final String[] MODE_NAMES = {
        ResMgr.getMessage(CLASS, -1, "Input"),
        ResMgr.getMessage(CLASS, -1, "Output"),
        ResMgr.getMessage(CLASS, -1, "In/Out"),
        ResMgr.getMessage(CLASS, -1, "Local")
    };

    /**
     * Lives inside the drop-down; its table selection is separate from the chosen variable until
     * choose copies it over.
     */
    private final VariableBean variableBean = new VariableBean();
    private final JTextField nameField = new JTextField();
    private final JButton dropButton = new JButton("\u25BE");
    private final JButton addButton = new JButton(ResMgr.getMessage(CLASS, -1, "Add"));
    private final JButton newButton = new JButton(ResMgr.getMessage(CLASS, -1, "New..."));
    private final JButton editButton = new JButton(ResMgr.getMessage(CLASS, -1, "Edit..."));
    private final JPopupMenu dropDown = new JPopupMenu();

    /**
     * Owned list that is handed to the bean on every refresh and appended to by variableAdded.
     */
    private final List<Variable> variableList = new ArrayList<Variable>();
    private final NewVariableConfiguration newVariableConfiguration = new NewVariableConfiguration();
    /**
     * Both listener lists are iterated over copies when firing, so a listener may remove itself
     * during an event.
     */
    private final Vector<VariableListListener> listListeners = new Vector<VariableListListener>();
    private final Vector<VariableSelectionListener> selectionListeners = new Vector<VariableSelectionListener>();

    /**
     * Changed only through choose.
     */
    private VariableReference selected = null;
    private boolean promptOnEnter = false;
    /**
     * Returned by getMinWidth; the field's sizes change only when setMinWidth is called.
     */
    private int minWidth = 100;

    public VariableChooserAddBean()
    {
        super(new BorderLayout(2, 0));
        variableBean.setEditMode(VariableBean.EDIT_MODE_SELECT);
        // Single selection keeps getSelectedVariableReference pointing at exactly one row.
        variableBean.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        variableBean.setPreferredSize(new Dimension(250, 200));
        variableBean.addMouseListenerToTable(new MouseAdapter()
        {
            // Popup triggers are skipped so a context-menu click does not choose a row.
            public void mouseReleased(MouseEvent e)
            {
                // A click on a variable row chooses it; clicks on rows that cannot be chosen
                // (aggregates, containers) only expand or collapse them.
                if (!e.isPopupTrigger() && variableBean.getSelectedVariableReference() != null) {
                    // rowAtPoint gives -1 below the last row, and isRowSelected makes sure the
                    // released row is the one the bean selected.
                    int row = variableBean.getTable().rowAtPoint(e.getPoint());
                    if (row >= 0 && variableBean.getTable().isRowSelected(row)) {
                        choose(variableBean.getSelectedVariableReference());
                        dropDown.setVisible(false);
                    }
                }
            }
        });
        dropDown.setLayout(new BorderLayout());
        dropDown.add(variableBean, BorderLayout.CENTER);

        nameField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Enter with an empty or blank field clears the choice.
                enterName(nameField.getText().trim());
            }
        });
        dropButton.setMargin(new Insets(0, 2, 0, 2));
        // Not focusable, so clicking it leaves keyboard focus where it was.
        dropButton.setFocusable(false);
        dropButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showDropDown();
            }
        });
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // An empty or already-used name is replaced by a free one in addNamedVariable.
                addNamedVariable(nameField.getText().trim());
            }
        });
        newButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Null makes the dialog propose a free name.
                newVariable(null);
            }
        });
        editButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                editSelected();
            }
        });
        // Off until something is chosen; choose and setEnabled both keep it in step with that
        // rule.
        editButton.setEnabled(false);

        JPanel field = new JPanel(new BorderLayout());
        field.add(nameField, BorderLayout.CENTER);
        field.add(dropButton, BorderLayout.EAST);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        buttons.add(addButton);
        buttons.add(newButton);
        buttons.add(editButton);
        add(field, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
    }

    /**
     * The bean shown in the drop-down; its filter, selector and view options apply to the
     * choice.
     */
    public VariableBean getVariableBean()
    {
        return variableBean;
    }

    /**
     * Lists these variables (copied; null lists none). The chosen variable stays chosen while it
     * is still listed.
     */
    public void setVariableList(List<? extends Variable> list)
    {
        // Clear and addAll copy the caller's list, so later changes to it do not reach this bean.
        variableList.clear();
        if (list != null) variableList.addAll(list);
        variableBean.setVariableList(variableList);
        // Checked against the bean's reference list after reloading; choose(null) then notifies
        // listeners only because a previous choice vanished.
        if (selected != null && !variableBean.getVariableReferenceList().contains(selected)) {
            choose(null);
        }
    }

    /**
     * The listed variables (a copy).
     */
    public List getVariableList()
    {
        // Returns a copy, so callers cannot change the listed variables through it.
        return new ArrayList<Variable>(variableList);
    }

    public NewVariableConfiguration getNewVariableConfiguration()
    {
        return newVariableConfiguration;
    }

    /**
     * The chosen variable, or null.
     */
    public VariableReference getSelectedVariable()
    {
        return selected;
    }

    public void setSelectedVariable(VariableReference varRef)
    {
        // Not checked against the listed variables; any reference, or null, is taken and listeners
        // hear of a change.
        choose(varRef);
    }

    public void clearSelection()
    {
        choose(null);
    }

    public void addVariableListListener(VariableListListener l)
    {
        // Null and duplicate listeners are ignored.
        if (l != null && !listListeners.contains(l)) listListeners.add(l);
    }

    public void removeVariableListListener(VariableListListener l)
    {
        listListeners.remove(l);
    }

    public void addVariableSelectionListener(VariableSelectionListener l)
    {
        if (l != null && !selectionListeners.contains(l)) selectionListeners.add(l);
    }

    public void removeVariableSelectionListener(VariableSelectionListener l)
    {
        selectionListeners.remove(l);
    }

    /**
     * When true, Enter on a name that is not listed offers to create a variable of that name.
     */
    public void setPromptOnEnter(boolean prompt)
    {
        promptOnEnter = prompt;
    }

    /**
     * Minimum width of the name field, in pixels.
     */
    public void setMinWidth(int width)
    {
        minWidth = width;
        Dimension d = nameField.getMinimumSize();
        // The minimum is always set, but the preferred width is only raised: preferred 80 with
        // width 120 becomes 120, while preferred 150 stays 150.
        nameField.setMinimumSize(new Dimension(width, d.height));
        Dimension p = nameField.getPreferredSize();
        if (p.width < width) nameField.setPreferredSize(new Dimension(width, p.height));
    }

    public int getMinWidth()
    {
        return minWidth;
    }

    public void setViewOptionsEnable(boolean enable)
    {
        variableBean.setViewOptionsEnable(enable);
    }

    public void showAddButton(boolean show)
    {
        addButton.setVisible(show);
    }

    public void showNewButton(boolean show)
    {
        newButton.setVisible(show);
    }

    public void showEditButton(boolean show)
    {
        editButton.setVisible(show);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        nameField.setEnabled(enabled);
        dropButton.setEnabled(enabled);
        addButton.setEnabled(enabled);
        newButton.setEnabled(enabled);
        // Edit needs both an enabled bean and a chosen variable, the same rule choose applies.
        editButton.setEnabled(enabled && selected != null);
    }

    //=====================================================================

    private void showDropDown()
    {
        // The popup is placed relative to this bean's position on screen, which exists only while
        // it is showing.
        if (!isShowing()) return;
        // Highlights the current choice in the list before opening.
        variableBean.setSelectedVariable(selected);
        Dimension pref = variableBean.getPreferredSize();
        // Widens the list to at least the chooser's width while keeping its height: preferred 250
        // with a chooser 320 wide gives 320.
        variableBean.setPreferredSize(new Dimension(Math.max(pref.width, getWidth()), pref.height));
        dropDown.pack();
        // Opens just below the chooser, aligned with its left edge.
        dropDown.show(this, 0, getHeight());
        variableBean.getTable().requestFocusInWindow();
    }

    /**
     * Makes varRef the chosen variable and tells the selection listeners when it changed.
     */
    void choose(VariableReference varRef)
    {
        // Null to null and equal references count as unchanged; the text and Edit button are still
        // refreshed, which enterName relies on to restore the field text.
        boolean changed = varRef == null ? selected != null : !varRef.equals(selected);
        selected = varRef;
        nameField.setText(varRef == null ? "" : nameOf(varRef));
        editButton.setEnabled(varRef != null && isEnabled());
        if (!changed) return;
        VariableSelectionEvent event = new VariableSelectionEvent(this, varRef);
        for (VariableSelectionListener l : new Vector<VariableSelectionListener>(selectionListeners)) {
            l.variableSelectionChanged(event);
        }
    }

    private static String nameOf(VariableReference varRef)
    {
        // Falls back to the plain variable name when the full path cannot be built.
        try {
            return varRef.getFullPathName();
        } catch (Exception ex) {
            return varRef.getVariable().getName();
        }
    }

    /**
     * Chooses the listed variable of this name (or full path); an unknown name is offered for
     * creation when prompt-on-enter is set.
     */
    void enterName(String name)
    {
        if (name.length() == 0) {
            choose(null);
            return;
        }
        VariableReference found = findByName(name);
        if (found != null) {
            // Selecting in the bean lets its selector decide; a refused row leaves the bean's
            // selected reference null.
            variableBean.setSelectedVariable(found);
            // The selector of the bean decides whether the row may be chosen.
            if (variableBean.getSelectedVariableReference() != null) {
                choose(found);
                return;
            }
        }
        // The offer appears only when no listed name matches at all and the New button is visible;
        // a match the selector refused falls through to restoring the old name.
        if (found == null && promptOnEnter && newButton.isVisible()) {
            int answer = JOptionPane.showConfirmDialog(this,
                ResMgr.getMessage(CLASS, -1, "There is no parameter named \"{0}\". Create it?", name),
                ResMgr.getMessage(CLASS, -1, "New Parameter"), JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                // If the dialog is then cancelled, nothing is chosen and the field keeps the typed
                // text.
                newVariable(name);
                return;
            }
        }
        // Back to the chosen variable's name.
        choose(selected);
    }

    private VariableReference findByName(String name)
    {
        // Linear scan where the first match on full path or plain name wins, so of two variables
        // with the same plain name the earlier listed one is found.
        for (Object o : variableBean.getVariableReferenceList()) {
            VariableReference ref = (VariableReference)o;
            if (name.equals(nameOf(ref)) || name.equals(ref.getVariable().getName())) return ref;
        }
        return null;
    }

    /**
     * Creates a scalar of the default type (the first allowed one) with the given name, or
     * a free name "ParameterN" when none is given.
     */
    void addNamedVariable(String name)
    {
        // An empty or taken name becomes a free one, so typing an existing name yields, for
        // example, Parameter3 instead.
        if (name.length() == 0 || findByName(name) != null) name = freeName();
        try {
            // Type is the first allowed datatype and mode is the configured default; the role is
            // always parameter.
            DtVariable var = DtModelManager.createScalarVariable(name,
                newVariableConfiguration.getAllowedDatatypes().get(0), Variable.ROLE_PARAMETER,
                newVariableConfiguration.getDefaultMode(), null, null);
            variableAdded(var);
        } catch (VariableException ex) {
            // On failure nothing is listed or chosen and the error is shown in a dialog.
            ExceptionHandler.showError(this, ex, new IString(CLASS, -1, "Cannot create parameter {0}", name),
                new IString(CLASS, -1, "New Parameter"));
        }
    }

    private String freeName()
    {
        // Counts up from 1 and returns the first unused name: with Parameter1 and Parameter2
        // listed it returns Parameter3.
        for (int i = 1;; i++) {
            String name = "Parameter" + i;
            if (findByName(name) == null) return name;
        }
    }

    /**
     * Asks for name, type, structure and mode of a new variable and creates it.
     */
    void newVariable(String initialName)
    {
        JTextField name = new JTextField(initialName == null ? freeName() : initialName, 15);
        JComboBox<String> type = new JComboBox<String>(newVariableConfiguration.getAllowedDatatypes().toArray(new String[0]));
        List<String> structNames = new ArrayList<String>();
        List<Integer> structs = new ArrayList<Integer>();
        // structNames and structs are filled in parallel, so a structure combo index maps straight
        // to its constant.
        if (newVariableConfiguration.isStructureAllowed(Variable.STRUCT_SCALAR)) {
            structNames.add(ResMgr.getMessage(CLASS, -1, "Scalar"));
            structs.add(Variable.STRUCT_SCALAR);
        }
        if (newVariableConfiguration.isStructureAllowed(Variable.STRUCT_ARRAY)) {
            structNames.add(ResMgr.getMessage(CLASS, -1, "Array"));
            structs.add(Variable.STRUCT_ARRAY);
        }
        if (newVariableConfiguration.isStructureAllowed(Variable.STRUCT_AGGREGATE)) {
            structNames.add(ResMgr.getMessage(CLASS, -1, "Aggregate"));
            structs.add(Variable.STRUCT_AGGREGATE);
        }
        // With no structure allowed, no dialog is shown and nothing is created.
        if (structs.isEmpty()) return;
        JComboBox<String> structure = new JComboBox<String>(structNames.toArray(new String[0]));
        JComboBox<String> mode = new JComboBox<String>(MODE_NAMES);
        // Modes 1 to 4 map to indices 0 to 3; out-of-range defaults are clamped, so 0 selects
        // index 0 and 7 selects index 3.
        mode.setSelectedIndex(Math.max(0, Math.min(3, newVariableConfiguration.getDefaultMode() - 1)));
        // Always shown, but read only when Array is chosen.
        JTextField size = new JTextField("1", 5);

        JPanel panel = new JPanel(new GridBagLayout());
        addRow(panel, 0, ResMgr.getMessage(CLASS, -1, "Name:"), name);
        addRow(panel, 1, ResMgr.getMessage(CLASS, -1, "Type:"), type);
        addRow(panel, 2, ResMgr.getMessage(CLASS, -1, "Structure:"), structure);
        addRow(panel, 3, ResMgr.getMessage(CLASS, -1, "Array size:"), size);
        addRow(panel, 4, ResMgr.getMessage(CLASS, -1, "Mode:"), mode);

        int answer = JOptionPane.showConfirmDialog(this, panel, ResMgr.getMessage(CLASS, -1, "New Parameter"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer != JOptionPane.OK_OPTION) return;

        String varName = name.getText().trim();
        try {
            if (varName.length() == 0) {
                throw new VariableException(new IString(CLASS, -1, "A parameter needs a name."));
            }
            if (findByName(varName) != null) {
                throw new VariableException(new IString(CLASS, -1, "A parameter named \"{0}\" exists already.", varName));
            }
            String dataType = (String)type.getSelectedItem();
            // Inverse of the index mapping used when filling the mode combo.
            int varMode = mode.getSelectedIndex() + 1;
            DtVariable var;
            switch (structs.get(structure.getSelectedIndex())) {
            case Variable.STRUCT_ARRAY: {
                int n;
                try {
                    // Text that is not a number becomes -1, so "abc" and "0" both fail the same
                    // size check.
                    n = Integer.parseInt(size.getText().trim());
                } catch (NumberFormatException ex) {
                    n = -1;
                }
                if (n < 1) {
                    throw new VariableException(new IString(CLASS, -1, "The array size must be a positive whole number."));
                }
                // One dimension of length n.
                var = DtModelManager.createArrayVariable(varName, dataType, Variable.ROLE_PARAMETER, varMode, null, new int[] {n});
                break;
            }
            case Variable.STRUCT_AGGREGATE:
                // Aggregates take neither the chosen data type nor the size.
                var = DtModelManager.createAggregateVariable(varName, Variable.ROLE_PARAMETER, varMode);
                break;
            default:
                var = DtModelManager.createScalarVariable(varName, dataType, Variable.ROLE_PARAMETER, varMode, null, null);
            }
            variableAdded(var);
        } catch (VariableException ex) {
            // Validation errors land here too; nothing is created and the dialog is not reopened,
            // so the entered values are lost.
            ExceptionHandler.showError(this, ex, new IString(CLASS, -1, "Cannot create parameter {0}", varName),
                new IString(CLASS, -1, "New Parameter"));
        }
    }

    private static void addRow(JPanel panel, int row, String label, java.awt.Component field)
    {
        // Labels sit in column 0 without stretching; fields go in column 1 with weight 1 and fill
        // the extra width.
        panel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 6), 0, 0));
        panel.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
    }

    /**
     * Lists the new variable, chooses it and tells the list listeners.
     */
    private void variableAdded(Variable var) throws VariableException
    {
        // The variable is listed in both the owned list and the bean before choose, so the new
        // reference is part of the list when selection listeners hear of it; list listeners are
        // told first.
        variableList.add(var);
        variableBean.addVariable(var);
        VariableReference ref = VariableReference.create(var);
        fireListChanged(VariableListEvent.VARIABLE_ADDED, ref);
        choose(ref);
    }

    /**
     * Lets the user rename the chosen variable and, for a scalar, change its value.
     */
    void editSelected()
    {
        // Only DtVariable instances can be edited; any other choice makes Edit do nothing.
        if (selected == null || !(selected.getVariable() instanceof DtVariable)) return;
        DtVariable var = (DtVariable)selected.getVariable();
        JTextField name = new JTextField(var.getName(), 15);
        JTextField value = null;
        // Records a rename that already happened, so a later failure still refreshes the display
        // and fires the change.
        boolean renamed = false;
        JPanel panel = new JPanel(new GridBagLayout());
        addRow(panel, 0, ResMgr.getMessage(CLASS, -1, "Name:"), name);
        try {
            if (var instanceof ScalarVariable) {
                value = new JTextField(((ScalarVariable)var).getValueObj().getAsString(), 15);
                addRow(panel, 1, ResMgr.getMessage(CLASS, -1, "Value:"), value);
            }
            int answer = JOptionPane.showConfirmDialog(this, panel, ResMgr.getMessage(CLASS, -1, "Edit Parameter"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (answer != JOptionPane.OK_OPTION) return;
            String newName = name.getText().trim();
            // An empty or unchanged name keeps the old one.
            if (newName.length() > 0 && !newName.equals(var.getName())) {
                VariableReference other = findByName(newName);
                // A match on the chosen variable itself is allowed, since findByName may find it
                // by another form of its name.
                if (other != null && !other.equals(selected)) {
                    throw new VariableException(new IString(CLASS, -1, "A parameter named \"{0}\" exists already.", newName));
                }
                var.setName(newName);
                renamed = true;
            }
            // Parsing the text may throw; the catch below reports it after any rename has been
            // applied.
            if (value != null) ((ScalarVariable)var).getValueObj().setValue(value.getText());
        } catch (Exception ex) {
            ExceptionHandler.showError(this, ex, new IString(CLASS, -1, "Cannot change parameter {0}", var.getName()),
                new IString(CLASS, -1, "Edit Parameter"));
            // Without a rename nothing changed, so the refresh and event are skipped.
            if (!renamed) return;
        }
        // Reached also when OK is pressed with no changes, so VARIABLE_CHANGED can fire for an
        // untouched variable.
        variableBean.setVariableList(variableList);
        nameField.setText(nameOf(selected));
        fireListChanged(VariableListEvent.VARIABLE_CHANGED, selected);
    }

    private void fireListChanged(int type, VariableReference ref)
    {
        VariableListEvent event = new VariableListEvent(this, type, ref);
        for (VariableListListener l : new Vector<VariableListListener>(listListeners)) {
            l.variableListChanged(event);
        }
    }
}
