/*
 * Abstract base for two-variable grid scatter graphs: createVisualUI turns the inherited result
 * provider and visual config into a GridScatter2 data model, registers it with setVisualDataModel,
 * and builds the graph from that model and the component's options. createVisualOptions produces
 * GridScatter2VisualOptions, the type createVisualUI casts to, so a subclass that overrides either
 * method must keep the two in step.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.GridScatter2VisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.GridScatter2VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**********************************************************************
 * utility class for the GridScatter2 visual components.  
 */

public abstract class AbstractGridScatter2Graph extends AbstractVisualGridGraph
{
    private static final transient Class CLASS = AbstractGridScatter2Graph.class;

    public AbstractGridScatter2Graph (DtComponent parent)
    throws VisualException
    {
        // Looks up the default name through ResMgr for CLASS, passing "Grid Scatter2" as the
        // default text.
        this (parent, ResMgr.getMessage(CLASS, 44013, "Grid Scatter2"));
    }
    
    protected AbstractGridScatter2Graph (DtComponent  parent, String name)
    throws VisualException
    {
        super (parent, name);
    }

    protected VisualComponent createVisualUI()
    throws VisualException
    {
        GridScatter2VisualModel bvm =
            VisualModelFactory.createGridScatter2Model(getResultProvider(), getVisualConfig());
        setVisualDataModel(bvm);
        // This cast throws ClassCastException unless getVisualOptions returns a
        // GridScatter2VisualOptions.
        return (VisualGraphFactory.createGridScatter2Graph(
                bvm, (GridScatter2VisualOptions) getVisualOptions()));
    }

    protected VisualOptions createVisualOptions()
    throws VisualException
    {
        return (VisualOptionsFactory.createGridScatter2Options());
    }
}
