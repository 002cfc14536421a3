package com.elranex.system.sdk.visual.datamodel;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualAnnotation;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.datamodel.AbstractVisualModel2D;
import com.elranex.system.sdk.visual.VisualSeriesImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the 2D data models: the data are series of (x, y) points with a
 * key and a label per point. The data series come from the results (each kind
 * builds them in buildSeries); user series are set by transform().
 */
public abstract class Series2DModelImpl extends AbstractVisualModelImpl implements AbstractVisualModel2D
{
    private static final transient Class CLASS = Series2DModelImpl.class;

    private List<VisualSeries> dataSeries = new ArrayList<VisualSeries>();
    private final List<VisualSeries> userSeries = new ArrayList<VisualSeries>();

    protected Series2DModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }

    protected final void build(FiperResultSet rs, RunTable runs) throws ResultException, VisualException
    {
        List<VisualSeries> s = new ArrayList<VisualSeries>();
        buildSeries(rs, runs, s);
        synchronized (this)
        {
            dataSeries = s;
        }
    }

    /**
     * Adds the data series of this kind of model, made from the runs, to the list.
     */
    protected abstract void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException;

    public synchronized int getNumDataSeries() throws VisualException
    {
        return dataSeries.size();
    }

    public synchronized VisualSeries getDataSeries(int index) throws VisualException
    {
        if (index < 0 || index >= dataSeries.size())
            throw new VisualException(new IString(CLASS, -1, "There is no data series {0}; the model has {1}.",
                Integer.valueOf(index), Integer.valueOf(dataSeries.size())));
        return dataSeries.get(index);
    }

    public synchronized int getNumUserSeries() throws VisualException
    {
        return userSeries.size();
    }

    public synchronized VisualSeries getUserSeries(int index) throws VisualException
    {
        if (index < 0 || index >= userSeries.size())
            throw new VisualException(new IString(CLASS, -1, "There is no user series {0}; the model has {1}.",
                Integer.valueOf(index), Integer.valueOf(userSeries.size())));
        return userSeries.get(index);
    }

    /**
     * Sets the points of the user series named yAxisName (replacing a series
     * of that name), e.g. a curve a visual computes itself.
     */
    public void transform(String xAxisName, String yAxisName, double[] xAxisData, double[] yAxisData,
                          long[] keys, String[] dataPointNames) throws VisualException
    {
        transform(xAxisName, yAxisName, xAxisData, yAxisData, keys, dataPointNames, null);
    }

    protected void transform(String xAxisName, String yAxisName, double[] xAxisData, double[] yAxisData,
                             long[] keys, String[] dataPointNames, VisualAnnotation an) throws VisualException
    {
        if (xAxisData == null || yAxisData == null || xAxisData.length != yAxisData.length)
            throw new VisualException(new IString(CLASS, -1, "The x and y values of series {0} differ in number.", yAxisName));
        if (keys != null && keys.length != xAxisData.length)
            throw new VisualException(new IString(CLASS, -1, "Series {0} has {1} points but {2} keys.",
                yAxisName, Integer.valueOf(xAxisData.length), Integer.valueOf(keys.length)));
        VisualSeries s = new VisualSeriesImpl(yAxisName, yAxisName,
            new double[][] {xAxisData.clone(), yAxisData.clone()},
            keys == null ? new long[xAxisData.length] : keys.clone(), dataPointNames, an);
        synchronized (this)
        {
            for (int i = 0; i < userSeries.size(); i++)
            {
                if (userSeries.get(i).getName().equals(yAxisName))
                {
                    userSeries.set(i, s);
                    s = null;
                    break;
                }
            }
            if (s != null)
                userSeries.add(s);
        }
        fireModelChanged(com.elranex.system.sdk.visual.VisualDataModelEventImpl.DATA_CHANGED);
    }

    /**
     * Removes every user series.
     */
    public void clearUserSeries()
    {
        synchronized (this)
        {
            userSeries.clear();
        }
        fireModelChanged(com.elranex.system.sdk.visual.VisualDataModelEventImpl.DATA_CHANGED);
    }

    /**
     * A series of the runs: x and y per run, the runs' keys and labels; the
     * runs with a NaN on either axis are left out.
     */
    protected static VisualSeries series(String name, String displayName, double[] x, double[] y, long[] keys,
                                         String[] labels, VisualAnnotation an)
    {
        int n = 0;
        for (int i = 0; i < x.length; i++)
        {
            if (!Double.isNaN(x[i]) && !Double.isNaN(y[i]))
                n++;
        }
        double[] xs = new double[n];
        double[] ys = new double[n];
        long[] ks = new long[n];
        String[] ls = labels == null ? null : new String[n];
        int j = 0;
        for (int i = 0; i < x.length; i++)
        {
            if (Double.isNaN(x[i]) || Double.isNaN(y[i]))
                continue;
            xs[j] = x[i];
            ys[j] = y[i];
            ks[j] = keys[i];
            if (ls != null)
                ls[j] = labels[i];
            j++;
        }
        return new VisualSeriesImpl(name, displayName, new double[][] {xs, ys}, ks, ls, an);
    }

    /**
     * 1, 2, ... n: the run numbers used as x when a graph has no x variable.
     */
    protected static double[] runNumbers(int n)
    {
        double[] d = new double[n];
        for (int i = 0; i < n; i++)
            d[i] = i + 1;
        return d;
    }
}
