package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.HistoryVisualModel;

/**
 * The data of a history graph: the values of each variable over the runs.
 */
public class HistoryModelImpl extends RunSeriesModelImpl implements HistoryVisualModel
{
    public HistoryModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }
}
