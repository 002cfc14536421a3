package com.elranex.system.sdk.runtime;

import com.elranex.sdk.pse.WorkInfoValue;

import java.util.Date;

/**
 * One work item of a local job: one run of one component. Besides the public fields of
 * {@link WorkInfoValue} it records where the run sits in the job (parent work item, runtime path,
 * subflow run) and the size of the data it produced.
 */
public class WorkItemRecord extends WorkInfoValue
{
    static final long serialVersionUID = 1L;

    /** The work item that ran this one (the process or driver), null for the root. */
    public String parentWorkItemId;

    /** The component's name. */
    public String compName;

    /** Names of the runtime path, root first. */
    public String[] pathNames;

    /** Iterations of the runtime path; one more than the names for a subflow run. */
    public long[] pathIterations;

    /** True if this is a run inside the subflow of a driver. */
    public boolean subflow;

    /** The subflow run number, 0 outside subflows. */
    public long runNumber;

    /** Number of parameter values the run stored. */
    public long numValues;

    /** Bytes of files the run left in its directory. */
    public long diskBytes;

    /** Number of subflow runs this work item started. */
    public int subflowRuns;

    /** The directory the work item ran in. */
    public String localDir;

    public WorkItemRecord(String jobId, String workItemId, String compType, String compVersion,
            String compId, String compPath, String compName, int evalType)
    {
        super();
        this.jobID = jobId;
        this.workItemId = workItemId;
        this.compType = compType;
        this.compVerStr = compVersion;
        this.compModelIdStr = compId;
        this.compPath = compPath;
        this.compName = compName;
        this.evalType = evalType;
        this.status = 0;
        this.cc = 0;
        this.createDate = new Date();
    }

    /**
     * @return a copy of this record (dates shared) that is safe to hand out
     */
    public synchronized WorkItemRecord copy()
    {
        WorkItemRecord c = new WorkItemRecord(jobID, workItemId, compType, compVerStr, compModelIdStr,
            compPath, compName, evalType);
        c.status = status;
        c.cc = cc;
        c.dispatchTarget = dispatchTarget;
        c.createDate = createDate;
        c.dispatchDate = dispatchDate;
        c.endDate = endDate;
        c.executeDuration = executeDuration;
        c.lsfJobId = lsfJobId;
        c.parentWorkItemId = parentWorkItemId;
        c.pathNames = pathNames;
        c.pathIterations = pathIterations;
        c.subflow = subflow;
        c.runNumber = runNumber;
        c.numValues = numValues;
        c.diskBytes = diskBytes;
        c.subflowRuns = subflowRuns;
        c.localDir = localDir;
        return c;
    }
}
