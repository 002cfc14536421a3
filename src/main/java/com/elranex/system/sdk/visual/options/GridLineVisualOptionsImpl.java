package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.GridLineVisualOptions;

/**
 * The options of a GridLine visual with their defaults.
 */
public class GridLineVisualOptionsImpl extends VisualOptionsImpl implements GridLineVisualOptions
{
    private static final transient Class CLASS = GridLineVisualOptionsImpl.class;

    public GridLineVisualOptionsImpl()
    {
        lineDefaults();
    }
}
