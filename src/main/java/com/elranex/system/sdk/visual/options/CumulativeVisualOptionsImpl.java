package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.CumulativeVisualOptions;

/**
 * The options of a Cumulative visual with their defaults.
 */
public class CumulativeVisualOptionsImpl extends VisualOptionsImpl implements CumulativeVisualOptions
{
    private static final transient Class CLASS = CumulativeVisualOptionsImpl.class;

    public CumulativeVisualOptionsImpl()
    {
        graphDefaults();
    }
}
