/*
 * Abstract base for contour plots: createVisualUI builds a contour data model from the inherited
 * result provider and visual config, registers it with setVisualDataModel, and passes it with the
 * component's options to VisualGraphFactory. createVisualOptions supplies ContourVisualOptions,
 * the type createVisualUI casts to; if getVisualOptions returned any other type, that cast would
 * throw ClassCastException.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.ContourVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.ContourVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**********************************************************************
 * utility class for the ContourPlot visual components.  
 */

public abstract class AbstractContourGraph extends Abstract3DSingleGraph
{
    private static final transient Class CLASS = AbstractContourGraph.class;

    public AbstractContourGraph (DtComponent parent)
    throws VisualException
    {
        // Looks up the default name through ResMgr for CLASS, passing "Contour" as the default
        // text; subclasses can supply their own name through the protected constructor.
        this (parent, ResMgr.getMessage(CLASS, 86661, "Contour"));
    }
    
    protected AbstractContourGraph (DtComponent  parent, String name)
    throws VisualException
    {
        super (parent, name);
    }

    protected VisualComponent createVisualUI()
    throws VisualException
    {
        ContourVisualModel cvm =
            VisualModelFactory.createContourModel(getResultProvider(), getVisualConfig());
        setVisualDataModel(cvm);
        return (VisualGraphFactory.createContourGraph(
                cvm, (ContourVisualOptions) getVisualOptions()));
    }

    protected VisualOptions createVisualOptions()
    throws VisualException
    {
        return (VisualOptionsFactory.createContourOptions());
    }
}
