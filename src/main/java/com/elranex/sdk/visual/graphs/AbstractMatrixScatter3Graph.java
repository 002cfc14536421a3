/*
 * Binds a three-dimensional matrix scatter graph to a DtComponent on top of
 * AbstractVisualMatrixGraph. createVisualUI builds a MatrixScatter3VisualModel from the inherited
 * result provider and visual config and records it through setVisualDataModel. It then passes that
 * same model to VisualGraphFactory with the options cast to MatrixScatter3VisualOptions.
 * createVisualOptions draws those options from the matching factory method.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.MatrixScatter3VisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.MatrixScatter3VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractMatrixScatter3Graph extends
			AbstractVisualMatrixGraph
{
	/**
	 * Class argument for the ResMgr.getMessage lookup in the public constructor.
	 */
	private static final transient Class CLASS = 
							AbstractMatrixScatter3Graph.class;
	
	
	/**
	 * Constructor for MatrixScatter3Graph 
	 * @throws VisualException 
	 */
	public AbstractMatrixScatter3Graph(DtComponent component) throws VisualException
	{
        // The name is looked up by this class and a numeric key, with "Matrix Scatter3" as the
        // literal argument.
        this(component, ResMgr.getMessage(CLASS, 22568, 
                                        "Matrix Scatter3"));
	}

	/**
	 * @param name
	 */
	protected AbstractMatrixScatter3Graph(DtComponent comp, String name) throws VisualException
	{
		// Both constructors end here, so a subclass can supply its own name.
		super(comp, name);
	}
	
	/**
	 * 
	 * @returns matrixScatter3Graph
	 * @throws VisualException 
	 */
	@Override
	protected VisualComponent createVisualUI() throws VisualException
	{
	    MatrixScatter3VisualModel matrixScatter3DataModel = 
	                                VisualModelFactory.
                                    createMatrixScatter3Model(getResultProvider(),
                                    getVisualConfig());
	    setVisualDataModel(matrixScatter3DataModel);
        // The cast throws ClassCastException unless getVisualOptions returns
        // MatrixScatter3VisualOptions.
        return
                VisualGraphFactory.createMatrixScatter3Graph(
                matrixScatter3DataModel, (MatrixScatter3VisualOptions)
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
		return VisualOptionsFactory.createMatrixScatter3Options();
	}
}
