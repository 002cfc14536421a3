package com.elranex.sdk.pse;

import com.elranex.sdk.model.BuildLevel;
import com.elranex.sdk.model.ModelCustomizeInfo;
import com.elranex.sdk.model.ModelCustomizeResult;
import com.elranex.sdk.model.ModelInterface;
import com.elranex.sdk.runtime.JobMonitorListener;
import com.elranex.sdk.runtime.JobViewData;
import com.elranex.sdk.runtime.RunInfo;
import com.elranex.sdk.runtime.WorkItemSummary;
import com.elranex.sdk.security.KeyDescriptor;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.vars.DataHandler;
import com.elranex.sdk.version.Version;

import java.awt.Frame;
import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Provides services to configure, execute, and terminate jobs with
 * the PSE server.
 */
public interface PSE {
    /** Indicates the connection status is either connecting or reconnecting. */
    public static final int RECONNECTING = 1;
    /** Indicates the connection status is connected and busy. */
    public static final int BUSY = 2;
    /** Indicates the connection status is connected and idle. */
    public static final int IDLE = 3;
    /** Indicates the connection status is disconnected. */
    public static final int DISCONNECTED = 4;

    /** No notification mode specified. */
    public static final int NOTIFY_NONE = 0;

    /** Indicates GUI notification mode. */
    public static final int NOTIFY_GUI = 1;

    /** Indicates command line notification mode. */
    public static final int NOTIFY_CONSOLE = 2;

    /** Defines the group name for standard PSE user role. */
    public static final String ROLE_USER = "fiperuser";
    /** Defines the group name for standard PSE admin role. */
    public static final String ROLE_ADMIN = "fiperadmin";
    /** Defines the group name for standard PSE station role. */
    public static final String ROLE_STATION = "fiperstation";
    /** Defines the group name for standard PSE B2B user role. */
    public static final String ROLE_B2BUSER = "fiperb2buser";
    
    /**
     * Retrieves information about a job on the PSE server.
     * @param jobId the job ID
     * @return information about a job on the PSE server
     * @throws JobException if the operation fails
     * @throws PSEException if initialization fails
     */
    JobInfoValue getJob(String jobId, boolean includeDetails) throws JobException, JobNotFoundException, PSEException;

    /**
     * Enumerates all jobs owned by the current user.
     * @return enumeration of run configurations and job handles
     * @throws JobException if job information cannot be retrieved
     * @throws PSEException if user cannot attach to the process integration
     *      elranexServer
     */
    Collection getJobList() throws JobException, PSEException;

    /**
     * Returns a list of jobs for the given user public key.
     * @return list of jobs
     * @param userPublicKey the public key to associate with this job.
     * @throws PSEException if failed to get job list
     */
    Collection getJobList(String userPublicKey) throws JobException, PSEException;

    /**
     * Returns a list of jobs given a PSE version.
     * @return list of jobs
     * @param userPublicKey the public key to associate with this job.
     * @param pseVersion the PSE version to filter list.
     * @throws PSEException if failed to get job list
     */
    Collection getJobList(String userPublicKey, Version pseVersion) throws JobException,
            PSEException;

    /**
     * Returns a list of jobs given a model name and version.
     * @return list of jobs
     * @param userPublicKey the public key to associate with this job.
     * @param modelName the model name to filter list.
     * @param modelVersion the model version to filter list.
     * @throws PSEException if failed to get job list
     */
    Collection getJobList(String userPublicKey, String modelName, Version modelVersion) throws JobException,
            PSEException;

    /**
     * Creates a job based on the given RunInfo input object.
     * @param ri the run information for a job.
     * @return information about the newly created job.
     * @throws JobException if process integration elranexServer is not available
     * @throws PSEException if user cannot be authenticated
     */
    JobInfoValue createJob(RunInfo ri) throws JobException, PSEException;

    /**
     * Cancels a job.
     * @param jobId the job ID
     * @throws JobNotFoundException if the job is not found
     * @throws JobStateException if the job is not in a cancelable state
     * @throws JobException if the operation fails
     * @throws PSEException if user cannot be authenticated to the specified
     *      job
     */
    void cancelJob(String jobId) throws JobNotFoundException, JobStateException, JobException,
            PSEException;

    /**
     * Deletes a list of jobs from the PSE server.
     * @param jobIds list of job IDs
     * @throws PSEException if failed to delete the given jobs from the server.
     */
    PSEException[] deleteJobList(String[] jobIds) throws PSEException;

    /**
     * Identifies whether the current user has enough permission
     * to access or modify the job on the specified server.
     * @param jobId job identifier
     * @return one of these permission values:
     *     none - job does not exist
     *     view - read-only access
     *     full - full access
     * @throws PSEException if initialization fails
    */
    String getJobPermission(String jobId) throws PSEException;

    /**
     * Returns the ACL of a specified job.
     * @param jobId  the job ID
     * @return ACL of the specified job
     * @throws PSEException if initialization fails
     */
    Collection getJobACL(String jobId) throws PSEException;

    /**
     * Sets the ACL of a specified job.
     * @param jobId  the job ID
     * @param acl the new ACL for the job
     * @throws PSEException if initialization fails
     */
    void setJobACL(String jobId, Collection acl) throws PSEException;

    /**
     * Retrieves the log entries corresponding to the specified job.
     * @param jobId job identifier
     * @return enumeration of logs for given job id
     * @throws PSEException if failed to retrieve the log entries
     */
    Collection getLogsForJob(String jobId) throws PSEException;

    /**
     * Retrieves the log entries corresponding to the specified work item.
     * @param wiId work item identifier
     * @return enumeration of logs for given work item id
     * @throws PSEException if failed to retrieve the log entries
     */
    Collection getLogsForWI(String wiId) throws PSEException;

    /**
     * Retrieves the log entries created earlier than the
     * specified timestamp.
     * @param timestamp timestamp of format DateTime.getRepresentation()
     * @return enumeration of logs earlier than the specified timestamp
     * @throws PSEException thrown if failed to retrieve the log entries
     */
    Collection getLogsEarlierThan(String timestamp) throws PSEException;

    /**
     * Retrieves the log entries created later than the
     * specified timestamp.
     * @param timestamp timestamp of format DateTime.getRepresentation()
     * @return enumeration of logs later than the specified timestamp
     * @throws PSEException thrown if failed to retrieve the log entries
     */
    Collection getLogsLaterThan(String timestamp) throws PSEException;

    /**
     * Retrieves the log entries of given job that match or exceed the
     * specified threshold severity level.
     * @param jobId job identifier
     * @param level the threshold severity level
     * @return enumeration of logs for job at or above the given level
     * @throws PSEException if initialization fails
     */
    Collection getLogsSevereThan(String jobId, int level) throws PSEException;

    /**
     * Retrieves the last N log entries of given job.
     * @param jobId job identifier
     * @param lastN specifies the number of log entries to retrieve,
     *     based on the most recent
     * @return enumeration of last n logs for job
     * @throws PSEException if initialization fails
     */
    Collection getLastNLogs(String jobId, int lastN) throws PSEException;

    /**
     * Writes a job log entry.
     * @param log a JobLogValue object
     * @throws PSEException if initialization fails
     */
    void writeLog(JobLogValue log) throws PSEException;

    /**
     * Get a list of partner lib information objects.
     * @return a List of partner lib information objects.
     * @throws PSEException if operation fails
     */
    List getPartnerProfileList() throws PSEException;

    /**
     * Adds a partner profile to the database.
     * @param partnerinfo partner info (name, attributes)
     * @return partner Info value object
     * @throws PSEException if initialization fails
     */
    PartnerInfoValue addPartnerProfile(PartnerInfoValue partnerinfo) throws PSEException;

    /**
     * Adds map information to the database.
     * @param key  partner info (id)
     * @param usermap user map values (id, partner user name,
     *   default user name)
     * @throws PSEException if initialization fails
     */
    void addUserMap(PartnerInfoId key, PartnerUserMap usermap) throws PSEException;

    /**
     * Deletes the specified maps from the database.
     * @param partnerinfoid  partner info (id)
     * @param maplist list of maps
     * @throws PSEException if initialization fails
     */
    void deleteUserMap(PartnerInfoId partnerinfoid, String maplist) throws PSEException;

    /**
     * Updates a partner profile into the database.
     * @param partnerinfo partner info (name, attributes)
     * @return partner Info value object
     * @throws PSEException if initialization fails
     */
    PartnerInfoValue updatePartnerProfile(PartnerInfoValue partnerinfo) throws PSEException;

    /**
     * Deletes a partner profile from the database.
     * @param partnerinfoid partner info (id)
     * @throws  PSEException for failure of input validation
     */
    void deletePartnerProfile(PartnerInfoId partnerinfoid) throws PSEException;

    /**
     * Retrieves information regarding all given partner lib.
     * @param partnerName name of the partner lib
     * @return a collection of partner lib information
     * @throws PSEException if initialization fails
     */
    List getPartnerLibList(String partnerName) throws PSEException;

    /**
     * Returns the model interface of the specified partner model.
     * @param partnerName name of the partner
     * @param libName name of the lib
     * @param wiType Version object
     * @return model of partner
     * @throws PSEException if initialization fails
     */
    ModelInterface getPartnerModelInterface(String partnerName, String libName,
        Version wiType)
        throws PSEException;

    /**
     * Adds a data handler to an existing job by fetching the data from
     * a specified input stream.
     * @param jobId job identifier
     * @param in IO input stream that the file needs to be read in as
     * @param createdOnServer indicates whether the created file is hosted on the
     *     PSE server
     * @return a reference to the DataHandler
     * @throws PSEException if initialization fails
     */
    DataHandler createJobInputFile(String jobId, InputStream in,
            boolean createdOnServer) throws JobNotFoundException, PSEException;

    /**
     * Adds a data handler to an existing job by fetching the data from
     * a specified file.
     * @param jobId job identifier
     * @param f the file to be read in from
     * @param createdOnServer indicates whether the created file is hosted on the
     *     PSE server
     * @return a reference to the DataHandler
     * @throws JobNotFoundException if the specified job is not located on the server
     * @throws PSEException if initialization fails
     */
    DataHandler createJobInputFile(String jobId, File f,
            boolean createdOnServer) throws JobNotFoundException, PSEException;

    /**
     * Enumerates all jobs owned by the current user but only the
     * last N in the list.
     * @param lastN specifies the number of jobs to be returned,
     *     based on the most recently created
     * @return enumeration of run configurations and job values
     * @throws PSEException if initialization fails
     */
    Collection getJobList(int lastN) throws JobException, PSEException;

    /**
     * Enumerates all jobs owned by a specified user that meet certain
     * creation dates.
     * @param userId	the job owner
     * @param type  	the model type, can be null for all types
     * @param status 	the job status, ie finished, running.  can be null for all status
     * @param fromDate	the start date in which jobs were created.
     * @param toDate	the end date in which jobs were created.
     * @param limit		maximum jobs to return
     * @param ascending	sort order of jobs, using creation date
     * @return enumeration of run configurations and job values
     * @throws PSEException if initialization fails
     */
    Collection getJobList(String userId, String type, String status,
            Date fromDate, Date toDate, int limit, boolean ascending)
            throws JobException, PSEException;

    /**
     * Returns a collection of JobInfoValues.  Use the parameters to filter this collection.
     * @throws PSEException if the list could not be retrieved.
     */
    Collection<JobInfoValue> getJobList(String userPublicKey, String stationId, String status, String namePattern,
                                      String descriptionPattern, Long jobId, 
                                      Date after, Date before,
                                      Integer offset, Integer limit, Boolean descending) 
        throws JobException, PSEException;    

    /**
     * Deletes a job from the PSE server.
     * @param jobId job identifier
     * @throws PSEException if failed to delete the given job from the server.
     */
    void deleteJob(String jobId) throws JobNotFoundException, JobStateException, JobException, PSEException;

    /**
     * Pauses a job on the PSE server.
     * @param jobId job identifier
     * @throws PSEException if failed to pause the given job.
     */
    void pauseJob(String jobId) throws JobNotFoundException, JobStateException, JobException, PSEException;

    /**
     * Resumes a job on the PSE server.
     * @param jobId job identifier
     * @throws PSEException if failed to resume the given job.
     */
    void resumeJob(String jobId) throws JobNotFoundException, JobStateException, JobException, PSEException;

    /**
     * Creates a job based on the given RunInfo input and specify an optional 
     * timeout value for the job before it expires.
     * @param ri a run configuration for the job
     * @param timeout the amount of time for before job expires
     */
    JobInfoValue createJob(RunInfo ri, long timeout) throws JobException, PSEException;

    /**
     * Creates a job with the given timeout value for the job before it expires.
     * @param timeout the amount of time for before job expires
     * @return information about the newly created job.
     * @throws PSEException if the operation fails.
     */
    JobInfoValue createJob(long timeout) throws JobException, PSEException;

    /**
     * Creates a job.
     * @return information about the newly created job.
     * @throws PSEException if the operation fails.
     */
    JobInfoValue createJob() throws JobException, PSEException;

    /**
     * Runs a job.
     * @param jobId job identifier.
     * @throws JobNotFoundException if the specified job is not found
     * @throws JobStateException if the job is not in a runnable state
     * @throws PSEException if the operation fails.
     */
    void runJob(String jobId) throws JobNotFoundException, JobStateException, PSEException;

    /**
     * Configures job details for execution.
     * @param rundata information about the job to run
     * @throws JobNotFoundException if the specified job is not found
     * @throws JobStateException if the job is not in the configurable state
     * @throws PSEException if user cannot be authenticated
     */
    JobInfoValue runJob(String jobId, RunInfo rundata) throws JobNotFoundException, JobStateException, PSEException;

    /**
     * This method identifes a station with the specified name and returns a value object.
     * @param stationName station identifier
     * @return a value object representing the station
     * @throws PSEException if initialization fails
     */
    StationInfoValue getStation(String stationName) throws PSEException;

    /**
     * This method identifes a station with the specified ID and returns a value object.
     * @param stationId station identifier
     * @return a value object representing the station
     * @throws PSEException if initialization fails
     */
    StationInfoValue getStationById(String stationId) throws PSEException;

    /**
     * This method retrieves information about all stations from the server.
     * @param includeDefaults true to include the default station, or false to exclude all default station
     * @return Collection of StationInfoValue objects.
     * @throws PSEException if the list could not be retrieved.
     */
    Collection<StationInfoValue> getStationList(boolean includeDefaults) throws PSEException;

    /**
     * Retrieves the initial naming context required for interaction with the
     * naming elranexServer.
     * @return naming context object
     * @throws PSEException if initialization fails
     */
    Context getNamingContext() throws PSEException;

    /**
     * Sets the connection information that will be used in the connection.
     * @param connectionProfile a connection descriptor to associate with
     *     the adaptor
     * @throws PSEException if input is not valid
     */
    void setConnectionProfile(ConnectionProfile connectionProfile)
        throws PSEException;

    /**
     * Returns the connection information associated with the adaptor.
     * @return connection information associated with the adaptor
     * @throws PSEException if initialization fails
     */
    ConnectionProfile getConnectionProfile() throws PSEException;

    /**
     * Identifies whether the PSE server initialized the connection with PSE and
     * the PSE runtime environment.
     * @return true if the PSE server initialized the connection with PSE and
     *     the PSE runtime environment; false if otherwise
     * @throws PSEException if initialization fails
     */
    boolean isAvailable() throws PSEException;

    /**
     * Identifies whether the PSE server uses a local connecton to PSE.
     * @return true if the PSE server uses a local connecton to PSE;
     *     false if otherwise
     * @throws PSEException if initialization fails
     */
    boolean isLocal() throws PSEException;

    /**
     * Identifies whether the PSE server initialized the connection with PSE.
     * @return true if the PSE server initialized the connection with PSE;
     *     false if otherwise
     * @throws PSEException if initialization fails
     */
    boolean isInitialized() throws PSEException;

    /**
     * Returns the build level of PSE.
     * @return PSE build level
     * @throws PSEException if the build level is not determined
     */
    BuildLevel getBuildLevel() throws PSEException;

    /**
     * Returns the user ID for the queue manager on the associated server.
     * @return user ID for the queue manager on the associated server
     * @throws PSEException if initialization fails
     */
    String getUserId() throws PSEException;

    /**
     * Retrieves the work items currently running for the given id.
     * @param id identifier to get the running work items for
     * @return collection of running work items
     * @throws PSEException if the work items cannot be retrieved
     */
    Collection getRunningWorkItems(String id) throws PSEException;

    /**
     * Retrieves the system properties.
     * @param refresh whether the properties are fetched anew
     * @return the system properties
     * @throws PSEException if the properties cannot be retrieved
     */
    Properties getSystemProperties(boolean refresh) throws PSEException;

    /**
     * Retrieves the status of the active system for the specified station.
     * @param stationID the station id
     * @return an object describing the runnning station
     * @throws PSEException if initialization fails
     */
    ActiveSystemInfoValue getActiveSystemStatus(String stationID)
        throws PSEException;

    /**
     * Sets the current notification mode to the given value,
     * clearing any previous setting.
     * @param val one of the following values:
     *     0 NOTIFY_NONE - no notification
     *     1 NOTIFY_GUI - notification through GUI
     *     2 NOTIFY_CONSOLE - notification through system console
     * @param parent a reference to a GUI frame, unnecessary in other modes
     */
    void setNotificationMode(int val, java.awt.Frame parent);

    /**
     * Adds a Java PSE status lister to this server.
     * @param listener status listener
     */
    void addPSEStatusLister(PSEStatusListener listener);

    /**
     * Removes the status listener from this server.
     * @param listener status listener
     */
    void removePSEStatusListener(PSEStatusListener listener);

    /**
     * Obtains the handle to a remote object, specified by its JNDI
     * (Java Naming and Directory Interface) lookup name.
     * @param lookupName JNDI look-up name of the remote object
     * @return remote object specified by the JNDI lookup name
     * @throws PSEException if initialization fails
     * @throws NamingException if the remote object cannot be obtained
     */
    Object lookupJNDI(String lookupName) throws NamingException, PSEException;

    /**
     * Resets the connection with the PSE server.
     * @throws PSEException on connection failure
     */
    void resetConnection() throws PSEException;

    /**
     * Adds a job listener object to the PSE adaptor.
     * @param jobId         string id for the PSE job
     * @param listener      job listener object
     */
    void addJobMonitorListener(String jobId, JobMonitorListener listener)
        throws PSEException;

    /**
     * Removes a job listener object from the PSE adaptor.
     * @param jobId         string id for the PSE job
     * @param listener      job listener object
     */
    void removeJobMonitorListener(String jobId, JobMonitorListener listener)
        throws PSEException;

    /**
     * Shuts down a station.
     */
    void shutdownStation(String stationId) throws PSEException;

    /**
     * Restarts a station.
     */
    void restartStation(String stationId) throws PSEException;

    /**
     * Deletes a station.
     */
    void deleteStation(String stationName) throws PSEException;
    
    /**
     * Deletes a station by ID.
     */
    void deleteStationByID(String stationID) throws PSEException;

    /**
     * Indicates whether the current user is in the specified role.
     * Usually called with one of:
     *    ROLE_USER
     *    ROLE_STATION
     *    ROLE_ADMIN
     * but it can be called with any role.
     * 
     * @return true if the user is in the role, false if otherwise
     * @throws PSEException Thrown for External Errors.
     */
    boolean isUserInRole(String role) throws PSEException;

    /**
     * Retrieves the public key information from the server.
     * @return key descriptor object
     * @throws PSEException if public key descriptor cannot be obtained
     */
    KeyDescriptor getPublicKeyDescriptor() throws PSEException;

    /**
     * Retrieves the ACS descriptor from the server.
     * @return ACS descriptor object
     * @throws PSEException if ACS descriptor cannot be obtained
     */
    ACSDescriptor getACSDescriptor() throws PSEException;

    /**
     * Gets the status of the whole PSE job.
     * @param jobId         string id for the PSE job
     * @return status of the PSE job.
     */
    JobStatusValue getJobStatus(String jobId) throws PSEException;

    /**
     * Renames a job.
     * @param jobId         string id for the PSE job
     * @param newName      new name of the PSE job
     */
    void setJobName(String jobId, String newName) throws PSEException;
   
    /**
     * Import a Job from a zip file stream.
     * @param jobSourceZipStream a stream containing a valid zip file.
     * @param importOptions Options to include in the import.
     * @return The imported job as a JobInfoValue.
     * @throws PSEException on any failure during import.
     */
    JobInfoValue importJob(InputStream jobSourceZipStream, ImportOptions importOptions) throws PSEException;
 
    /**
     * Get the details of the best matching import for a given original
     * job ID.  A matching import is one that imported a specific job earlier.
     * 
     * @param userId User on whose behalf to get the details.
     * @param origJobId Id of the original job to look for imports.
     * @return The details of the appropriate instance.  Null if none exists.
     */
    ImportInfoValue getImportDetailsByOrigJobId(String userId, String origJobId) throws PSEException;
    
    /**
     * Export a job to a zip file stream.
     * 
     * @param jobId The id of the job to export.
     * @param exportOptions Export options to include in the export.
     * @return The zip file stream.
     * @throws PSEException on any failure during export.
     */
    InputStream exportJob(String jobId, ExportOptions exportOptions) throws PSEException;
    
    /**
     * Retrieve the summary of a job's work items.
     * @param jobId the job id.
     * @return The work item summary for the job.
     * @throws PSEException if the summary cannot be retrieved.
     */
    WorkItemSummary getJobWorkItemSummary(String jobId) throws JobException, JobNotFoundException, PSEException;

    /**
     * Customize the given model.
     * @param modelCustInfo The model to customize and customize options.
     * @return The results of the customization.
     * @throws PSEException on any failure during the customization.
     */
    ModelCustomizeResult customizeModel(ModelCustomizeInfo modelCustInfo) throws PSEException;
    
    /**
     * Saves the jobs's custom view data.
     * @param jobId The job id.
     * @param viewData Opaquely encoded data.
     * @throws PSEException If the save fails.
     */
    void saveJobViewData(String jobId, JobViewData viewData) throws PSEException;
    
    /** Wait for the server state to change to one of the given states.
     * Returns false if the wait fails.
     */
    boolean waitForServerState(int timeoutS, ServerState... states) throws PSEException, InterruptedException;
}
