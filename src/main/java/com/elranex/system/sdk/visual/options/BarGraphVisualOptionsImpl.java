package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.BarGraphVisualOptions;

/**
 * The options of a BarGraph visual with their defaults.
 */
public class BarGraphVisualOptionsImpl extends VisualOptionsImpl implements BarGraphVisualOptions
{
    private static final transient Class CLASS = BarGraphVisualOptionsImpl.class;

    public BarGraphVisualOptionsImpl()
    {
        graphDefaults();
    }
}
