package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>Describes a single job log entry.</p>
 * <HR>
 * 
 */

public class JobLogValue implements Serializable, Comparable
{
    /**
     * Serialized form version; sender and receiver must agree on it.
     */
    static final long serialVersionUID = 1L;
	private String jobID;
	private Date loggingTime;
	private IStringIfc msg;
	private int severity;
	private String workItemID;
	private Throwable chainedException;
	private String primKey;
	private String compPath;
	private String source;

	/**
	 * Creates a log entry logged at the current time.
	 *
	 * @param jobID
	 * @param msg
	 * @param severity
	 * @param source
	 */
	public JobLogValue(String jobID, IStringIfc msg, int severity, String source)
	{
		this.jobID = jobID;
		this.msg = msg;
		this.severity = severity;
		this.source = source;
		// Only this constructor stamps the current time; the others take the caller's time, which
		// may be null.
		this.loggingTime = new Date();
	}


	/**
	 * @param jobID
	 * @param msg
	 * @param severity
	 * @param loggingTime
	 * @param source
	 */
	public JobLogValue(String jobID, IStringIfc msg, int severity, Date loggingTime, String source)
	{
		// The constructors leave primKey and compPath null, and all but one leave workItemID null;
		// set them afterwards if needed.
		this.jobID = jobID;
		this.msg = msg;
		this.severity = severity;
		this.loggingTime = loggingTime;
		this.source = source;
	}

	/**
	 * @param jobID
	 * @param workItemID
	 * @param msg
	 * @param loggingTime
	 * @param severity
	 * @param chainedException
	 * @param source
	 */
	public JobLogValue(String jobID, String workItemID, IStringIfc msg, Date loggingTime, int severity, Throwable chainedException, String source)
	{
		this.jobID = jobID;
		this.workItemID = workItemID;
		this.msg           = msg;
		this.loggingTime = loggingTime;
		this.severity      = severity; 
		this.chainedException = chainedException;
		this.source = source;
	}

	/**
	 * @param jobID
	 * @param msg
	 * @param loggingTime
	 * @param severity
	 * @param chainedException
	 * @param source
	 */
	public JobLogValue(String jobID, IStringIfc msg, Date loggingTime, int severity, Throwable chainedException, String source)
	{
		this.jobID = jobID;
		this.msg           = msg;
		this.loggingTime = loggingTime;
		this.severity      = severity; 
		this.chainedException = chainedException;
		this.source = source;
	}


	/**
	 * Returns job entity's id.
	 * 
	 * @return String jobID of this log's job
	 */
	public String getJobID()
	{
		return jobID;
	}


	/**
	 * Returns logging time of the record.
	 * 
	 * @return Date logging time of the record
	 */
	public Date getLoggingTime()
	{
		// Returns the stored Date itself, so changing it changes the order given by compareTo and
		// JobLogComparator.
		return loggingTime;
	}


	/**
	 * Returns level of severity of the log.
	 * 
	 * @return int value of severity
	 */
	public int getSeverity()
	{
		return severity;
	}


	/**
	 * @return IStringIfc error message of this log.
	 */
	public IStringIfc getMsg()
	{
		return msg;
	}

	
	/**
	 * Sets the string message.
	 * @param str IStringIfc message of this log
	 */
	public void setMsg(IStringIfc str)
	{
		msg = str;
	}

	
	/**
	 * @return String workItem id if this log's job is run by StationManager work item.
	 */
	public String getWorkItemID()
	{
		return workItemID;
	}


	/**
	 * @return Throwable exception caught by this log.
	 */
	public Throwable getException()
	{
		return chainedException;
	}

	/**
	 * Sets the time the log was written.
	 * 
	 * @param time Date logging time of the record
	 */
	public void setLoggingTime(Date time)
	{
		loggingTime = time;
	}


	/**
	 * Sets level of severity of the log.
	 * 
	 * @param severity int value of severity
	 */
	public void setSeverity(int severity)
	{
		this.severity = severity;
	}


	/**
	 * Sets workItem id if this log's job is run by StationManager work item.
	 * 
	 * @param id String work item ID
	 */
	public void setWorkItemID(String id)
	{
		workItemID = id;
	}


	/**
	 * Sets the job id for this log.
	 * 
	 * @param id String new job id
	 */
	public void setJobID(String id)
	{
		jobID = id;
	}


	/**
	 * Sets the exception caught by this log.
	 * 
	 * @param e Throwable exception caught by log.
	 */
	public void setException(Throwable e)
	{
		this.chainedException = e;
	}

	/**
	 * Sets primary key of the log entry.
	 * 
	 * @param key  String primary key of the log entry. May be null.
	 */
	public void setPrimKey(String key)
	{
		primKey = key;
	}


	/**
	 * Returns primary key of the log entry.
	 * 
	 * @return  String primary key of the log entry. May be null.
	 */
	public String getPrimKey()
	{
		return primKey;
	}

	/**
	 * Sets the full model component path that wrote the log, if possible.
	 * 
	 * @param path  String full component path. May be null.
	 */
	public void setFullCompPathName(String path)
	{
		compPath = path;
	}


	/**
	 * Returns the full model component path that wrote the log, if possible.
	 * 
	 * @return  String full component path. May be null.
	 */
	public String getFullCompPathName()
	{
		return compPath;
	}	

    /**
     * Returns source platform creating the job log entry
     * @return source the source string
     */
    public String getSource() {
        return this.source;
    }

    /**
     * Sets source of the log
     *
     * @param source the source string
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Orders log entries by logging time.
     */
    public int compareTo(Object obj) {
        // Orders by logging time, and an entry with a time sorts before one without.
        // JobLogComparator puts missing times first instead.
        if (obj instanceof JobLogValue) {
            JobLogValue compObj = (JobLogValue) obj;
            if(this.loggingTime != null && compObj.loggingTime != null) {
                return this.loggingTime.compareTo(compObj.loggingTime);
            } else if (this.loggingTime == null && compObj.loggingTime == null) {
                return 0;
            } else if (compObj.loggingTime == null) {
                return -1;
            } else if (this.loggingTime == null ){
                return 1;
            }
        }
        // Any argument that is not a JobLogValue compares as equal.
        return 0;
    }
}
