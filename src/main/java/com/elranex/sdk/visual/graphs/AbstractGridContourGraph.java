/*
 * Abstract base for grid contour graphs built on the grid graph base: createVisualUI creates a
 * grid contour data model from the inherited result provider and visual config, registers it with
 * setVisualDataModel, and hands it with the component's options to VisualGraphFactory.
 * createVisualOptions yields GridContourVisualOptions, which matches the cast in createVisualUI,
 * so overriding one requires keeping the other compatible.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.GridContourVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.GridContourVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**********************************************************************
 * utility class for the GridContour visual components.  
 */

public abstract class AbstractGridContourGraph extends AbstractVisualGridGraph
{
    private static final transient Class CLASS = AbstractGridContourGraph.class;

    public AbstractGridContourGraph (DtComponent parent)
    throws VisualException
    {
        // Looks up the default name through ResMgr for CLASS, passing "Grid Contour" as the
        // default text.
        this (parent, ResMgr.getMessage(CLASS, 48494, "Grid Contour"));
    }
    
    protected AbstractGridContourGraph (DtComponent  parent, String name)
    throws VisualException
    {
        super (parent, name);
    }

    protected VisualComponent createVisualUI()
    throws VisualException
    {
        GridContourVisualModel bvm =
            VisualModelFactory.createGridContourModel(getResultProvider(), getVisualConfig());
        // The model is registered before the graph is built, so both refer to the same instance.
        setVisualDataModel(bvm);
        return (VisualGraphFactory.createGridContourGraph(
                bvm, (GridContourVisualOptions) getVisualOptions()));
    }

    protected VisualOptions createVisualOptions()
    throws VisualException
    {
        return (VisualOptionsFactory.createGridContourOptions());
    }
}
