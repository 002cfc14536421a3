package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * Defines common behavior for editing properties for grid surface plots.
 */
public abstract class AbstractGridSurfaceGraphEditor extends
				AbstractVisual3DGridEditor
{
	/**
	 * This is a class literal, not getClass(), so subclasses that use the no-argument constructor
	 * still pass this class with message 37026.
	 */
	private static final transient Class CLASS = 
								AbstractGridSurfaceGraphEditor.class;
	
	/**
	 * Constructor of the Grid Surface Editor
	 */
	public AbstractGridSurfaceGraphEditor()
	{
		// This default text has no space, unlike the "Grid Surface" default in
		// AbstractGridSurfaceGraph.
		this(ResMgr.getMessage(CLASS, 37026, "GridSurface"));
	}

	protected AbstractGridSurfaceGraphEditor(String name)
	{
		super(name);
	}
	
	/**
	 * @throws VisualException
	 * @return the GridSurfaceVisualOptions created by the VisualOptionsFactory
	 * see: {@link com.elranex.sdk.visual.options.VisualOptionsFactory VisualOptionsFactory}
	 */
	protected VisualOptions createVisualOptions() throws VisualException
	{
		return VisualOptionsFactory.createGridSurfaceOptions();
	}

}
