/*
 * Abstract base for three-variable grid scatter graphs: createVisualUI turns the inherited result
 * provider and visual config into a GridScatter3 data model, registers it with setVisualDataModel,
 * and builds the graph from that model and the component's options. createVisualOptions produces
 * GridScatter3VisualOptions, the type createVisualUI casts to, so a subclass that overrides either
 * method must keep the two in step.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.GridScatter3VisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.GridScatter3VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**********************************************************************
 * utility class for the GridScatter3 visual components.  
 */

public abstract class AbstractGridScatter3Graph extends AbstractVisualGridGraph
{
    private static final transient Class CLASS = AbstractGridScatter3Graph.class;

    public AbstractGridScatter3Graph (DtComponent parent)
    throws VisualException
    {
        // Looks up the default name through ResMgr for CLASS, passing "Grid Scatter3" as the
        // default text.
        this (parent, ResMgr.getMessage(CLASS, 88768, "Grid Scatter3"));
    }
    
    protected AbstractGridScatter3Graph (DtComponent  parent, String name)
    throws VisualException
    {
        super (parent, name);
    }

    protected VisualComponent createVisualUI()
    throws VisualException
    {
        GridScatter3VisualModel bvm =
            VisualModelFactory.createGridScatter3Model(getResultProvider(), getVisualConfig());
        setVisualDataModel(bvm);
        // This cast throws ClassCastException unless getVisualOptions returns a
        // GridScatter3VisualOptions.
        return (VisualGraphFactory.createGridScatter3Graph(
                bvm, (GridScatter3VisualOptions) getVisualOptions()));
    }

    protected VisualOptions createVisualOptions()
    throws VisualException
    {
        return (VisualOptionsFactory.createGridScatter3Options());
    }
}
