package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.AreaVisualModel;

/**
 * The data of a area graph: a series per Y variable against the X variable,
 * sorted by x.
 */
public class AreaModelImpl extends XYModelImpl implements AreaVisualModel
{
    public AreaModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, true);
    }
}
