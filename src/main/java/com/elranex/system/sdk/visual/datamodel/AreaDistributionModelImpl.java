/*
 * Builds the series of an area distribution graph from one variable's run values. buildSeries
 * takes the first Y variable (or the first X when Y is empty) and computes the mean and standard
 * deviation of its column. When auto-compute is off, the options replace both values. The pair is
 * stored for the synchronized getters. It then adds either a relative-frequency series per
 * distinct value (discrete) or a normal curve, and last a series of the run values at height 0.
 */
package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.datamodel.AreaDistributionVisualModel;
import com.elranex.sdk.visual.options.AreaDistributionVisualOptions;
import com.elranex.sdk.visual.options.OptionNotSetException;
import com.elranex.system.sdk.visual.VisualSeriesImpl;

import java.util.List;
import java.util.TreeMap;

/**
 * The data of an area distribution graph: the normal density of the mean and
 * standard deviation of the options (computed from the values of the variable
 * when the options say so) as series 0, and the values of the runs as series
 * 1 (at height 0). A discrete distribution gives instead the relative
 * frequency of each distinct value.
 */
public class AreaDistributionModelImpl extends XYModelImpl implements AreaDistributionVisualModel
{
    /** points of the density curve */
    static final int CURVE_POINTS = 101;

    /**
     * NaN until buildSeries stores a value; read and written only under the object's lock,
     * together with std.
     */
    private double mean = Double.NaN;
    private double std = Double.NaN;

    public AreaDistributionModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, true);
    }

    public synchronized double getMean()
    {
        return mean;
    }

    public synchronized double getStandardDeviation()
    {
        return std;
    }

    protected void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException
    {
        // Only the first variable is used, even when several are configured.
        List<VariableDescriptor> vars = getParameterList(VisualConfig.Y);
        if (vars.isEmpty())
            vars = getParameterList(VisualConfig.X);
        if (vars.isEmpty())
            return;
        VariableDescriptor vd = vars.get(0);
        double[] v = runs.column(columnOf(rs, vd));

        VisualOptions o = getVisualOptions();
        double m = ModelMath.mean(v);
        double s = ModelMath.std(v);
        // An unset discrete option counts as continuous.
        boolean discrete = false;
        if (o instanceof AreaDistributionVisualOptions)
        {
            AreaDistributionVisualOptions ao = (AreaDistributionVisualOptions) o;
            try
            {
                discrete = ao.isDiscrete();
            }
            catch (OptionNotSetException e)
            {
                // not discrete
            }
            try
            {
                // Both user values are read before either is assigned, so if one option is unset
                // the exception keeps the computed pair rather than mixing a user mean with a
                // computed deviation.
                if (!ao.isAutoCompute())
                {
                    double um = ao.getMean();
                    double us = ao.getStandardDeviation();
                    m = um;
                    s = us;
                }
            }
            catch (OptionNotSetException e)
            {
                // the values of the data stay
            }
        }
        // Mean and deviation are set in one lock so the getters never see half of an update.
        synchronized (this)
        {
            mean = m;
            std = s;
        }

        if (discrete)
        {
            // The TreeMap keeps distinct values ascending, so x comes out sorted; e.g. values 1,
            // 1, 2, NaN give n = 3, x = {1, 2}, y = {0.667, 0.333}.
            TreeMap<Double, Integer> counts = new TreeMap<Double, Integer>();
            int n = 0;
            for (double d : v)
            {
                // NaN values are neither counted in n nor binned, so the frequencies sum to 1 over
                // the real values.
                if (Double.isNaN(d))
                    continue;
                Integer c = counts.get(Double.valueOf(d));
                counts.put(Double.valueOf(d), Integer.valueOf(c == null ? 1 : c.intValue() + 1));
                n++;
            }
            double[] x = new double[counts.size()];
            double[] y = new double[counts.size()];
            int i = 0;
            for (Double d : counts.keySet())
            {
                x[i] = d.doubleValue();
                y[i++] = counts.get(d).intValue() / (double) n;
            }
            // The keys are all zero because each point stands for many runs.
            series.add(new VisualSeriesImpl(vd.getName(), displayName(vd), new double[][] {x, y}, new long[x.length], null, null));
        }
        else if (!Double.isNaN(m) && !Double.isNaN(s) && s > 0)
        {
            // Reached only when both values are real and the deviation is positive; otherwise no
            // curve is added.
            double[][] curve = ModelMath.normalCurve(m, s, 4 * s, CURVE_POINTS);
            series.add(new VisualSeriesImpl(vd.getName(), displayName(vd), curve, new long[CURVE_POINTS], null, null));
        }
        // Zero heights place every run value on the axis; keys and labels tie each point back to
        // its run.
        double[] zero = new double[v.length];
        series.add(series(vd.getName() + ".runs", displayName(vd), v, zero, runs.keys, runs.labels, null));
    }
}
