/*
 * Shows a list of variables and containers as an expandable tree drawn in a JTable inside this
 * scroll pane. Listed items are kept in items; rebuild turns them into a tree of VariableTreeNodes
 * under root through buildItem and buildRef, applying the filter and selector, sorts each level
 * with getRowComparator, restores expansion from expandedKeys, and refreshRows flattens the
 * expanded part of the tree into rows, which RowModel serves to the table. Expansion is remembered
 * by path keys from keyOf so that it survives rebuilds; selection is carried over by
 * VariableReference in rebuild and by node in refreshRows. Column visibility lives in
 * hiddenColumns, is applied by applyColumns and is stored through PreferencesMgr under the key
 * from getColumnPreferenceKey. SelectableRowsModel keeps rows that the selector refuses out of the
 * selection.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.event.ColumnFilterEvent;
import com.elranex.common.gui.event.ColumnFilterListener;
import com.elranex.common.gui.helpers.SortFilterConfig;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayAggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table of variables shown as a tree: aggregates, arrays of aggregates and VariableContainers are
 * rows that expand into their members. The first column holds the VariableTreeNode of each row
 * (getTable().getValueAt(row, 0)); further columns show the display name, type, mode and value.
 * <p>
 * What is listed comes from setVariableList or setContainerList. A VariableReferenceFilter decides
 * which rows are shown, a VariableReferenceSelector which of them can be selected, and a
 * Comparator (or a SortFilterConfig) the order of the rows under one parent. In edit mode 0 the
 * value column can be edited; edit mode 1 is for choosing only.
 */
public class VariableBean extends JScrollPane
{
    /**
     * Passed to ResMgr and IString as the owner of every message this class looks up or logs.
     */
    private static final transient Class CLASS = VariableBean.class;

    /**
     * Values can be edited in the table.
     */
    public static final int EDIT_MODE_VALUES = 0;
    /**
     * Nothing can be edited; the table is for choosing variables.
     */
    public static final int EDIT_MODE_SELECT = 1;

    /**
     * Model indexes of the five columns; they are positions in COLUMN_IDS and COLUMN_TITLES and
     * the values RowModel and cellText switch on, so all three must stay in the same order.
     */
    static final int COL_NAME = 0;
    static final int COL_DISPLAY_NAME = 1;
    static final int COL_TYPE = 2;
    static final int COL_MODE = 3;
    static final int COL_VALUE = 4;

    /**
     * Column identifiers; they are also the names in the column filter information.
     */
    static final String[] COLUMN_IDS = {"Name", "Display Name", "Type", "Mode", "Value"};

    /**
     * Localized header titles, looked up once when the class loads; the stored column filter info
     * uses COLUMN_IDS instead, so a saved choice does not depend on the language.
     */
    private static final String[] COLUMN_TITLES = {
        ResMgr.getMessage(CLASS, -1, "Name"),
        ResMgr.getMessage(CLASS, -1, "Display Name"),
        ResMgr.getMessage(CLASS, -1, "Type"),
        ResMgr.getMessage(CLASS, -1, "Mode"),
        ResMgr.getMessage(CLASS, -1, "Value")
    };

    /**
     * Indexed by Variable.getMode(); index 0 is blank, and cellText shows an empty cell for any
     * mode outside 0 to 4, so a mode of 7 shows nothing.
     */
    private static final String[] MODE_NAMES = {
        "",
        ResMgr.getMessage(CLASS, -1, "Input"),
        ResMgr.getMessage(CLASS, -1, "Output"),
        ResMgr.getMessage(CLASS, -1, "In/Out"),
        ResMgr.getMessage(CLASS, -1, "Local")
    };

    /**
     * Width of one level of indentation and of the expand handle, in pixels.
     */
    private static final int INDENT = 16;

    /**
     * Subsystem of the column preferences.
     */
    private static final String PREF_SUBSYSTEM = "fiper";

    /**
     * One TableColumn per model column, built once in the constructor and indexed by COL_*; these
     * same objects are added to and removed from the column model, which is how hiddenColumns and
     * availableColumns can match them.
     */
    private final TableColumn[] allColumns = new TableColumn[COLUMN_IDS.length];
    /**
     * The columns set with setColumns, in their order; the column filter shows a subset of them.
     */
    private TableColumn[] availableColumns;
    /**
     * Columns the user chose to hide; a column can be recorded here even while it is not among the
     * available columns, so its state applies once setColumns makes it available.
     */
    private final Set<TableColumn> hiddenColumns = new HashSet<TableColumn>();
    /**
     * Model indexes, so editability follows a column whether it is shown or not;
     * RowModel.isCellEditable consults it only in EDIT_MODE_VALUES.
     */
    private final Set<Integer> editableColumns = new HashSet<Integer>(Arrays.asList(COL_VALUE));

    /**
     * The listed items: Variables, VariableReferences and VariableContainers.
     */
    private final List<Object> items = new ArrayList<Object>();
    /**
     * Invisible top of the tree: its children are the built items, it is never added to rows, and
     * keyOf and every preorder walk skip it.
     */
    private final VariableTreeNode root = new VariableTreeNode(new DefaultVariableContainer("", null), null);
    /**
     * The rows shown: the tree walked depth first through expanded nodes.
     */
    private final List<VariableTreeNode> rows = new ArrayList<VariableTreeNode>();
    /**
     * Keys of the expanded nodes, kept across rebuilds.
     */
    private final Set<String> expandedKeys = new HashSet<String>();

    /**
     * Reads rows on every call, so rows must be rebuilt and the model fired whenever the tree or
     * expansion changes.
     */
    private final RowModel model = new RowModel();
    private final JTable table;

    /**
     * Null shows every item; consulted only while building, so changes to what it accepts show
     * after the next rebuild.
     */
    private VariableReferenceFilter filter = null;
    /**
     * With no selector, variable rows are selectable while container rows are not (buildRef
     * against buildItem).
     */
    private VariableReferenceSelector selector = null;
    /**
     * Takes precedence over sortFilterConfig in getRowComparator; null together with a null config
     * keeps list order.
     */
    private Comparator sorter = null;
    private SortFilterConfig sortFilterConfig = null;

    /**
     * Read by RowModel.isCellEditable on each call, so a change takes effect at once.
     */
    private int editMode = EDIT_MODE_VALUES;
    /**
     * Decides only whether appendCommonMenuItems adds the remove item.
     */
    private boolean varListModificationAllowed = false;

    /**
     * Whether the right mouse button shows the context menu.
     */
    protected boolean contextMenuEnabled = false;

    /**
     * Besides naming the stored preference, a non-null key also turns on the header menu and the
     * Columns submenu.
     */
    private String columnFilterPreferenceKey = null;
    /**
     * A Vector; setColumnShown notifies from a copy so a listener can remove itself while being
     * told.
     */
    private final Vector<ColumnFilterListener> columnFilterListeners = new Vector<ColumnFilterListener>();

    /**
     * Read by nameText each time a name cell is drawn.
     */
    private String activeParameterComponent = null;
    private DtComponent viewOptionComponent = null;
    /**
     * Together with columnFilterPreferenceKey, it decides whether column choices are offered in
     * menus.
     */
    private boolean viewOptionsEnabled = false;
    /**
     * Used to derive a column preference key only when columnFilterPreferenceKey is null.
     */
    private String viewOptionsPreferenceKey = null;

    public VariableBean()
    {
        super();
        // Starts from an empty column model because the table must not create its own columns from
        // RowModel.
        TableColumnModel columns = new DefaultTableColumnModel();
        for (int i = 0; i < COLUMN_IDS.length; i++) {
            // The name column starts 150 pixels wide and every other column 90.
            TableColumn c = new TableColumn(i, i == COL_NAME ? 150 : 90);
            c.setIdentifier(COLUMN_IDS[i]);
            c.setHeaderValue(COLUMN_TITLES[i]);
            allColumns[i] = c;
        }
        // Only the name column has its own renderer; it receives the VariableTreeNode because
        // RowModel answers the node for COL_NAME.
        allColumns[COL_NAME].setCellRenderer(new NameRenderer());
        // By default the display name column exists but is not offered; setColumns can make it
        // available.
        availableColumns = new TableColumn[] {allColumns[COL_NAME], allColumns[COL_TYPE],
                                              allColumns[COL_MODE], allColumns[COL_VALUE]};
        for (TableColumn c : availableColumns) columns.addColumn(c);

        table = new JTable(model, columns);
        // Must stay false, otherwise a model structure change would make the JTable replace these
        // columns with new ones and lose the shared TableColumn objects that hidden state and
        // getters refer to.
        table.setAutoCreateColumnsFromModel(false);
        // Set before any listener is added, because addListSelectionListener registers on whatever
        // selection model the table holds at that moment.
        table.setSelectionModel(new SelectableRowsModel());
        table.setShowGrid(false);
        table.setFillsViewportHeight(true);
        table.getTableHeader().setReorderingAllowed(false);
        // The popup trigger is checked on both press and release because platforms differ on which
        // of the two carries it.
        table.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                if (e.isPopupTrigger()) {
                    popup(e);
                } else {
                    // A plain press goes to the expand handle check; a popup press does not toggle
                    // rows.
                    handleExpandClick(e);
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger()) popup(e);
            }
        });
        // Lets a right click on the empty area below the last row still open the context menu;
        // popup then sees the viewport as source and changes no selection.
        getViewport().addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                if (e.isPopupTrigger()) popup(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger()) popup(e);
            }
        });
        // The header menu offers only the column choice, built by headerPopup.
        table.getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                if (e.isPopupTrigger()) headerPopup(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger()) headerPopup(e);
            }
        });
        // WHEN_FOCUSED bindings are consulted before the table's ancestor bindings, so the arrow
        // keys expand and collapse the lead row instead of moving between cells.
        table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "expandRow");
        table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "collapseRow");
        table.getActionMap().put("expandRow", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                setLeadExpanded(true);
            }
        });
        table.getActionMap().put("collapseRow", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                setLeadExpanded(false);
            }
        });
        setViewportView(table);
        // Matches the viewport to the table so the area below the rows looks like part of the
        // table.
        getViewport().setBackground(table.getBackground());
    }

    //=====================================================================
    // Table and columns
    //=====================================================================

    /**
     * The table. Column 0 of the model holds the VariableTreeNode of each row.
     */
    public JTable getTable()
    {
        return table;
    }

    public TableColumn getNameColumn()
    {
        return allColumns[COL_NAME];
    }

    public TableColumn getDisplayNameColumn()
    {
        return allColumns[COL_DISPLAY_NAME];
    }

    public TableColumn getTypeColumn()
    {
        return allColumns[COL_TYPE];
    }

    public TableColumn getModeColumn()
    {
        return allColumns[COL_MODE];
    }

    public TableColumn getValueColumn()
    {
        return allColumns[COL_VALUE];
    }

    /**
     * Shows these columns in this order (the column filter may hide some of them again).
     */
    public void setColumns(TableColumn[] columns)
    {
        // Null or empty keeps the current columns, so availableColumns always has at least one
        // entry for the fallback in applyColumns.
        if (columns == null || columns.length == 0) return;
        // Cloned so that later changes to the caller's array do not change what is shown.
        availableColumns = columns.clone();
        applyColumns();
    }

    private void applyColumns()
    {
        // Empties the column model and adds the available, unhidden columns back in
        // availableColumns order, so the shown order always follows setColumns.
        TableColumnModel cm = table.getColumnModel();
        while (cm.getColumnCount() > 0) cm.removeColumn(cm.getColumn(0));
        boolean any = false;
        for (TableColumn c : availableColumns) {
            if (!hiddenColumns.contains(c)) {
                cm.addColumn(c);
                any = true;
            }
        }
        // The first available column stays when the filter would hide them all.
        if (!any) cm.addColumn(availableColumns[0]);
        table.getTableHeader().repaint();
    }

    /**
     * Whether the cells of column can be edited (in edit mode 0). Only the value, name and display
     * name columns can be editable; by default only the value column is.
     */
    public void setColumnEditable(TableColumn column, boolean editable)
    {
        if (column == null) return;
        // Stored by model index; RowModel.isCellEditable still limits editing per column, so
        // adding any other column here has no effect.
        if (editable) editableColumns.add(column.getModelIndex());
        else editableColumns.remove(column.getModelIndex());
    }

    /**
     * Sets the sort keys (used when no variable sorter is set). The config counts the columns
     * shown now.
     */
    public void setSortFilterConfig(SortFilterConfig config)
    {
        // The sort columns are view indexes resolved against the columns shown at each rebuild;
        // showing or hiding columns later does not re-sort until the next rebuild.
        this.sortFilterConfig = config;
        rebuild();
    }

    public SortFilterConfig getSortFilterConfig()
    {
        return sortFilterConfig;
    }

    /**
     * The preference (subsystem "fiper") under which the choice of shown columns is kept. When it
     * holds a value, that choice is applied now.
     */
    public void setColumnFilterPreferenceKey(String key)
    {
        // Stored even when null; a null key together with disabled view options turns the header
        // menu off.
        columnFilterPreferenceKey = key;
        if (key == null) return;
        String info = null;
        // A failing preference read is logged and ignored; the columns stay as they are.
        try {
            info = PreferencesMgr.get(PREF_SUBSYSTEM, key);
        } catch (RuntimeException ex) {
            SysLog.log(Log.WARNING, ex, new IString(CLASS, -1, "Cannot read the column preference {0}", key));
        }
        if (info != null) setColumnFilterInfo(info);
    }

    /**
     * Applies a choice of shown columns in the form "Name~~true^^Display Name~~false^^Mode~~true".
     * Columns not named keep their state. Listeners are not told.
     */
    public void setColumnFilterInfo(String info)
    {
        if (info == null) return;
        // Each pair is split at the first "~~"; pairs without it and unknown ids are skipped, and
        // any value other than "true" in any case hides the column, so "Mode~~yes" hides Mode.
        for (String pair : info.split("\\^\\^")) {
            int sep = pair.indexOf("~~");
            if (sep < 0) continue;
            String id = pair.substring(0, sep);
            boolean visible = Boolean.parseBoolean(pair.substring(sep + 2).trim());
            // Matches against allColumns, not just the available ones, so the state of a column
            // that is not available now is kept for later.
            for (TableColumn c : allColumns) {
                if (c.getIdentifier().equals(id)) {
                    if (visible) hiddenColumns.remove(c);
                    else hiddenColumns.add(c);
                }
            }
        }
        applyColumns();
    }

    /**
     * The current choice of shown columns among the available ones, in the form read by
     * setColumnFilterInfo.
     */
    public String getColumnFilterInfo()
    {
        // With the default columns and Mode hidden this gives
        // "Name~~true^^Type~~true^^Mode~~false^^Value~~true"; columns that are not available are
        // not written.
        StringBuilder sb = new StringBuilder();
        for (TableColumn c : availableColumns) {
            if (sb.length() > 0) sb.append("^^");
            sb.append(c.getIdentifier()).append("~~").append(!hiddenColumns.contains(c));
        }
        return sb.toString();
    }

    public void addColumnFilterListener(ColumnFilterListener l)
    {
        // Null and duplicates are ignored, so a listener registered twice is still told once.
        if (l != null && !columnFilterListeners.contains(l)) columnFilterListeners.add(l);
    }

    public void removeColumnFilterListener(ColumnFilterListener l)
    {
        columnFilterListeners.remove(l);
    }

    /**
     * Shows or hides an available column at the user's request: stores the choice and tells the
     * column filter listeners.
     */
    void setColumnShown(TableColumn column, boolean shown)
    {
        // The columns are applied before the info is computed, so the stored and announced string
        // reflects the new state.
        if (shown) hiddenColumns.remove(column);
        else hiddenColumns.add(column);
        applyColumns();
        String info = getColumnFilterInfo();
        String key = getColumnPreferenceKey();
        // Without a key the choice is not stored, but listeners are still told.
        if (key != null) {
            try {
                PreferencesMgr.put(PREF_SUBSYSTEM, key, info);
            } catch (RuntimeException ex) {
                SysLog.log(Log.WARNING, ex, new IString(CLASS, -1, "Cannot store the column preference {0}", key));
            }
        }
        ColumnFilterEvent event = new ColumnFilterEvent(this, info);
        // Iterates a copy of the listener list so listeners may add or remove listeners while
        // being told.
        for (ColumnFilterListener l : new Vector<ColumnFilterListener>(columnFilterListeners)) {
            l.columnListChanged(event);
        }
    }

    private String getColumnPreferenceKey()
    {
        // An explicit key wins; otherwise a view options key of "Model" gives
        // "VariableBean.columns.Model", and with neither key nothing is stored.
        if (columnFilterPreferenceKey != null) return columnFilterPreferenceKey;
        if (viewOptionsPreferenceKey != null) return "VariableBean.columns." + viewOptionsPreferenceKey;
        return null;
    }

    //=====================================================================
    // View options
    //=====================================================================

    /**
     * Variables owned by a component of another name are shown with that component's name in
     * front ("Task1.x"). Null shows every variable by its own name.
     */
    public void setActiveParameterComponent(String componentName)
    {
        activeParameterComponent = componentName;
        // Only the name texts change, so rows are repainted without a rebuild; with no rows the
        // range is 0 to 0.
        model.fireTableRowsUpdated(0, Math.max(0, rows.size() - 1));
    }

    public String getActiveParameterComponent()
    {
        return activeParameterComponent;
    }

    /**
     * The component whose editor shows this bean.
     */
    public void setViewOptionComponent(DtComponent component)
    {
        // Only stored; nothing in this class reads it back except the getter.
        viewOptionComponent = component;
    }

    public DtComponent getViewOptionComponent()
    {
        return viewOptionComponent;
    }

    /**
     * Whether the context menu offers the choice of shown columns.
     */
    public void setViewOptionsEnable(boolean enable)
    {
        // Menus are built on each click, so the change applies to the next menu opened.
        viewOptionsEnabled = enable;
    }

    /**
     * Key (usually a meta-model name) under which the column choice is kept when no column
     * filter preference key is set; a stored choice is applied now.
     */
    public void setViewOptionsPreferenceKey(String key)
    {
        viewOptionsPreferenceKey = key;
        // An explicit column filter key was already applied when set, so the derived key is read
        // only when there is none.
        if (columnFilterPreferenceKey == null && key != null) {
            String info = null;
            try {
                // getColumnPreferenceKey yields the derived key here because
                // columnFilterPreferenceKey is null and key is not.
                info = PreferencesMgr.get(PREF_SUBSYSTEM, getColumnPreferenceKey());
            } catch (RuntimeException ex) {
                SysLog.log(Log.WARNING, ex, new IString(CLASS, -1, "Cannot read the column preference {0}", key));
            }
            if (info != null) setColumnFilterInfo(info);
        }
    }

    public void setEditMode(int mode)
    {
        // Stops an edit in progress so the typed value is committed under the old mode before
        // editing may be switched off.
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        editMode = mode;
    }

    public int getEditMode()
    {
        return editMode;
    }

    /**
     * Whether the context menu offers to remove variables from the list.
     */
    public void setVarListModificationAllowed(boolean allowed)
    {
        varListModificationAllowed = allowed;
    }

    public void enableContextMenu(boolean enable)
    {
        contextMenuEnabled = enable;
    }

    //=====================================================================
    // Content
    //=====================================================================

    /**
     * Lists these variables (the collection is copied; null lists nothing).
     */
    public void setVariableList(Collection<? extends Variable> variables)
    {
        // Replaces everything listed before, including items added with addVariable.
        items.clear();
        if (variables != null) items.addAll(variables);
        rebuild();
    }

    /**
     * Lists Variables and VariableContainers (containers may nest).
     */
    public void setContainerList(List list)
    {
        items.clear();
        if (list != null) items.addAll(list);
        rebuild();
    }

    public void addVariable(VariableReference varRef)
    {
        if (varRef == null) return;
        // A reference without indexes is stored as its bare Variable, so it is listed exactly as
        // addVariable(Variable) would list it; indexed references stay as references.
        items.add(varRef.getIndexes() == null ? (Object)varRef.getVariable() : varRef);
        rebuild();
    }

    public void addVariable(Variable var)
    {
        if (var == null) return;
        items.add(var);
        rebuild();
    }

    /**
     * Removes a listed variable. A member of a listed aggregate disappears once its aggregate no
     * longer holds it; the rows are rebuilt in both cases.
     */
    public void removeVariable(DtVariable var)
    {
        // Walks backwards so removing an entry does not shift the ones still to be checked;
        // matches by identity, both the variable itself and any reference to it.
        for (int i = items.size() - 1; i >= 0; i--) {
            Object o = items.get(i);
            if (o == var || (o instanceof VariableReference && ((VariableReference)o).getVariable() == var)) {
                items.remove(i);
            }
        }
        rebuild();
    }

    /**
     * Shows a member just added to the aggregate of parentRef, with the aggregate expanded.
     */
    public void variableAddedToAggregate(VariableReference parentRef, DtVariable added)
    {
        // The parent's key is recorded first so the rebuild restores it expanded; the node is
        // looked up again afterwards because the rebuild replaces every node.
        VariableTreeNode parent = findNode(parentRef);
        if (parent != null) expandedKeys.add(keyOf(parent));
        rebuild();
        parent = findNode(parentRef);
        // Also expands the rows above the parent so the new member becomes visible, then refreshes
        // the rows.
        if (parent != null) expandWithAncestors(parent);
    }

    /**
     * References of every row in the tree, shown or collapsed, depth first.
     */
    public List getVariableReferenceList()
    {
        List<VariableReference> list = new ArrayList<VariableReference>();
        // Walks the tree rather than rows, so collapsed members are included; container rows have
        // no reference and are left out.
        for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
            VariableTreeNode n = (VariableTreeNode)e.nextElement();
            if (n != root && n.getVariableReference() != null) list.add(n.getVariableReference());
        }
        return list;
    }

    /**
     * Number of rows in the tree, shown or collapsed.
     */
    public int getTotalRowCount()
    {
        // Unlike getVariableReferenceList, container rows are counted too.
        int count = 0;
        for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
            if (e.nextElement() != root) count++;
        }
        return count;
    }

    public void setVariableFilter(VariableReferenceFilter filter)
    {
        // Filtering happens while building, so a new filter needs a full rebuild.
        this.filter = filter;
        rebuild();
    }

    public VariableReferenceFilter getVariableFilter()
    {
        return filter;
    }

    public void setVariableSelector(VariableReferenceSelector selector)
    {
        this.selector = selector;
        // Selectability is set on nodes while building, so a new selector needs a full rebuild.
        rebuild();
    }

    public VariableReferenceSelector getVariableSelector()
    {
        return selector;
    }

    /**
     * Orders the rows under each parent; the comparator is given VariableTreeNodes.
     */
    public void setVariableSorter(Comparator sorter)
    {
        this.sorter = sorter;
        // Sorting happens in rebuild; a sorter that throws is logged there and the order under
        // that parent stays as built.
        rebuild();
    }

    //=====================================================================
    // Expansion
    //=====================================================================

    public void expandNode(VariableContainer container)
    {
        // Only the first matching container in preorder is expanded; the container is matched by
        // identity or equals, and no match does nothing.
        for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
            VariableTreeNode n = (VariableTreeNode)e.nextElement();
            if (n != root && n.getVariableContainer() != null
                && (n.getVariableContainer() == container || n.getVariableContainer().equals(container))) {
                expandWithAncestors(n);
                return;
            }
        }
    }

    public void expandAll()
    {
        for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
            VariableTreeNode n = (VariableTreeNode)e.nextElement();
            // Only rows with children are marked and remembered; the rows are laid out once at the
            // end.
            if (n != root && n.getChildCount() > 0) {
                n.setExpanded(true);
                expandedKeys.add(keyOf(n));
            }
        }
        refreshRows();
    }

    public void collapseAll()
    {
        // The root is included; that is harmless because addRows lists the root's children
        // whatever its flag.
        for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
            ((VariableTreeNode)e.nextElement()).setExpanded(false);
        }
        // Cleared so the next rebuild does not reopen rows.
        expandedKeys.clear();
        refreshRows();
    }

    /**
     * Expands or collapses the row of node; a row without children stays as it is.
     */
    public void setExpanded(VariableTreeNode node, boolean expanded)
    {
        // Rows without children and rows already in the wanted state return early, avoiding a
        // needless relayout and selection reset.
        if (node == null || node.getChildCount() == 0 || node.isExpanded() == expanded) return;
        node.setExpanded(expanded);
        if (expanded) expandedKeys.add(keyOf(node));
        else expandedKeys.remove(keyOf(node));
        refreshRows();
    }

    private void expandWithAncestors(VariableTreeNode node)
    {
        // Includes node itself, then every ancestor up to but not including root; leaf rows on the
        // way are not marked.
        for (VariableTreeNode n = node; n != null && n != root; n = (VariableTreeNode)n.getParent()) {
            if (n.getChildCount() > 0) {
                n.setExpanded(true);
                expandedKeys.add(keyOf(n));
            }
        }
        refreshRows();
    }

    private void setLeadExpanded(boolean expanded)
    {
        // The lead index can be -1 or point past the rows after a rebuild, hence the range check.
        int row = table.getSelectionModel().getLeadSelectionIndex();
        if (row >= 0 && row < rows.size()) setExpanded(rows.get(row), expanded);
    }

    private void handleExpandClick(MouseEvent e)
    {
        // rowAtPoint and columnAtPoint answer -1 outside the table, which the next check rejects.
        int row = table.rowAtPoint(e.getPoint());
        int col = table.columnAtPoint(e.getPoint());
        if (row < 0 || col < 0) return;
        // Compares the model index because the name column's view position depends on which
        // columns are shown.
        if (table.convertColumnIndexToModel(col) != COL_NAME) return;
        VariableTreeNode node = rows.get(row);
        if (node.getChildCount() == 0) return;
        Rectangle cell = table.getCellRect(row, col, false);
        // The handle is INDENT pixels wide starting after the indentation; with indent 2 and the
        // cell at x 0 it covers x 32 to 47, and a double click anywhere in the name cell also
        // toggles.
        int handleStart = cell.x + node.getIndent() * INDENT;
        boolean onHandle = e.getX() >= handleStart && e.getX() < handleStart + INDENT;
        if (onHandle || e.getClickCount() == 2) setExpanded(node, !node.isExpanded());
    }

    //=====================================================================
    // Selection
    //=====================================================================

    public void addListSelectionListener(ListSelectionListener l)
    {
        table.getSelectionModel().addListSelectionListener(l);
    }

    public void removeListSelectionListener(ListSelectionListener l)
    {
        table.getSelectionModel().removeListSelectionListener(l);
    }

    public void addMouseListenerToTable(MouseListener l)
    {
        table.addMouseListener(l);
    }

    public void clearSelection()
    {
        table.clearSelection();
    }

    /**
     * The reference of the first selected row, or null when no variable row is selected.
     */
    public VariableReference getSelectedVariableReference()
    {
        // getSelectedRows answers ascending indexes, so the topmost selected variable row wins and
        // container rows are skipped.
        for (int row : table.getSelectedRows()) {
            VariableReference ref = rows.get(row).getVariableReference();
            if (ref != null) return ref;
        }
        return null;
    }

    /**
     * References of the selected variable rows (container rows are left out); never null.
     */
    public VariableReference[] getSelectedVariableReferenceList()
    {
        List<VariableReference> list = new ArrayList<VariableReference>();
        for (int row : table.getSelectedRows()) {
            VariableReference ref = rows.get(row).getVariableReference();
            if (ref != null) list.add(ref);
        }
        return list.toArray(new VariableReference[list.size()]);
    }

    /**
     * Selects the row of varRef, expanding the rows above it; null or an unknown reference clears
     * the selection.
     */
    public void setSelectedVariable(VariableReference varRef)
    {
        // Goes through the set version, so a null reference selects nothing and clears the
        // selection.
        Set<VariableReference> set = new HashSet<VariableReference>();
        if (varRef != null) set.add(varRef);
        setSelectedVariableSet(set);
    }

    /**
     * Selects the rows of these VariableReferences (and only those).
     */
    public void setSelectedVariableSet(Set refs)
    {
        List<VariableTreeNode> nodes = new ArrayList<VariableTreeNode>();
        if (refs != null) {
            // Walks the whole tree so collapsed rows are found too; matching relies on the
            // references' equals and hashCode.
            for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
                VariableTreeNode n = (VariableTreeNode)e.nextElement();
                if (n != root && n.getVariableReference() != null && refs.contains(n.getVariableReference())) {
                    nodes.add(n);
                }
            }
        }
        // Ancestors are expanded before the rows are laid out, so every found node has a row index
        // when selectNodes looks it up; top-level nodes need nothing.
        for (VariableTreeNode n : nodes) {
            VariableTreeNode p = (VariableTreeNode)n.getParent();
            if (p != root && p != null) {
                for (VariableTreeNode a = p; a != null && a != root; a = (VariableTreeNode)a.getParent()) {
                    a.setExpanded(true);
                    expandedKeys.add(keyOf(a));
                }
            }
        }
        refreshRows();
        // Scrolls to the topmost selected row.
        selectNodes(nodes, true);
    }

    private void selectNodes(List<VariableTreeNode> nodes, boolean scroll)
    {
        ListSelectionModel sm = table.getSelectionModel();
        // Listeners that ignore adjusting events receive one final event instead of one per row.
        sm.setValueIsAdjusting(true);
        try {
            sm.clearSelection();
            int first = -1;
            for (VariableTreeNode n : nodes) {
                // Nodes that are not shown give -1 and are skipped.
                int row = rows.indexOf(n);
                if (row >= 0) {
                    // Goes through SelectableRowsModel, so a row the selector refuses stays
                    // unselected even if asked for.
                    sm.addSelectionInterval(row, row);
                    if (first < 0) first = row;
                }
            }
            if (scroll && first >= 0) table.scrollRectToVisible(table.getCellRect(first, 0, true));
        } finally {
            sm.setValueIsAdjusting(false);
        }
    }

    //=====================================================================
    // Context menu
    //=====================================================================

    private void popup(MouseEvent e)
    {
        // A right click on an unselected row selects only that row so the menu acts on it; a right
        // click on a row already selected keeps a multi-row selection.
        if (e.getComponent() == table) {
            int row = table.rowAtPoint(e.getPoint());
            if (row >= 0 && !table.isRowSelected(row)) table.getSelectionModel().setSelectionInterval(row, row);
        }
        showContextMenu(e);
    }

    private void headerPopup(MouseEvent e)
    {
        // The header menu appears only when column choices are offered at all.
        if (!viewOptionsEnabled && columnFilterPreferenceKey == null) return;
        JPopupMenu menu = new JPopupMenu();
        appendColumnItems(menu);
        menu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Shows the context menu for a right click on the table; nothing while the menu is disabled.
     * Subclasses replace it to offer their own items, usually adding appendCommonMenuItems.
     */
    protected void showContextMenu(MouseEvent e)
    {
        // The menu is built anew on each click, so its items always reflect the current selection
        // and settings.
        if (!contextMenuEnabled) return;

        JPopupMenu popup = new JPopupMenu();
        appendCommonMenuItems(popup, true);
        popup.addSeparator();
        JMenuItem expandAll = new JMenuItem(ResMgr.getMessage(CLASS, -1, "Expand All"));
        expandAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                expandAll();
            }
        });
        JMenuItem collapseAll = new JMenuItem(ResMgr.getMessage(CLASS, -1, "Collapse All"));
        collapseAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                collapseAll();
            }
        });
        popup.add(expandAll);
        popup.add(collapseAll);
        Point pt = e.getPoint();
        popup.show(e.getComponent(), pt.x, pt.y);
    }

    /**
     * Adds the items every context menu of the bean has: expand or collapse the selected row, copy
     * the selected names, remove the selected variables (when the list may be changed) and, when
     * showColumns is true and view options are enabled, the choice of shown columns.
     */
    protected void appendCommonMenuItems(JPopupMenu popup, boolean showColumns)
    {
        int lead = table.getSelectionModel().getLeadSelectionIndex();
        // The lead row counts only when it is in range and actually selected; otherwise no expand
        // or collapse item is offered.
        final VariableTreeNode node = lead >= 0 && lead < rows.size() && table.isRowSelected(lead) ? rows.get(lead) : null;

        if (node != null && node.getChildCount() > 0) {
            JMenuItem toggle = new JMenuItem(node.isExpanded()
                ? ResMgr.getMessage(CLASS, -1, "Collapse") : ResMgr.getMessage(CLASS, -1, "Expand"));
            toggle.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    setExpanded(node, !node.isExpanded());
                }
            });
            popup.add(toggle);
        }

        // Captured when the menu is built, so copy and remove act on the selection as it was when
        // the menu opened.
        final VariableReference[] selected = getSelectedVariableReferenceList();
        JMenuItem copy = new JMenuItem(ResMgr.getMessage(CLASS, -1, "Copy Name"));
        copy.setEnabled(selected.length > 0);
        copy.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                copyNames(selected);
            }
        });
        popup.add(copy);

        if (varListModificationAllowed) {
            JMenuItem remove = new JMenuItem(ResMgr.getMessage(CLASS, -1, "Remove from List"));
            remove.setEnabled(selected.length > 0);
            remove.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // Both forms are removed because items may hold the bare variable or the
                    // reference; List.remove drops only the first equal entry of each.
                    for (VariableReference ref : selected) {
                        items.remove(ref.getVariable());
                        items.remove(ref);
                    }
                    // Rebuilding drops the rows and keeps the remaining selection by reference.
                    rebuild();
                }
            });
            popup.add(remove);
        }

        // With a single available column there is nothing to choose, since applyColumns always
        // keeps one shown.
        if (showColumns && (viewOptionsEnabled || columnFilterPreferenceKey != null) && availableColumns.length > 1) {
            JMenu columns = new JMenu(ResMgr.getMessage(CLASS, -1, "Columns"));
            appendColumnItems(columns.getPopupMenu());
            popup.add(columns);
        }
    }

    private void appendColumnItems(JPopupMenu menu)
    {
        for (final TableColumn c : availableColumns) {
            // The check mark starts from hiddenColumns; the listener reads the item's new state
            // after the user toggles it.
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(String.valueOf(c.getHeaderValue()),
                                                                 !hiddenColumns.contains(c));
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    setColumnShown(c, item.isSelected());
                }
            });
            menu.add(item);
        }
    }

    private void copyNames(VariableReference[] refs)
    {
        StringBuilder sb = new StringBuilder();
        for (VariableReference ref : refs) {
            // Names are joined by newlines, one per selected reference.
            if (sb.length() > 0) sb.append('\n');
            try {
                // Falls back to the variable's plain name when the full path name cannot be built.
                sb.append(ref.getFullPathName());
            } catch (Exception ex) {
                sb.append(ref.getVariable().getName());
            }
        }
        try {
            // Getting or writing the system clipboard can fail at run time, for example with no
            // display; the failure is logged and nothing is copied.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
        } catch (RuntimeException ex) {
            SysLog.log(Log.WARNING, ex, new IString(CLASS, -1, "Cannot copy to the clipboard"));
        }
    }

    //=====================================================================
    // Building the tree
    //=====================================================================

    /**
     * Builds the tree again from the items, keeping expanded rows expanded and the selection.
     */
    private void rebuild()
    {
        // The node being edited is about to be replaced, so the edit is cancelled and its typed
        // value discarded.
        if (table.isEditing()) table.getCellEditor().cancelCellEditing();
        // Selection is saved as references, not nodes, because every node is recreated below and
        // only equal references can be found again.
        Set<VariableReference> selected = new HashSet<VariableReference>(Arrays.asList(getSelectedVariableReferenceList()));

        // The whole tree is rebuilt from items each time; no node survives a rebuild.
        root.removeAllChildren();
        for (Object item : items) {
            VariableTreeNode n = buildItem(item, null);
            if (n != null) root.add(n);
        }
        // Sorting before restoring expansion is fine because keys depend on names, not on
        // positions.
        sortChildren(root);
        for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
            VariableTreeNode n = (VariableTreeNode)e.nextElement();
            // Only rows that still have children are reopened; remembered keys of vanished rows
            // simply stay unused.
            if (n != root && n.getChildCount() > 0 && expandedKeys.contains(keyOf(n))) n.setExpanded(true);
        }
        refreshRows();

        List<VariableTreeNode> reselect = new ArrayList<VariableTreeNode>();
        for (VariableTreeNode n : rows) {
            if (n.getVariableReference() != null && selected.contains(n.getVariableReference())) reselect.add(n);
        }
        // Rows whose reference was selected before are selected again without scrolling; the
        // others end up unselected because their old nodes are gone.
        if (!reselect.isEmpty()) selectNodes(reselect, false);
    }

    private VariableTreeNode buildItem(Object item, VariableContainer parentContainer)
    {
        if (item instanceof VariableContainer) {
            VariableContainer c = (VariableContainer)item;
            // Containers are checked with their own isDisplayable; a hidden container also hides
            // everything inside it.
            if (filter != null && !filter.isDisplayable(c)) return null;
            VariableTreeNode node = new VariableTreeNode(c, parentContainer);
            List contained = c.getContainedList();
            if (contained != null) {
                for (Object o : contained) {
                    // Children are built with this container as their parent container, so nesting
                    // follows the contained lists; a container whose children are all filtered
                    // stays as an empty row.
                    VariableTreeNode child = buildItem(o, c);
                    if (child != null) node.add(child);
                }
            }
            // A container is selectable only when a selector exists and accepts it; with no
            // selector it is drawn greyed.
            node.setSelectable(selector != null && selector.isSelectable(c));
            return node;
        }
        if (item instanceof VariableReference) return buildRef((VariableReference)item, parentContainer);
        // Bare variables are wrapped in a reference so every variable row carries a
        // VariableReference; any other kind of item is dropped.
        if (item instanceof Variable) return buildRef(VariableReference.create((Variable)item), parentContainer);
        return null;
    }

    private VariableTreeNode buildRef(VariableReference ref, VariableContainer parentContainer)
    {
        if (ref == null || ref.getVariable() == null) return null;
        // The filter receives the reference, its enclosing container and the path of the owning
        // component, or null when pathOf cannot give one.
        if (filter != null && !filter.isDisplayable(ref, parentContainer, pathOf(ref))) return null;

        VariableTreeNode node = new VariableTreeNode(ref, parentContainer);
        Variable v = ref.getVariable();
        try {
            // An unindexed array of aggregates expands into its elements: dimensions [2, 3] give 6
            // elements fetched by flat index 0 to 5, and null elements are skipped.
            if (v instanceof ArrayAggregateVariable && ref.getIndexes() == null) {
                ArrayAggregateVariable aa = (ArrayAggregateVariable)v;
                int size = 1;
                for (int d : aa.getDimList()) size *= d;
                for (int i = 0; i < size; i++) {
                    Variable element = aa.getElement(i);
                    if (element == null) continue;
                    VariableTreeNode child = buildRef(VariableReference.create(element), parentContainer);
                    if (child != null) node.add(child);
                }
            } else if (v instanceof AggregateVariable) {
                for (Variable m : ((AggregateVariable)v).getMemberList()) {
                    // Members are built recursively, so nested aggregates expand too; the
                    // enclosing container is passed down unchanged.
                    VariableTreeNode child = buildRef(VariableReference.create(m), parentContainer);
                    if (child != null) node.add(child);
                }
            }
        } catch (VariableException ex) {
            // A read failure is logged and the node keeps the children built so far.
            SysLog.log(Log.ERROR, ex, new IString(CLASS, -1, "Cannot read the members of {0}", v.getName()));
        }
        // Variable rows are selectable by default when no selector is set.
        node.setSelectable(selector == null || selector.isSelectable(ref, parentContainer));
        return node;
    }

    /**
     * Path of the component owning the variable, or null.
     */
    private static DtComponentPath pathOf(VariableReference ref)
    {
        Variable v = ref.getVariable();
        if (!(v instanceof DtVariable)) return null;
        try {
            // Any failure while finding the owner gives a null path instead of dropping the row.
            DtComponent c = ((DtVariable)v).getParentComponent();
            return c == null ? null : new DtComponentPath(c);
        } catch (Exception ex) {
            return null;
        }
    }

    private void sortChildren(VariableTreeNode parent)
    {
        // The comparator is obtained again for every parent, so a sort column setting is resolved
        // the same way at each level.
        Comparator cmp = getRowComparator();
        if (cmp != null && parent.getChildCount() > 1) {
            List<VariableTreeNode> children = new ArrayList<VariableTreeNode>();
            for (int i = 0; i < parent.getChildCount(); i++) children.add((VariableTreeNode)parent.getChildAt(i));
            try {
                // A copy is sorted and the children replaced only afterwards, so a comparator that
                // throws leaves the built order intact.
                Collections.sort(children, cmp);
                parent.removeAllChildren();
                for (VariableTreeNode c : children) parent.add(c);
            } catch (RuntimeException ex) {
                SysLog.log(Log.ERROR, ex, new IString(CLASS, -1, "Cannot sort the variables"));
            }
        }
        // Recursion after sorting this level orders every level of the tree, including collapsed
        // ones.
        for (int i = 0; i < parent.getChildCount(); i++) sortChildren((VariableTreeNode)parent.getChildAt(i));
    }

    /**
     * The variable sorter, else a comparator over the sort columns of the SortFilterConfig, else
     * null (list order).
     */
    private Comparator getRowComparator()
    {
        if (sorter != null) return sorter;
        if (sortFilterConfig == null) return null;
        // These are view column indexes in priority order; no sort columns means list order.
        final int[] viewCols = sortFilterConfig.getSortColumns();
        if (viewCols.length == 0) return null;
        final int[] modelCols = new int[viewCols.length];
        final boolean[] descending = new boolean[viewCols.length];
        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < viewCols.length; i++) {
            int vc = viewCols[i];
            // A view index past the shown columns falls back to the name column; with three
            // columns shown, a sort on view column 3 sorts by name.
            modelCols[i] = vc < cm.getColumnCount() ? cm.getColumn(vc).getModelIndex() : COL_NAME;
            // The sort order array is indexed by view column, the same index as the sort key
            // itself.
            descending[i] = sortFilterConfig.getSortOrder()[vc] == SortFilterConfig.DESCENDING;
        }
        // The name key uses DefaultVariableSorter, so containers sort before variables and names
        // ignore case first.
        final DefaultVariableSorter byName = new DefaultVariableSorter();
        return new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                // Keys are tried in order and the first non-zero result wins, negated for a
                // descending key; with Type descending then Name, "String" rows come before "Real"
                // rows and ties go by name.
                for (int i = 0; i < modelCols.length; i++) {
                    int r;
                    if (modelCols[i] == COL_NAME) {
                        r = byName.compare(o1, o2);
                    } else {
                        // Other columns compare their shown text ignoring case, so numbers in the
                        // value column sort as text, putting "10" before "9".
                        r = cellText((VariableTreeNode)o1, modelCols[i])
                            .compareToIgnoreCase(cellText((VariableTreeNode)o2, modelCols[i]));
                    }
                    if (r != 0) return descending[i] ? -r : r;
                }
                return 0;
            }
        };
    }

    /**
     * Lays out the shown rows again; selected rows that stay shown stay selected.
     */
    private void refreshRows()
    {
        // Selection is saved as nodes here, since the nodes survive a relayout; indexes past the
        // old rows are skipped.
        List<VariableTreeNode> selected = new ArrayList<VariableTreeNode>();
        for (int row : table.getSelectedRows()) {
            if (row < rows.size()) selected.add(rows.get(row));
        }
        rows.clear();
        addRows(root);
        // A full data change makes the table query every cell again and drop its old row indexes.
        model.fireTableDataChanged();
        // Selected rows that were collapsed away are not found and end up unselected.
        if (!selected.isEmpty()) selectNodes(selected, false);
    }

    private void addRows(VariableTreeNode parent)
    {
        for (int i = 0; i < parent.getChildCount(); i++) {
            VariableTreeNode n = (VariableTreeNode)parent.getChildAt(i);
            rows.add(n);
            // Depth first, descending only into expanded rows, so collapsed subtrees stay in the
            // tree but get no rows.
            if (n.isExpanded()) addRows(n);
        }
    }

    private VariableTreeNode findNode(VariableReference ref)
    {
        if (ref == null) return null;
        for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
            VariableTreeNode n = (VariableTreeNode)e.nextElement();
            // Returns the first equal reference in preorder; root has no reference and is skipped.
            if (n != root && ref.equals(n.getVariableReference())) return n;
        }
        return null;
    }

    /**
     * Key of a node for remembering its expansion: the names on the way down from the top.
     */
    private String keyOf(VariableTreeNode node)
    {
        StringBuilder sb = new StringBuilder();
        for (VariableTreeNode n = node; n != null && n != root; n = (VariableTreeNode)n.getParent()) {
            // A member r of aggregate geom inside container Inputs gets "/C:Inputs/geom/r"; the
            // "/C:" prefix keeps a container apart from a variable of the same name, and rows with
            // equal paths share one key.
            sb.insert(0, (n.isContainer() ? "/C:" : "/") + n.getName());
        }
        return sb.toString();
    }

    //=====================================================================
    // Cell texts
    //=====================================================================

    /**
     * Text shown in the name cell: the name, with the owner's name in front for a top-level
     * variable of another component than the active one.
     */
    String nameText(VariableTreeNode node)
    {
        String name = node.getName();
        // Container rows and rows with any indentation show their plain name; only top-level
        // variable rows may get a prefix.
        if (activeParameterComponent == null || node.isContainer() || node.getIndent() > 0) return name;
        Variable v = node.getVariable();
        if (v instanceof DtVariable) {
            try {
                DtComponent owner = ((DtVariable)v).getParentComponent();
                // With active component Task1, a variable x owned by Task2 shows as "Task2.x"; a
                // variable of Task1 shows as "x".
                if (owner != null && !activeParameterComponent.equals(owner.getName())) {
                    return owner.getName() + "." + name;
                }
            } catch (Exception ex) {
                // shown by its own name
            }
        }
        return name;
    }

    String cellText(VariableTreeNode node, int column)
    {
        if (column == COL_NAME) return nameText(node);
        // Container rows have no reference, so all their cells but the name stay empty.
        if (node.isContainer()) return "";
        VariableReference ref = node.getVariableReference();
        Variable v = ref.getVariable();
        try {
            switch (column) {
            case COL_DISPLAY_NAME:
                return node.getDisplayName();
            case COL_TYPE:
                return typeText(ref);
            case COL_MODE: {
                // Mode is looked up in MODE_NAMES; 2 shows the localized "Output".
                int mode = v.getMode();
                return mode >= 0 && mode < MODE_NAMES.length ? MODE_NAMES[mode] : "";
            }
            case COL_VALUE:
                // A scalar or single array element shows its value; a whole array shows its
                // dimensions, such as "[3x4]"; aggregates and slices show nothing.
                if (isScalarRef(ref)) return ref.getValueObj().getAsString();
                if (v instanceof ArrayVariable && ref.getIndexes() == null) {
                    return sizeText(((ArrayVariable)v).getDimSize());
                }
                return "";
            default:
                return "";
            }
        } catch (VariableException ex) {
            // Any VariableException while reading a cell shows "?" instead of failing the paint.
            return "?";
        }
    }

    private static String typeText(VariableReference ref) throws VariableException
    {
        Variable v = ref.getVariable();
        // Arrays of aggregates are tested first, so they are labelled as such rather than as plain
        // aggregates.
        if (v instanceof ArrayAggregateVariable) return ResMgr.getMessage(CLASS, -1, "Aggregate Array");
        if (v instanceof AggregateVariable) return ResMgr.getMessage(CLASS, -1, "Aggregate");
        String type = v.getType();
        if (type == null) return "";
        // Keeps the part after the last dot, so "a.b.Real" gives "Real"; a type without dots is
        // kept whole.
        String shortType = type.substring(type.lastIndexOf('.') + 1);
        // A whole array or a slice gets "[]"; a single indexed element shows the plain element
        // type.
        if (v instanceof ArrayVariable && (ref.getIndexes() == null || ref.isSlice())) return shortType + "[]";
        return shortType;
    }

    private static String sizeText(int[] dims)
    {
        // Dimensions {3, 4} give "[3x4]"; an empty dimension list gives "[]".
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < dims.length; i++) {
            if (i > 0) sb.append('x');
            sb.append(dims[i]);
        }
        return sb.append(']').toString();
    }

    private static boolean isScalarRef(VariableReference ref)
    {
        Variable v = ref.getVariable();
        if (v instanceof ScalarVariable) return true;
        // An array reference counts as scalar only when it has indexes and is not a slice, that is
        // when it names one element; this decides both the value text and whether the value is
        // editable.
        return v instanceof ArrayVariable && ref.getIndexes() != null && !ref.isSlice();
    }

    //=====================================================================
    // Inner classes
    //=====================================================================

    /**
     * One row per shown node. Column COL_NAME answers the node itself.
     */
    private class RowModel extends AbstractTableModel
    {
        public int getRowCount()
        {
            // Row count follows rows, the shown part of the tree only.
            return rows.size();
        }

        public int getColumnCount()
        {
            // Always all five model columns; the column model decides which of them are shown.
            return COLUMN_IDS.length;
        }

        public String getColumnName(int column)
        {
            return COLUMN_TITLES[column];
        }

        public Object getValueAt(int row, int column)
        {
            VariableTreeNode node = rows.get(row);
            // The name column answers the node itself so the renderer can draw indentation and the
            // handle, and callers can read it with getValueAt(row, 0).
            if (column == COL_NAME) return node;
            return cellText(node, column);
        }

        public boolean isCellEditable(int row, int column)
        {
            // Edit mode and the editable column set are checked first, so in EDIT_MODE_SELECT
            // nothing is ever editable.
            if (editMode != EDIT_MODE_VALUES || !editableColumns.contains(column)) return false;
            VariableTreeNode node = rows.get(row);
            if (node.isContainer()) return false;
            switch (column) {
            case COL_VALUE:
                return isScalarRef(node.getVariableReference());
            case COL_NAME:
            case COL_DISPLAY_NAME:
                // Names and display names can be edited only for unindexed DtVariables, since the
                // cast in setValueAt relies on that.
                return node.getVariable() instanceof DtVariable && node.getVariableReference().getIndexes() == null;
            default:
                return false;
            }
        }

        public void setValueAt(Object value, int row, int column)
        {
            VariableTreeNode node = rows.get(row);
            // An editor on the name column may hand back the node that was its cell value, in
            // which case its name is used as the text.
            String text = value instanceof VariableTreeNode ? ((VariableTreeNode)value).getName() : String.valueOf(value);
            try {
                switch (column) {
                case COL_VALUE:
                    // The value object converts the text itself; a text it rejects throws and is
                    // reported below.
                    node.getVariableReference().getValueObj().setValue(text);
                    break;
                case COL_NAME:
                    ((DtVariable)node.getVariable()).setName(text);
                    break;
                case COL_DISPLAY_NAME:
                    ((DtVariable)node.getVariable()).setDisplayName(text);
                    break;
                default:
                    return;
                }
            } catch (Exception ex) {
                // Failures are shown to the user; the row is still repainted so the cell shows
                // what the variable actually holds.
                ExceptionHandler.showError(VariableBean.this, ex,
                    new IString(CLASS, -1, "Cannot set {0} of {1}", COLUMN_TITLES[column], node.getName()),
                    new IString(CLASS, -1, "Invalid Value"));
            }
            fireTableRowsUpdated(row, row);
        }
    }

    /**
     * Draws the name with its indentation and the expand handle; rows that cannot be selected are
     * greyed.
     */
    private class NameRenderer extends DefaultTableCellRenderer
    {
        /**
         * One blank icon is shared by all leaf rows.
         */
        private final EmptyIcon blank = new EmptyIcon();

        public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column)
        {
            // The grey of an unselectable row must not stick to the next one.
            setForeground(null);
            // DefaultTableCellRenderer keeps a foreground set on it as its unselected colour,
            // hence the reset above; passing "" keeps it from printing the node's toString, as the
            // real text is set below.
            super.getTableCellRendererComponent(t, "", isSelected, hasFocus, row, column);
            if (!(value instanceof VariableTreeNode)) {
                // Non-node values are shown as plain text without handle or indentation.
                setText(String.valueOf(value));
                return this;
            }
            VariableTreeNode node = (VariableTreeNode)value;
            setText(nameText(node));
            Icon handle = null;
            if (node.getChildCount() > 0) {
                // The handle uses the look and feel's tree icons; if it has none, the blank icon
                // is used.
                handle = UIManager.getIcon(node.isExpanded() ? "Tree.expandedIcon" : "Tree.collapsedIcon");
            }
            setIcon(handle != null ? handle : blank);
            // Indentation is an empty left border of INDENT pixels per level, so indent 2 shifts
            // the handle and name by 32 pixels.
            setBorder(BorderFactory.createEmptyBorder(0, node.getIndent() * INDENT, 0, 0));
            // Greyed only while unselected, so a selected row keeps the selection colours
            // readable.
            if (!node.isSelectable() && !isSelected) setForeground(UIManager.getColor("Label.disabledForeground"));
            String tip = null;
            // Variable rows show their full path name as tooltip; container rows get null, which
            // removes the tooltip.
            if (node.getVariableReference() != null) {
                try {
                    tip = node.getVariableReference().getFullPathName();
                } catch (Exception ex) {
                    tip = node.getName();
                }
            }
            setToolTipText(tip);
            return this;
        }
    }

    /**
     * Stands in for the expand handle on rows without children, so all names line up.
     */
    private static class EmptyIcon implements Icon
    {
        public void paintIcon(Component c, java.awt.Graphics g, int x, int y)
        {
        }

        public int getIconWidth()
        {
            // Matches the width of the real handle so leaf names line up with expandable ones;
            // without a tree icon it is 12 pixels.
            Icon handle = UIManager.getIcon("Tree.collapsedIcon");
            return handle != null ? handle.getIconWidth() : INDENT - 4;
        }

        public int getIconHeight()
        {
            // One pixel high so the blank icon never makes a row taller.
            return 1;
        }
    }

    /**
     * Selection model that leaves out rows the selector refuses.
     */
    private class SelectableRowsModel extends DefaultListSelectionModel
    {
        private boolean selectable(int row)
        {
            // Indexes outside the rows count as unselectable.
            return row >= 0 && row < rows.size() && rows.get(row).isSelectable();
        }

        public void setSelectionInterval(int index0, int index1)
        {
            // A range of only selectable rows is passed on as it is.
            if (allSelectable(index0, index1)) {
                super.setSelectionInterval(index0, index1);
                return;
            }
            // A click on a row that cannot be selected keeps the selection as it is.
            if (!anySelectable(index0, index1)) return;
            // For a mixed range only the selectable rows are selected: dragging over rows 2 to 5
            // where row 3 is refused selects 2, 4 and 5; the previous adjusting flag is restored
            // afterwards.
            boolean adjusting = getValueIsAdjusting();
            setValueIsAdjusting(true);
            super.clearSelection();
            addSelectableRows(index0, index1);
            setValueIsAdjusting(adjusting);
        }

        public void addSelectionInterval(int index0, int index1)
        {
            // A range of only selectable rows is added as it is; otherwise only its selectable
            // rows are added, which may be none.
            if (allSelectable(index0, index1)) {
                super.addSelectionInterval(index0, index1);
                return;
            }
            boolean adjusting = getValueIsAdjusting();
            setValueIsAdjusting(true);
            addSelectableRows(index0, index1);
            setValueIsAdjusting(adjusting);
        }

        private boolean allSelectable(int index0, int index1)
        {
            // Negative indexes are treated as acceptable and passed to the default model
            // unchanged, which handles them itself.
            if (index0 < 0 || index1 < 0) return true;
            for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++) {
                if (!selectable(i)) return false;
            }
            return true;
        }

        private boolean anySelectable(int index0, int index1)
        {
            for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++) {
                if (selectable(i)) return true;
            }
            return false;
        }

        private void addSelectableRows(int index0, int index1)
        {
            for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++) {
                // Rows are added one at a time so refused rows in between stay unselected; the
                // lead ends on the last row added.
                if (selectable(i)) super.addSelectionInterval(i, i);
            }
        }
    }
}
