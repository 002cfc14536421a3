package com.elranex.sdk.pse;

import com.elranex.sdk.runtime.JobViewData;
import com.elranex.sdk.runtime.WorkItemSummary;
import com.elranex.sdk.version.Version;

import java.util.Date;
import java.util.Map;

/**
 * Interface that deals with job monitoring.
 */
public interface JobInfoValue
{
    /**
     * @return String user of created or submitted job.
     */
    public String getUser();


    /**
     * @return String job description of created or submitted job.
     */
    public String getDesc();


    /**
     * @return String job id of created or submitted job.
     */
    public String getId();


    /**
     * @return int status of created or submitted job.
     */
    public int getStatus();


    /**
     * @return int completion code of created or submitted job.
     */
    public int getCc();


    /**
     * @return Date time job was started.
     */
    public Date getStarted();


    /**
     * @return Date time job ended.
     */
    public Date getEnded();


    /**
     * @return String model id of created or submitted job.
     */
    public String getModelId();


    /**
     * @return String model name of created or submitted job.
     */
    public String getModelName();


    /**
     * @return Version model version of created or submitted job.
     */
    public Version getModelVersion();


    /**
     * @return int minimum job severity used to allow job.
     */
    public int getSeverity();


    /**
     * @return int minimum log severity used to allow writing to job log.
     */
    public int getLogLevel();


    /**
     * @return int work item duplicate finding mode.
     */
    public int getExactLookupMode();


    /**
     * @return int ignore files flag used when finding exact work item duplicates.
     */
    public int getExactLookupIgnoreFiles();

    
    /**
     * @return String The correlation id of the job, if submitted by
     * remote user. Otherwise this is null.
     */
    public String getRemoteCorrelationId();
    
    /**
     * @return String The domain where the job was submitted - blank or null
     * means it was submitted in local domain.
     */
    public String getRemoteDomain();
    
    /**
     * @return String The user id of the job submitted - largely null unless
     * submitted by remote user.
     */
    public String getRemoteUserId();
    
    /**
     * @return String XML from model file.
     */
    public String getModelXML();
    
    /**
     * @return byte[] model data stored in compressed Zip format in bytes.
     */
    public byte[] getZippedModelXML();
    
	/**
	 * Retrieves ZIP files of the sub models as byte arrays.
	 * @return Map<byte[], String> containing submodel zip as a byte array mapped to its MD5SUM sub model name
	 */
	public Map<byte[], String> getZippedSubModelXML();
	/**
	 * @return SubmissionHostName
	 */
	public String getSubmissionHostName();

    /**
     * @return String user's permissions for this job, bitmask encoded as a hex
     * string, e.g. "F", or null if user permissions could not be determined.
     */
    public String getUserPermission();
    
    /**
     * @return long specifies the random number seed for the model's integration method.
     */
    public long getRandomSeed();
    
    /**
     * @return String job id of job that is rerun by submitted job, or null
     * if job was not based on a previous job
     */
    public String getRerunJobId();
    
    /**
	 * Returns info about job import.
	 *
	 * @return ImportInfoValue object with import info
	 */
    public ImportInfoValue getImportInfoValue();
    
    /**
     * @return WorkItemSummary job summary for grouping purpose, or null
     * if job was submitted without it
     */
    public WorkItemSummary getWorkitemSummary();
    
    /**
     * getPurgeDate Returns the purge date of previous instance response data for this job.
     * @return Date The purge date of previous instance response data for this job
     */
    
    public Date getPurgeDate();

    /**
     * Returns ancillary view data stored for this job
     *
     * @return JobViewData job view data associated with the job if available or null
     */
    public JobViewData getJobViewData();

}
