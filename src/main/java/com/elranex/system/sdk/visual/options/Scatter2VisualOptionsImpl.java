package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.Scatter2VisualOptions;

/**
 * The options of a Scatter2 visual with their defaults.
 */
public class Scatter2VisualOptionsImpl extends VisualOptionsImpl implements Scatter2VisualOptions
{
    private static final transient Class CLASS = Scatter2VisualOptionsImpl.class;

    public Scatter2VisualOptionsImpl()
    {
        twoDDefaults();
    }
}
