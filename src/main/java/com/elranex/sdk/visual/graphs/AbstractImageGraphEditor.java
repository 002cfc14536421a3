/*
 * Provides an image editor on top of AbstractVisualFileEditor that names itself through ResMgr. It
 * builds its options with VisualOptionsFactory.createImageOptions, the same call
 * AbstractImageGraph makes.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractImageGraphEditor extends
		AbstractVisualFileEditor
{
	private static final transient Class CLASS = 
			AbstractImageGraphEditor.class;
	
	public AbstractImageGraphEditor()
	{
		this(ResMgr.getMessage(CLASS, 90507, "Image"));
	}
	
	protected AbstractImageGraphEditor(String name)
	{
		super(name);
	}
	
	@Override
	protected VisualOptions createVisualOptions() throws VisualException
	{
		return VisualOptionsFactory.createImageOptions();
	}

}
