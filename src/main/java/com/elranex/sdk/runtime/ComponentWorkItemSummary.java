/*
 * Reports per-component work item counts, the error level, minimum, maximum and total times, and
 * result-size summaries. Detail records are read by an int index, with getNumDetails as their
 * count.
 */
package com.elranex.sdk.runtime;

public interface ComponentWorkItemSummary {

	String getCompPath();

	int getNumWorkitems();
	
	int getNumFinished(int status);
	
	int getNumFinished();
	
	int getNumRunning();
	
	int getNumStarted();
	
	int getErrorLevel();

	long getMinDurationTime();

	long getMaxDurationTime();

	long getTotalTime();

	int getNumDetails();

	ComponentWorkItemSummaryDetails getDetails(int idx);
	
	ResultDataSizeSummary getResultDataSizeSummary();

	ResultDataSizeSummary getSubflowResultDataSizeSummary();
	
	SubflowSummary getSubflowSummary();
}
