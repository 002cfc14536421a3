package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * Editor base for matrix line plots. It extends the 2D matrix editor, whereas the contour and
 * matrix scatter 3 editors use the 3D one.
 */
public abstract class AbstractMatrixLineGraphEditor extends
							AbstractVisual2DMatrixEditor
{
	/**
	 * This is a class literal, so subclasses that use the no-argument constructor still pass this
	 * class with message 66987.
	 */
	private static final transient Class CLASS = 
							AbstractMatrixLineGraphEditor.class;
	
	/**
	 * Constructor for MatrixLineGraphEditor
	 * Matrix Line with the option of customizing the axes and plots
	 * 
	 */
	public AbstractMatrixLineGraphEditor()
	{
		this(ResMgr.getMessage(CLASS, 66987, 
                "MatrixLine"));
	}
	
	/**
	 * 
	 * @param name
	 */
	protected AbstractMatrixLineGraphEditor(String name)
	{
		super(name);
	}
	
	/**
	 * Creates the visual option for the line plot object(s)
	 * 
	 * @return newly created options for the line plot graph
	 * @throws VisualException 
	 */
	@Override
	protected VisualOptions createVisualOptions() throws VisualException
	{
		return VisualOptionsFactory.createMatrixLineOptions();
	}
}
