package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/***********************************************************************
 * Utility class for editing contour plot visual components.
 */

public abstract class AbstractContourGraphEditor extends AbstractVisual3DEditor
{
    /**
     * Key class for ResMgr lookups in this editor.
     */
    private static final transient Class CLASS = AbstractContourGraphEditor.class;

    /**
     * Param for GUI text, done this way so GUI text extractor will work.
     */
    public AbstractContourGraphEditor ()
    {
        // This uses the same message id and default as AbstractContourGraph, but the lookup is
        // made under this class.
        this(ResMgr.getMessage(CLASS, 86661, "Contour"));
    }

    /**
     * Parsing for contour graphs
     */
    protected AbstractContourGraphEditor (String name)
    {
        super (name);
    }

    /**
     * Supply options specific to a contour plot
     */
    protected VisualOptions createVisualOptions()
    throws VisualException
    {
        // This returns the same options type that AbstractContourGraph creates.
        return (VisualOptionsFactory.createContourOptions());
    }

}
