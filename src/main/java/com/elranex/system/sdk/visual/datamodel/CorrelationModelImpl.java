package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.CorrelationGraphVisualModel;
import com.elranex.sdk.visual.options.RelationBarGraphVisualOptions;

/**
 * The data of a correlation graph: Pearson's r of the response with each
 * factor of the results.
 */
public class CorrelationModelImpl extends RelationBarModelImpl implements CorrelationGraphVisualModel
{
    public CorrelationModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }

    protected int relationType()
    {
        return RelationBarGraphVisualOptions.RELATION_CORRELATION;
    }
}
