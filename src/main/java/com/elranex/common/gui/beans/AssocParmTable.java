/*
 * Shows associated parameters in a table whose rows mix plain parameters and group rows that
 * expand and collapse, with a parameter column, an optional check-box column and one column per
 * attribute. setAttributes and the column options lead to rebuildColumns, which builds the column
 * model by hand. setDesignParameters and setVariableList lead to rebuildRows, which sorts
 * parameters into groups, and then to refreshRows, which lays the visible rows into the shared
 * rows list that RowModel reads. An edit of an attribute cell goes from RowModel.setValueAt to
 * attributeEdited, which writes the value, asks the registered listeners in order and reports what
 * they find.
 */
package com.elranex.common.gui.beans;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table of associated parameters (AssocParms) with one column per attribute. With a variable list
 * set, the parameters that are members or elements of a listed variable appear under a row for
 * that variable, which expands and collapses. Attribute cells can be edited when the table was
 * made for attribute editing; each edit is checked by the AttributeChangeEventListeners, and an
 * error they report is shown to the user.
 */
public class AssocParmTable extends JPanel
{
    /**
     * Class handed to ResMgr and IString along with each message text of this table.
     */
    private static final transient Class CLASS = AssocParmTable.class;

    /**
     * Fixed column identifiers; attribute columns use the attribute name as their identifier, and
     * the cell methods compare columnId results against these two strings to tell the column kinds
     * apart.
     */
    static final String PARAMETER_COLUMN = "Parameter";
    static final String SELECTION_COLUMN = "Select";

    /**
     * Set once in the constructor; when false, isCellEditable refuses every attribute cell, but
     * the check boxes stay editable.
     */
    private final boolean attrEditing;
    private final JTable table;
    /**
     * Keeps no data of its own; it reads rows, selectedParms and attributeNames of this instance.
     */
    private final RowModel model = new RowModel();

    /**
     * The attribute prototypes, one per column, by name.
     */
    private final Map<String, Attr> attributes = new LinkedHashMap<String, Attr>();
    /**
     * Column order of the attributes; model column indices are derived from positions in this
     * list, including the positions of hidden attributes.
     */
    private final List<String> attributeNames = new ArrayList<String>();
    /**
     * Keyed by identifier string, so the setting survives rebuildColumns, which makes new
     * TableColumn objects each time.
     */
    private final Set<String> readOnlyColumns = new HashSet<String>();
    private boolean attributeCreation = true;
    private boolean showSelectionColumn = false;
    private boolean viewOptionsEnabled = true;
    /**
     * Names hidden through the header menu; these columns keep their model index but get no view
     * column, and setAttributes does not clear the set.
     */
    private final Set<String> hiddenAttributes = new HashSet<String>();

    /**
     * Parameters in AssocList order; rebuildRows and getSelectedAssocParms both follow this order.
     */
    private final List<AssocParm> parms = new ArrayList<AssocParm>();
    private final Set<AssocParm> selectedParms = new HashSet<AssocParm>();
    /**
     * Null turns grouping off; otherwise it holds the root variables under which member parameters
     * are grouped.
     */
    private Set<Variable> variables = null;
    /**
     * Visible rows in display order, each an AssocParm or a Group; RowModel indexes it directly,
     * so a list index is a model row.
     */
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * Groups keyed by root variable in order of first appearance; rebuildRows copies this map
     * first so each group's expanded flag carries over.
     */
    private final Map<Variable, Group> groups = new LinkedHashMap<Variable, Group>();

    private final Vector<AttributeChangeEventListener> listeners = new Vector<AttributeChangeEventListener>();

    /**
     * @param attrEditing whether attribute values can be edited
     */
    public AssocParmTable(boolean attrEditing)
    {
        super(new BorderLayout());
        this.attrEditing = attrEditing;
        // Columns come only from rebuildColumns: with automatic creation turned off,
        // fireTableStructureChanged leaves the hand-built column model in place.
        table = new JTable(model, new DefaultTableColumnModel());
        table.setAutoCreateColumnsFromModel(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.setFillsViewportHeight(true);
        table.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                int row = table.rowAtPoint(e.getPoint());
                // Only a press on a group row's parameter cell has an effect here: it flips the
                // expanded flag and lays out the rows again.
                if (row < 0 || !(rows.get(row) instanceof Group)) return;
                int col = table.columnAtPoint(e.getPoint());
                if (col >= 0 && PARAMETER_COLUMN.equals(table.getColumnModel().getColumn(col).getIdentifier())) {
                    Group g = (Group)rows.get(row);
                    g.expanded = !g.expanded;
                    refreshRows();
                }
            }
        });
        table.getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // The popup trigger is checked on both press and release because platforms differ
                // on which of the two events carries it.
                if (e.isPopupTrigger()) headerPopup(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger()) headerPopup(e);
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
        // Builds the parameter column even before any attributes are set.
        rebuildColumns();
    }

    /**
     * Lets the user hide or show attribute columns, while view options are enabled.
     */
    private void headerPopup(MouseEvent e)
    {
        // Only attribute columns can be hidden, so there is no menu when there are none.
        if (!viewOptionsEnabled || attributeNames.isEmpty()) return;
        JPopupMenu menu = new JPopupMenu();
        for (final String name : attributeNames) {
            // An item starts checked when its column is shown; unchecking it adds the name to
            // hiddenAttributes, and rebuildColumns then leaves that column out of the view.
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(name, !hiddenAttributes.contains(name));
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    if (item.isSelected()) hiddenAttributes.remove(name);
                    else hiddenAttributes.add(name);
                    rebuildColumns();
                }
            });
            menu.add(item);
        }
        menu.show(e.getComponent(), e.getX(), e.getY());
    }

    public JTable getTable()
    {
        return table;
    }

    /**
     * Shows or hides the check box column for choosing parameters.
     */
    public void showSelectionColumn(boolean show) throws IException
    {
        if (show != showSelectionColumn) {
            showSelectionColumn = show;
            rebuildColumns();
        }
    }

    /**
     * The parameters whose selection box is checked.
     */
    public List<AssocParm> getSelectedAssocParms()
    {
        List<AssocParm> list = new ArrayList<AssocParm>();
        // Walks parms rather than the set, so the result comes out in table order.
        for (AssocParm p : parms) {
            if (selectedParms.contains(p)) list.add(p);
        }
        return list;
    }

    /**
     * Whether a right click on the table header offers to hide attribute columns.
     */
    public void setViewOptionsEnable(boolean enable)
    {
        viewOptionsEnabled = enable;
    }

    public void addAttributeChangeEventListener(AttributeChangeEventListener l)
    {
        // Null and already registered listeners are ignored, so each listener is asked at most
        // once per edit.
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void removeAttributeChangeEventListener(AttributeChangeEventListener l)
    {
        listeners.remove(l);
    }

    /**
     * The attributes shown, one column each (identifier: the attribute name).
     */
    public void setAttributes(Collection<Attr> attrs)
    {
        attributes.clear();
        attributeNames.clear();
        if (attrs != null) {
            for (Attr a : attrs) {
                try {
                    attributes.put(a.getName(), a);
                    attributeNames.add(a.getName());
                } catch (IException ex) {
                    // An attribute whose name cannot be read is logged and left out of both the
                    // map and the column list.
                    SysLog.log(Log.ERROR, ex, new IString(CLASS, -1, "Cannot read an attribute name"));
                }
            }
        }
        rebuildColumns();
    }

    /**
     * Whether an attribute missing from a parameter is added to it (a copy of the column's
     * attribute) when the user edits that cell. Without it such cells stay empty and read-only.
     */
    public void allowAttributeCreation(boolean allow)
    {
        attributeCreation = allow;
    }

    public void setColumnEditable(TableColumn column, boolean editable)
    {
        if (column == null) return;
        // Uses the string form so it matches the strings that columnId hands to isCellEditable.
        String id = String.valueOf(column.getIdentifier());
        if (editable) readOnlyColumns.remove(id);
        else readOnlyColumns.add(id);
    }

    public void setDesignParameters(AssocList list)
    {
        parms.clear();
        // The selection is cleared together with the list, so no parameter from the old list stays
        // selected.
        selectedParms.clear();
        if (list != null) {
            try {
                // If reading fails, the error is logged and the table shows no parameters.
                parms.addAll(list.getAssocParmList());
            } catch (IException ex) {
                SysLog.log(Log.ERROR, ex, new IString(CLASS, -1, "Cannot read the parameters of {0}", list.getName()));
            }
        }
        rebuildRows();
    }

    /**
     * The root variables of the parameters: parameters inside one of them are grouped under it.
     * Null shows a flat list.
     */
    public void setVariableList(Collection variableList)
    {
        if (variableList == null) {
            variables = null;
        } else {
            // Entries that are not Variables are dropped; an empty list also gives a flat table,
            // since no root can match.
            variables = new HashSet<Variable>();
            for (Object o : variableList) {
                if (o instanceof Variable) variables.add((Variable)o);
            }
        }
        rebuildRows();
    }

    public void expandAll()
    {
        for (Group g : groups.values()) g.expanded = true;
        refreshRows();
    }

    public void collapseAll()
    {
        for (Group g : groups.values()) g.expanded = false;
        refreshRows();
    }

    //=====================================================================

    private void rebuildColumns()
    {
        // An open editor belongs to a column that is about to be replaced, so its edit is dropped
        // rather than committed.
        if (table.isEditing()) table.getCellEditor().cancelCellEditing();
        TableColumnModel cm = new DefaultTableColumnModel();
        int index = 0;
        if (showSelectionColumn) {
            // Model indices count every column, hidden ones included: with the check box and
            // attributes A and B, Select is 0, Parameter is 1, A is 2 and B is 3, matching
            // columnId and getColumnCount even when A is not shown.
            TableColumn c = new TableColumn(index++, 40);
            c.setIdentifier(SELECTION_COLUMN);
            c.setHeaderValue("");
            c.setCellRenderer(table.getDefaultRenderer(Boolean.class));
            c.setCellEditor(table.getDefaultEditor(Boolean.class));
            cm.addColumn(c);
        }
        TableColumn p = new TableColumn(index++, 200);
        p.setIdentifier(PARAMETER_COLUMN);
        p.setHeaderValue(ResMgr.getMessage(CLASS, -1, "Parameter"));
        p.setCellRenderer(new ParameterRenderer());
        cm.addColumn(p);
        for (String name : attributeNames) {
            TableColumn c = new TableColumn(index++, 90);
            c.setIdentifier(name);
            String header = name;
            try {
                // Uses the display name as the header when it is non-empty; if it is empty or
                // cannot be read, the header is the attribute name.
                String dn = attributes.get(name).getDisplayName();
                if (dn != null && dn.length() > 0) header = dn;
            } catch (IException ex) {
                // the name is the header
            }
            c.setHeaderValue(header);
            // A hidden column has already taken its index above, so the columns after it keep
            // their model indices.
            if (!hiddenAttributes.contains(name)) cm.addColumn(c);
        }
        table.setColumnModel(cm);
        model.fireTableStructureChanged();
    }

    private String columnId(int modelColumn)
    {
        // Example without the check-box column: model column 0 is Parameter and column 2 is
        // attributeNames[1]; an index beyond the list gives null.
        int index = modelColumn;
        if (showSelectionColumn) {
            if (index == 0) return SELECTION_COLUMN;
            index--;
        }
        if (index == 0) return PARAMETER_COLUMN;
        index--;
        return index < attributeNames.size() ? attributeNames.get(index) : null;
    }

    private void rebuildRows()
    {
        // The old groups are kept only to copy their expanded flags; new Group objects are built
        // each time.
        Map<Variable, Group> old = new LinkedHashMap<Variable, Group>(groups);
        groups.clear();
        rows.clear();
        for (AssocParm p : parms) {
            Variable v = variableOf(p);
            Variable root = v == null ? null : VariableUtil.getRootVariable(v);
            // A parameter is grouped only when grouping is on, its variable has a root other than
            // itself (a member or element, not the root) and that root is listed; a parameter on a
            // root variable stays top-level.
            if (variables != null && root != null && root != v && variables.contains(root)) {
                Group g = groups.get(root);
                if (g == null) {
                    g = new Group(root);
                    Group before = old.get(root);
                    // A new group starts collapsed unless the group for the same root was expanded
                    // before.
                    g.expanded = before != null && before.expanded;
                    groups.put(root, g);
                    // The group row takes the place of its first member parameter; later members
                    // add no row of their own.
                    rows.add(g);
                }
                g.parms.add(p);
            } else {
                rows.add(p);
            }
        }
        refreshRows();
    }

    /**
     * Lays out the rows: top-level parameters and groups in order, the members of expanded groups
     * under them.
     */
    private void refreshRows()
    {
        if (table.isEditing()) table.getCellEditor().cancelCellEditing();
        List<Object> top = new ArrayList<Object>();
        for (Object r : rows) {
            // Drops the members that an earlier expansion inserted, so they are not doubled, and
            // keeps groups and ungrouped parameters in their order.
            if (r instanceof Group || !isGrouped((AssocParm)r)) top.add(r);
        }
        rows.clear();
        for (Object r : top) {
            rows.add(r);
            // The members of an expanded group follow it directly, in parms order.
            if (r instanceof Group && ((Group)r).expanded) rows.addAll(((Group)r).parms);
        }
        model.fireTableDataChanged();
    }

    private boolean isGrouped(AssocParm p)
    {
        for (Group g : groups.values()) {
            if (g.parms.contains(p)) return true;
        }
        return false;
    }

    private static Variable variableOf(AssocParm p)
    {
        try {
            VariableReference ref = p.getParameterRef();
            // A parameter without a reference, or whose variable cannot be read, counts as
            // ungrouped.
            return ref == null ? null : ref.getVariable();
        } catch (IException ex) {
            return null;
        }
    }

    private static String parmName(AssocParm p, boolean inGroup)
    {
        try {
            VariableReference ref = p.getParameterRef();
            String full = ref.getFullPathName();
            if (inGroup) {
                Variable root = VariableUtil.getRootVariable(ref.getVariable());
                String rootName = root.getName();
                // Inside a group the root's name and the dot after it are cut from the full path:
                // a full path of top.bus.a with root top gives bus.a. If the root name is not
                // found, the full path is shown.
                int at = full.indexOf(rootName);
                if (at >= 0) return full.substring(at + rootName.length()).replaceFirst("^\\.", "");
            }
            return full;
        } catch (Exception ex) {
            Variable v = variableOf(p);
            return v == null ? "?" : v.getName();
        }
    }

    /**
     * Sets the edited value, asks the listeners and reports an error they find.
     */
    void attributeEdited(AssocParm parm, String attrName, String value)
    {
        try {
            Attr attr = parm.getAttr(attrName);
            if (attr == null) {
                // A missing attribute is created only when creation is allowed and the column has
                // a prototype; otherwise the edit is ignored.
                if (!attributeCreation || !attributes.containsKey(attrName)) return;
                // A clone is added, so the column's prototype itself never becomes part of a
                // parameter.
                attr = (Attr)attributes.get(attrName).clone();
                parm.addAttr(attr);
            }
            // The value is written before the listeners are asked, and this method does not
            // restore the old value when a listener reports an error.
            attr.setValue(value);
            AttributeChangeEvent event = new AttributeChangeEvent(this, parm, attr);
            // Loops over a copy of the listener list, so a listener may add or remove listeners
            // during the call.
            for (AttributeChangeEventListener l : new Vector<AttributeChangeEventListener>(listeners)) {
                ValidationResult result = l.attributeValueChanged(event);
                // A result below warning severity counts as acceptance. A warning is reported and
                // the next listener is still asked; anything more severe is reported and stops the
                // loop.
                if (result != null && result.getSeverity() >= ValidationEvent.SEVERITY_WARNING) {
                    report(result);
                    if (result.getSeverity() > ValidationEvent.SEVERITY_WARNING) break;
                }
            }
        } catch (Exception ex) {
            // Failures in reading, creating or setting the attribute, and exceptions thrown by a
            // listener, all end up in this error dialog.
            ExceptionHandler.showError(this, ex, new IString(CLASS, -1, "Cannot set {0} to \"{1}\"", attrName, value),
                new IString(CLASS, -1, "Invalid Value"));
        }
    }

    private void report(ValidationResult result)
    {
        String msg = result.getStringMsg();
        SysLog.log(result.getSeverity() > ValidationEvent.SEVERITY_WARNING ? Log.ERROR : Log.WARNING, new IString(CLASS, -1, "{0}", msg));
        // The result is always logged; the dialog is skipped in headless mode, where JOptionPane
        // cannot show a window.
        if (GraphicsEnvironment.isHeadless()) return;
        JOptionPane.showMessageDialog(this, msg, result.getSeverityString(),
            result.getSeverity() > ValidationEvent.SEVERITY_WARNING ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE);
    }

    //=====================================================================

    /**
     * A listed variable with the parameters inside it.
     */
    private static class Group
    {
        final Variable variable;
        final List<AssocParm> parms = new ArrayList<AssocParm>();
        /**
         * Flipped by a click on the group's parameter cell and set by expandAll and collapseAll;
         * refreshRows and the renderer read it.
         */
        boolean expanded = false;

        Group(Variable variable)
        {
            this.variable = variable;
        }
    }

    private class RowModel extends AbstractTableModel
    {
        public int getRowCount()
        {
            return rows.size();
        }

        public int getColumnCount()
        {
            // Hidden attributes are counted too, so model indices stay fixed while the view hides
            // columns.
            return (showSelectionColumn ? 2 : 1) + attributeNames.size();
        }

        public Class<?> getColumnClass(int column)
        {
            // Boolean class for the selection column makes JTable use its check-box rendering for
            // it.
            return SELECTION_COLUMN.equals(columnId(column)) ? Boolean.class : Object.class;
        }

        public Object getValueAt(int row, int column)
        {
            Object r = rows.get(row);
            String id = columnId(column);
            if (r instanceof Group) {
                if (SELECTION_COLUMN.equals(id)) return null;
                // A group row hands itself to the parameter column so ParameterRenderer can draw
                // it; its other cells are blank and it has no check box.
                return PARAMETER_COLUMN.equals(id) ? r : "";
            }
            AssocParm p = (AssocParm)r;
            if (SELECTION_COLUMN.equals(id)) return Boolean.valueOf(selectedParms.contains(p));
            if (PARAMETER_COLUMN.equals(id)) return p;
            try {
                Attr a = p.getAttr(id);
                // A parameter without the attribute shows an empty cell; a read failure shows ?.
                return a == null ? "" : a.getAsString();
            } catch (IException ex) {
                return "?";
            }
        }

        public boolean isCellEditable(int row, int column)
        {
            Object r = rows.get(row);
            if (r instanceof Group) return false;
            String id = columnId(column);
            if (SELECTION_COLUMN.equals(id)) return true;
            // Attribute cells are editable only when attrEditing is on and the column is not
            // read-only; a cell whose attribute is missing is editable only when creation is
            // allowed.
            if (PARAMETER_COLUMN.equals(id) || !attrEditing || readOnlyColumns.contains(id)) return false;
            try {
                return ((AssocParm)r).getAttr(id) != null || attributeCreation;
            } catch (IException ex) {
                return false;
            }
        }

        public void setValueAt(Object value, int row, int column)
        {
            Object r = rows.get(row);
            if (r instanceof Group) return;
            AssocParm p = (AssocParm)r;
            String id = columnId(column);
            if (SELECTION_COLUMN.equals(id)) {
                if (Boolean.TRUE.equals(value)) selectedParms.add(p);
                else selectedParms.remove(p);
            } else if (!PARAMETER_COLUMN.equals(id)) {
                // Edits arriving for the parameter column fall through and change nothing.
                attributeEdited(p, id, String.valueOf(value));
            }
            // Listeners may change other attributes of the row (a range from its bounds).
            fireTableRowsUpdated(row, row);
        }
    }

    /**
     * Parameter names, indented under their group; group rows get the tree handle.
     */
    private class ParameterRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column)
        {
            // Blank text is passed to super so the Group or AssocParm is not drawn by its
            // toString. The icon and border are reset because this one component draws every cell
            // of the column.
            super.getTableCellRendererComponent(t, "", isSelected, hasFocus, row, column);
            setIcon(null);
            setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
            if (value instanceof Group) {
                Group g = (Group)value;
                Icon handle = UIManager.getIcon(g.expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon");
                setIcon(handle);
                setText(g.variable.getName());
            } else if (value instanceof AssocParm) {
                boolean inGroup = isGrouped((AssocParm)value);
                setText(parmName((AssocParm)value, inGroup));
                // Group members are indented 20 pixels, against 2 pixels for top-level rows.
                if (inGroup) setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
            }
            return this;
        }
    }
}
