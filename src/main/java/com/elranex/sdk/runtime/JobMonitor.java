/*
 * Registers and removes listeners that receive JobMonitorEvent callbacks.
 */
package com.elranex.sdk.runtime;

public interface JobMonitor {
    void addListener(JobMonitorListener listener);
    void removeListener(JobMonitorListener listener);
}
