package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.GridScatter3VisualOptions;

/**
 * The options of a GridScatter3 visual with their defaults.
 */
public class GridScatter3VisualOptionsImpl extends VisualOptionsImpl implements GridScatter3VisualOptions
{
    private static final transient Class CLASS = GridScatter3VisualOptionsImpl.class;

    public GridScatter3VisualOptionsImpl()
    {
        graphDefaults();
    }
}
