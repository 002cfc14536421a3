/*
 * Supplies a grid scatter3 editor on top of AbstractVisual3DGridEditor. It adds only two things:
 * its name, fetched through ResMgr, and its options, built by
 * VisualOptionsFactory.createGridScatter3Options.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractGridScatter3GraphEditor
				extends AbstractVisual3DGridEditor
{
	/**
	 * Class argument for the ResMgr.getMessage lookup that the public constructor makes to get the
	 * editor name.
	 */
	private static final transient Class CLASS = 
							AbstractGridScatter3GraphEditor.class; 
	
	public AbstractGridScatter3GraphEditor()
	{
		this(ResMgr.getMessage(CLASS, 19946, "GridScatter3"));
	}

	/**
	 * @param name
	 */
	protected AbstractGridScatter3GraphEditor(String name)
	{
		super(name);
	}
	
	protected VisualOptions createVisualOptions() throws VisualException
	{
		return VisualOptionsFactory.createGridScatter3Options();
	}
}
