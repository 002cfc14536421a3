package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.GridLineVisualModel;

/**
 * The data of a GridLine graph: a cell per pair of variables.
 */
public class GridLineModelImpl extends GridSeriesModelImpl implements GridLineVisualModel
{
    public GridLineModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, true);
    }
}
