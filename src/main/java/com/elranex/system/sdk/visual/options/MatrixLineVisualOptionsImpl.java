package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.MatrixLineVisualOptions;

/**
 * The options of a MatrixLine visual with their defaults.
 */
public class MatrixLineVisualOptionsImpl extends VisualOptionsImpl implements MatrixLineVisualOptions
{
    private static final transient Class CLASS = MatrixLineVisualOptionsImpl.class;

    public MatrixLineVisualOptionsImpl()
    {
        lineDefaults();
    }
}
