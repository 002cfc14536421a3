package com.elranex.system.sdk.runtime;

import com.elranex.sdk.pse.ImportInfoValue;
import com.elranex.sdk.pse.JobInfoValue;
import com.elranex.sdk.pse.JobLogValue;
import com.elranex.sdk.runtime.JobViewData;
import com.elranex.sdk.runtime.WorkItemSummary;
import com.elranex.sdk.version.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * What a local job looked like when it was asked for.
 */
public class JobInfoValueImpl implements JobInfoValue, Serializable
{
    static final long serialVersionUID = 1L;

    private final String id;
    private final String user;
    private final String desc;
    private final int status;
    private final int cc;
    private final Date started;
    private final Date ended;
    private final String modelId;
    private final String modelName;
    private final Version modelVersion;
    private final int severity;
    private final int logLevel;
    private final int exactLookupMode;
    private final int exactLookupIgnoreFiles;
    private final byte[] zippedModel;
    private final String submissionHost;
    private final long seed;
    private final String rerunJobId;
    private final ImportInfoValue importInfo;
    private final WorkItemSummary summary;
    private final Date purgeDate;
    private final transient JobViewData jobViewData;

    /**
     * Takes the job's state now.
     *
     * @param job the job
     * @param includeDetails true to include the model and the work item summary
     */
    public JobInfoValueImpl(RunModel job, boolean includeDetails)
    {
        synchronized (job) {
            id = job.getJobId();
            user = job.getUser();
            desc = job.getJobName();
            status = job.getStatus();
            cc = job.getCc();
            started = job.getStarted();
            ended = job.getEnded();
            modelId = job.getModelId();
            modelName = job.getModelName();
            modelVersion = job.getModelVersion();
            logLevel = job.getLogLevel();
            exactLookupMode = job.getExactLookupMode();
            exactLookupIgnoreFiles = job.getExactLookupIgnoreFiles();
            zippedModel = includeDetails ? job.getZippedModel() : null;
            submissionHost = job.getSubmissionHost();
            seed = job.getSeed();
            rerunJobId = job.getRerunJobId();
            importInfo = job.getImportInfo();
            purgeDate = job.getPurgeDate();
            jobViewData = job.getJobViewData();
        }
        int sev = -1;
        for (JobLogValue lv : job.getLogs()) {
            sev = Math.max(sev, lv.getSeverity());
        }
        severity = sev;
        summary = includeDetails ? job.getWorkItemSummary() : null;
    }

    public String getUser() { return user; }

    /** The job's name. */
    public String getDesc() { return desc; }

    public String getId() { return id; }
    public int getStatus() { return status; }
    public int getCc() { return cc; }
    public Date getStarted() { return started; }
    public Date getEnded() { return ended; }
    public String getModelId() { return modelId; }
    public String getModelName() { return modelName; }
    public Version getModelVersion() { return modelVersion; }

    /** The highest severity in the job's log, -1 if it is empty. */
    public int getSeverity() { return severity; }

    public int getLogLevel() { return logLevel; }
    public int getExactLookupMode() { return exactLookupMode; }
    public int getExactLookupIgnoreFiles() { return exactLookupIgnoreFiles; }

    /** Local jobs have no remote correlation. */
    public String getRemoteCorrelationId() { return null; }
    public String getRemoteDomain() { return null; }
    public String getRemoteUserId() { return null; }

    /**
     * The model XML, unzipped from the zipped model; null if the details were not asked for.
     */
    public String getModelXML()
    {
        if (zippedModel == null) {
            return null;
        }
        try {
            ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zippedModel));
            try {
                ZipEntry e;
                while ((e = zin.getNextEntry()) != null) {
                    if (e.isDirectory()) {
                        continue;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = zin.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    return out.toString("UTF-8");
                }
            } finally {
                zin.close();
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    public byte[] getZippedModelXML() { return zippedModel; }

    /** Submodels travel inside the model of a local job. */
    public Map<byte[], String> getZippedSubModelXML() { return new HashMap<byte[], String>(); }

    public String getSubmissionHostName() { return submissionHost; }

    /** The owner of a local job has full access. */
    public String getUserPermission() { return "full"; }

    public long getRandomSeed() { return seed; }
    public String getRerunJobId() { return rerunJobId; }
    public ImportInfoValue getImportInfoValue() { return importInfo; }
    public WorkItemSummary getWorkitemSummary() { return summary; }
    public Date getPurgeDate() { return purgeDate; }
    public JobViewData getJobViewData() { return jobViewData; }

    public String toString()
    {
        return "JobInfoValue(" + id + ", " + desc + ", status=" + status + ", cc=" + cc + ", model=" + modelName + ")";
    }
}
