package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.RadarVisualOptions;

/**
 * The options of a Radar visual with their defaults.
 */
public class RadarVisualOptionsImpl extends VisualOptionsImpl implements RadarVisualOptions
{
    private static final transient Class CLASS = RadarVisualOptionsImpl.class;

    public RadarVisualOptionsImpl()
    {
        graphDefaults();
    }
}
