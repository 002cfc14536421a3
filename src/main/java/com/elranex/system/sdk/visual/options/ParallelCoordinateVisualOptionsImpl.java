/*
 * Gives a parallel coordinate visual the two-axis graph defaults plus its own: normalizing and
 * page filters on, menu suppression off. Normalizing and page filters each get a check box, listed
 * after the inherited rows.
 */
package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.options.ParallelCoordinateVisualOptions;

/**
 * The options of a ParallelCoordinate visual with their defaults.
 */
public class ParallelCoordinateVisualOptionsImpl extends VisualOptionsImpl implements ParallelCoordinateVisualOptions
{
    private static final transient Class CLASS = ParallelCoordinateVisualOptionsImpl.class;

    public ParallelCoordinateVisualOptionsImpl()
    {
        twoDDefaults();
        setDefault(NORMALIZE, "true");
        setDefault(USE_GLOBAL_FILTERS, "true");
        setDefault(SUPPRESS_MENU, "false");
        addEditable(NORMALIZE, ResMgr.getMessage(CLASS, -1, "Normalize the axes"), EDIT_BOOLEAN);
        addEditable(USE_GLOBAL_FILTERS, ResMgr.getMessage(CLASS, -1, "Use the filters of the page"), EDIT_BOOLEAN);
    }
}
