/*
 * Gives access to the run rows and job state that the server's result manager holds. Both row
 * reads and completion checks use one result manager that is created on first use; after a
 * RemoteException it is dropped and the call is tried once more with a new one. While job
 * listeners are registered, isJobComplete adds each incomplete job to the watched set and attaches
 * the one shared monitor to it. The monitor passes finished work items on to the listeners as
 * rowsAdded, and a finished job as jobEnded after letting that job go. Removing the last listener
 * lets every watched job go.
 */
package com.elranex.system.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.runtime.JobMonitorEvent;
import com.elranex.sdk.runtime.JobMonitorListener;
import com.elranex.system.pse.PSEImpl;
import com.elranex.system.pse.client.ResultMgr;
import com.elranex.system.pse.client.ResultMgrHome;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the results of server jobs (ids not starting with "LOCAL_") through the
 * server's result manager ({@link ResultMgr}), looked up in the naming context of
 * the current PSE. Job listeners are told of new rows and of a job's end from the
 * job's monitor events, which the server sends over JMS: the jobs found incomplete
 * while listeners are registered are monitored until they end.
 */
public class ResultRetrieverACS extends AbstractResultRetriever {

    /**
     * Source class given to every IString message built here.
     */
    private static final transient Class CLASS = ResultRetrieverACS.class;

    /**
     * Cached manager; it is read and reset only through the synchronized getResultMgr and
     * forgetResultMgr, so threads see one instance at a time.
     */
    private ResultMgr resultMgr;

    /**
     * A copy-on-write list lets the monitor loop over the listeners while others add or remove
     * them, without a ConcurrentModificationException.
     */
    private final List listeners = new CopyOnWriteArrayList();

    /**
     * jobs monitored for the listeners
     */
    private final Set watched = new HashSet();

    /**
     * The same monitor object is attached to every watched job, so unwatch can detach it by
     * passing that object again.
     */
    private final JobMonitorListener monitor = new JobMonitorListener() {
        public void jobEvent(JobMonitorEvent event) {
            String jobId = event.getJobId();
            // Only work items whose status is done count as new rows; other event types and states
            // are ignored.
            if (event.getEventType() == JobMonitorEvent.TYPE_WORKITEM
                    && event.getStatus() == PSEUtils.WI_STATE_DONE) {
                for (Object l : listeners) {
                    ((JobListener)l).rowsAdded(jobId);
                }
            }
            else if (event.getEventType() == JobMonitorEvent.TYPE_JOB
                    && event.getStatus() == PSEUtils.JOB_STATUS_DONE) {
                // The job leaves the watched set before the listeners hear of it, so a listener
                // that starts watching again can register anew.
                unwatch(jobId);
                for (Object l : listeners) {
                    ((JobListener)l).jobEnded(jobId);
                }
            }
        }
    };

    public ResultRetrieverACS() {
    }

    /**
     * The result manager of the server, created on first use.
     */
    private synchronized ResultMgr getResultMgr() throws ResultException {
        // The lookup and create run only when no manager is cached, as at first use or after
        // forgetResultMgr.
        if (resultMgr == null) {
            try {
                ResultMgrHome home = (ResultMgrHome)SysPSE.getPSE().lookupJNDI(PSEImpl.JNDI_RESULTMGR);
                resultMgr = home.create();
            }
            catch (Exception e) {
                // Any failure of the lookup or of create, not only remote ones, reaches the caller
                // as a ResultException.
                throw new ResultException(e, new IString(CLASS, -1,
                    "The result manager of the server cannot be reached: {0}", e.toString()));
            }
        }
        return resultMgr;
    }

    private synchronized void forgetResultMgr() {
        resultMgr = null;
    }

    protected List getRows(String jobId, String[] componentPath, Boolean subflow) throws ResultException {
        try {
            List rows = getResultMgr().getResultRows(jobId, componentPath, subflow);
            // A null answer from the server becomes an empty list, so callers never get null.
            return (rows == null) ? new ArrayList() : rows;
        }
        catch (RemoteException e) {
            // the server dropped the manager or the connection: one more try with a new one
            forgetResultMgr();
            try {
                List rows = getResultMgr().getResultRows(jobId, componentPath, subflow);
                return (rows == null) ? new ArrayList() : rows;
            }
            catch (Exception e2) {
                throw new ResultException(e2, new IString(CLASS, -1,
                    "The results of job {0} cannot be read from the server.", jobId));
            }
        }
        catch (ResultException e) {
            // A ResultException from getResultMgr passes through unchanged, so it is not wrapped
            // by the general catch below.
            throw e;
        }
        catch (Exception e) {
            throw new ResultException(e, new IString(CLASS, -1,
                "The results of job {0} cannot be read from the server.", jobId));
        }
    }

    /**
     * Asks the server; a job that is not complete is monitored while listeners are registered.
     */
    public boolean isJobComplete(String jobId) throws ResultException {
        boolean complete;
        try {
            complete = getResultMgr().isJobComplete(jobId);
        }
        catch (RemoteException e) {
            forgetResultMgr();
            try {
                complete = getResultMgr().isJobComplete(jobId);
            }
            catch (Exception e2) {
                throw new ResultException(e2, new IString(CLASS, -1,
                    "The state of job {0} cannot be read from the server.", jobId));
            }
        }
        catch (ResultException e) {
            throw e;
        }
        catch (Exception e) {
            throw new ResultException(e, new IString(CLASS, -1,
                "The state of job {0} cannot be read from the server.", jobId));
        }
        // Monitoring only serves listeners, so with no listener registered an incomplete job is
        // not watched.
        if (!complete && !listeners.isEmpty()) {
            watch(jobId);
        }
        return complete;
    }

    private void watch(String jobId) throws ResultException {
        synchronized (watched) {
            // Set.add returns false for a job already watched, so each job gets at most one
            // monitor registration.
            if (!watched.add(jobId)) {
                return;
            }
        }
        try {
            SysPSE.getPSE().addJobMonitorListener(jobId, monitor);
        }
        catch (Exception e) {
            // The job leaves the set again so that a later call can retry the registration.
            synchronized (watched) {
                watched.remove(jobId);
            }
            throw new ResultException(e, new IString(CLASS, -1, "Job {0} cannot be monitored.", jobId));
        }
        // the job may have ended before the monitor was in place
        try {
            // Checked after the monitor is attached: a job that ended in between would otherwise
            // never send its done event.
            if (getResultMgr().isJobComplete(jobId)) {
                // A made-up done event goes through the monitor, so the job is let go and the
                // listeners get jobEnded just as with a real event.
                monitor.jobEvent(new JobMonitorEvent(jobId, null, (String)null, PSEUtils.JOB_STATUS_DONE));
            }
        }
        catch (RemoteException e) {
            forgetResultMgr();
            try {
                if (getResultMgr().isJobComplete(jobId)) {
                    monitor.jobEvent(new JobMonitorEvent(jobId, null, (String)null, PSEUtils.JOB_STATUS_DONE));
                }
            }
            catch (Exception e2) {
                // Only logged: the monitor is already attached, so watching goes on without the
                // check.
                SysLog.log(Log.WARNING, e2, new IString(CLASS, -1, "The state of job {0} cannot be read from the server.", jobId));
            }
        }
        catch (Exception e) {
            SysLog.log(Log.WARNING, e, new IString(CLASS, -1, "The state of job {0} cannot be read from the server.", jobId));
        }
    }

    private void unwatch(String jobId) {
        synchronized (watched) {
            // Returns when the job is not watched, so the monitor is detached at most once per
            // registration.
            if (!watched.remove(jobId)) {
                return;
            }
        }
        try {
            SysPSE.getPSE().removeJobMonitorListener(jobId, monitor);
        }
        catch (Exception e) {
            // Logged and not thrown, because unwatch runs inside the monitor callback and
            // removeJobListener, where no caller could act on it.
            SysLog.log(Log.INFO, e, new IString(CLASS, -1, "The monitor of job {0} could not be removed.", jobId));
        }
    }

    public void addJobListener(JobListener listener) throws ResultException {
        // Null and a listener already present are ignored, so each listener hears each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * With the last listener the monitored jobs are let go.
     */
    public void removeJobListener(JobListener listener) throws ResultException {
        // Removing a listener that is not registered changes nothing, but still lets the jobs go
        // when the list is empty.
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            List jobs;
            synchronized (watched) {
                // The set is copied first because unwatch removes entries from it while the loop
                // runs.
                jobs = new ArrayList(watched);
            }
            for (Object jobId : jobs) {
                unwatch((String)jobId);
            }
        }
    }
}
