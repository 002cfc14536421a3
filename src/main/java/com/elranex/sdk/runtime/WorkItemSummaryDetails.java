/*
 * Detail entry with a status, a completion code, the getEvalType value and a count.
 */
package com.elranex.sdk.runtime;

public interface WorkItemSummaryDetails {

	public int getStatus();
  public int getCompletionCode();
  public int getEvalType();

  public int getCount();
}
