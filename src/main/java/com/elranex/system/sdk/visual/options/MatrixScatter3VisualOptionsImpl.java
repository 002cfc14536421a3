package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.MatrixScatter3VisualOptions;

/**
 * The options of a MatrixScatter3 visual with their defaults.
 */
public class MatrixScatter3VisualOptionsImpl extends VisualOptionsImpl implements MatrixScatter3VisualOptions
{
    private static final transient Class CLASS = MatrixScatter3VisualOptionsImpl.class;

    public MatrixScatter3VisualOptionsImpl()
    {
        graphDefaults();
    }
}
