package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.LineVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.LineVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * Visualization component for Array graphs
 * 
 * AbstractArrayGraph provides default implementations common to all Array
 * graphs.
 */
public abstract class AbstractArrayGraph extends Abstract2DMultiGraph {

	public AbstractArrayGraph(DtComponent component) throws VisualException {
		this(
				component,
				ResMgr.getMessage(CLASS, 86576, "Array")); //$NON-NLS-1$
	}

	protected AbstractArrayGraph(DtComponent component, String objDefName)
			throws VisualException {
		super(component, objDefName);
	}

	/**
	 * Creates the array data model and the visual component showing it.
	 * 
	 * @return the visual component for the viz dialog.
	 * @see com.elranex.sdk.visual.VisualComponent
	 * @see com.elranex.sdk.visual.datamodel.VisualModel
	 */
	@Override
	protected VisualComponent createVisualUI() throws VisualException {
		// Array graphs reuse LineVisualModel, but the model comes from the factory's separate
		// createArrayModel entry point.
		LineVisualModel dataModel = VisualModelFactory.createArrayModel(
				getResultProvider(), getVisualConfig());
		setVisualDataModel(dataModel);
		// Line options are reused too, and the cast requires createVisualOptions to keep returning
		// LineVisualOptions.
		return VisualGraphFactory.createArrayGraph(dataModel,
				(LineVisualOptions) getVisualOptions());
	}

	@Override
	protected VisualOptions createVisualOptions() throws VisualException {
		return VisualOptionsFactory.createLineOptions();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.elranex.sdk.visual.graphs.AbstractVisualGraph#isValidDimSize(int,
	 * int)
	 */
	@Override
	protected boolean isValidDimSize(int dim, int size) {
		// This widens the rule from Abstract2DMultiGraph. Dimension 0 may hold one or more entries
		// instead of exactly one, so two entries in dimension 0 pass here but fail in the parent.
		if (dim == 0) {
			return size > 0;
		} else if (dim == 1) {
			return size > 0;
		} else {
			return size == 0;
		}
	}

	private static final transient Class CLASS = AbstractArrayGraph.class;

}
