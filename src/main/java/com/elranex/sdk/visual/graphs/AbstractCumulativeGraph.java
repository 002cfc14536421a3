/*
 * Abstract base for cumulative frequency graphs: createVisualUI builds a cumulative data model
 * from the inherited result provider and visual config, registers it with setVisualDataModel, then
 * passes it with the component's options to VisualGraphFactory. The options come from
 * createVisualOptions here as CumulativeVisualOptions, the exact type createVisualUI casts to, so
 * a subclass that replaces one must replace the other consistently.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.CumulativeVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.CumulativeVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

/**********************************************************************
 * utility class for the CumulativeGraph visual components.  
 * A cumulative graph is a special case of histogram.
 */

public abstract class AbstractCumulativeGraph extends Abstract1DYSingleGraph
{
    private static final transient Class CLASS = AbstractCumulativeGraph.class;

    public AbstractCumulativeGraph (DtComponent parent)
    throws VisualException
    {
        // The public constructor names the component through a ResMgr lookup for CLASS, passing
        // "Cumulative Frequency" as the default text.
        this (parent, ResMgr.getMessage(CLASS, 9576, "Cumulative Frequency"));
    }
    
    protected AbstractCumulativeGraph (DtComponent  parent, String name)
    throws VisualException
    {
        super (parent, name);
    }

    protected VisualComponent createVisualUI()
    throws VisualException
    {
        CumulativeVisualModel cvm =
            VisualModelFactory.createCumulativeModel(getResultProvider(), getVisualConfig());
        setVisualDataModel(cvm);
        return (VisualGraphFactory.createCumulativeGraph(
                cvm, (CumulativeVisualOptions) getVisualOptions()));
    }

    protected VisualOptions createVisualOptions()
    throws VisualException
    {
        return (VisualOptionsFactory.createCumulativeOptions());
    }
}
