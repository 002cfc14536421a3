package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.ContourVisualModel;

/**
 * The data of a contour graph: the runs' x, y and z values (and their grid).
 */
public class ContourModelImpl extends Points3DModelImpl implements ContourVisualModel
{
    public ContourModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }
}
