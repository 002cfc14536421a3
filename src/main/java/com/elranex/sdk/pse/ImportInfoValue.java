package com.elranex.sdk.pse;

import java.io.Serializable;
import java.util.Date;

/**
 * Information about requested import jobs on Import
 */
public interface ImportInfoValue extends Serializable
{
	/**
	 * Return whether canceled or not.
	 *
	 * @return boolean true if cancel was requested for this import
	 * @throws PSEException
	 */
	public boolean isCancelled() throws PSEException;
	
	/**
	 * Return imported date of the import, if available.
	 *
	 * @return Date imported date, or null if date not available
	 * @throws PSEException 
	 */
	public Date getImportedDate() throws PSEException;
	
	/**
	 * Return job ID of the import, if available.
	 *
	 * @return String jobID of the imported job, or null if
	 * not available
	 * @throws PSEException 
	 */
	public String getJobId() throws PSEException;

	/**
	 * Return originating job ID of the import.
	 *
	 * @return String job ID of the job from importing system
	 * @throws PSEException 
	 */
	public String getOrigJobId() throws PSEException;

	/**
	 * Return originating system of the import.
	 *
	 * @return String alphanumeric identifier of the system from which
	 * the job was imported.  This is the id of the exporting system.
	 * @throws PSEException 
	 */
	public String getOrigSysId() throws PSEException;
	
	/**
	 * Return originator of the import.
	 *
	 * @return String login name of the job creator from importing system
	 * @throws PSEException 
	 */
	public String getOrigUser() throws PSEException;

	/**
	 * Return percent complete of the import.
	 *
	 * @return int 0 to 100 percentage of job copied
	 * @throws PSEException 
	 */
	public int getPercentComplete() throws PSEException;


}
