package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/***********************************************************************
 * Utility class for editing grid contour visual components.
 */

public abstract class AbstractGridContourGraphEditor
    extends AbstractVisual3DGridEditor
{
    /**
     * Key class for ResMgr lookups in this editor.
     */
    private static final transient Class CLASS =
        AbstractGridContourGraphEditor.class;

    /**
     * Parameters for the GUI text.  This is done so that the GUI strings will
     * be extracted by the internationalization tool.
     */
    public AbstractGridContourGraphEditor ()
    {
        // The default name is message 19553, which falls back to "GridContour". It is a different
        // id and text from the graph's "Grid Contour".
        this(ResMgr.getMessage(CLASS, 19553, "GridContour"));
    }

    /**
     * Parsing for grid contour graphs.
     */
    protected AbstractGridContourGraphEditor (String name)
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
        // This returns the same options type that AbstractGridContourGraph creates.
        return (VisualOptionsFactory.createGridContourOptions());
    }
}
