package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.GridSurfaceVisualOptions;

/**
 * The options of a GridSurface visual with their defaults.
 */
public class GridSurfaceVisualOptionsImpl extends VisualOptionsImpl implements GridSurfaceVisualOptions
{
    private static final transient Class CLASS = GridSurfaceVisualOptionsImpl.class;

    public GridSurfaceVisualOptionsImpl()
    {
        grid3DDefaults();
    }
}
