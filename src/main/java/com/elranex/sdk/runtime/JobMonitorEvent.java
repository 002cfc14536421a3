package com.elranex.sdk.runtime;

import com.elranex.sdk.approximation.ApproxUpdateInfo;
import com.elranex.sdk.pse.JobLogValue;
import com.elranex.sdk.vars.VariableCollection;

import java.io.Serializable;

/**
 * Each constructor sets the event type and only the fields that type uses. Every other field keeps
 * its Java default of null, 0 or false, so readers should check getEventType before using
 * type-specific getters.
 */
public class JobMonitorEvent implements JobMonitorData, Serializable {

    /**
     * Instances are Serializable, so renaming or retyping fields changes the serialized form.
     */
    static final long serialVersionUID = 1L;

    /**
     * TYPE_MAPPED_ATTRIBUTES_AND_OPTIONS_UPDATED and TYPE_COMPONENT_UPDATED both have the value 5.
     */
    public static final int TYPE_WORKITEM = 0; // Indicate a work item changed state.
    public static final int TYPE_JOB = 1; // Indicate the job changed state.
    public static final int TYPE_LOG = 2; // Indicate this is a log event.
    public static final int TYPE_WORKITEM_SUMMARY = 3; // Indicate that summary data has been calculated.
    public static final int TYPE_APPROX_UPDATED = 4; // Indicate that approximation has been updated
    public static final int TYPE_MAPPED_ATTRIBUTES_AND_OPTIONS_UPDATED = 5;  // Indicate that the mapped attributes and/or options has been updated
    public static final int TYPE_COMPONENT_UPDATED = 5;  // Indicate that the component has been updated
    public static final int TYPE_PARAMETERS_UPDATED = 6; // Indicate that the approximation parameter have been updated or loaded.
    public static final int TYPE_DISCONNECTING = 7; // Indicate that this event listener is disconnecting

    private String jobId; // Job id.
	private String workItemId; // Work item id.
	private String compName; // Name of the component.
	private int status; // Current status.
	private int eventType; // Type of event (job, work item, log).  See TYPE_CONSTANTS above for details.
    private JobLogValue   logEntry; // If this is a log event, the log entry
	/**
	 * Stays 0 unless a constructor that takes a completion code is used.
	 */
	private int completionCode=0; // Completion code.  Defaults to 0
	private long duration; // Duration of run (if applicable).
	private WorkItemSummary summary; // If this is a summary record.
	private ApproxUpdateInfo approxUpdateInfo; // If this is an approximation calculation update.
	private String componentPath;  // component path used for component updates
	private VariableCollection varCollection; // Used for passing parameter info
	/**
	 * Set only by job events with status 3. Otherwise false.
	 */
	private boolean isLoadedJob; // used to indicate if this is a downloaded model, or a running job.
	private Object eventInfo; // generic object for other types of events.

    /**
     * Create a DISCONNECTING JobMonitorEvent with the given job identifier.
     * This notifies listeners that no more events will be sent and they
     * should disconnect.
     *
     * @param jobId Identifier for the job.
     */
    public JobMonitorEvent(String jobId) {
    	// A disconnecting event carries only the job id.
    	this.jobId = jobId;
    	this.eventType  = TYPE_DISCONNECTING;;
    }

    /**
     * Create an APPROX_UPDATED JobMonitorEvent with the given job identifier
     * and the information about the update.
     *
     * @param jobId Identifier for the job.
     * @param approxUpdateInfo Information about the approximation update.
     */
    public JobMonitorEvent(String jobId, ApproxUpdateInfo approxUpdateInfo) {
    	this.jobId = jobId;
    	this.approxUpdateInfo = approxUpdateInfo;
    	this.eventType  = TYPE_APPROX_UPDATED;;
    }

    /**
     * Create a log JobMonitorEvent with the given job identifier, work item
     * identifier, and the log event from the log.
     *
     * @param jobId Identifier for the job.
     * @param workItemId Work item identifier.
     * @param logEntry  Log value (entry) contained in the log.
     */
    public JobMonitorEvent(String jobId, String workItemId, JobLogValue logEntry) {
    	// Log events have no component name or status, so status reads as 0.
    	this.jobId = jobId;
    	this.workItemId = workItemId;
    	this.logEntry    = logEntry;
    	this.eventType  = TYPE_LOG;
    }

	/**
	 * Create a JobMonitorEvent with the given job identifier, work item
	 * identifier, component name and status.  If the work item identified
	 * is null, then the event is for the job itself.
	 * 
	 * @param jobId Identifier for the job.
	 * @param workItemId Work item identifier.
	 * @param compName Component name.
	 * @param status Current status.
	 */
	public JobMonitorEvent(String jobId, String workItemId, String compName, int status) {
        this.jobId  = jobId;
        this.workItemId  = workItemId;
        this.compName  = compName;
        this.status = status;
        // A null work item id makes this a job event; otherwise it is a work item event.
        if(workItemId == null)
            this.eventType  = TYPE_JOB;
        else
            this.eventType  = TYPE_WORKITEM;
    }

    /**
     * Same as JobMonitorEvent(String jobId, String workItemId, String compName, int status)
     * with the addition of passing along the completion code and duration.
     */
    public JobMonitorEvent(String jobId, String workItemId, String compName, int status, int completionCode, long duration) {
    	// Passes isLoadedJob as true, so a job event with status 3 built this way reports
    	// isLoadedJob true.
    	this(jobId,  workItemId,  compName,  status,  completionCode,  duration,  true);
    }

    /**
     * Same as JobMonitorEvent(String jobId, String workItemId, String compName, int status)
     * with the addition of passing along the completion code and duration.
     */
    public JobMonitorEvent(String jobId, String workItemId, String compName, int status, int completionCode, long duration, boolean isLoadedJob) {
        this.jobId  = jobId;
        this.workItemId  = workItemId;
        this.compName  = compName;
        this.status = status;
        if(workItemId == null) { // it is a job event
            this.eventType  = TYPE_JOB;
        	// The loaded flag is kept only for job events whose status is 3. Work item events and
        	// other statuses leave it false whatever was passed in.
        	if (status == 3) {
        		this.isLoadedJob = isLoadedJob;
        	}
        }
        else  // it is a work item event.
            this.eventType  = TYPE_WORKITEM;
        this.completionCode  = completionCode;
        this.duration = duration;
    }

    /**
     * Same as JobMonitorEvent(String jobId, String workItemId, String compName, int status)
     * except that this is a summary record.
     */
    public JobMonitorEvent(String jobId, int status, int completionCode, WorkItemSummary workItemSummary) {
        // Summary events carry no work item id or component name.
        this.jobId  = jobId;
        this.summary = workItemSummary;
        this.status = status;
        this.completionCode  = completionCode;
        this.eventType  = TYPE_WORKITEM_SUMMARY;
    }
    
    /**
     * Same as JobMonitorEvent(String jobId, String workItemId, String compName, int status)
     * except that this is a notification that the parameters have been changed.
     * @param jobId
     * @param componentPath 
     * @param varCollection
     * @param eventType
     */
    public JobMonitorEvent(String jobId, String componentPath,VariableCollection varCollection, int eventType) {     	
    	// Same as the next constructor with a null eventInfo.
    	this(jobId, componentPath, varCollection, eventType, null);
    }

    /**
     * Same as JobMonitorEvent(String jobId, String workItemId, String compName, int status)
     * except that this is a notification that the parameters have been changed.
     * @param jobId
     * @param componentPath 
     * @param varCollection
     * @param eventType
     * @param eventInfo - non specific object used to send other event info.
     */
    public JobMonitorEvent(String jobId, String componentPath,VariableCollection varCollection,
    		int eventType, Object eventInfo) {     	
    	this.jobId  = jobId;
    	this.componentPath = componentPath;
    	this.varCollection = varCollection;
    	// The event type is taken as given, with no check against the TYPE_ constants.
    	this.eventType  = eventType;
    	this.eventInfo = eventInfo;
    }

    public int getEventType() { return eventType; }
    public Object getEventInfo() { return eventInfo; }
	public String getJobId() { return jobId; }
    public JobLogValue getLogEntry() { return logEntry; }
	public String getCompName() { return compName; }
    public String getWorkItemId() { return workItemId; }
	public int getStatus() { return status; }
	public int getCompletionCode() { return completionCode; }
	public long getDuration() { return duration; }
	public WorkItemSummary getWorkItemSummary() { return summary; }
	public ApproxUpdateInfo getApproxUpdate() { return approxUpdateInfo; }
	public String getComponentPath() { return componentPath; }
	public VariableCollection getVarCollection() { return varCollection; }
	
	/**
	 * True only for a job event with status 3 that was built with isLoadedJob true.
	 */
	public boolean isLoadedJob() { return isLoadedJob; }
}
