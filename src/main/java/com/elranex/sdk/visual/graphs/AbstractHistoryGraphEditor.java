/*
 * Provides a history editor over AbstractVisual1DEditor that also declares ComponentEditorWizard.
 * It names itself through ResMgr and builds its options with
 * VisualOptionsFactory.createHistoryOptions, the same factory call AbstractHistoryGraph makes.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.gui.ComponentEditorWizard;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractHistoryGraphEditor extends 
		AbstractVisual1DEditor implements ComponentEditorWizard
{
	private static final transient Class CLASS =
		AbstractHistoryGraphEditor.class;
	
	public AbstractHistoryGraphEditor()
	{
		// Passes the same numeric key and literal as AbstractHistoryGraph, but with this class as
		// the first argument.
		this(ResMgr.getMessage(CLASS, 4165, "History"));
	}
	
	protected AbstractHistoryGraphEditor(String name)
	{
		super(name);
	}

	/**
	 * Create the HistoryVisualOptions by using the VisualOptionsFactory
	 * 
	 * @throws com.elranex.sdk.visual.VisualException
	 */
	@Override
	protected VisualOptions createVisualOptions() throws VisualException
	{
		return VisualOptionsFactory.createHistoryOptions();
	}
}
