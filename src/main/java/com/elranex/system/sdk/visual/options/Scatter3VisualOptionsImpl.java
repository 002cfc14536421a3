package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.Scatter3VisualOptions;

/**
 * The options of a Scatter3 visual with their defaults.
 */
public class Scatter3VisualOptionsImpl extends VisualOptionsImpl implements Scatter3VisualOptions
{
    private static final transient Class CLASS = Scatter3VisualOptionsImpl.class;

    public Scatter3VisualOptionsImpl()
    {
        graphDefaults();
    }
}
