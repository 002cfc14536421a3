package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.GridContourVisualOptions;

/**
 * The options of a GridContour visual with their defaults.
 */
public class GridContourVisualOptionsImpl extends VisualOptionsImpl implements GridContourVisualOptions
{
    private static final transient Class CLASS = GridContourVisualOptionsImpl.class;

    public GridContourVisualOptionsImpl()
    {
        grid3DDefaults();
    }
}
