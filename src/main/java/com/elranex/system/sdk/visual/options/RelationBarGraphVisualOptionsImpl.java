/*
 * Gives a relation bar graph the common graph defaults. The relation type defaults to the text
 * form of RELATION_CORRELATION, so getRelationType reads that number back until another is set.
 */
package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.options.RelationBarGraphVisualOptions;

/**
 * The options of a RelationBarGraph visual with their defaults.
 */
public class RelationBarGraphVisualOptionsImpl extends VisualOptionsImpl implements RelationBarGraphVisualOptions
{
    private static final transient Class CLASS = RelationBarGraphVisualOptionsImpl.class;

    public RelationBarGraphVisualOptionsImpl()
    {
        graphDefaults();
        setDefault(RELATION_TYPE, String.valueOf(RELATION_CORRELATION));
    }
}
