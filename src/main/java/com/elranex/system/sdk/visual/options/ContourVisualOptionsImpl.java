package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.ContourVisualOptions;

/**
 * The options of a Contour visual with their defaults.
 */
public class ContourVisualOptionsImpl extends VisualOptionsImpl implements ContourVisualOptions
{
    private static final transient Class CLASS = ContourVisualOptionsImpl.class;

    public ContourVisualOptionsImpl()
    {
        grid3DDefaults();
    }
}
