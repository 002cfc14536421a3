package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.GridScatter3VisualModel;

/**
 * The data of a GridScatter3 graph: a 3D cell per pair of variables.
 */
public class GridScatter3ModelImpl extends Cells3DModelImpl implements GridScatter3VisualModel
{
    public GridScatter3ModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, false);
    }
}
