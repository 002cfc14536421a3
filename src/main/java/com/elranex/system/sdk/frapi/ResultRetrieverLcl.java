package com.elranex.system.sdk.frapi;

import com.elranex.sdk.frapi.ResultRow;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.pse.SysPSE;

import java.util.HashMap;
import java.util.List;

/**
 * Reads the results of local jobs (ids starting with "LOCAL_") from the local
 * result store that the local engine writes.
 */
public class ResultRetrieverLcl extends AbstractResultRetriever {

    private static final transient Class CLASS = ResultRetrieverLcl.class;

    /**
     * JobListener -> the store listener passing the news on to it
     */
    private final HashMap listenerMap = new HashMap();

    public ResultRetrieverLcl() {
    }

    protected List getRows(String jobId, String[] componentPath, Boolean subflow)
            throws ResultException {
        return LocalResultStore.getInstance().getRows(jobId, componentPath, subflow);
    }

    /**
     * A job is complete when the store was told its end. A job the store has not
     * heard of is complete unless the PSE still has it to run (created, queued,
     * running); an unknown job has nothing more to give.
     */
    public boolean isJobComplete(String jobId) throws ResultException {
        LocalResultStore store = LocalResultStore.getInstance();
        if (store.isJobKnown(jobId)) {
            return store.isJobEnded(jobId);
        }
        try {
            return SysPSE.getPSE().getJobStatus(jobId).getStatus() == PSEUtils.JOB_STATUS_DONE;
        }
        catch (Exception e) {
            return true;
        }
    }

    public synchronized void addJobListener(final JobListener listener) throws ResultException {
        if (listenerMap.containsKey(listener)) {
            return;
        }
        LocalResultStore.StoreListener storeListener = new LocalResultStore.StoreListener() {
            public void runAdded(String jobId, ResultRow row) {
                listener.rowsAdded(jobId);
            }

            public void jobEnded(String jobId) {
                listener.jobEnded(jobId);
            }
        };
        listenerMap.put(listener, storeListener);
        LocalResultStore.getInstance().addStoreListener(storeListener);
    }

    public synchronized void removeJobListener(JobListener listener) throws ResultException {
        LocalResultStore.StoreListener storeListener =
            (LocalResultStore.StoreListener)listenerMap.remove(listener);
        if (storeListener != null) {
            LocalResultStore.getInstance().removeStoreListener(storeListener);
        }
    }
}
