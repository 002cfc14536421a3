/*
 * Value graph view. The constructor labels it with a localized "Value" type name. createVisualUI
 * builds a value data model from the result provider and the current visual config, and registers
 * it with the base class. It then passes the model, with the value options, to the graph factory
 * and returns the resulting component.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.ValueVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.ValueVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractValueGraph extends Abstract1DYMultiGraph {
    private static final transient Class CLASS = AbstractValueGraph.class;

    public AbstractValueGraph(DtComponent theComponent) throws VisualException {
        this(theComponent, ResMgr.getMessage(CLASS, 56171, "Value"));
    }

    protected AbstractValueGraph(DtComponent theComponent, String vizTypeName) throws VisualException {
        super(theComponent, vizTypeName);
    }

    protected VisualComponent createVisualUI() throws VisualException {
        ValueVisualModel model = VisualModelFactory.createValueModel(getResultProvider(), getVisualConfig());
        setVisualDataModel(model);
        // The cast needs the options in use to be value options, as createVisualOptions makes; any
        // other type throws ClassCastException.
        ValueVisualOptions options = (ValueVisualOptions) getVisualOptions();
        return VisualGraphFactory.createValueGraph(model, options);
    }

    protected VisualOptions createVisualOptions() throws VisualException {
        return VisualOptionsFactory.createValueOptions();
    }

}
