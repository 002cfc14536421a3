/*
 * Base for 2D scatter plots: createVisualUI builds a Scatter2VisualModel from the result provider
 * and visual config, stores it as the visual's data model, and passes it with the scatter options
 * to VisualGraphFactory to get the graph component.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.Scatter2VisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.Scatter2VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractScatter2Graph 
    extends Abstract2DMultiGraph
{
	private static final transient Class	CLASS = AbstractScatter2Graph.class;

	
	/**
	 * Constructs default plot.
	 * 
	 * @param comp - DtComponent
	 * @throws VisualException
	 */
	public AbstractScatter2Graph(DtComponent comp) throws VisualException
	{
		// Without a title, the "Scatter Plot 2D" message from ResMgr is used.
		this(comp, ResMgr.getMessage(CLASS, 4667, "Scatter Plot 2D"));
	}

	/**
	 * Constructs default plot.
	 * 
	 * @param comp - DtComponent
	 * @param title - String
	 * @throws VisualException
	 */
	protected AbstractScatter2Graph(DtComponent comp, String title) throws VisualException
	{
		super(comp, title);
	}

	/**
	 * Returns visual UI component used by this visual.
	 * 
	 * @return VisualComponent
	 * @throws VisualException
	 */
	protected VisualComponent createVisualUI() throws VisualException
	{
		Scatter2VisualModel visModel = VisualModelFactory.
										   createScatter2Model(
											  getResultProvider(),
											  getVisualConfig());
		// The model is registered before the graph is built, so the visual and the graph share one
		// model instance.
		setVisualDataModel(visModel);

		// Options of a type other than Scatter2VisualOptions throw ClassCastException here.
		return VisualGraphFactory.createScatter2Graph(
				   visModel, 
				   (Scatter2VisualOptions)getVisualOptions());
	}

	protected VisualOptions createVisualOptions() throws VisualException
	{
		// Supplies the Scatter2VisualOptions type that the cast in createVisualUI expects.
		return VisualOptionsFactory.createScatter2Options();
	}

}
