package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.datamodel.PieVisualModel;

import java.util.List;

/**
 * The data of a pie graph, one series whose points are the slices: for one
 * variable a slice per run, for several variables a slice per variable with
 * its value in the last run.
 */
public class PieModelImpl extends ValueModelImpl implements PieVisualModel
{
    public PieModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }

    protected void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException
    {
        List<VariableDescriptor> vars = variables();
        if (vars.size() == 1)
        {
            VariableDescriptor vd = vars.get(0);
            series.add(series(vd.getName(), displayName(vd), runNumbers(runs.size()),
                runs.column(columnOf(rs, vd)), runs.keys, runs.labels, null));
        }
        else
        {
            super.buildSeries(rs, runs, series);
        }
    }
}
