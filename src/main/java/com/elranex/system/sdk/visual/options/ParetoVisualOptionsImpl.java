/*
 * Gives a Pareto visual the common graph defaults plus its own: absolute values shown, no
 * regression line and a quadratic order. The editor gains a check box for absolute values and a
 * free text field for the order, whose text is stored as typed.
 */
package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.options.ParetoVisualOptions;

/**
 * The options of a Pareto visual with their defaults.
 */
public class ParetoVisualOptionsImpl extends VisualOptionsImpl implements ParetoVisualOptions
{
    private static final transient Class CLASS = ParetoVisualOptionsImpl.class;

    public ParetoVisualOptionsImpl()
    {
        graphDefaults();
        setDefault(SHOW_ABS_VALUES, "true");
        setDefault(SHOW_REGRESSION, "false");
        setDefault(REGRESSION_ORDER, "Quadratic");
        addEditable(SHOW_ABS_VALUES, ResMgr.getMessage(CLASS, -1, "Show absolute values"), EDIT_BOOLEAN);
        addEditable(REGRESSION_ORDER, ResMgr.getMessage(CLASS, -1, "Regression order (Linear or Quadratic)"), EDIT_STRING);
    }
}
