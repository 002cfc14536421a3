/*
 * Detail entry with a completion code, the getEvalType value and a count.
 */
package com.elranex.sdk.runtime;

public interface SubflowSummaryDetails {

	public int getCompletionCode();
  public int getEvalType();

  public int getCount();
}
