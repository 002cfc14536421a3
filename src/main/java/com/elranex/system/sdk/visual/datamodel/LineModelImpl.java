package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.LineVisualModel;

/**
 * The data of a line graph: a series per Y variable against the X variable,
 * sorted by x.
 */
public class LineModelImpl extends XYModelImpl implements LineVisualModel
{
    public LineModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, true);
    }
}
