package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.LineVisualOptions;

/**
 * The options of a Line visual with their defaults.
 */
public class LineVisualOptionsImpl extends VisualOptionsImpl implements LineVisualOptions
{
    private static final transient Class CLASS = LineVisualOptionsImpl.class;

    public LineVisualOptionsImpl()
    {
        lineDefaults();
    }
}
