package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * Editor base for matrix scatter 2 plots, sharing the 2D matrix editor with the matrix line
 * editor.
 */
public abstract class AbstractMatrixScatter2GraphEditor extends
										AbstractVisual2DMatrixEditor
{
	/**
	 * This is a class literal, so subclasses that use the no-argument constructor still pass this
	 * class with message 87899.
	 */
	private static final transient Class CLASS = 
								AbstractMatrixScatter2GraphEditor.class;
	
    public AbstractMatrixScatter2GraphEditor()
	{
		this(ResMgr.getMessage(CLASS, 87899, 
                "MatrixScatter2"));
	}
	
    protected AbstractMatrixScatter2GraphEditor(String name)
	{
		super(name);
	}
	
	/**
	 * Function that creates the visual option for the Matrix Scatter plot 
	 * object(s)
	 * 
	 * @return newly created options for the Matrix Scatter graph
	 * @throws VisualException 
	 */
	@Override
	protected VisualOptions createVisualOptions() throws VisualException
	{
		return VisualOptionsFactory.createMatrixScatter2Options();
	}
}
