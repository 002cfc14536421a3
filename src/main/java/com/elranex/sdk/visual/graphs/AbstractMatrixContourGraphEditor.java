package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * Editor base for matrix contour plots, built on the 3D matrix editor like the matrix scatter 3
 * editor.
 */
public abstract class AbstractMatrixContourGraphEditor extends
								AbstractVisual3DMatrixEditor
{
	private static final transient Class CLASS = 
							AbstractMatrixContourGraphEditor.class;
	
	/**
	 * Constructor 
	 * 
	 */
	public AbstractMatrixContourGraphEditor()
	{
		// The id and text differ from AbstractMatrixContourGraph (24153, "Matrix Contour"), and
		// this default has no space.
		this(ResMgr.getMessage(CLASS, 96219, 
                "MatrixContour"));
	}
	
	protected AbstractMatrixContourGraphEditor(String name)
	{
		super(name);
	}
	
	/**
	 * Calls the function in the VisualOptionsFactory to create the options and
	 * returns the created option.
	 * 
	 * @throws VisualException 
	 */
	@Override
	protected VisualOptions createVisualOptions() throws VisualException
	{
		return VisualOptionsFactory.createMatrixContourOptions();
	}
}
