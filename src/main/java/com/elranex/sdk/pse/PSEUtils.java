package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.ResMgr;

/**
 * Names and codes of job states, completion codes and work item states.
 */
public class PSEUtils {
    private static final transient Class CLASS = PSEUtils.class;

    /** Job status: initializing. */
    public static final int JOB_STATUS_INIT = 0;
    /** Job status: submitted and starting. */
    public static final int JOB_STATUS_STARTING = 1;
    /** Job status: running. */
    public static final int JOB_STATUS_RUNNING = 2;
    /** Job status: done; the completion code tells how it ended. */
    public static final int JOB_STATUS_DONE = 3;
    /** Job status: stopping after a cancel. */
    public static final int JOB_STATUS_STOPPING = 4;
    /** Job status: paused. */
    public static final int JOB_STATUS_PAUSED = 5;
    /** Job status: being imported. */
    public static final int JOB_STATUS_IMPORTING = 6;
    /** Job status: created, not yet run. */
    public static final int JOB_STATUS_CREATED = 7;
    /** Job status: queued for running. */
    public static final int JOB_STATUS_QUEUED = 8;

    /** Completion code: not completed yet. */
    public static final int CC_NONE = 0;
    /** Completion code: completed successfully. */
    public static final int CC_OK = 10;
    /** Completion code: cancelled. */
    public static final int CC_CANCELLED = 20;
    /** Completion code: failed. */
    public static final int CC_FAILED = 40;
    /** Completion code: system error. */
    public static final int CC_SYSERROR = 50;

    /** Work item state: created, waiting to run. */
    public static final int WI_STATE_CREATED = 0;
    /** Work item state: started. */
    public static final int WI_STATE_STARTED = 1;
    /** Work item state: done; the completion code tells how it ended. */
    public static final int WI_STATE_DONE = 4;

    private PSEUtils() {
    }

    /**
     * Returns the display name of a job status code.
     *
     * @param status job status code
     * @return the name, "Unknown" for an unknown code
     */
    public static String jobStatusName(int status) {
        switch (status) {
        case JOB_STATUS_INIT:
            return ResMgr.getMessage(CLASS, 31870, "Initializing");
        case JOB_STATUS_STARTING:
            return ResMgr.getMessage(CLASS, 31871, "Starting");
        case JOB_STATUS_RUNNING:
            return ResMgr.getMessage(CLASS, 31872, "Running");
        case JOB_STATUS_DONE:
            return ResMgr.getMessage(CLASS, 31873, "Done");
        case JOB_STATUS_STOPPING:
            return ResMgr.getMessage(CLASS, 31874, "Stopping");
        case JOB_STATUS_PAUSED:
            return ResMgr.getMessage(CLASS, 31875, "Paused");
        case JOB_STATUS_IMPORTING:
            return ResMgr.getMessage(CLASS, 31876, "Importing");
        case JOB_STATUS_CREATED:
            return ResMgr.getMessage(CLASS, 31877, "Created");
        case JOB_STATUS_QUEUED:
            return ResMgr.getMessage(CLASS, 31878, "Queued");
        default:
            return ResMgr.getMessage(CLASS, 31879, "Unknown");
        }
    }

    /**
     * Returns the display name of a completion code.
     *
     * @param cc completion code
     * @return the name, "Unknown" for an unknown code
     */
    public static String jobCcName(int cc) {
        switch (cc) {
        case CC_NONE:
            return ResMgr.getMessage(CLASS, 31880, "None");
        case CC_OK:
            return ResMgr.getMessage(CLASS, 31881, "Success");
        case CC_CANCELLED:
            return ResMgr.getMessage(CLASS, 31882, "Cancelled");
        case CC_FAILED:
            return ResMgr.getMessage(CLASS, 31883, "Failed");
        case CC_SYSERROR:
            return ResMgr.getMessage(CLASS, 31884, "System Error");
        default:
            return ResMgr.getMessage(CLASS, 31879, "Unknown");
        }
    }

    /**
     * Returns the display name of a work item state.
     *
     * @param state work item state
     * @return the name, "Unknown" for an unknown state
     */
    public static String workItemStateName(int state) {
        switch (state) {
        case WI_STATE_CREATED:
            return ResMgr.getMessage(CLASS, 31877, "Created");
        case WI_STATE_STARTED:
            return ResMgr.getMessage(CLASS, 31872, "Running");
        case WI_STATE_DONE:
            return ResMgr.getMessage(CLASS, 31873, "Done");
        default:
            return ResMgr.getMessage(CLASS, 31879, "Unknown");
        }
    }

    /**
     * Tells whether a job status code is one of an active job (starting, running, stopping,
     * paused or queued).
     */
    public static boolean isActiveJobStatus(int status) {
        return status == JOB_STATUS_STARTING || status == JOB_STATUS_RUNNING
            || status == JOB_STATUS_STOPPING || status == JOB_STATUS_PAUSED
            || status == JOB_STATUS_QUEUED || status == JOB_STATUS_INIT;
    }
}
