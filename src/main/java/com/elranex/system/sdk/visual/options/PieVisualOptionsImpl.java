package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.PieVisualOptions;

/**
 * The options of a Pie visual with their defaults.
 */
public class PieVisualOptionsImpl extends VisualOptionsImpl implements PieVisualOptions
{
    private static final transient Class CLASS = PieVisualOptionsImpl.class;

    public PieVisualOptionsImpl()
    {
        graphDefaults();
    }
}
