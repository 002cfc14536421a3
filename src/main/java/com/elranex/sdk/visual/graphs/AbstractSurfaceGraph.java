/*
 * Surface graph view built on the single-graph 3D base. The constructor labels it with a localized
 * "Surface" type name. createVisualUI builds a surface data model from the result provider and the
 * current visual config, and registers it with the base class. It then passes the model, with the
 * surface options, to the graph factory and returns the resulting component.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.SurfaceVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.SurfaceVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractSurfaceGraph extends Abstract3DSingleGraph {
    private static final transient Class CLASS = AbstractSurfaceGraph.class;

    public AbstractSurfaceGraph(DtComponent theComponent) throws VisualException {
        this(theComponent, ResMgr.getMessage(CLASS, 92462, "Surface"));
    }

    protected AbstractSurfaceGraph(DtComponent theComponent, String vizTypeName) throws VisualException {
        super(theComponent, vizTypeName);
    }

    protected VisualComponent createVisualUI() throws VisualException {
        SurfaceVisualModel model = VisualModelFactory.createSurfaceModel(getResultProvider(), getVisualConfig());
        setVisualDataModel(model);
        // This cast needs the options in use to be surface options, as createVisualOptions makes;
        // any other type throws ClassCastException.
        SurfaceVisualOptions options = (SurfaceVisualOptions) getVisualOptions();
        return VisualGraphFactory.createSurfaceGraph(model, options);
    }

    protected VisualOptions createVisualOptions() throws VisualException {
        return VisualOptionsFactory.createSurfaceOptions();
    }

}
