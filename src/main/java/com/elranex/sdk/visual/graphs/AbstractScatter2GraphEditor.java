/*
 * Base for 2D scatter-plot editors, using the "Scatter Plot" message as its default kind and
 * scatter options from VisualOptionsFactory.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractScatter2GraphEditor extends AbstractVisual2DEditor
{
	private static final transient Class	CLASS = AbstractScatter2GraphEditor.class;
	
    public AbstractScatter2GraphEditor()
    {
    	this(ResMgr.getMessage(CLASS, 78052, "Scatter Plot"));
    }
    
    /**
     * Subclasses may supply another kind; the no-argument default differs from the graph's
     * "Scatter Plot 2D" title.
     */
    protected AbstractScatter2GraphEditor(String kind)
    {
        super(kind);
    }
    
    protected VisualOptions createVisualOptions()
    throws VisualException
    {
        return VisualOptionsFactory.createScatter2Options();
    }
}
