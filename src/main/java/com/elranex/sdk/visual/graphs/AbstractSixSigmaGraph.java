/*
 * Six Sigma graph view. The constructor labels it with a localized "SixSigma" type name.
 * createVisualUI builds a Six Sigma data model from the result provider and the current visual
 * config, and registers that model with the base class. It then passes the model, with the Six
 * Sigma options, to the graph factory, whose component it returns.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.SixSigmaVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.SixSigmaVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractSixSigmaGraph extends Abstract1DYMultiGraph {
    private static final transient Class CLASS = AbstractSixSigmaGraph.class;

    public AbstractSixSigmaGraph(DtComponent theComponent) throws VisualException {
        this(theComponent, ResMgr.getMessage(CLASS, 48585, "SixSigma"));
    }

    protected AbstractSixSigmaGraph(DtComponent theComponent, String vizTypeName) throws VisualException {
        super(theComponent, vizTypeName);
    }

    protected VisualComponent createVisualUI() throws VisualException {
        SixSigmaVisualModel model = VisualModelFactory.createSixSigmaModel(getResultProvider(), getVisualConfig());
        setVisualDataModel(model);
        // The cast succeeds only while the options in use are Six Sigma options, as
        // createVisualOptions makes; any other options type throws ClassCastException.
        SixSigmaVisualOptions options = (SixSigmaVisualOptions) getVisualOptions();
        return VisualGraphFactory.createSixSigmaGraph(model, options);
    }

    protected VisualOptions createVisualOptions() throws VisualException {
        return VisualOptionsFactory.createSixSigmaOptions();
    }

}
