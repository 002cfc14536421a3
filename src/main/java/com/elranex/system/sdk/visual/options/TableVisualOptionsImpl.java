package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.TableVisualOptions;

/**
 * The options of a Table visual with their defaults.
 */
public class TableVisualOptionsImpl extends VisualOptionsImpl implements TableVisualOptions
{
    private static final transient Class CLASS = TableVisualOptionsImpl.class;

    public TableVisualOptionsImpl()
    {
        tableDefaults();
    }
}
