/*
 * Event carrying, fixed at construction, how many row descriptors were added and whether this is
 * the first set delivered.
 */
package com.elranex.sdk.frapi.event;

import com.elranex.common.event.BaseEvent;

public class ResultEvent extends BaseEvent {
    static final long serialVersionUID = 1L;

	private int rowsAdded;

	private boolean firstEvent; // TRUE == the first set of row descriptors

    public ResultEvent(Object source, int rowsAdded, boolean firstEvent) {
        super(source);
        this.rowsAdded = rowsAdded;
        this.firstEvent = firstEvent;
    }

    /**
     * Returns the rowsAdded count given to the constructor, unchanged.
     */
    public int getRowDescriptorsAdded() {
        return this.rowsAdded;
    }

    public boolean isFirstEvent() {
        return this.firstEvent;
    }
}
