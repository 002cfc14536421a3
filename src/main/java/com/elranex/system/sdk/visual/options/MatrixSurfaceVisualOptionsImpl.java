package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.MatrixSurfaceVisualOptions;

/**
 * The options of a MatrixSurface visual with their defaults.
 */
public class MatrixSurfaceVisualOptionsImpl extends VisualOptionsImpl implements MatrixSurfaceVisualOptions
{
    private static final transient Class CLASS = MatrixSurfaceVisualOptionsImpl.class;

    public MatrixSurfaceVisualOptionsImpl()
    {
        grid3DDefaults();
    }
}
