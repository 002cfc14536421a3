/*
 * Binds a line graph to a DtComponent on top of Abstract2DMultiGraph. createVisualUI builds a
 * LineVisualModel from the inherited result provider and visual config and records it with
 * setVisualDataModel. It then passes that same model, with the options cast to LineVisualOptions,
 * to VisualGraphFactory.
 */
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

public abstract class AbstractLineGraph extends Abstract2DMultiGraph
{
    private static final transient Class CLASS = AbstractLineGraph.class;

    public AbstractLineGraph(DtComponent component) throws VisualException
    {
        // The name comes from ResMgr.getMessage, called with this class, a numeric key and the
        // literal "Line".
        this(component, ResMgr.getMessage(CLASS, 43653, "Line"));
    }

    protected AbstractLineGraph(DtComponent component, 
        String name) throws VisualException
    {
        super(component, name);
    }
    
	@Override
	protected VisualComponent createVisualUI() throws VisualException
	{
        LineVisualModel lineDataModel = VisualModelFactory.createLineModel(getResultProvider(), getVisualConfig());
        setVisualDataModel(lineDataModel);
        // The cast throws ClassCastException unless getVisualOptions returns LineVisualOptions.
        // createVisualOptions below draws its options from createLineOptions.
        return
            VisualGraphFactory.createLineGraph(lineDataModel, (LineVisualOptions) getVisualOptions());
	}

	@Override
	protected VisualOptions createVisualOptions() throws VisualException
	{		
        return VisualOptionsFactory.createLineOptions();
	}
}
