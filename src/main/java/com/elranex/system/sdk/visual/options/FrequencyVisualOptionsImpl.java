package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.FrequencyVisualOptions;

/**
 * The options of a Frequency visual with their defaults.
 */
public class FrequencyVisualOptionsImpl extends VisualOptionsImpl implements FrequencyVisualOptions
{
    private static final transient Class CLASS = FrequencyVisualOptionsImpl.class;

    public FrequencyVisualOptionsImpl()
    {
        graphDefaults();
    }
}
