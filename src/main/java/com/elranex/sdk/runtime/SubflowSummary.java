/*
 * Summary holding indexed detail entries and an overall count.
 */
package com.elranex.sdk.runtime;

public interface SubflowSummary {

	public int getNumSubflowDetails();
  public SubflowSummaryDetails getSubflowDetails(int index);

  public int getCount();
}
