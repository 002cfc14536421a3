package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.MatrixContourVisualModel;

/**
 * The data of a MatrixContour graph: a 3D cell per pair of variables.
 */
public class MatrixContourModelImpl extends Cells3DModelImpl implements MatrixContourVisualModel
{
    public MatrixContourModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, true);
    }
}
