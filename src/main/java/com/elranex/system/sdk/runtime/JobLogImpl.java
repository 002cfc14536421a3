package com.elranex.system.sdk.runtime;

import com.elranex.common.AbstractLog;
import com.elranex.sdk.pse.JobLogValue;
import com.elranex.sdk.resmgr.IStringIfc;

import java.util.Date;

/**
 * The log of one job, or of one work item of a job. Every entry at or above the job's log level
 * becomes a {@link JobLogValue} of the job: it is kept with the job and sent to the job's
 * monitors.
 */
public class JobLogImpl extends AbstractLog
{
    /** Source of the entries written by the local runtime. */
    public static final String SOURCE = "local";

    private final RunModel job;

    private final String workItemId;

    private final String compPath;

    /**
     * @param job the job
     * @param workItemId the work item, null for entries of the job itself
     * @param compPath the full component path of the work item, may be null
     * @param level the lowest level that is kept
     */
    public JobLogImpl(RunModel job, String workItemId, String compPath, int level)
    {
        this.job = job;
        this.workItemId = workItemId;
        this.compPath = compPath;
        setLevel(level);
    }

    public void log(int level, Throwable exception, IStringIfc message)
    {
        if (level < minLevel && level != ALWAYS) {
            return;
        }
        int severity = (level == ALWAYS) ? INFO : level;
        JobLogValue value = new JobLogValue(job.getJobId(), workItemId, message, new Date(), severity,
            exception, SOURCE);
        value.setFullCompPathName(compPath);
        job.addLog(value);
    }

    public String getWorkItemId()
    {
        return workItemId;
    }
}
