/*
 * Read-only fields of a job or work-item event, implemented by JobMonitorEvent.
 */
package com.elranex.sdk.runtime;

public interface JobMonitorData {
    String getCompName();
	String getWorkItemId();
	String getJobId();
	int getStatus();
	int getCompletionCode();
	long getDuration();
}
