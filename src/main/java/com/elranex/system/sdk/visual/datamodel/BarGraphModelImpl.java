package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.BarGraphVisualModel;

/**
 * The data of a bar graph: the values of each variable over the runs.
 */
public class BarGraphModelImpl extends RunSeriesModelImpl implements BarGraphVisualModel
{
    public BarGraphModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }
}
