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
 * A series per variable of the Y axis against the run number (1, 2, ...):
 * the data of history, bar and radar graphs.
 */
public class RunSeriesModelImpl extends Series2DModelImpl
{
    public RunSeriesModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }

    protected void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException
    {
        double[] x = runNumbers(runs.size());
        for (VariableDescriptor yd : variables())
        {
            double[] y = runs.column(columnOf(rs, yd));
            series.add(series(yd.getName(), displayName(yd), x, y, runs.keys, runs.labels, null));
        }
    }

    /**
     * The variables shown: those of the Y axis, else those of the X axis.
     */
    protected List<VariableDescriptor> variables() throws VisualException
    {
        List<VariableDescriptor> l = getParameterList(VisualConfig.Y);
        return l.isEmpty() ? getParameterList(VisualConfig.X) : l;
    }
}
