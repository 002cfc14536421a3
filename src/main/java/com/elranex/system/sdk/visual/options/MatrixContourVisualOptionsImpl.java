package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.MatrixContourVisualOptions;

/**
 * The options of a MatrixContour visual with their defaults.
 */
public class MatrixContourVisualOptionsImpl extends VisualOptionsImpl implements MatrixContourVisualOptions
{
    private static final transient Class CLASS = MatrixContourVisualOptionsImpl.class;

    public MatrixContourVisualOptionsImpl()
    {
        grid3DDefaults();
    }
}
