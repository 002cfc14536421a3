package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.MatrixSurfaceVisualModel;

/**
 * The data of a MatrixSurface graph: a 3D cell per pair of variables.
 */
public class MatrixSurfaceModelImpl extends Cells3DModelImpl implements MatrixSurfaceVisualModel
{
    public MatrixSurfaceModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, true);
    }
}
