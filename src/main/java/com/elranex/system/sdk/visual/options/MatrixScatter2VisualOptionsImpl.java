package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.MatrixScatter2VisualOptions;

/**
 * The options of a MatrixScatter2 visual with their defaults.
 */
public class MatrixScatter2VisualOptionsImpl extends VisualOptionsImpl implements MatrixScatter2VisualOptions
{
    private static final transient Class CLASS = MatrixScatter2VisualOptionsImpl.class;

    public MatrixScatter2VisualOptionsImpl()
    {
        twoDDefaults();
    }
}
