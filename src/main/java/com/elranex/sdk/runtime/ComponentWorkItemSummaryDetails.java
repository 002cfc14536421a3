/*
 * Reports a count of work items for one status, completion code and evaluation type, with
 * result-size summaries.
 */
package com.elranex.sdk.runtime;

public interface ComponentWorkItemSummaryDetails {

	int getStatus();

	int getCompletionCode();

	int getEvalType();

	int getCount();
	
	ResultDataSizeSummary getResultDataSizeSummary();

	ResultDataSizeSummary getSubflowResultDataSizeSummary();
}
