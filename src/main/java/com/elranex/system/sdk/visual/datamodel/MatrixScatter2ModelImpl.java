package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.MatrixScatter2VisualModel;

/**
 * The data of a MatrixScatter2 graph: a cell per pair of variables.
 */
public class MatrixScatter2ModelImpl extends GridSeriesModelImpl implements MatrixScatter2VisualModel
{
    public MatrixScatter2ModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, false);
    }
}
