/*
 * Builds on the line graph defaults for a six sigma visual: a quality level of 6.0, limits, mean
 * and deviation that default to NaN, and red, blue and dark green line colours. The editor gains
 * number fields for the level and both limits.
 */
package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.options.SixSigmaVisualOptions;

import java.awt.Color;

/**
 * The options of a SixSigma visual with their defaults.
 */
public class SixSigmaVisualOptionsImpl extends VisualOptionsImpl implements SixSigmaVisualOptions
{
    private static final transient Class CLASS = SixSigmaVisualOptionsImpl.class;

    public SixSigmaVisualOptionsImpl()
    {
        lineDefaults();
        setDefault(QUALITY_LEVEL, "6.0");
        // "NaN" parses back through getDouble to Double.NaN, and the editor's double field accepts
        // it, so an untouched limit counts as valid.
        setDefault(LOWER_BOUND, "NaN");
        setDefault(UPPER_BOUND, "NaN");
        setDefault(LOWER_BOUND_LINE_COLOR, colorDefault(Color.red));
        setDefault(UPPER_BOUND_LINE_COLOR, colorDefault(Color.red));
        setDefault(MEAN, "NaN");
        setDefault(STANDARD_DEVIATION, "NaN");
        setDefault(MEAN_LINE_COLOR, colorDefault(Color.blue));
        setDefault(STD_DEV_LINE_COLOR, colorDefault(new Color(0, 140, 0)));
        addEditable(QUALITY_LEVEL, ResMgr.getMessage(CLASS, -1, "Quality level (sigma)"), EDIT_DOUBLE);
        addEditable(LOWER_BOUND, ResMgr.getMessage(CLASS, -1, "Lower specification limit"), EDIT_DOUBLE);
        addEditable(UPPER_BOUND, ResMgr.getMessage(CLASS, -1, "Upper specification limit"), EDIT_DOUBLE);
    }
}
