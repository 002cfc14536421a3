package com.elranex.system.sdk.visual;

import com.elranex.sdk.visual.VisualDataModelEvent;

/**
 * The event a visual data model sends its listeners: the model that changed
 * and what changed.
 */
public class VisualDataModelEventImpl implements VisualDataModelEvent
{
    /** The data of the model were fetched again. */
    public static final int DATA_CHANGED = 0;
    /** The data of the model are out of date (new results, a new request, other options): fetch again. */
    public static final int DATA_OUTDATED = 1;
    /** The selected keys of the model changed. */
    public static final int SELECTION_CHANGED = 2;

    private final Object source;
    private final int type;

    public VisualDataModelEventImpl(Object source, int type)
    {
        this.source = source;
        this.type = type;
    }

    /**
     * Returns the model that sent the event; null for an event made by the factory.
     */
    public Object getSource()
    {
        return source;
    }

    /**
     * Returns DATA_CHANGED, DATA_OUTDATED or SELECTION_CHANGED.
     */
    public int getType()
    {
        return type;
    }

    public String toString()
    {
        return "VisualDataModelEvent[type=" + type + "]";
    }
}
