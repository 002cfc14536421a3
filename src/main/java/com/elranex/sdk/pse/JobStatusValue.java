package com.elranex.sdk.pse;

import com.elranex.sdk.version.Version;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>Describes the status of a Job.</p>
 * <HR>
 * 
 */
public class JobStatusValue implements Serializable
{
    /**
     * Serialized form version; sender and receiver must agree on it.
     */
    static final long serialVersionUID = 2L;
	/**
	 * Fields are public, so direct writes bypass the setters. The getters return whatever is
	 * stored, with no checks.
	 */
	public String id;
	public int status;
	public int completionCode;
	public String modelName;
	/**
	 * modelName and modelVersion may be null when the model is not available.
	 */
	public Version modelVersion;
	/**
	 * These are independent counts, and nothing keeps itemsFinished at or below itemsStarted.
	 */
	public int itemsStarted;
	public int itemsFinished;
	public Date ended;
	public Date started;

	/**
	 * @param jobID      Alpha-numeric job id.
	 * @param status     Job status
	 * @param compCode   Job completion code
	 * @param modelName  Name of model used if available 
	 * @param modelVer   Version of model used if available
	 * @param itemsStart Number of items started
	 * @param itemsFin   Number of items finished
	 * @param ended      Date Job was ended
	 * @param started    Date Job was started
	 */
	public JobStatusValue(String jobID, int status, int compCode, String modelName, 
		                  Version modelVer, int itemsStart, int itemsFin, Date ended, Date started)
	{
		// Parameter order puts ended before started, so a call passing (start, end) swaps the two
		// dates.
		this.id = jobID;
		this.status = status;
		this.completionCode = compCode;
		this.modelName = modelName;
		this.modelVersion = modelVer;
		this.itemsStarted = itemsStart;
		this.itemsFinished = itemsFin;
		this.started = started;
		this.ended = ended;
	}

	/**
	 * Returns the completion code for the job.
	 * 
	 * @return int job completion code.
	 */
	public int getCompletionCode()
	{
		return completionCode;
	}

	/**
	 * returns goal solve end date.
	 * 
	 * @return Date goal solve end date.
	 */
	public Date getEnded()
	{
		// Returns the stored Date itself, not a copy.
		return ended;
	}

	/**
	 * returns job entity's ID.
	 * 
	 * @return String ID of job
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @return int items finished.
	 */
	public int getItemsFinished()
	{
		return itemsFinished;
	}

	/**
	 * @return int items started.
	 */
	public int getItemsStarted()
	{
		return itemsStarted;
	}

	/**
	 * Returns the name of the model definition. Note that this may differ from
	 * the actual storage id of the model in the database as the definition is
	 * considered independently of the revisions and versions through that the
	 * model might evolve.
	 * 
	 * @return String name of job model
	 */
	public String getModelName()
	{
		return modelName;
	}

	/**
	 * Returns the version of the model.
	 * 
	 * @return Version version of model used for the job
	 */
	public Version getModelVersion()
	{
		return modelVersion;
	}

	/**
	 * returns goal solve start date.
	 * 
	 * @return Date goal solve start date.
	 */
	public Date getStarted()
	{
		return started;
	}

	/**
	 * returns job status.
	 * 
	 * @return int job status.
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * Sets the job completion code.
	 * 
	 * @param completionCode
	 *            int job completion code
	 */
	public void setCompletionCode(int completionCode)
	{
		this.completionCode = completionCode;
	}

	/**
	 * sets the job end date and time.
	 * 
	 * @param ended
	 *            goal solve end date.
	 */
	public void setEnded(Date ended)
	{
		this.ended = ended;
	}

	/**
	 * Sets the job id.
	 * 
	 * @param id
	 *            job entity ID of the job
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Sets the items finished.
	 * 
	 * @param itemsFinished
	 *            int number of items finished in the job.
	 */
	public void setItemsFinished(int itemsFinished)
	{
		this.itemsFinished = itemsFinished;
	}

	/**
	 * Sets the items started.
	 * 
	 * @param itemsStarted
	 *            int number of items started in the job.
	 */
	public void setItemsStarted(int itemsStarted)
	{
		this.itemsStarted = itemsStarted;
	}

	/**
	 * Sets the name of the model definition. Note that this may differ from the
	 * actual storage id of the model in the database as the definition is
	 * considered independently of the revisions and versions through that the
	 * model might evolve.
	 * 
	 * @param modelName
	 *            String name of job model
	 */
	public void setModelName(String modelName)
	{
		this.modelName = modelName;
	}

	/**
	 * Set the version of the model.
	 * 
	 * @param version
	 *            Version version of model used for the job
	 */
	public void setModelVersion(Version version)
	{
		this.modelVersion = version;
	}

	/**
	 * Sets the job start date and time.
	 * 
	 * @param started
	 *            goal solve start date
	 */
	public void setStarted(Date started)
	{
		this.started = started;
	}

	/**
	 * Sets the job status.
	 * 
	 * @param status
	 *            int job status.
	 */
	public void setStatus(int status)
	{
		this.status = status;
	}
}
