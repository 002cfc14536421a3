/*
 * Abstract base for bar graphs that turns the inherited result provider and visual config into a
 * bar data model, registers that model, and builds the graph from it with this component's
 * options. createVisualOptions creates the BarGraphVisualOptions that createVisualUI casts to, so
 * a subclass that overrides one must keep the two types matching.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.BarGraphVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.BarGraphVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**********************************************************************
 * utility class for the BarGraph visual components.  
 */

public abstract class AbstractBarGraph extends Abstract1DYSingleGraph
{
    private static final transient Class CLASS = AbstractBarGraph.class;

    public AbstractBarGraph (DtComponent parent)
    throws VisualException
    {
        // Looks up the display name through ResMgr for CLASS, passing "Bar" as the default text,
        // and hands it to the protected constructor.
        this (parent, ResMgr.getMessage(CLASS, 30077, "Bar"));
    }
    
    protected AbstractBarGraph (DtComponent  parent, String name)
    throws VisualException
    {
        super (parent, name);
    }

    protected VisualComponent createVisualUI()
    throws VisualException
    {
        BarGraphVisualModel bvm =
            VisualModelFactory.createBarModel(getResultProvider(), getVisualConfig());
        // The model is registered before the graph is built, so the component and the graph share
        // this one model instance.
        setVisualDataModel(bvm);
        return (VisualGraphFactory.createBarGraph(
                bvm, (BarGraphVisualOptions) getVisualOptions()));
    }

    protected VisualOptions createVisualOptions()
    throws VisualException
    {
        return (VisualOptionsFactory.createBarGraphOptions());
    }
}
