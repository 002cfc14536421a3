package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.AreaVisualOptions;

/**
 * The options of a Area visual with their defaults.
 */
public class AreaVisualOptionsImpl extends VisualOptionsImpl implements AreaVisualOptions
{
    private static final transient Class CLASS = AreaVisualOptionsImpl.class;

    public AreaVisualOptionsImpl()
    {
        lineDefaults();
    }
}
