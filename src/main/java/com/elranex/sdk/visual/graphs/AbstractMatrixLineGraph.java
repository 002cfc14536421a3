package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.MatrixLineVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.MatrixLineVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractMatrixLineGraph extends
				AbstractVisualMatrixGraph
{
	/**
	 * This is a class literal, so subclasses that use the one-argument constructor still pass this
	 * class with message 788.
	 */
	private static final transient Class CLASS = 
								AbstractMatrixLineGraph.class;
	
	
	/**
	 * Constructor for MatrixLineGraph
	 * @throws VisualException 
	 */
	public AbstractMatrixLineGraph(DtComponent component) throws VisualException
	{
		// The editor uses message 66987 with "MatrixLine", so the two defaults differ by a space
		// and are kept separately.
		this(component, ResMgr.getMessage(CLASS, 788, 
                                              "Matrix Line"));
	}

	/**
	 * @param name
	 */
	protected AbstractMatrixLineGraph(DtComponent comp, String name) throws VisualException
	{
		super(comp, name);
	}
	
	/**
	 * Method implemented from super class that returns a VisualComponent
	 * 
	 * @return the matrix line graph
	 * @throws VisualException 
	 */
	@Override
	protected VisualComponent createVisualUI() throws VisualException
	{
	    MatrixLineVisualModel matrixLineDataModel = 
	                        VisualModelFactory.createMatrixLineModel(
	                        getResultProvider(), getVisualConfig());
	    setVisualDataModel(matrixLineDataModel);
	    // The cast needs getVisualOptions to return MatrixLineVisualOptions, the type
	    // createVisualOptions returns. Otherwise it throws ClassCastException after the model has
	    // been stored.
	    return
	                            VisualGraphFactory.createMatrixLineGraph(
	                            matrixLineDataModel, 
	                            (MatrixLineVisualOptions)
	                             getVisualOptions());
		
	}
	
	/**
	 * Function that creates the visual option for the line plot object(s)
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
