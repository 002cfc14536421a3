package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/***********************************************************************
 * Utility class for editing grid line visual components.
 */

public abstract class AbstractGridLineGraphEditor
    extends AbstractVisual2DGridEditor
{
    /**
     * Key class for ResMgr lookups in this editor.
     */
    private static final transient Class CLASS =
        AbstractGridLineGraphEditor.class;

    /**
     * Parameters for the GUI text.  This is done so that the GUI strings will
     * be extracted by the internationalization tool.
     */
    public AbstractGridLineGraphEditor ()
    {
        // The default name is message 2922, which falls back to "GridLine". It is a different id
        // from the graph's "Gridline".
        this(ResMgr.getMessage(CLASS, 2922, "GridLine"));
    }

    /**
     * Parsing for grid line graphs.
     */
    protected AbstractGridLineGraphEditor (String name)
    {
        super(name);
    }

    /**
     * this method constructs the options object associated with this
     * visual component type.
     * 
     * @return a VisualOptions object
     */
    protected VisualOptions createVisualOptions()
    throws VisualException
    {
        // This returns the same options type that AbstractGridLineGraph creates.
        return (VisualOptionsFactory.createGridLineOptions());
    }
}
