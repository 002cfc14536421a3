package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.HistoryVisualOptions;

/**
 * The options of a History visual with their defaults.
 */
public class HistoryVisualOptionsImpl extends VisualOptionsImpl implements HistoryVisualOptions
{
    private static final transient Class CLASS = HistoryVisualOptionsImpl.class;

    public HistoryVisualOptionsImpl()
    {
        twoDDefaults();
    }
}
