package com.elranex.system.pse.client;

import com.elranex.sdk.pse.JobLogValue;
import com.elranex.sdk.pse.PSEException;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

/**
 * Remote interface for JobLogMgr
 */

public interface JobLogMgr extends EJBObject {
    /**
     * Return all log entries for a job
     * @param jobId - job identifier
     * @return a collection of log values, or empty if none.
     */
    Collection getLogsForJob (String jobId) throws RemoteException, PSEException;

    /**
     * Return all log entries for a work item
     * @param wiId - work item identifier
     * @return a collection of log values, or empty if none.
     */
    Collection getLogsForWI (String wiId) throws RemoteException, PSEException;

    /**
     * Return all log entries earlier than the specified timestamp
     * @param timestamp - date/time string for comparison
     * @return a collection of log values, or empty if none.
     */
    Collection getLogsEarlierThan (String timestamp) throws RemoteException, PSEException;

    /**
     * Return all log entries later than the specified timestamp
     * @param timestamp - date/time string for comparison
     * @return a collection of log values, or empty if none.
     */
    Collection getLogsLaterThan (String timestamp) throws RemoteException, PSEException;

    /**
     * Return all log entries above the specified severity threshold
     * @param jobId - identifies log entries for this job
     * @param severity - severity threshold
     * @return a collection of log values, or empty if none.
     */
    Collection getLogsSevereThan (String jobId, int severity) throws RemoteException, PSEException;

    /**
     * Return limited set of a job's most recent log entries
     * @param jobId - job identifier
     * @param count - number of most recent entries to return
     * @return a collection of log values, or empty if none.
     */
    Collection getLastNLogs (String jobId, int count) throws RemoteException, PSEException;

    /**
     * Write a log entry
     * @param log data to write
     */
    void writeLog (JobLogValue log) throws RemoteException, PSEException;
}
