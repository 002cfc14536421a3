package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.RadarVisualModel;

/**
 * The data of a radar graph: the values of each variable over the runs.
 */
public class RadarModelImpl extends RunSeriesModelImpl implements RadarVisualModel
{
    public RadarModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }
}
