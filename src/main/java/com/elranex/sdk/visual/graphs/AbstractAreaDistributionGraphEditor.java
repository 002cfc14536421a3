/*
 * Editor base for area distribution graphs that supplies only a display name and the options
 * object. The default constructor looks the name up through ResMgr under CLASS and number 95520,
 * and createVisualOptions returns the factory's area distribution options as built, with no
 * settings changed here.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractAreaDistributionGraphEditor extends
		AbstractVisual2DEditor {

	/**
	 * The default constructor. Provides a default name.
	 */
	public AbstractAreaDistributionGraphEditor() {
		this(ResMgr.getMessage(CLASS, 95520, "AreaDistribution"));
	}

	/**
	 * Constructor for client plugin.
	 * 
	 * @param name
	 *            the display name
	 */
	protected AbstractAreaDistributionGraphEditor(String name) {
		super(name);
	}

	@Override
	protected VisualOptions createVisualOptions() throws VisualException {
		return VisualOptionsFactory.createAreaDistributionOptions();
	}

	private static final transient Class CLASS = AbstractAreaDistributionGraphEditor.class;
}
