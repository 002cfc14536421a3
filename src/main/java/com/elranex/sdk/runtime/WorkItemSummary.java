/*
 * Serializable summary of a job's work items. It lists component paths and gives a per-path
 * summary looked up by path string. It also counts finished, running and started items and reports
 * an error level. Indexed detail entries and totals for stored bytes and result data size complete
 * it.
 */
package com.elranex.sdk.runtime;

import java.io.Serializable;
import java.util.Collection;

public interface WorkItemSummary extends Serializable {

  public String getJobId();
  public Collection<String> getCompPathList();
  public int getNumComponentPaths();
  public Collection<ComponentWorkItemSummary> getComponentWorkItemSummaryList();
  public ComponentWorkItemSummary getComponentWorkItemSummary(String compPath);
  public int getNumFinished();
  public int getNumRunning();
  public int getNumStarted();
  public int getErrorLevel();

  public int getNumDetails();
  public WorkItemSummaryDetails getDetails(int index);
  
  public long getTotalBytesStored();
  public ResultDataSizeSummary getTotalResultDataSizeSummary();
}
