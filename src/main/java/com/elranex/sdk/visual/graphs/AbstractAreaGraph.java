/*
 * Base for area graphs that, on top of the 2D multi dimension rules, builds its display in
 * createVisualUI: an area data model is made from the graph's result provider and config, stored
 * with setVisualDataModel, then handed with the options to VisualGraphFactory. Default options
 * come from VisualOptionsFactory.createAreaOptions.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.AreaVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.AreaVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * Visualization component for Area plots. AbstractAreaGraph provides default
 * implementations common to all Area graphs.
 */
public abstract class AbstractAreaGraph extends Abstract2DMultiGraph {

	/**
	 * The default display name is looked up through ResMgr under CLASS and number 50525.
	 */
	public AbstractAreaGraph(DtComponent component) throws VisualException {
		this(component, ResMgr.getMessage(CLASS, 50525, "Area")); //$NON-NLS-1$
	}

	protected AbstractAreaGraph(DtComponent component, String objDefName)
			throws VisualException {
		super(component, objDefName);
	}

	/**
	 * Initializes and returns a AreaVisualComponent.
	 * 
	 * @return the visual component for the viz dialog.
	 * @see com.elranex.sdk.visual.VisualComponent
	 * @see com.elranex.sdk.visual.datamodel.VisualModel
	 */
	@Override
	protected VisualComponent createVisualUI() throws VisualException {
		// If building the model throws, the VisualException leaves before setVisualDataModel runs,
		// so no new model is stored.
		AreaVisualModel dataModel = VisualModelFactory.createAreaModel(
				getResultProvider(), getVisualConfig());
		setVisualDataModel(dataModel);
		// The cast assumes getVisualOptions returns an AreaVisualOptions; any other options type
		// fails here with a ClassCastException.
		return VisualGraphFactory.createAreaGraph(dataModel,
				(AreaVisualOptions) getVisualOptions());
	}

	@Override
	protected VisualOptions createVisualOptions() throws VisualException {
		return VisualOptionsFactory.createAreaOptions();
	}

	private static final transient Class CLASS = AbstractAreaGraph.class;
}
