package com.elranex.system.pse.client;

import com.elranex.sdk.model.ModelCustomizeResult;
import com.elranex.sdk.pse.ExportOptions;
import com.elranex.sdk.pse.ImportInfoValue;
import com.elranex.sdk.pse.ImportOptions;
import com.elranex.sdk.pse.JobException;
import com.elranex.sdk.pse.JobInfoValue;
import com.elranex.sdk.pse.JobNotFoundException;
import com.elranex.sdk.pse.JobStateException;
import com.elranex.sdk.pse.JobStatusValue;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.JobViewData;
import com.elranex.sdk.runtime.RunInfo;
import com.elranex.sdk.runtime.WorkItemSummary;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.version.Version;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBObject;

/**
 * Remote interface for JobMgr
 */

public interface JobMgr extends EJBObject {
    /**
     * Retrieves the jobs owned by the specified user.
     * @param userName - the user whose jobs you want to retrieve
     * @return collection of jobs, may be empty.
     */
    Collection getJobList (String userName)
            throws PSEException, RemoteException;

    /**
     * Retrieves the jobs owned by the specified user
     * which have the given job name and version.
     * @param userName - the user whose jobs you want to retrieve
     * @param jobName - the name of the job you want to retrieve
     * @param jobVersion - the version of the job you want to retrieve
     * @return collection of jobs, may be empty.
     */
    Collection getJobList (String userName, String jobName,
                                          Version jobVersion)
            throws JobException, PSEException, RemoteException;

    /**
     * Delete a job.
     * @param jobId - identifier of the job to delete
     */
    void deleteJob (String jobId)
            throws PSEException, RemoteException;

    /**
     * Delete several jobs.
     * @param jobIds - identifiers of the jobs to delete
     * @return exceptions raised while deleting the jobs
     */
    PSEException [] deleteJobs (String [] jobIds)
            throws PSEException, RemoteException;

    /**
     * Cancel a job.
     * @param jobId - identifier of the job to cancel
     */
    void cancelJob (String jobId)
            throws PSEException, RemoteException;

    /**
     * Retrieve a job.
     * @param jobId - the id of the job you want to retrieve
     * @param includeInputs - If true, also retrieve the input
     * context. If false, retrieve only the job results.
     * @return the job bean
     * @see #getJobResults
     */
    JobInfoValue getJob (
            String jobId,
            boolean includeInputs)
                throws PSEException, RemoteException;

    /**
     * Retrieves the list of jobs.
     * @return collection of jobs, may be empty.
     */
    Collection getJobList ()
            throws PSEException, RemoteException;

    /**
     * Retrieve context with the results of a job.
     *
     * @param jobId - id of the job whose results you want to retrieve
     * @return the results (outputs) of the job
     * @see #getJob
     */
    Context getJobResults (String jobId)
            throws PSEException, RemoteException;

    /**
     * Create a new job from the specified job details.
     *
     * @param jobDetails
     * @return a JobInfoValue for the newly-created job
     */
    JobInfoValue createJob (RunInfo jobDetails)
            throws PSEException, RemoteException;


    /**
     * Create a new job from the specified job details.
     *
     * @param jobDetails
     * @return a JobInfoValue for the newly-created job
     */
    JobInfoValue createJob (
            RunInfo jobDetails,
            String timeout,
            String arg3,
            String arg4,
            String arg5)
                throws PSEException, RemoteException;

    /**
     * Retrieves the jobs owned by the specified user.
     * @param userName - the user whose jobs you want to retrieve
     * @param jobFamilyVersion - filters on job name and version
     * @return collection of jobs, may be empty.
     */
    Collection getJobList (String userName, Version jobFamilyVersion)
            throws PSEException, RemoteException;

    /**
     * Get most recent jobs.
     *
     * @param count - number of most recent jobs to return
     * @return collection of jobs.
     * @see #getJob
     */
    Collection getJobList (int count)
            throws PSEException, RemoteException;

    /**
     * Pause a running job.
     * @param jobId - id of the job you want to pause
     */
    void pauseJob (String jobId)
            throws PSEException, RemoteException;

    /**
     * Resume a paused job.
     * @param jobId - id of the job you want to resume
     */
    void resumeJob (String jobId)
            throws PSEException, RemoteException;

    /**
     * Get the user's permissions on a job.
     * @param jobId - the id of the job under consideration
     */
    String getJobPermission (String jobId)
            throws PSEException, RemoteException;

    /**
     * Get the job ACL.
     * @param jobId - the id of the job whose ACL is sought
     */
    Collection getJobACL (String jobId)
            throws PSEException, RemoteException;

    /**
     * Set the job ACL.
     * @param jobId - the id of the job under consideration
     * @param collection ACL collection
     */
    void setJobACL (String jobId,
                                   Collection collection)
            throws PSEException, RemoteException;

    /**
     * Add a job monitor for a job.
     */
    void addJobMonitor (String jobId, Object jaxMsg)
            throws PSEException, RemoteException;

    /**
     * Remove a job monitor from a job.
     */
    void removeJobMonitor (String jobId, Object jaxMsg)
            throws PSEException, RemoteException;

    /**
     * Rename a job.
     * @param jobId - identifies the job to rename
     * @param newName - new name to apply to the job
     */
    void setJobName (String jobId, String newName)
            throws PSEException, RemoteException;

    /**
     * Retrieves job summary information owned by the
     * specified user.
     * @param userName - the user whose jobs you want to retrieve
     * @param jobFamName - filters on job name
     * @param jobFamVer - filters on job version tag
     * @param createdAfter - minimum date desired
     * @param createdBefore - maximum date desired
     * @param numJobs - number of most recent jobs to return
     * @return collection of job summary information, may be empty.
     */
    Collection getJobList (String userName, String jobFamName,
            String jobFamVer, Date createdAfter, Date createdBefore,
            Integer numJobs)
            throws JobException, PSEException, RemoteException;

    /**
     * Retrieves a page of job summary information owned by the specified user.
     *
     * @param userName - the user whose jobs you want to retrieve
     * @param jobName - filters on job name
     * @param jobVersion - filters on job version tag
     * @param status - filters on status
     * @param origJobId - filters on origJobId
     * @param origWkstationId - filters on origWkstationId
     * @param createdAfter - minimum start date desired
     * @param createdBefore - maximum start date desired
     * @param from - which row to start fetching from
     * @param maxNum - max number of rows to get (page size)
     * @return job summary information, may be empty.
     */
    Collection<JobInfoValue> getJobList (String userName, String jobName,
                                         String jobVersion, String status, String origJobId, Long origWkstationId,
                                         Date createdAfter, Date createdBefore, Integer from, Integer maxNum)
            throws JobException, PSEException, RemoteException;

    /**
     * import a job
     *
     * @param fileHandle handle to the file to import
     * @param options details of how to import
     * @return JobInfoValue of imported job
     * @see ImportOptions
     */
	JobInfoValue importJob (String fileHandle,
                                           ImportOptions options)
            throws PSEException, RemoteException;

    /**
     * Get the details of the original job that was used to create the imported job.
     *
     * @param jobId - id of the original job.
     * @param wkstationId - Wkstation id of the system where the original job ran
     * @return the bean
     */
	ImportInfoValue getImportDetailsByOrigJobId (String jobId,
                                                                String wkstationId)
            throws PSEException, RemoteException;

    /**
     * Export a job
     *
     * @param jobId job id
     * @param options export details
     * @return string identifying file of exported job
     * @see ExportOptions
     */
	String exportJob (String jobId,
                                     ExportOptions options)
            throws PSEException, RemoteException;

    /**
     * run a job
     *
     * @param jobId job id
     * @param runInfo run details
     * @return info bean of run job
     * @see RunInfo
     */
	JobInfoValue runJob (String jobId,
                                        RunInfo runInfo)
            throws JobNotFoundException, JobStateException, PSEException,
            RemoteException;

    /**
     * get job status
     * @param jobId - id of job to query
     * @return job status
     */
	JobStatusValue getJobStatus (String jobId)
            throws PSEException, RemoteException;

    /**
     * get summary stats for workItems of job
     * @param jobId
     * @return WorkItem summary of job
     */
	WorkItemSummary getJobWorkItemSummary (String jobId)
            throws PSEException, RemoteException;

    /**
     * Ask the model to update its own interface information given a set of
     * new variables.
     * @param modelName the model name
     * @param modelUpdate The new interface information.
     * @param vars input variables for the model
     * @param fileInList file option for the customization
     * @return ModelCustomizeResult information on the state of the process
     */
	ModelCustomizeResult customizeModel (String modelName,
                                                 byte [] modelUpdate,
                                                 VariableCollection vars,
                                                 int fileInList)
            throws PSEException, RemoteException;

    /**
     * Save job viewer data.
     * @param userId - job owner user ID
     * @param viewData - data to save
     */
	void saveJobViewData (String userId, JobViewData viewData)
            throws PSEException, RemoteException;
}
