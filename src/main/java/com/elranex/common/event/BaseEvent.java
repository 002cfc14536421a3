package com.elranex.common.event;

import java.io.Serializable;

/**
 * Base of the events of the system. Unlike java.util.EventObject it
 * accepts a null source. The source is not serialized.
 */
public class BaseEvent implements Serializable {

    static final long serialVersionUID = 1L;

    protected transient Object source;

    /**
     * @param source the object the event comes from; may be null.
     */
    public BaseEvent(Object source) {
        this.source = source;
    }

    /**
     * @return the object the event comes from; null after serialization.
     */
    public Object getSource() {
        return source;
    }

    public String toString() {
        return getClass().getName() + "[source=" + source + "]";
    }
}
