package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.GridSurfaceVisualModel;

/**
 * The data of a GridSurface graph: a 3D cell per pair of variables.
 */
public class GridSurfaceModelImpl extends Cells3DModelImpl implements GridSurfaceVisualModel
{
    public GridSurfaceModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, false);
    }
}
