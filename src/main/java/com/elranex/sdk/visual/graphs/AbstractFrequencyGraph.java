/*
 * Abstract base for one-dimensional histogram graphs: createVisualUI turns the inherited result
 * provider and visual config into a frequency data model, registers it with setVisualDataModel,
 * and builds the graph from it. createVisualOptions makes FrequencyVisualOptions, the type
 * createVisualUI casts getVisualOptions to; any other options type would raise ClassCastException.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.FrequencyVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.FrequencyVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**********************************************************************
 * 1D Histogram
 */

public abstract class AbstractFrequencyGraph extends Abstract1DYSingleGraph
{
    private static final transient Class CLASS = AbstractFrequencyGraph.class;

    public AbstractFrequencyGraph (DtComponent parent)
    throws VisualException
    {
        this (parent, ResMgr.getMessage(CLASS, 83672, "Frequency"));
    }
    
    protected AbstractFrequencyGraph (DtComponent  parent, String name)
    throws VisualException
    {
        super (parent, name);
    }

    protected VisualComponent createVisualUI()
    throws VisualException
    {
        FrequencyVisualModel fvm =
            VisualModelFactory.createFrequencyModel(getResultProvider(), getVisualConfig());
        // Registering the model before the factory call leaves the component and the graph sharing
        // one model instance.
        setVisualDataModel(fvm);
        return (VisualGraphFactory.createFrequencyGraph(
                fvm, (FrequencyVisualOptions) getVisualOptions()));
    }

    protected VisualOptions createVisualOptions()
    throws VisualException
    {
        return (VisualOptionsFactory.createFrequencyOptions());
    }
}
