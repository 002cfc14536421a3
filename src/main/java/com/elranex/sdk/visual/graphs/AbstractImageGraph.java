/*
 * Binds an image visual to a DtComponent and narrows which variables it accepts. isValidDimSize
 * allows size 1 for dimension 1 and size 0 for every other dimension. isValidDimType allows only
 * File-typed request variables. createVisualUI wires an ImageVisualModel to an image graph.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.frapi.RequestVariableDescriptor;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.ImageVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.ImageVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractImageGraph extends AbstractVisualGraph
{
	private static final transient Class CLASS = AbstractImageGraph.class;
	
	public AbstractImageGraph(DtComponent component) throws VisualException
	{
		this(component, ResMgr.getMessage(CLASS, 90507, "Image"));
	}
	
	protected AbstractImageGraph(DtComponent component, String name) 
	                    throws VisualException
	{
		super(component, name);
	}

	@Override
	protected boolean isValidDimSize(int dim, int size)
	{
		// For example, (1, 1) and (2, 0) pass, while (1, 0) and (0, 2) fail.
		if (dim == 1)
		{
			// Dimension 1 must have a size of 1
			return size == 1;
		}
		else
		{
			// Any other dimension must have a size of 0
			return size == 0;
		}
	}

	@Override
	protected boolean isValidDimType(int dim,
									 VariableDescriptor vd)
	{
		// This will be compatible if the type is File
		String datatype = null;
		// Any other descriptor, including null, leaves datatype null, so the check below returns
		// false. The dim argument plays no part in the result.
		if (vd instanceof RequestVariableDescriptor)
		{
			datatype = vd.getType();
		}
		// Calling equals on the literal keeps a null datatype from throwing.
		return "com.elranex.datatype.File".equals(datatype);
	}

	@Override
	protected VisualComponent createVisualUI() throws VisualException
	{
		ImageVisualModel imageDataModel = VisualModelFactory
				.createImageModel(getResultProvider(), getVisualConfig());
		setVisualDataModel(imageDataModel);
		// The same model instance goes to both setVisualDataModel and the graph. The cast throws
		// ClassCastException unless getVisualOptions returns ImageVisualOptions.
		return VisualGraphFactory.createImageGraph(
				imageDataModel, (ImageVisualOptions) getVisualOptions());
	}
	
	@Override
	protected VisualOptions createVisualOptions() throws VisualException
	{
		return VisualOptionsFactory.createImageOptions();
	}
}
