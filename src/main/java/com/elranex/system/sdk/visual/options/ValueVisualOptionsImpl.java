package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.ValueVisualOptions;

/**
 * The options of a Value visual with their defaults.
 */
public class ValueVisualOptionsImpl extends VisualOptionsImpl implements ValueVisualOptions
{
    private static final transient Class CLASS = ValueVisualOptionsImpl.class;

    public ValueVisualOptionsImpl()
    {
        twoDDefaults();
    }
}
