package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.system.sdk.visual.VisualSeriesImpl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A series per variable of the Y axis (and of the second Y axis), each
 * against the variable of the X axis, a point per run. When the model sorts
 * (line graphs), the points of a series are ordered by x so the line runs from
 * left to right.
 */
public class XYModelImpl extends Series2DModelImpl
{
    private boolean autoSort;

    public XYModelImpl(ResultProvider provider, VisualConfig config, boolean autoSort) throws VisualException
    {
        super(provider, config);
        this.autoSort = autoSort;
    }

    public void setAutoSort(boolean autoSort)
    {
        this.autoSort = autoSort;
        try
        {
            markAsDirty();
        }
        catch (VisualException e)
        {
            // the next fetch sorts
        }
    }

    public boolean isAutoSort()
    {
        return autoSort;
    }

    protected void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException
    {
        List<VariableDescriptor> xs = getParameterList(VisualConfig.X);
        double[] x = xs.isEmpty() ? runNumbers(runs.size()) : runs.column(columnOf(rs, xs.get(0)));
        addSeries(rs, runs, x, getParameterList(VisualConfig.Y), series);
        addSeries(rs, runs, x, getParameterList(VisualConfig.Y2), series);
    }

    private void addSeries(FiperResultSet rs, RunTable runs, double[] x, List<VariableDescriptor> ys,
                           List<VisualSeries> series)
    {
        for (VariableDescriptor yd : ys)
        {
            double[] y = runs.column(columnOf(rs, yd));
            VisualSeries s = series(yd.getName(), displayName(yd), x, y, runs.keys, runs.labels, null);
            series.add(autoSort ? sorted(s) : s);
        }
    }

    /**
     * The series with its points in the order of x.
     */
    static VisualSeries sorted(VisualSeries s)
    {
        final double[] x = s.getValues(0);
        double[] y = s.getValues(1);
        Integer[] order = new Integer[x.length];
        for (int i = 0; i < order.length; i++)
            order[i] = Integer.valueOf(i);
        Arrays.sort(order, new Comparator<Integer>()
        {
            public int compare(Integer a, Integer b)
            {
                return Double.compare(x[a.intValue()], x[b.intValue()]);
            }
        });
        double[] xs = new double[x.length];
        double[] ys = new double[x.length];
        long[] ks = new long[x.length];
        String[] ls = s.getPointLabels() == null ? null : new String[x.length];
        for (int i = 0; i < order.length; i++)
        {
            int j = order[i].intValue();
            xs[i] = x[j];
            ys[i] = y[j];
            ks[i] = s.getKey(j);
            if (ls != null)
                ls[i] = s.getPointLabels(j);
        }
        return new VisualSeriesImpl(s.getName(), s.getDisplayName(), new double[][] {xs, ys}, ks, ls, s.getAnnotation());
    }
}
