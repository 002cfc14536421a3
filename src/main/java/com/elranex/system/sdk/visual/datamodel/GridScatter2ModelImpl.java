package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.GridScatter2VisualModel;

/**
 * The data of a GridScatter2 graph: a cell per pair of variables.
 */
public class GridScatter2ModelImpl extends GridSeriesModelImpl implements GridScatter2VisualModel
{
    public GridScatter2ModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, false);
    }
}
