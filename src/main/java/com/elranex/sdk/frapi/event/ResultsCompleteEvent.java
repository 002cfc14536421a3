/*
 * Event with no payload beyond the source object it passes to BaseEvent.
 */
package com.elranex.sdk.frapi.event;

import com.elranex.common.event.BaseEvent;

public class ResultsCompleteEvent extends BaseEvent {
    static final long serialVersionUID = 1L;

    public ResultsCompleteEvent(Object source) {
        super(source);
    }

}
