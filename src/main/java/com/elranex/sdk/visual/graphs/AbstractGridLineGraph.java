/*
 * Abstract base for grid line graphs: createVisualUI builds a grid line data model from the
 * inherited result provider and visual config, stores it with setVisualDataModel, and passes it
 * with the component's options to VisualGraphFactory. The GridLineVisualOptions returned by
 * createVisualOptions is the type createVisualUI casts to, so a subclass that changes the options
 * type must also change the graph construction.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.GridLineVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.GridLineVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**********************************************************************
 * utility class for the GridLine visual components.  
 */

public abstract class AbstractGridLineGraph extends AbstractVisualGridGraph
{
    private static final transient Class CLASS = AbstractGridLineGraph.class;

    public AbstractGridLineGraph (DtComponent parent)
    throws VisualException
    {
        // Looks up the default name through ResMgr for CLASS, passing "Gridline" as the default
        // text.
        this (parent, ResMgr.getMessage(CLASS, 56149, "Gridline"));
    }
    
    protected AbstractGridLineGraph (DtComponent  parent, String name)
    throws VisualException
    {
        super (parent, name);
    }

    protected VisualComponent createVisualUI()
    throws VisualException
    {
        GridLineVisualModel bvm =
            VisualModelFactory.createGridLineModel(getResultProvider(), getVisualConfig());
        setVisualDataModel(bvm);
        // This cast throws ClassCastException unless the options object is a
        // GridLineVisualOptions.
        return (VisualGraphFactory.createGridLineGraph(
                bvm, (GridLineVisualOptions) getVisualOptions()));
    }

    protected VisualOptions createVisualOptions()
    throws VisualException
    {
        return (VisualOptionsFactory.createGridLineOptions());
    }
}
