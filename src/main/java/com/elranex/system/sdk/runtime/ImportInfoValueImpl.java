package com.elranex.system.sdk.runtime;

import com.elranex.sdk.pse.ImportInfoValue;
import com.elranex.sdk.pse.PSEException;

import java.util.Date;

/**
 * Describes the import of a job from a job results (.zrf) file.
 */
public class ImportInfoValueImpl implements ImportInfoValue
{
    static final long serialVersionUID = 1L;

    private final String jobId;

    private final String origJobId;

    private final String origSysId;

    private final String origUser;

    private final String importUser;

    private final Date importedDate;

    private volatile int percentComplete = 0;

    /**
     * @param jobId the id of the job made by the import
     * @param origJobId the id the job had where it was exported
     * @param origSysId the system the job was exported from
     * @param origUser the owner of the original job
     * @param importUser the user who imported it
     */
    public ImportInfoValueImpl(String jobId, String origJobId, String origSysId, String origUser, String importUser)
    {
        this.jobId = jobId;
        this.origJobId = origJobId;
        this.origSysId = origSysId;
        this.origUser = origUser;
        this.importUser = importUser;
        this.importedDate = new Date();
    }

    public boolean isCancelled() throws PSEException { return false; }
    public Date getImportedDate() throws PSEException { return importedDate; }
    public String getJobId() throws PSEException { return jobId; }
    public String getOrigJobId() throws PSEException { return origJobId; }
    public String getOrigSysId() throws PSEException { return origSysId; }
    public String getOrigUser() throws PSEException { return origUser; }
    public int getPercentComplete() throws PSEException { return percentComplete; }

    /** @return the user who imported the job */
    public String getImportUser() { return importUser; }

    void setPercentComplete(int percent) { this.percentComplete = percent; }

    public String toString()
    {
        return "ImportInfoValue(job=" + jobId + ", from=" + origJobId + "@" + origSysId + ", " + percentComplete + "%)";
    }
}
