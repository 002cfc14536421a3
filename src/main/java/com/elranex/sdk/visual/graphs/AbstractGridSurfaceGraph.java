package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.GridSurfaceVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.GridSurfaceVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**
 * A default implementation that you can use to develop custom Grid Surface 
 * visual.
 * 
 */
public abstract class AbstractGridSurfaceGraph extends AbstractVisualGridGraph 
{
    
    /**
     * This is a class literal, not getClass(), so subclasses that use the one-argument constructor
     * still pass this class with message 74389.
     */
    private static final transient Class CLASS = AbstractGridSurfaceGraph.class; 
    /**
     * Construct a Grid Surface visual and set its name to the
     * Grid surface label.
     */
    public AbstractGridSurfaceGraph(DtComponent component) throws VisualException
    {
        this(component, ResMgr.getMessage(CLASS, 74389, "Grid Surface"));
    }
    /**
     * Construct a Grid Surface visual and set its name to the given name.
     */
    protected AbstractGridSurfaceGraph(DtComponent component, String name) throws VisualException
    {
        super(component, name);
    }
    /**
     * Creates the grid surface data model and the grid surface graph that shows it.
     */
	@Override
	protected VisualComponent createVisualUI() throws VisualException
	{
        // The model is built from the current result provider and visual config. It is stored
        // before the graph is created, so it stays set even if graph creation throws.
        GridSurfaceVisualModel gridSurfaceDataModel = VisualModelFactory.createGridSurfaceModel(getResultProvider(), getVisualConfig());
        setVisualDataModel(gridSurfaceDataModel);
        // The cast needs getVisualOptions to return GridSurfaceVisualOptions, the type
        // createVisualOptions below returns. Any other options type throws ClassCastException
        // here.
        return VisualGraphFactory.createGridSurfaceGraph(gridSurfaceDataModel, (GridSurfaceVisualOptions) getVisualOptions());
	}

    /**
     * Implementation of the {@link com.elranex.sdk.visual.VisualBase Visual} 
     * 
     * {@link com.elranex.sdk.visual.VisualBase#createVisualOptions createVisualOptions}
     * returns the {@link com.elranex.sdk.visual.options.GridSurfaceVisualOptions GridSurfaceVisualOptions}
     *         
     * @throws com.elranex.sdk.visual.VisualException
     */ 
	@Override
	protected VisualOptions createVisualOptions() throws VisualException
	{
        return VisualOptionsFactory.createGridSurfaceOptions();
	}
    
}
