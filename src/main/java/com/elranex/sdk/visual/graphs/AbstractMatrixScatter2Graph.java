/*
 * Binds a two-dimensional matrix scatter graph to a DtComponent on top of
 * AbstractVisualMatrixGraph. createVisualUI builds a MatrixScatter2VisualModel from the inherited
 * result provider and visual config and stores it with setVisualDataModel. It then hands the same
 * model to VisualGraphFactory together with the options cast to MatrixScatter2VisualOptions.
 * createVisualOptions gets those options from the matching factory method.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.MatrixScatter2VisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.MatrixScatter2VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractMatrixScatter2Graph extends
			AbstractVisualMatrixGraph
{
	/**
	 * Class argument for the ResMgr.getMessage lookup in the public constructor.
	 */
	private static final transient Class CLASS = 
									AbstractMatrixScatter2Graph.class;
	
	
	/**
	 * Constructor for MatrixScatter2Graph 
	 * @throws VisualException 
	 */
	public AbstractMatrixScatter2Graph(DtComponent component) throws VisualException
	{
		// The name is looked up by this class and a numeric key, with "Matrix Scatter2" as the
		// literal argument.
		this(component, ResMgr.getMessage(CLASS, 7681, 
                                         "Matrix Scatter2"));
	}

	/**
	 * @param name
	 */
	protected AbstractMatrixScatter2Graph(DtComponent comp, String name) throws VisualException
	{
		// Both constructors end here, so a subclass can pass its own name instead of the looked-up
		// one.
		super(comp, name);
	}
	
	/**
	 * 
	 * @returns matrixScatter2Graph
	 * @throws VisualException 
	 */
	@Override
	protected VisualComponent createVisualUI() throws VisualException
	{
	    MatrixScatter2VisualModel matrixScatter2DataModel = 
	                                VisualModelFactory.
                                    createMatrixScatter2Model(
                                    getResultProvider(), getVisualConfig());
	    setVisualDataModel(matrixScatter2DataModel);
        // The cast throws ClassCastException unless getVisualOptions returns
        // MatrixScatter2VisualOptions.
        return
                VisualGraphFactory.createMatrixScatter2Graph(
                matrixScatter2DataModel, (MatrixScatter2VisualOptions)
                getVisualOptions());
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
