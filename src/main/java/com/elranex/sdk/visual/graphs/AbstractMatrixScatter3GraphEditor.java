package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * Editor base for matrix scatter 3 plots, sharing the 3D matrix editor with the matrix contour
 * editor.
 */
public abstract class AbstractMatrixScatter3GraphEditor
				extends AbstractVisual3DMatrixEditor
{
	/**
	 * This is a class literal, so subclasses that use the no-argument constructor still pass this
	 * class with message 14873.
	 */
	private static final transient Class CLASS = 
								AbstractMatrixScatter3GraphEditor.class;
	
	public AbstractMatrixScatter3GraphEditor()
	{
		this(ResMgr.getMessage(CLASS, 14873, 
                "MatrixScatter3"));
	}

	/**
	 * @param name
	 */
	protected AbstractMatrixScatter3GraphEditor(String name)
	{
		super(name);
	}
	
	/**
	 * Function that creates the visual option for the Matrix Scatter plot
	 * object(s)
	 * 
	 * @returns newly created options for the Matrix Scatter graph
	 * @throws VisualException 
	 */
	@Override
	protected VisualOptions createVisualOptions() throws VisualException
	{
		return VisualOptionsFactory.createMatrixScatter3Options();
	}
}
