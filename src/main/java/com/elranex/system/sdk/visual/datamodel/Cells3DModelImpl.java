package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.AVSDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a grid (or matrix) of 3D graphs: a cell per pair of an X
 * variable (column) and a Y variable (row), each showing the Z variable
 * over them. A matrix has the same variables on X and Y and leaves out the
 * cells of a variable against itself. getData and getGrid of the model are
 * those of its first cell.
 */
public class Cells3DModelImpl extends Points3DModelImpl
{
    private final boolean matrix;
    private List<double[][]> cells = new ArrayList<double[][]>();
    private List<long[]> cellKeys = new ArrayList<long[]>();
    private List<String> titles = new ArrayList<String>();
    private List<AVSDataBean> grids = new ArrayList<AVSDataBean>();
    private int rows;
    private int columns;

    public Cells3DModelImpl(ResultProvider provider, VisualConfig config, boolean matrix) throws VisualException
    {
        super(provider, config);
        this.matrix = matrix;
    }

    protected void build(FiperResultSet rs, RunTable runs) throws ResultException, VisualException
    {
        super.build(rs, runs);
        List<VariableDescriptor> xs = getParameterList(VisualConfig.X);
        List<VariableDescriptor> ys = getParameterList(VisualConfig.Y);
        List<VariableDescriptor> zs = getParameterList(VisualConfig.Z);
        if (ys.isEmpty())
            ys = xs;
        List<double[][]> c = new ArrayList<double[][]>();
        List<long[]> k = new ArrayList<long[]>();
        List<String> t = new ArrayList<String>();
        if (!zs.isEmpty())
        {
            double[] z = runs.column(columnOf(rs, zs.get(0)));
            for (VariableDescriptor yd : ys)
            {
                double[] y = runs.column(columnOf(rs, yd));
                for (VariableDescriptor xd : xs)
                {
                    if (matrix && xd.equals(yd))
                        continue;
                    double[] x = runs.column(columnOf(rs, xd));
                    int n = 0;
                    for (int r = 0; r < x.length; r++)
                    {
                        if (!Double.isNaN(x[r]) && !Double.isNaN(y[r]) && !Double.isNaN(z[r]))
                            n++;
                    }
                    double[][] d = new double[3][n];
                    long[] kk = new long[n];
                    int j = 0;
                    for (int r = 0; r < x.length; r++)
                    {
                        if (Double.isNaN(x[r]) || Double.isNaN(y[r]) || Double.isNaN(z[r]))
                            continue;
                        d[0][j] = x[r];
                        d[1][j] = y[r];
                        d[2][j] = z[r];
                        kk[j++] = runs.keys[r];
                    }
                    c.add(d);
                    k.add(kk);
                    t.add(displayName(zs.get(0)) + " over " + displayName(xd) + ", " + displayName(yd));
                }
            }
        }
        synchronized (this)
        {
            cells = c;
            cellKeys = k;
            titles = t;
            grids = new ArrayList<AVSDataBean>();
            for (int i = 0; i < c.size(); i++)
                grids.add(null);
            rows = ys.size();
            columns = matrix ? xs.size() - 1 : xs.size();
        }
    }

    public synchronized int getCellCount()
    {
        return cells.size();
    }

    public synchronized int getGridRows()
    {
        return Math.max(1, rows);
    }

    public synchronized int getGridColumns()
    {
        return Math.max(1, columns);
    }

    public synchronized String getCellTitle(int cell)
    {
        return titles.get(cell);
    }

    /**
     * The x (0), y (1) or z (2) values of a cell.
     */
    public synchronized double[] getCellData(int cell, int dim)
    {
        return cells.get(cell)[dim];
    }

    public synchronized long[] getCellKeys(int cell)
    {
        return cellKeys.get(cell);
    }

    /**
     * The z of a cell over a regular grid, null when the cell has no point.
     */
    public synchronized AVSDataBean getCellGrid(int cell)
    {
        double[][] d = cells.get(cell);
        if (grids.get(cell) == null && d[0].length > 0)
            grids.set(cell, makeGrid(d[0], d[1], d[2]));
        return grids.get(cell);
    }
}
