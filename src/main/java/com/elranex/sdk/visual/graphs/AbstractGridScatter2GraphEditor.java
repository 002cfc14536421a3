package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/***********************************************************************
 * Utility class for editing grid scatter visual components.
 */

public abstract class AbstractGridScatter2GraphEditor
    extends AbstractVisual2DGridEditor
{
    /**
     * Key class for ResMgr lookups in this editor.
     */
    private static final transient Class CLASS =
        AbstractGridScatter2GraphEditor.class;

    /**
     * Parameters for the GUI text.  This is done so that the GUI strings will
     * be extracted by the internationalization tool.
     */
    public AbstractGridScatter2GraphEditor ()
    {
        // The default name is message 64972, which falls back to "GridScatter2". It is a different
        // id from the graph's "Grid Scatter2".
        this(ResMgr.getMessage(CLASS, 64972, "GridScatter2"));
    }

    /**
     * Parsing for grid scatter graphs.
     */
    protected AbstractGridScatter2GraphEditor (String name)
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
        // This returns the same options type that AbstractGridScatter2Graph creates.
        return (VisualOptionsFactory.createGridScatter2Options());
    }
}
