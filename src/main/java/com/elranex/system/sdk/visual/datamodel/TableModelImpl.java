package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.FiperResultSetMetaData;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.RowDescriptor;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.TableVisualModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a results table: a row per run and a column per variable of the
 * table's configuration (every column of the results when it names none). A
 * cell holds the run's Value of the variable, or null.
 */
public class TableModelImpl extends AbstractVisualModelImpl implements TableVisualModel
{
    private List<VariableDescriptor> columns = new ArrayList<VariableDescriptor>();
    private Value[][] cells = new Value[0][];
    private long[] keys = new long[0];
    private String[] labels = new String[0];
    private int[] status = new int[0];

    public TableModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }

    protected void build(FiperResultSet rs, RunTable runs) throws ResultException, VisualException
    {
        List<VariableDescriptor> cols = new ArrayList<VariableDescriptor>(getParameterList(VisualConfig.X));
        List<Integer> idx = new ArrayList<Integer>();
        if (rs != null)
        {
            FiperResultSetMetaData md = rs.getFiperMetaData();
            if (cols.isEmpty())
            {
                try
                {
                    for (int i = 1; i <= md.getColumnCount(); i++)
                    {
                        cols.add(md.getVariableDescriptor(i));
                        idx.add(Integer.valueOf(i));
                    }
                }
                catch (java.sql.SQLException e)
                {
                    throw new ResultException(e);
                }
            }
            else
            {
                for (VariableDescriptor vd : cols)
                    idx.add(Integer.valueOf(columnOf(rs, vd)));
            }
        }
        Value[][] c = new Value[runs.size()][cols.size()];
        int[] st = new int[runs.size()];
        for (int r = 0; r < runs.size(); r++)
        {
            for (int j = 0; j < idx.size(); j++)
                c[r][j] = runs.value(r, idx.get(j).intValue());
            try
            {
                RowDescriptor rd = rs.getRowDescriptor(runs.rows[r] + 1);
                st[r] = rd == null ? 0 : rd.getCompletionCode();
            }
            catch (Exception e)
            {
                st[r] = 0;
            }
        }
        synchronized (this)
        {
            columns = cols;
            cells = c;
            keys = runs.keys;
            labels = runs.labels;
            status = st;
        }
    }

    public synchronized int getRowCount()
    {
        return cells.length;
    }

    public synchronized int getColumnCount()
    {
        return columns.size();
    }

    public synchronized VariableDescriptor getColumnDescriptor(int column)
    {
        return columns.get(column);
    }

    /**
     * The heading of a column: its variable's display name and, for a
     * variable with both sides in the results, the side.
     */
    public synchronized String getColumnName(int column)
    {
        VariableDescriptor vd = columns.get(column);
        String n = displayName(vd);
        int side = vd.getMode();
        for (int i = 0; i < columns.size(); i++)
        {
            if (i != column && columns.get(i).getName().equalsIgnoreCase(vd.getName()))
                return n + (side == 1 ? " (in)" : " (out)");
        }
        return n;
    }

    public synchronized Value getValueAt(int row, int column)
    {
        return cells[row][column];
    }

    /**
     * The key (row id) of the run of a row.
     */
    public synchronized long getRowKey(int row)
    {
        return keys[row];
    }

    public synchronized int getRowOfKey(long key)
    {
        for (int i = 0; i < keys.length; i++)
        {
            if (keys[i] == key)
                return i;
        }
        return -1;
    }

    public synchronized String getRowLabel(int row)
    {
        return labels[row];
    }

    /**
     * The completion code of the run of a row (10 ok, 20 cancelled, 40 failed, 50 system error; 0 unknown).
     */
    public synchronized int getRowStatus(int row)
    {
        return status[row];
    }
}
