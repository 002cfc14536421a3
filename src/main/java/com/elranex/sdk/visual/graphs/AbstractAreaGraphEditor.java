package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractAreaGraphEditor extends AbstractVisual2DEditor {

	/**
	 * The default constructor. Provides a default name.
	 */
	public AbstractAreaGraphEditor() {
		// This uses the same message key as AbstractAreaGraph, so the editor and the graph show
		// the same label.
		this(ResMgr.getMessage(CLASS, 50525, "Area"));
	}

	/**
	 * Constructor for client plugin.
	 * 
	 * @param name
	 *            the display name
	 */
	protected AbstractAreaGraphEditor(String name) {
		super(name);
	}

	@Override
	protected VisualOptions createVisualOptions() throws VisualException {
		// The options type matches what AbstractAreaGraph casts to in createVisualUI.
		return VisualOptionsFactory.createAreaOptions();
	}

	private static final transient Class CLASS = AbstractAreaGraphEditor.class;
}
