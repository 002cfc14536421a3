package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.Scatter3VisualModel;

/**
 * The data of a scatter3 graph: the runs' x, y and z values (and their grid).
 */
public class Scatter3ModelImpl extends Points3DModelImpl implements Scatter3VisualModel
{
    public Scatter3ModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }
}
