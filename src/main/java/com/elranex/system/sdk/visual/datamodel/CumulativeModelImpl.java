package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.datamodel.CumulativeVisualModel;

import java.util.List;

/**
 * The data of a cumulative graph (the empirical distribution function) of
 * the variable: the values of the runs in ascending order, the i-th of n at
 * height i / n, each point with its run's key.
 */
public class CumulativeModelImpl extends FrequencyModelImpl implements CumulativeVisualModel
{
    public CumulativeModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }

    protected void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException
    {
        List<VariableDescriptor> vars = variables();
        if (vars.isEmpty())
            return;
        VariableDescriptor vd = vars.get(0);
        VisualSeries s = XYModelImpl.sorted(series(vd.getName(), displayName(vd),
            runs.column(columnOf(rs, vd)), new double[runs.size()], runs.keys, runs.labels, null));
        double[] y = s.getValues(1);
        for (int i = 0; i < y.length; i++)
            y[i] = (i + 1) / (double) y.length;
        series.add(s);
    }
}
