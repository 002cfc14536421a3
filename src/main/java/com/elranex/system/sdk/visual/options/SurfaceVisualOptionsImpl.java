package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.SurfaceVisualOptions;

/**
 * The options of a Surface visual with their defaults.
 */
public class SurfaceVisualOptionsImpl extends VisualOptionsImpl implements SurfaceVisualOptions
{
    private static final transient Class CLASS = SurfaceVisualOptionsImpl.class;

    public SurfaceVisualOptionsImpl()
    {
        grid3DDefaults();
    }
}
