package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.Scatter2VisualModel;

/**
 * The data of a scatter graph: a point per run, a series per Y variable
 * against the X variable, in the order of the runs.
 */
public class Scatter2ModelImpl extends XYModelImpl implements Scatter2VisualModel
{
    public Scatter2ModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, false);
    }
}
