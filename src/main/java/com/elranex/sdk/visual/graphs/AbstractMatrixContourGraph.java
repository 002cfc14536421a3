/*
 * Binds a matrix contour graph to a DtComponent on top of AbstractVisualMatrixGraph.
 * createVisualUI first builds a MatrixContourVisualModel from the inherited result provider and
 * visual config and records it with setVisualDataModel. It then passes that same model to
 * VisualGraphFactory together with the options cast to MatrixContourVisualOptions.
 * createVisualOptions supplies options from the matching factory method.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.MatrixContourVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.MatrixContourVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractMatrixContourGraph extends
				AbstractVisualMatrixGraph
{
	/**
	 * Class argument for the ResMgr.getMessage lookup made in the public constructor.
	 */
	private static final transient Class CLASS = 
							AbstractMatrixContourGraph.class;
	
	/**
	 * @throws VisualException 
	 * 
	 */
	public AbstractMatrixContourGraph(DtComponent component) throws VisualException
	{
		// Looks up the name by this class and a numeric key, with "Matrix Contour" as the literal
		// argument.
		this(component, ResMgr.getMessage(CLASS, 24153, 
                                        "Matrix Contour"));
	}

	/**
	 * @param comp
	 * @param name
	 */
	protected AbstractMatrixContourGraph(DtComponent comp, String name) throws VisualException
	{
		// Subclasses pass their own name here, and the public constructor also routes through this
		// one.
		super(comp, name);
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
	    MatrixContourVisualModel matrixContourDataModel = 
	                        VisualModelFactory.createMatrixContourModel(
	                        getResultProvider(), getVisualConfig());
	    setVisualDataModel(matrixContourDataModel);
		// The cast throws ClassCastException unless getVisualOptions returns
		// MatrixContourVisualOptions.
		return
		                             VisualGraphFactory.
                                     createMatrixContourGraph(
                                     matrixContourDataModel, 
                                     (MatrixContourVisualOptions) 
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
		return VisualOptionsFactory.createMatrixContourOptions();
	}
}
