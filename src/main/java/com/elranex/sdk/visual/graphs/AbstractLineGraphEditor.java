/*
 * Provides a line editor on top of AbstractVisual2DEditor that names itself through ResMgr. It
 * builds its options with VisualOptionsFactory.createLineOptions, the same call AbstractLineGraph
 * makes.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractLineGraphEditor extends
								AbstractVisual2DEditor 
{	
	private static final transient Class CLASS = 
							AbstractLineGraphEditor.class; 

	public AbstractLineGraphEditor()
	{
	
		this(ResMgr.getMessage(CLASS, 43653, "Line"));
	}
	
	protected AbstractLineGraphEditor(String name)
	{
		super(name);
	}

	@Override
	protected VisualOptions createVisualOptions() throws VisualException
	{
		return VisualOptionsFactory.createLineOptions();	
	}
	
}
