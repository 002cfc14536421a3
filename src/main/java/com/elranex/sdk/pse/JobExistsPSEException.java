package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown if a job with the identifier already exists.
 *
 *
 */
public class JobExistsPSEException extends DisplayPSEException {

	/**
	 * internal identifier of existing job which constitutes a duplicate
	 */
	protected String internalJobId;
	
	/**
	 * Constructor without cause or message.
	 *
	 * @param jobID  string ID of job that is duplicated
	 * @param internalJobId  database primary key ID of entity with duplicate
	 */
	public JobExistsPSEException(String jobID, String internalJobId) {
		super();
		// jobID is an inherited field, assigned directly because the no-argument super constructor
		// takes no job ID.
		this.jobID = jobID;
		this.internalJobId = internalJobId;
	}

	/**
	 * Constructor with cause.
	 *
	 * @param cause  Cause of this exception.
	 * @param jobID  string ID of job that is duplicated
	 * @param internalJobId  database primary key ID of entity with duplicate
	 */
	public JobExistsPSEException(Throwable cause, String jobID, String internalJobId) {
		// The cause-only super constructor takes no job ID, so it is set afterwards.
		super(cause);
		this.jobID = jobID;
		this.internalJobId = internalJobId;
	}
	
	/**
	 * Constructor with msg.
	 * @param msg  IStringIfc variable providing stored message to display.
	 * @param jobID  string ID of job that is duplicated
	 * @param internalJobId  database primary key ID of entity with duplicate
	 */
	public JobExistsPSEException(IStringIfc msg, String jobID, String internalJobId) {
		// The message-only super constructor takes no job ID either.
		super(msg);
		this.jobID = jobID;
		this.internalJobId = internalJobId;
	}
	
	/**
	 * Constructor with cause and msg.
	 *
	 * @param cause  Cause of this exception.
	 * @param msg  IStringIfc variable providing stored message to display.
	 * @param jobID  string ID of job that is duplicated
	 * @param internalJobId  database primary key ID of entity with duplicate
	 */
	public JobExistsPSEException(Throwable cause, IStringIfc msg, String jobID, String internalJobId) {
		// Here the job ID goes through the superclass constructor, so only the internal ID is
		// assigned.
		super(cause, msg, jobID);
		this.internalJobId = internalJobId;
	}

	/**
	 * Returns the internal ID of the existing job in the database.
	 * @return String id from database of existing job.
	 */
	public String getInternalJobID() {
		// This is null if it was constructed with null.
		return internalJobId; 
	}
}
