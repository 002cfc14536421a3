/*
 * Binds a matrix surface graph to a DtComponent on top of AbstractVisualMatrixGraph.
 * createVisualUI builds a MatrixSurfaceVisualModel from the inherited result provider and visual
 * config and records it with setVisualDataModel. It then hands that same model to
 * VisualGraphFactory together with the options cast to MatrixSurfaceVisualOptions.
 * createVisualOptions takes those options from the matching factory method.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.MatrixSurfaceVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.MatrixSurfaceVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractMatrixSurfaceGraph extends
			AbstractVisualMatrixGraph
{
	/**
	 * Class argument for the ResMgr.getMessage lookup in the public constructor.
	 */
	private static final transient Class CLASS = 
						AbstractMatrixSurfaceGraph.class;
	
	/**
	 * @throws VisualException 
	 * 
	 */
	public AbstractMatrixSurfaceGraph(DtComponent component) throws VisualException
	{
		// The name is looked up by this class and a numeric key, with "Matrix Surface" as the
		// literal argument.
		this(component, ResMgr.getMessage(CLASS, 79478, 
                "Matrix Surface"));
	}

	/**
	 * @param component
	 * @throws VisualException
	 */
	protected AbstractMatrixSurfaceGraph(DtComponent component, String name) throws VisualException
	{
		// Both constructors end here, so a subclass can pass its own name.
		super(component, name);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.elranex.sdk.visual.VisualBase#createVisualUI()
	 */
	@Override
	protected VisualComponent createVisualUI() throws VisualException
	{
	    MatrixSurfaceVisualModel matrixSurfaceDataModel = 
	                        VisualModelFactory.createMatrixSurfaceModel(
	                        getResultProvider(), getVisualConfig());
	    setVisualDataModel(matrixSurfaceDataModel);
		// The cast throws ClassCastException unless getVisualOptions returns
		// MatrixSurfaceVisualOptions.
		return
		                             VisualGraphFactory.
                                     createMatrixSurfaceGraph(
                                     matrixSurfaceDataModel, 
                                     (MatrixSurfaceVisualOptions) 
                                     getVisualOptions());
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
		return VisualOptionsFactory.createMatrixSurfaceOptions();
	}
}
