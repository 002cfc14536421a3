/*
 * Stand-in for the results table of the table library that VisualTableFactory
 * loads by name (see Version0ETableProxyImpl): a plain JTable over a table
 * data model, a row per run and a column per variable, with a run (and
 * optionally a status) column, sorting and a text filter as the table
 * options allow. Its row selection is the page's selection, the page's paint
 * (grading) colours colour the rows, and the popup offers the exclude and
 * restore runs menu of AbstractCoreTableComponent.
 */
package com.elranex.common.visual.etable.version0;

import com.elranex.common.gui.export.ExportDataDescriptor;
import com.elranex.common.i18n.IString;
import com.elranex.common.utils.LongArrayList;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.visual.AbstractCoreTableComponent;
import com.elranex.sdk.visual.VisualContainer;
import com.elranex.sdk.visual.VisualDataModelEvent;
import com.elranex.sdk.visual.VisualDataModelListener;
import com.elranex.sdk.visual.VisualEvent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.AbstractVisualTableOptions;
import com.elranex.sdk.visual.options.OptionNotSetException;
import com.elranex.system.sdk.visual.VisualDataModelEventImpl;
import com.elranex.system.sdk.visual.datamodel.TableModelImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class PlainTableComponent extends AbstractCoreTableComponent
{
    private static final transient Class CLASS = PlainTableComponent.class;

    private final TableModelImpl data;
    private final RunsTableModel tableModel = new RunsTableModel();
    private final JTable table = new JTable(tableModel);
    private final JTextField filterField = new JTextField(16);
    private final JPanel filterPanel = new JPanel(new BorderLayout(4, 0));
    private TableRowSorter<TableModel> sorter;
    private boolean statusShown = false;
    private boolean runColumnShown = true;
    private boolean fullPathShown = false;
    private boolean headerIconShown = false;
    private boolean batch = false;
    private boolean updatingSelection = false;

    private final VisualDataModelListener modelListener = new VisualDataModelListener()
    {
        public void visualDataModelChanged(VisualDataModelEvent event)
        {
            if (event instanceof VisualDataModelEventImpl
                && ((VisualDataModelEventImpl) event).getType() == VisualDataModelEventImpl.DATA_OUTDATED)
            {
                refresh();
            }
        }
    };

    /**
     * The columns: run, status (when shown), then the variables.
     */
    class RunsTableModel extends AbstractTableModel
    {
        int extra()
        {
            return (runColumnShown ? 1 : 0) + (statusShown ? 1 : 0);
        }

        public int getRowCount()
        {
            // the table is made before the model is set
            return data == null ? 0 : data.getRowCount();
        }

        public int getColumnCount()
        {
            return data == null ? 0 : data.getColumnCount() + extra();
        }

        public String getColumnName(int c)
        {
            if (runColumnShown && c == 0)
                return ResMgr.getMessage(CLASS, -1, "Run");
            if (statusShown && c == (runColumnShown ? 1 : 0))
                return ResMgr.getMessage(CLASS, -1, "Status");
            return data.getColumnName(c - extra());
        }

        public Class<?> getColumnClass(int c)
        {
            if (c < extra())
                return String.class;
            String t = data.getColumnDescriptor(c - extra()).getType();
            if ("com.elranex.datatype.Real".equals(t) || "com.elranex.datatype.Integer".equals(t))
                return Double.class;
            return String.class;
        }

        public Object getValueAt(int r, int c)
        {
            if (runColumnShown && c == 0)
                return data.getRowLabel(r);
            if (statusShown && c == (runColumnShown ? 1 : 0))
                return statusText(data.getRowStatus(r));
            Value v = data.getValueAt(r, c - extra());
            if (v == null)
                return null;
            try
            {
                if (getColumnClass(c) == Double.class)
                    return Double.valueOf(v.getAsReal());
                return v.getAsString();
            }
            catch (Exception e)
            {
                return null;
            }
        }
    }

    private static String statusText(int cc)
    {
        switch (cc)
        {
            case 10:
                return ResMgr.getMessage(CLASS, -1, "Done");
            case 20:
                return ResMgr.getMessage(CLASS, -1, "Cancelled");
            case 40:
                return ResMgr.getMessage(CLASS, -1, "Failed");
            case 50:
                return ResMgr.getMessage(CLASS, -1, "System error");
            default:
                return "";
        }
    }

    public PlainTableComponent(TableModelImpl model, VisualOptions options) throws VisualException
    {
        super(new JPanel(new BorderLayout()), options, model);
        this.data = model;
        JPanel ui = (JPanel) getVisualUI();
        table.setName("ResultsTable");
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setDefaultRenderer(Object.class, new RunRenderer());
        table.setDefaultRenderer(Double.class, new RunRenderer());
        filterPanel.add(new JLabel(ResMgr.getMessage(CLASS, -1, "Filter:")), BorderLayout.WEST);
        filterPanel.add(filterField, BorderLayout.CENTER);
        ui.add(filterPanel, BorderLayout.NORTH);
        ui.add(new JScrollPane(table), BorderLayout.CENTER);
        applyOptions();
        model.addVisualDataModelListener(modelListener);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting() && !updatingSelection)
                    publishSelection();
            }
        });
        filterField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                applyFilter();
            }

            public void removeUpdate(DocumentEvent e)
            {
                applyFilter();
            }

            public void changedUpdate(DocumentEvent e)
            {
                applyFilter();
            }
        });
        MouseAdapter popup = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                if (e.isPopupTrigger())
                    showPopup(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                    showPopup(e);
            }
        };
        table.addMouseListener(popup);
    }

    /**
     * Colours a row with the page's selection or paint colour of its run.
     */
    class RunRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column)
        {
            Component c = super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
            if (!isSelected)
            {
                Color p = paintColors().get(Long.valueOf(data.getRowKey(t.convertRowIndexToModel(row))));
                c.setBackground(p != null ? p : t.getBackground());
            }
            return c;
        }
    }

    private Map<Long, Color> paintColors()
    {
        Map<Long, Color> r = new HashMap<Long, Color>();
        VisualContainer c = getVisualContainer();
        Map m = c == null ? null : c.getPaintPoints();
        if (m == null)
            return r;
        for (Iterator it = m.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getKey() instanceof Color && e.getValue() instanceof LongArrayList)
            {
                LongArrayList l = (LongArrayList) e.getValue();
                for (int i = 0; i < l.size(); i++)
                    r.put(Long.valueOf(l.get(i)), (Color) e.getKey());
            }
        }
        return r;
    }

    private boolean option(String which)
    {
        VisualOptions o = getVisualOptions();
        if (!(o instanceof AbstractVisualTableOptions))
            return true;
        AbstractVisualTableOptions to = (AbstractVisualTableOptions) o;
        try
        {
            if ("sortable".equals(which))
                return to.isSortable();
            if ("filterable".equals(which))
                return to.isFilterable();
            return to.isShowTitles();
        }
        catch (OptionNotSetException e)
        {
            return true;
        }
    }

    private void applyOptions()
    {
        if (option("sortable"))
        {
            sorter = new TableRowSorter<TableModel>(tableModel);
            table.setRowSorter(sorter);
        }
        else
        {
            sorter = null;
            table.setRowSorter(null);
        }
        filterPanel.setVisible(option("filterable"));
        table.getTableHeader().setVisible(option("titles"));
        applyFilter();
    }

    public void setVisualOptions(VisualOptions options) throws VisualException
    {
        super.setVisualOptions(options);
        if (table != null)
            applyOptions();
    }

    private void applyFilter()
    {
        if (sorter == null)
            return;
        String text = filterField.getText().trim();
        if (text.length() == 0)
            sorter.setRowFilter(null);
        else
            sorter.setRowFilter(RowFilter.<TableModel, Integer>regexFilter("(?i)" + Pattern.quote(text)));
    }

    /**
     * Fetches the model again (unless a template) and shows its rows.
     */
    public void refresh()
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            // the JTable is only touched on the event thread
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    refresh();
                }
            });
            return;
        }
        if (batch || data.isDisposed())
            return;
        try
        {
            if (!isTemplateMode() && data.isDirty())
                data.fetch();
        }
        catch (VisualException e)
        {
            SysLog.log(Log.ERROR, e, new IString(CLASS, -1, "The results of a table could not be read."));
        }
        tableModel.fireTableStructureChanged();
        showSelection();
    }

    public void initialize() throws VisualException
    {
        super.initialize();
        refresh();
    }

    public void dispose() throws VisualException
    {
        data.removeVisualDataModelListener(modelListener);
        super.dispose();
    }

    //---------------------------------------------------------------- selection

    private void publishSelection()
    {
        int[] rows = table.getSelectedRows();
        long[] keys = new long[rows.length];
        for (int i = 0; i < rows.length; i++)
            keys[i] = data.getRowKey(table.convertRowIndexToModel(rows[i]));
        setSelectedComponent();
        setSelectionPoints(keys);
    }

    /**
     * Selects the rows of the page's selected runs.
     */
    private void showSelection()
    {
        VisualContainer c = getVisualContainer();
        if (c == null)
            return;
        updatingSelection = true;
        try
        {
            table.clearSelection();
            for (long k : c.getSelectionPoints())
            {
                int r = data.getRowOfKey(k);
                if (r < 0)
                    continue;
                int v = table.convertRowIndexToView(r);
                if (v >= 0)
                    table.addRowSelectionInterval(v, v);
            }
        }
        finally
        {
            updatingSelection = false;
        }
    }

    protected void updateSelectionFeedback() throws VisualException
    {
        VisualContainer c = getVisualContainer();
        if (c != null)
            data.setSelectedKeys(c.getSelectionPoints());
        showSelection();
    }

    protected void updateHoverFeedback() throws VisualException
    {
        table.repaint();
    }

    protected void updatePaintFeedback() throws VisualException
    {
        table.repaint();
    }

    protected void updateRotation() throws VisualException
    {
        // a table does not rotate
    }

    protected void setBatchModeImpl(boolean b)
    {
        batch = b;
        if (!b)
            refresh();
    }

    public List getPopupMenuItems(VisualEvent event)
    {
        return new ArrayList();
    }

    private void showPopup(MouseEvent e)
    {
        try
        {
            JPopupMenu menu = getPopupMenu(popupEvent(e));
            if (menu != null)
                menu.show(e.getComponent(), e.getX(), e.getY());
        }
        catch (VisualException ex)
        {
            SysLog.log(Log.ERROR, ex);
        }
    }

    private VisualEvent popupEvent(MouseEvent e) throws VisualException
    {
        VisualContainer c = getVisualContainer();
        return VisualFactory.createVisualEvent(e.getClickCount(), e.getModifiersEx(), new double[] {e.getX(), e.getY()},
            c == null ? new long[0] : c.getSelectionPoints(), e.getPoint(), e.getButton(), this);
    }

    //---------------------------------------------------------------- VisualTableComponent

    public void setStatusColumnShown(boolean b) throws VisualException
    {
        statusShown = b;
        tableModel.fireTableStructureChanged();
    }

    public boolean isStatusColumnShown() throws VisualException
    {
        return statusShown;
    }

    public void setFullComponentPathShown(boolean b) throws VisualException
    {
        fullPathShown = b;
    }

    public boolean isFullComponentPathShown() throws VisualException
    {
        return fullPathShown;
    }

    public void setRunColumnShown(boolean b) throws VisualException
    {
        runColumnShown = b;
        tableModel.fireTableStructureChanged();
    }

    public void setRowLabelShown(boolean shown) throws VisualException
    {
        setRunColumnShown(shown);
    }

    public boolean isRowLabelShown() throws VisualException
    {
        return runColumnShown;
    }

    public void setVariableHeaderIconShown(boolean shown) throws VisualException
    {
        headerIconShown = shown;
    }

    public boolean isVariableHeaderIconShown() throws VisualException
    {
        return headerIconShown;
    }

    /**
     * The rows as shown (sorted and filtered), with the shown columns.
     */
    public ExportDataDescriptor getExportDataDescriptor() throws VisualException
    {
        List<String> cols = new ArrayList<String>();
        for (int c = 0; c < tableModel.getColumnCount(); c++)
            cols.add(tableModel.getColumnName(c));
        ExportDataDescriptor d = new ExportDataDescriptor(data.getTitle(), cols);
        for (int v = 0; v < table.getRowCount(); v++)
        {
            int r = table.convertRowIndexToModel(v);
            Object[] row = new Object[cols.size()];
            for (int c = 0; c < row.length; c++)
                row[c] = tableModel.getValueAt(r, c);
            d.addRow(row);
        }
        return d;
    }

    public JComponent getTableComponent()
    {
        return table;
    }
}
