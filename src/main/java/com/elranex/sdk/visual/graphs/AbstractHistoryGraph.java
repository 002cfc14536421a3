/*
 * Binds a history graph to a DtComponent on top of Abstract1DYMultiGraph. createVisualUI builds a
 * HistoryVisualModel from the inherited result provider and visual config, records it with
 * setVisualDataModel, and hands that same model to VisualGraphFactory along with the options cast
 * to HistoryVisualOptions.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.HistoryVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.HistoryVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractHistoryGraph extends Abstract1DYMultiGraph
{
	private static final transient Class CLASS = AbstractHistoryGraph.class;
    
    public AbstractHistoryGraph(DtComponent component) throws VisualException
    {
        // The name is looked up by this class and a numeric key, with "History" as the literal
        // third argument.
        this(component, ResMgr.getMessage(CLASS, 4165, "History"));
    }
    
    /**
     * @throws VisualException 
     */
    protected AbstractHistoryGraph(DtComponent component, String name) throws VisualException
    {
        super(component, name);
    }

	@Override
	protected VisualComponent createVisualUI() throws VisualException
	{
        HistoryVisualModel historyDataModel = VisualModelFactory.createHistoryModel(getResultProvider(), getVisualConfig());
        setVisualDataModel(historyDataModel);        
        // The cast throws ClassCastException unless getVisualOptions returns HistoryVisualOptions.
        // createVisualOptions below draws its options from
        // VisualOptionsFactory.createHistoryOptions.
        return VisualGraphFactory.createHistoryGraph(historyDataModel, (HistoryVisualOptions) getVisualOptions());
	}   
	
	@Override
	protected VisualOptions createVisualOptions() throws VisualException
	{
        return VisualOptionsFactory.createHistoryOptions();
	}
	
	
}
