package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.MatrixScatter3VisualModel;

/**
 * The data of a MatrixScatter3 graph: a 3D cell per pair of variables.
 */
public class MatrixScatter3ModelImpl extends Cells3DModelImpl implements MatrixScatter3VisualModel
{
    public MatrixScatter3ModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, true);
    }
}
