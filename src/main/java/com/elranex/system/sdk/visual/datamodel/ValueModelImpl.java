package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.datamodel.ValueVisualModel;
import com.elranex.system.sdk.visual.VisualSeriesImpl;

import java.util.List;

/**
 * The data of a value graph: the current value (that of the last run) of
 * each variable, as one series over the variable numbers 1, 2, ... with the
 * variables' names as point labels and the last run's key.
 */
public class ValueModelImpl extends RunSeriesModelImpl implements ValueVisualModel
{
    public ValueModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }

    protected void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException
    {
        List<VariableDescriptor> vars = variables();
        if (runs.size() == 0)
            return;
        int last = runs.size() - 1;
        double[] x = runNumbers(vars.size());
        double[] y = new double[vars.size()];
        long[] keys = new long[vars.size()];
        String[] labels = new String[vars.size()];
        for (int i = 0; i < vars.size(); i++)
        {
            y[i] = numeric(runs.value(last, columnOf(rs, vars.get(i))));
            keys[i] = runs.keys[last];
            labels[i] = displayName(vars.get(i));
        }
        series.add(new VisualSeriesImpl(getTitle(), runs.labels[last], new double[][] {x, y}, keys, labels, null));
    }
}
