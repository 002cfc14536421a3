/*
 * Base for radar-graph editors: the no-argument constructor passes the "Radar" message from ResMgr
 * as the editor kind, and createVisualOptions returns radar options from VisualOptionsFactory.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractRadarGraphEditor extends AbstractVisual2DEditor
{
    private static final transient Class CLASS = AbstractRadarGraphEditor.class;

    public AbstractRadarGraphEditor()
    {
        this(ResMgr.getMessage(CLASS, 34106, "Radar"));
    }

    /**
     * Lets subclasses pass their own kind string instead of the "Radar" message.
     */
    protected AbstractRadarGraphEditor(String kind)
    {
        super(kind);
    }

    protected VisualOptions createVisualOptions() throws VisualException
    {
        return VisualOptionsFactory.createRadarOptions();
    }
}
