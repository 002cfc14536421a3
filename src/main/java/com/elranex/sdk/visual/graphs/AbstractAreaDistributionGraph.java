package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.AreaDistributionVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.AreaDistributionVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * Visualization component for Area Distribution plots.
 * AbstractAreaDistributionGraph provides default implementations common to
 * all Area Distributions.
 */
public abstract class AbstractAreaDistributionGraph extends
		Abstract2DMultiGraph {

	/**
	 * The default name is the localized "Area Distribution" label, passed on as the object
	 * definition name.
	 */
	public AbstractAreaDistributionGraph(DtComponent component)
			throws VisualException {
		this(
				component,
				ResMgr.getMessage(CLASS, 40237, "Area Distribution")); //$NON-NLS-1$
	}

	protected AbstractAreaDistributionGraph(DtComponent component, String objDefName)
			throws VisualException {
		super(component, objDefName);
	}

	/**
	 * Creates the area distribution data model and the visual component
	 * showing it.
	 * 
	 * @return the visual component for the viz dialog.
	 * @see com.elranex.sdk.visual.VisualComponent
	 * @see com.elranex.sdk.visual.datamodel.VisualModel
	 */
	@Override
	protected VisualComponent createVisualUI() throws VisualException {
		// The model is built and registered through setVisualDataModel before the component is
		// created, so the graph holds the same model the component displays.
		AreaDistributionVisualModel dataModel = VisualModelFactory
				.createAreaDistributionModel(getResultProvider(),
						getVisualConfig());
		setVisualDataModel(dataModel);
		// The cast requires getVisualOptions to return AreaDistributionVisualOptions. A subclass
		// that overrides createVisualOptions must keep that type, or this throws
		// ClassCastException.
		return VisualGraphFactory.createAreaDistributionGraph(dataModel,
				(AreaDistributionVisualOptions) getVisualOptions());
	}

	@Override
	protected VisualOptions createVisualOptions() throws VisualException {
		AreaDistributionVisualOptions opt = VisualOptionsFactory
				.createAreaDistributionOptions();
		// Auto compute is turned on for the graph's options. The editor's createVisualOptions
		// leaves it at the factory default.
		opt.setAutoCompute(true);
		return opt;
	}

	private static final transient Class CLASS = AbstractAreaDistributionGraph.class;
}
