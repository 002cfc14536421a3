package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.SurfaceVisualModel;

/**
 * The data of a surface graph: the runs' x, y and z values (and their grid).
 */
public class SurfaceModelImpl extends Points3DModelImpl implements SurfaceVisualModel
{
    public SurfaceModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }
}
