package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.RadarVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.RadarVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * Radar visual. It builds a radar model and graph from the result provider and the visual config.
 */
public abstract class AbstractRadarGraph extends Abstract1DYSingleGraph
{
	private static final transient Class    CLASS = AbstractRadarGraph.class;

	/**
	 * Constructs default radar graph.
	 * 
	 * @param comp - DtComponent
	 * @throws VisualException
	 */
	public AbstractRadarGraph(DtComponent comp) throws VisualException
	{
		this(comp, ResMgr.getMessage(CLASS, 34106, "Radar"));
	}

	/**
	 * Constructs radar graph with the given title.
	 * 
	 * @param comp - DtComponent
	 * @param title - String
	 * @throws VisualException
	 */
	protected AbstractRadarGraph(DtComponent comp, String title) throws VisualException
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
		// The model is registered with the visual before the graph is built from it.
		RadarVisualModel model = VisualModelFactory
				.createRadarModel(getResultProvider(), getVisualConfig());
		setVisualDataModel(model);

		// The cast relies on the options coming from createVisualOptions, which asks the factory
		// for radar options.
		return VisualGraphFactory.createRadarGraph(model, (RadarVisualOptions)getVisualOptions());
	}

	protected VisualOptions createVisualOptions() throws VisualException
	{
		return VisualOptionsFactory.createRadarOptions();
	}

}
