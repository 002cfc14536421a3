package com.elranex.system.sdk.visual.datamodel;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualAnnotation;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.datamodel.SixSigmaVisualModel;
import com.elranex.sdk.visual.options.OptionNotSetException;
import com.elranex.sdk.visual.options.SixSigmaVisualOptions;
import com.elranex.system.sdk.visual.ColorAnnotationImpl;
import com.elranex.system.sdk.visual.VisualSeriesImpl;

import java.awt.Color;
import java.util.List;

/**
 * The data of a six sigma graph of a response (the variable of the X axis;
 * the Y axis is its probability). Series 0 is the normal density of the
 * response with the mean and standard deviation of its runs (or of the
 * options, when set there), series 1 the runs themselves at height 0. The
 * user series are vertical lines: the mean, mean - k sigma and mean + k sigma
 * for the options' quality level k, and the lower and upper specification
 * limits when the options have them, each coloured as the options say.
 */
public class SixSigmaModelImpl extends XYModelImpl implements SixSigmaVisualModel
{
    private static final transient Class CLASS = SixSigmaModelImpl.class;

    private double mean = Double.NaN;
    private double std = Double.NaN;

    public SixSigmaModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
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
        List<VariableDescriptor> vars = getParameterList(VisualConfig.X);
        if (vars.isEmpty())
            return;
        VariableDescriptor vd = vars.get(0);
        double[] v = runs.column(columnOf(rs, vd));
        double m = ModelMath.mean(v);
        double s = ModelMath.std(v);
        double k = 6;
        double lsl = Double.NaN;
        double usl = Double.NaN;
        Color meanColor = Color.blue, stdColor = new Color(0, 140, 0), lowColor = Color.red, upColor = Color.red;
        VisualOptions o = getVisualOptions();
        if (o instanceof SixSigmaVisualOptions)
        {
            SixSigmaVisualOptions so = (SixSigmaVisualOptions) o;
            try
            {
                if (!Double.isNaN(so.getMean()))
                    m = so.getMean();
            }
            catch (OptionNotSetException e)
            {
                // the value of the data stays
            }
            try
            {
                if (!Double.isNaN(so.getStandardDeviation()))
                    s = so.getStandardDeviation();
            }
            catch (OptionNotSetException e)
            {
                // the value of the data stays
            }
            try
            {
                k = so.getQualityLevel();
            }
            catch (OptionNotSetException e)
            {
                // the default stays
            }
            try
            {
                lsl = so.getLowerBound();
            }
            catch (OptionNotSetException e)
            {
                // the default stays
            }
            try
            {
                usl = so.getUpperBound();
            }
            catch (OptionNotSetException e)
            {
                // the default stays
            }
            try
            {
                meanColor = so.getMeanLineColor();
            }
            catch (OptionNotSetException e)
            {
                // the default stays
            }
            try
            {
                stdColor = so.getStdDevLineColor();
            }
            catch (OptionNotSetException e)
            {
                // the default stays
            }
            try
            {
                lowColor = so.getLowerBoundLineColor();
            }
            catch (OptionNotSetException e)
            {
                // the default stays
            }
            try
            {
                upColor = so.getUpperBoundLineColor();
            }
            catch (OptionNotSetException e)
            {
                // the default stays
            }
        }
        synchronized (this)
        {
            mean = m;
            std = s;
        }
        double top = 0;
        if (!Double.isNaN(m) && !Double.isNaN(s) && s > 0)
        {
            int n = AreaDistributionModelImpl.CURVE_POINTS;
            double[][] curve = ModelMath.normalCurve(m, s, Math.max(4, k) * s, n);
            top = ModelMath.normalDensity(m, m, s);
            series.add(new VisualSeriesImpl(vd.getName(), displayName(vd), curve, new long[n], null, null));
        }
        series.add(series(vd.getName() + ".runs", displayName(vd), v, new double[v.length], runs.keys, runs.labels, null));

        clearUserSeries();
        if (top > 0)
        {
            line(ResMgr.getMessage(CLASS, -1, "Mean"), m, top, meanColor);
            line(ResMgr.getMessage(CLASS, -1, "Mean - {0} sigma", Double.valueOf(k)), m - k * s, top, stdColor);
            line(ResMgr.getMessage(CLASS, -1, "Mean + {0} sigma", Double.valueOf(k)), m + k * s, top, stdColor);
        }
        double height = top > 0 ? top : 1;
        if (!Double.isNaN(lsl))
            line(ResMgr.getMessage(CLASS, -1, "Lower limit"), lsl, height, lowColor);
        if (!Double.isNaN(usl))
            line(ResMgr.getMessage(CLASS, -1, "Upper limit"), usl, height, upColor);
    }

    private void line(String name, double x, double height, Color color) throws VisualException
    {
        transform(name, name, new double[] {x, x}, new double[] {0, height}, null, null, new ColorAnnotationImpl(color));
    }

    /**
     * Sets user series from data holding numDatasets series of equal length
     * one after another; they are named yAxisName 1, 2, ... when there are
     * several, carry the annotation, and are sorted by x when they must be
     * monotonic.
     */
    public void transform(String xAxisName, String yAxisName, double[] xAxisData, double[] yAxisData, long[] keys,
                          String[] dataPointNames, VisualAnnotation sixSigmaBands, boolean mustBeMonotonic,
                          int numDatasets) throws VisualException
    {
        if (numDatasets < 1 || xAxisData == null || yAxisData == null || xAxisData.length != yAxisData.length
            || xAxisData.length % numDatasets != 0)
            throw new VisualException(new IString(CLASS, -1,
                "The data of {0} cannot be split into {1} series of equal length.", yAxisName, Integer.valueOf(numDatasets)));
        int len = xAxisData.length / numDatasets;
        for (int d = 0; d < numDatasets; d++)
        {
            double[] x = new double[len];
            double[] y = new double[len];
            long[] k = new long[len];
            String[] l = dataPointNames == null ? null : new String[len];
            System.arraycopy(xAxisData, d * len, x, 0, len);
            System.arraycopy(yAxisData, d * len, y, 0, len);
            if (keys != null)
                System.arraycopy(keys, d * len, k, 0, len);
            if (l != null)
                System.arraycopy(dataPointNames, d * len, l, 0, len);
            String name = numDatasets == 1 ? yAxisName : yAxisName + " " + (d + 1);
            if (mustBeMonotonic)
            {
                VisualSeries s = sorted(new VisualSeriesImpl(name, name, new double[][] {x, y}, k, l, sixSigmaBands));
                x = s.getValues(0);
                y = s.getValues(1);
                k = s.getKeys();
                l = s.getPointLabels();
            }
            transform(xAxisName, name, x, y, k, l, sixSigmaBands);
        }
    }
}
