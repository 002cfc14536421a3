/*
 * Holds the run points of a 3D graph and keeps all derived views consistent with them. build()
 * takes the first X, the first Y and every Z variable and reads their columns from the run table.
 * set() drops incomplete runs and swaps the new arrays in under the object's lock. transform() and
 * validateValues() replace or filter the same arrays later, and every writer clears the cached
 * grid. getGrid() then rebuilds the grid lazily through makeGrid() from the current first three
 * columns.
 */
package com.elranex.system.sdk.visual.datamodel;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.AVSDataBean;
import com.elranex.sdk.visual.datamodel.AbstractVisualModel3D;
import com.elranex.system.sdk.visual.VisualDataModelEventImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The data of the 3D graphs: a point per run with the values of the X, Y and
 * Z variables (getData(0), getData(1), getData(2); further Z variables are
 * getData(3), ...), the runs' keys and labels. Runs missing any value are left
 * out. transform() replaces the data by the caller's.
 * <p>
 * getGrid() spreads the first Z over a regular x/y grid, as contours and
 * surfaces need: on the distinct x and y values of the runs when the runs
 * lie on such a grid, else on 21 x 21 points between the extremes; a grid
 * point without a run takes the inverse distance weighted mean of the runs.
 */
public class Points3DModelImpl extends AbstractVisualModelImpl implements AbstractVisualModel3D
{
    /**
     * Owner of the localized message that transform() throws.
     */
    private static final transient Class CLASS = Points3DModelImpl.class;

    /**
     * 21 points across a range give 20 equal steps; regular() uses it for each axis when the runs
     * do not form a grid.
     */
    static final int GRID_POINTS = 21;

    /**
     * One column per variable, indexed by kept run; starting with three empty columns makes
     * getData(0..2) return empty arrays before any build.
     */
    private double[][] data = new double[3][0];
    private long[] keys = new long[0];
    private String[] labels = new String[0];
    private String[] names = new String[3];
    /**
     * Cached result of makeGrid(); every method that replaces the data sets it to null so
     * getGrid() recomputes it.
     */
    private AVSDataBean grid;
    /**
     * Only validateValues() changes this flag; set() and transform() leave it as it is.
     */
    private boolean valid = true;

    public Points3DModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }

    protected void build(FiperResultSet rs, RunTable runs) throws ResultException, VisualException
    {
        List<VariableDescriptor> all = new ArrayList<VariableDescriptor>();
        List<VariableDescriptor> xs = getParameterList(VisualConfig.X);
        List<VariableDescriptor> ys = getParameterList(VisualConfig.Y);
        List<VariableDescriptor> zs = getParameterList(VisualConfig.Z);
        // Without an X, a Y and a Z variable the model is emptied rather than keeping the previous
        // runs' data.
        if (xs.isEmpty() || ys.isEmpty() || zs.isEmpty())
        {
            set(new double[3][0], new long[0], new String[0], new String[3]);
            return;
        }
        // The order fixes the column indexes: 0 is the first X, 1 is the first Y, and 2 onward are
        // the Z variables in their configured order.
        all.add(xs.get(0));
        all.add(ys.get(0));
        all.addAll(zs);
        double[][] cols = new double[all.size()][];
        String[] n = new String[all.size()];
        for (int i = 0; i < cols.length; i++)
        {
            // Columns follow the run table's order, so cols[c][r] is variable c in run r, matching
            // runs.keys[r].
            cols[i] = runs.column(columnOf(rs, all.get(i)));
            n[i] = displayName(all.get(i));
        }
        set(cols, runs.keys, runs.labels, n);
    }

    /**
     * Keeps the runs that have every value.
     */
    private void set(double[][] cols, long[] k, String[] l, String[] n)
    {
        int len = k.length;
        List<Integer> keep = new ArrayList<Integer>();
        for (int r = 0; r < len; r++)
        {
            boolean ok = true;
            // A single NaN in any column drops the run; for example, x=1, y=NaN, z=3 is left out
            // entirely.
            for (double[] c : cols)
                ok = ok && !Double.isNaN(c[r]);
            if (ok)
                keep.add(Integer.valueOf(r));
        }
        double[][] d = new double[cols.length][keep.size()];
        long[] kk = new long[keep.size()];
        String[] ll = new String[keep.size()];
        for (int i = 0; i < keep.size(); i++)
        {
            int r = keep.get(i).intValue();
            for (int c = 0; c < cols.length; c++)
                d[c][i] = cols[c][r];
            kk[i] = k[r];
            // A null label array yields a null label for every kept run.
            ll[i] = l == null ? null : l[r];
        }
        // The new arrays are built outside the lock and swapped in together, so a reader never
        // sees keys of one build with data of another.
        synchronized (this)
        {
            data = d;
            keys = kk;
            labels = ll;
            names = n;
            grid = null;
        }
    }

    /**
     * An out-of-range index gives an empty array instead of an exception.
     */
    public synchronized double[] getData(int index)
    {
        if (index < 0 || index >= data.length)
            return new double[0];
        return data[index];
    }

    /**
     * The number of Z variables.
     */
    public synchronized int getNumZ()
    {
        // Columns beyond X and Y are Z variables; for example, four columns give two Z. The max
        // keeps the count at zero when fewer than two columns exist.
        return Math.max(0, data.length - 2);
    }

    /**
     * The name of the variable of getData(index).
     */
    public synchronized String getDataName(int index)
    {
        return index >= 0 && index < names.length ? names[index] : null;
    }

    public synchronized long[] getKeys()
    {
        return keys;
    }

    public synchronized String[] getLabels()
    {
        return labels;
    }

    public void transform(double[] xAxisData, double[] yAxisData, double[] zAxisData, long[] k, String[] dataPointNames)
        throws VisualException
    {
        // Keys may be null, but every given array must have the same length.
        if (xAxisData == null || yAxisData == null || zAxisData == null
            || xAxisData.length != yAxisData.length || xAxisData.length != zAxisData.length
            || (k != null && k.length != xAxisData.length))
            throw new VisualException(new IString(CLASS, -1, "The x, y and z values (and keys) of a 3D model must be of one length."));
        String[] n;
        synchronized (this)
        {
            // Keeps the current names of the first three columns, since the caller supplies
            // exactly three columns; further Z columns are dropped.
            n = names.length >= 3 ? new String[] {names[0], names[1], names[2]} : new String[3];
        }
        set(new double[][] {xAxisData.clone(), yAxisData.clone(), zAxisData.clone()},
            k == null ? new long[xAxisData.length] : k.clone(),
            dataPointNames == null ? new String[xAxisData.length] : dataPointNames, n);
        // Listeners are notified only after set() has published the new data.
        fireModelChanged(VisualDataModelEventImpl.DATA_CHANGED);
    }

    /**
     * Leaves out the points outside the ranges (a NaN bound is open) and, when
     * an axis must be monotonic, sorts the points by it; a model whose x or y
     * still goes back and forth is not valid.
     */
    public synchronized void validateValues(double xMin, double xMax, double yMin, double yMax, double zMin, double zMax,
                               boolean xMustBeMonotonic, boolean yMustBeMonotonic)
    {
        // Works on the current arrays and builds new ones, so the old arrays are never changed in
        // place.
        double[][] d = data;
        long[] k = keys;
        String[] l = labels;
        double[] lo = {xMin, yMin, zMin};
        double[] hi = {xMax, yMax, zMax};
        List<Integer> keep = new ArrayList<Integer>();
        for (int r = 0; r < k.length; r++)
        {
            boolean ok = true;
            // Only X, Y and the first Z are tested. A comparison with NaN is false, so a NaN bound
            // keeps everything: with xMin NaN and xMax 5, x=-100 stays and x=7 goes.
            for (int c = 0; c < 3 && c < d.length; c++)
                ok = ok && !(d[c][r] < lo[c]) && !(d[c][r] > hi[c]);
            if (ok)
                keep.add(Integer.valueOf(r));
        }
        final double[][] dd = d;
        if (xMustBeMonotonic || yMustBeMonotonic)
        {
            // The sort key is X when X must be monotonic, otherwise Y. The second key is Y only
            // when both must be; otherwise it repeats the first key.
            final int first = xMustBeMonotonic ? 0 : 1;
            final int second = xMustBeMonotonic && yMustBeMonotonic ? 1 : first;
            java.util.Collections.sort(keep, new java.util.Comparator<Integer>()
            {
                public int compare(Integer a, Integer b)
                {
                    // Collections.sort is stable, so points with equal keys keep their run order.
                    int c = Double.compare(dd[first][a.intValue()], dd[first][b.intValue()]);
                    return c != 0 ? c : Double.compare(dd[second][a.intValue()], dd[second][b.intValue()]);
                }
            });
        }
        double[][] nd = new double[d.length][keep.size()];
        long[] nk = new long[keep.size()];
        String[] nl = new String[keep.size()];
        for (int i = 0; i < keep.size(); i++)
        {
            int r = keep.get(i).intValue();
            for (int c = 0; c < d.length; c++)
                nd[c][i] = d[c][r];
            nk[i] = k[r];
            nl[i] = l[r];
        }
        boolean ok = true;
        // When both axes must be monotonic, only Y is checked. Sorting by X then Y leaves Y
        // non-decreasing only within equal X: points (1,2) and (2,1) sort by X, Y reads 2 then 1,
        // and the model becomes invalid.
        if (xMustBeMonotonic && !yMustBeMonotonic)
            ok = nondecreasing(nd[0]);
        if (yMustBeMonotonic)
            ok = nondecreasing(nd[1]);
        data = nd;
        keys = nk;
        labels = nl;
        grid = null;
        valid = ok;
    }

    /**
     * Equal neighbours are allowed; an empty or single-value array passes.
     */
    private static boolean nondecreasing(double[] v)
    {
        for (int i = 1; i < v.length; i++)
        {
            if (v[i] < v[i - 1])
                return false;
        }
        return true;
    }

    /**
     * False after validateValues found an axis not monotonic.
     */
    public synchronized boolean isValidData()
    {
        return valid;
    }

    /**
     * The first Z over a regular grid (see the class comment); surfaceZ[i][j]
     * belongs to gridX[i] and gridY[j]. Null without points.
     */
    public synchronized AVSDataBean getGrid()
    {
        // Computed on the first call after the data changes, and only when there is at least one
        // point and three columns.
        if (grid == null && keys.length > 0 && data.length >= 3)
            grid = makeGrid(data[0], data[1], data[2]);
        return grid;
    }

    static AVSDataBean makeGrid(double[] x, double[] y, double[] z)
    {
        TreeSet<Double> ux = new TreeSet<Double>();
        TreeSet<Double> uy = new TreeSet<Double>();
        for (int i = 0; i < x.length; i++)
        {
            ux.add(Double.valueOf(x[i]));
            uy.add(Double.valueOf(y[i]));
        }
        double[] gx;
        double[] gy;
        // Distinct values are used when the runs nearly fill their grid: 9 runs on 3 x 3 values
        // give 9 <= 18, so the grid is 3 x 3. Ten scattered runs give 100 > 20, so the regular 21
        // x 21 grid is used.
        if (ux.size() >= 2 && uy.size() >= 2 && ux.size() * uy.size() <= 2 * x.length)
        {
            gx = toArray(ux);
            gy = toArray(uy);
        }
        else
        {
            gx = regular(ux.first().doubleValue(), ux.last().doubleValue());
            gy = regular(uy.first().doubleValue(), uy.last().doubleValue());
        }
        // Dividing by each axis span weighs X and Y distances equally whatever their units; the
        // guard below avoids division by a zero span.
        double sx = gx[gx.length - 1] - gx[0];
        double sy = gy[gy.length - 1] - gy[0];
        if (sx == 0)
            sx = 1;
        if (sy == 0)
            sy = 1;
        double[][] gz = new double[gx.length][gy.length];
        for (int i = 0; i < gx.length; i++)
        {
            for (int j = 0; j < gy.length; j++)
            {
                // Points within a normalised distance of 1e-9 (d2 below 1e-18) count as lying on
                // the grid point and are averaged, not weighted.
                double wsum = 0, vsum = 0, exact = 0;
                int nexact = 0;
                for (int p = 0; p < x.length; p++)
                {
                    double dx = (x[p] - gx[i]) / sx;
                    double dy = (y[p] - gy[j]) / sy;
                    double d2 = dx * dx + dy * dy;
                    if (d2 < 1e-18)
                    {
                        exact += z[p];
                        nexact++;
                        continue;
                    }
                    // Weight 1/d², so a run twice as far away counts a quarter as much.
                    double w = 1 / d2;
                    wsum += w;
                    vsum += w * z[p];
                }
                // Coincident runs take precedence; NaN is left only when no run contributed a
                // weight.
                gz[i][j] = nexact > 0 ? exact / nexact : (wsum == 0 ? Double.NaN : vsum / wsum);
            }
        }
        AVSDataBean b = new AVSDataBean();
        b.setGridX(gx);
        b.setGridY(gy);
        b.setSurfaceZ(gz);
        // The unfiltered point columns go with the grid so a graph can also draw the runs.
        b.setRawData(new double[][] {x, y, z});
        return b;
    }

    private static double[] toArray(TreeSet<Double> s)
    {
        double[] d = new double[s.size()];
        int i = 0;
        for (Double v : s)
            d[i++] = v.doubleValue();
        return d;
    }

    private static double[] regular(double min, double max)
    {
        // A single value gets two points one apart around it, which gives the axis a nonzero span.
        if (min == max)
            return new double[] {min - 0.5, min + 0.5};
        double[] d = new double[GRID_POINTS];
        // For example, min 0 and max 10 give 0, 0.5, 1, ..., 10.
        for (int i = 0; i < GRID_POINTS; i++)
            d[i] = min + (max - min) * i / (GRID_POINTS - 1);
        return d;
    }
}
