package com.elranex.sdk.vars;

import java.util.EventObject;

/**
 * Indicates that the limit has changed.
 */
@SuppressWarnings("serial")
public class LimitChangeEvent extends EventObject 
{
    /**
     * Constructs the event.
     * @param limit limit that created the event
     */
    public LimitChangeEvent(Limit limit)
    {
        // The limit becomes the EventObject source, and getLimit casts it back. A null limit makes
        // EventObject throw IllegalArgumentException.
        super(limit);
    }
    
    /**
     * Returns the limit that has changed.
     * @return The limit.
     */
    public Limit getLimit()
    {
        // This cast cannot fail, because the only constructor takes a Limit.
        return (Limit)getSource();
    }
}
