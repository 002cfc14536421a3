package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.GridScatter2VisualOptions;

/**
 * The options of a GridScatter2 visual with their defaults.
 */
public class GridScatter2VisualOptionsImpl extends VisualOptionsImpl implements GridScatter2VisualOptions
{
    private static final transient Class CLASS = GridScatter2VisualOptionsImpl.class;

    public GridScatter2VisualOptionsImpl()
    {
        twoDDefaults();
    }
}
