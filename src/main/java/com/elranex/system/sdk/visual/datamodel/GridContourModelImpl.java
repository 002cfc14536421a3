package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.GridContourVisualModel;

/**
 * The data of a GridContour graph: a 3D cell per pair of variables.
 */
public class GridContourModelImpl extends Cells3DModelImpl implements GridContourVisualModel
{
    public GridContourModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, false);
    }
}
