package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.ImageVisualOptions;

/**
 * The options of a Image visual with their defaults.
 */
public class ImageVisualOptionsImpl extends VisualOptionsImpl implements ImageVisualOptions
{
    private static final transient Class CLASS = ImageVisualOptionsImpl.class;

    public ImageVisualOptionsImpl()
    {
        graphDefaults();
    }
}
