/*
 * Reports a status change, either results complete or work item complete, for a job's runtime
 * path, optionally tied to a work item with its evaluation type and completion code. The
 * constructor computes the hash once from job id, path, work item id and status type. Equals
 * compares those same fields plus the event source, so two events that differ only in evalType or
 * completionCode are equal and hash alike. toString renders one labelled line per field for
 * logging.
 */
package com.elranex.sdk.frapi.event;

import com.elranex.common.event.BaseEvent;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.sdk.pse.PSEUtils;

import java.io.Serializable;

public class ResultStatusEvent extends BaseEvent implements Serializable{         	
	private static final transient Class CLASS = ResultStatusEvent.class;
    static final long serialVersionUID = 2L;

	/**
	 *
	 * status types.
	 */
    public static final int STATUS_TYPE_UNKNOWN = 0;
    /**
     * Status type values; toString prints any other int, including STATUS_TYPE_UNKNOWN, as UNKNOWN
     * STATUS.
     */
    public static final int STATUS_TYPE_RESULTS_COMPLETE = 1;
    public static final int STATUS_TYPE_WORKITEM_COMPLETE = 2;
    
    private String jobId;
    private RuntimePathDescriptor runtimePathDescriptor;
    private int statusEventType;
    private String workItemId;
    private int evalType;
    private int completionCode;
    /**
     * Sum of the hash codes of the non-null key fields plus the status type, computed once in the
     * constructor; the fields have no setters, so the value stays in step with equals.
     */
    private int hashCode;

    public ResultStatusEvent(Object source, String jobId, RuntimePathDescriptor rtPath, int statusEventType, String workItemId, int evalType, int completionCode)
    {
        super (source);
        this.jobId = jobId;
        this.runtimePathDescriptor = rtPath;
        this.statusEventType = statusEventType;
        this.workItemId = workItemId;
        this.evalType = evalType;
        this.completionCode = completionCode;
        // Null fields add nothing, so for example null job id, path and work item id with status 2
        // give a hash of 2; int addition may wrap on overflow, which does no harm to hashing.
        if (this.jobId != null)
        	this.hashCode += this.jobId.hashCode();
        if (this.runtimePathDescriptor != null)
        	this.hashCode += this.runtimePathDescriptor.hashCode();
        if (this.workItemId != null)
        	this.hashCode += this.workItemId.hashCode();
        this.hashCode += this.statusEventType;
    }
    
    public String getJobId()
    {
        return this.jobId;
    }

    public RuntimePathDescriptor getRuntimePathDescriptor()
    {
        return this.runtimePathDescriptor;
    }

    public int hashCode()
    {
    	return this.hashCode;
    }
    
	public boolean equals(Object other)
	{
		// instanceof is false for null, so equals(null) returns false.
		if (!(other instanceof ResultStatusEvent))
		{
			return false;
		}
		ResultStatusEvent otherResultStatusEvent = (ResultStatusEvent) other;
		Object source = this.getSource();
		Object otherSource = otherResultStatusEvent.getSource();
		// Compares source, path, status type, job id and work item id, and returns false whenever
		// either source or either path is null.
		if (source == null || otherSource == null
			|| source.equals(otherSource) == false
			|| this.runtimePathDescriptor == null
			|| otherResultStatusEvent.runtimePathDescriptor == null
			|| this.runtimePathDescriptor.equals(otherResultStatusEvent.runtimePathDescriptor) == false
			|| this.statusEventType != otherResultStatusEvent.statusEventType
			|| (this.jobId == null ? otherResultStatusEvent.jobId != null : !this.jobId.equals(otherResultStatusEvent.jobId))
			|| (this.workItemId == null ? otherResultStatusEvent.workItemId != null : !this.workItemId.equals(otherResultStatusEvent.workItemId)))
		{
			return false;
		}
		return true;
	}
    
    /**
     * Returns the status type, normally STATUS_TYPE_RESULTS_COMPLETE or
     * STATUS_TYPE_WORKITEM_COMPLETE, though the constructor accepts any int.
     */
    public int getStatus()
    {
        return this.statusEventType;
    }

    public String getWorkItemId()
    {
        return this.workItemId;
    }
    
    public int getEvalType()
    {
        return this.evalType;
    }

    public int getCompletionCode()
    {
        return this.completionCode;
    }
	
    /**
     * Builds a multi-line description in which the completion code goes through
     * PSEUtils.jobCcName, while evalType is printed as its raw number.
     */
    public String toString() {
    	StringBuilder sb = new StringBuilder();

		sb.append("ResultStatusEvent").append("\n");
		sb.append("\tJobId = ").append(jobId).append("\n");
		sb.append("\tRtPath = ").append(runtimePathDescriptor).append("\n");
		sb.append("\tWorkItem = ").append(workItemId).append("\n");
		
		sb.append("\tEventType = ");
		switch(statusEventType){
			case STATUS_TYPE_RESULTS_COMPLETE:
				sb.append("RESULTS_COMPLETE");
				break;
				
			case STATUS_TYPE_WORKITEM_COMPLETE:
				sb.append("RESULTS_WORKITEM_COMPLETE");
				break;
			
			default:
				sb.append("UNKNOWN STATUS");
		}
		sb.append("\n");
		
		sb.append("\tCC = ").append(PSEUtils.jobCcName(completionCode)).append("\n");
		sb.append("\tEvalType = ").append(evalType).append("\n");
		
		return sb.toString();
    }
}
