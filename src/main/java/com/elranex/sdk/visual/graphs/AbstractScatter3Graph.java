/*
 * Base for 3D scatter plots: createVisualUI builds a Scatter3VisualModel from the result provider
 * and visual config, stores it as the visual's data model, and hands it with the 3D scatter
 * options to VisualGraphFactory, which returns the displayed component.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.Scatter3VisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.Scatter3VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractScatter3Graph 
	extends Abstract3DMultiGraph
{
	private static final transient Class	CLASS = AbstractScatter3Graph.class;

		
	/**
	 * Constructs default plot.
	 * 
	 * @param comp - DtComponent
	 * @throws VisualException
	 */
	public AbstractScatter3Graph(DtComponent comp) throws VisualException
	{
		// Without a title, the "Scatter Plot 3D" message from ResMgr is used.
		this(comp, ResMgr.getMessage(CLASS, 21620, "Scatter Plot 3D"));
	}

	/**
	 * Constructs default plot.
	 * 
	 * @param comp - DtComponent
	 * @param title - String
	 * @throws VisualException
	 */
	protected AbstractScatter3Graph(DtComponent comp, String title) throws VisualException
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
		Scatter3VisualModel visModel = VisualModelFactory.
		   								   createScatter3Model(
											  getResultProvider(),
											  getVisualConfig());
		// Registering the model first means the visual and the graph share one model instance.
		setVisualDataModel(visModel);
		
		// A ClassCastException results here if the options are not Scatter3VisualOptions.
		return VisualGraphFactory.createScatter3Graph(
				   visModel, 
				   (Scatter3VisualOptions)getVisualOptions());
	}

	protected VisualOptions createVisualOptions() throws VisualException
	{
		// Provides the Scatter3VisualOptions type that createVisualUI casts to.
		return VisualOptionsFactory.createScatter3Options();
	}
 
}
