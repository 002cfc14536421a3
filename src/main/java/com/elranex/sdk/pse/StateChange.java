package com.elranex.sdk.pse;

import java.io.Serializable;

/**
 * A state change of a job or of one of its work items, as sent to job monitors.
 * The work item id is null for a change of the job itself.
 */
public class StateChange implements Serializable {
    static final long serialVersionUID = 1L;

    private String jobId;
    private String workItemId;
    private String compPath;
    private int state;
    private int cc;
    private long duration;

    /**
     * @param jobId job id
     * @param workItemId work item id, null for the job itself
     * @param compPath component path of the work item
     * @param state the new state (work items: 1 started, 4 done)
     * @param cc completion code (10 success, 20 cancelled, 40 failed, 50 system error)
     * @param duration run time in milliseconds
     */
    public StateChange(String jobId, String workItemId, String compPath, int state, int cc, long duration) {
        this.jobId = jobId;
        this.workItemId = workItemId;
        this.compPath = compPath;
        this.state = state;
        this.cc = cc;
        this.duration = duration;
    }

    public String getJobId() {
        return jobId;
    }

    public String getWorkItemId() {
        return workItemId;
    }

    public String getCompPath() {
        return compPath;
    }

    public int getState() {
        return state;
    }

    public int getCc() {
        return cc;
    }

    public long getDuration() {
        return duration;
    }

    public String toString() {
        return "StateChange(job=" + jobId + ", workItem=" + workItemId + ", path=" + compPath
            + ", state=" + state + ", cc=" + cc + ", duration=" + duration + ")";
    }
}
