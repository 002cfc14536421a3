package com.elranex.sdk.runtime;

/**
 * The fields an event carries depend on its event type, so read getEventType before using
 * type-specific data.
 */
public interface JobMonitorListener {
    /**
     * This is called each time the status of a job or work item within
     * the job changes.  On the first call with each work item, it is
     * called with a status of  STATUS_STARTED and the status will reach
     * STATUS_FINISHED when processing that work item has completed.
     *
     * @param event
     */
    void jobEvent(JobMonitorEvent event);
}
