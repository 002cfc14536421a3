/*
 * Sets the option defaults and the editors of an area-distribution visual: first the line-graph
 * defaults, then a standard normal curve (mean 0.0, deviation 1.0), the colors of the area, the
 * mean line and the deviation lines, and two switches that start off.
 */
package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.options.AreaDistributionVisualOptions;

import java.awt.Color;

/**
 * The options of a AreaDistribution visual with their defaults.
 */
public class AreaDistributionVisualOptionsImpl extends VisualOptionsImpl implements AreaDistributionVisualOptions
{
    private static final transient Class CLASS = AreaDistributionVisualOptionsImpl.class;

    public AreaDistributionVisualOptionsImpl()
    {
        lineDefaults();
        setDefault(MEAN, "0.0");
        setDefault(STANDARD_DEVIATION, "1.0");
        setDefault(AREA_COLOR, colorDefault(new Color(150, 200, 255)));
        setDefault(MEAN_LINE_COLOR, colorDefault(Color.blue));
        setDefault(STD_DEV_LINE_COLOR, colorDefault(Color.red));
        setDefault(AUTO_COMPUTE, "false");
        setDefault(DISCRETE, "false");
        // Of the options set here, only these four get editors, in this order; the three colors
        // keep their defaults without an editor from this constructor.
        addEditable(AUTO_COMPUTE, ResMgr.getMessage(CLASS, -1, "Compute mean and deviation from the data"), EDIT_BOOLEAN);
        addEditable(MEAN, ResMgr.getMessage(CLASS, -1, "Mean"), EDIT_DOUBLE);
        addEditable(STANDARD_DEVIATION, ResMgr.getMessage(CLASS, -1, "Standard deviation"), EDIT_DOUBLE);
        addEditable(DISCRETE, ResMgr.getMessage(CLASS, -1, "Discrete"), EDIT_BOOLEAN);
    }
}
