package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.MatrixLineVisualModel;

/**
 * The data of a MatrixLine graph: a cell per pair of variables.
 */
public class MatrixLineModelImpl extends GridSeriesModelImpl implements MatrixLineVisualModel
{
    public MatrixLineModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, true);
    }
}
