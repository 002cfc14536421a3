package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualSeries;

import java.util.List;

/**
 * The data of a grid (or matrix) of 2D graphs: a cell per pair of a Y
 * variable (row) and an X variable (column), each cell one series of the Y
 * variable against the X variable over the runs. The series are in row
 * order: cell (row r, column c) is series r * getGridColumns() + c. A matrix
 * has the same variables on both axes.
 */
public class GridSeriesModelImpl extends XYModelImpl
{
    private int rows;
    private int columns;

    public GridSeriesModelImpl(ResultProvider provider, VisualConfig config, boolean sorted) throws VisualException
    {
        super(provider, config, sorted);
    }

    public synchronized int getGridRows()
    {
        return rows;
    }

    public synchronized int getGridColumns()
    {
        return columns;
    }

    protected void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException
    {
        List<VariableDescriptor> xs = getParameterList(VisualConfig.X);
        List<VariableDescriptor> ys = getParameterList(VisualConfig.Y);
        if (ys.isEmpty())
            ys = xs;
        synchronized (this)
        {
            rows = ys.size();
            columns = xs.size();
        }
        for (VariableDescriptor yd : ys)
        {
            double[] y = runs.column(columnOf(rs, yd));
            for (VariableDescriptor xd : xs)
            {
                double[] x = runs.column(columnOf(rs, xd));
                VisualSeries s = series(yd.getName() + " vs " + xd.getName(),
                    displayName(yd) + " vs " + displayName(xd), x, y, runs.keys, runs.labels, null);
                series.add(isAutoSort() ? sorted(s) : s);
            }
        }
    }
}
