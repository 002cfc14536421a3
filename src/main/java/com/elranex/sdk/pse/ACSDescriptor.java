package com.elranex.sdk.pse;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * <p>Provides information about a single ACS
 *
 */
public class ACSDescriptor implements Serializable {
    /**
     * Serialized form version; a stream written with a different value fails to deserialize here.
     */
    static final long serialVersionUID = 3L;

	/**
	 * The name of the ACS
	 */
	private String ACSName;

	/**
	 * The type of the ACS - Master, Spool, etc.
	 */
	private String ACSType;
	
	/**
	 * The domain that the ACS is running as.
	 */
	private String runAsDomain;
	
	/**
	 * Whether run as is enabled in the ACS and hence can support remote submitters
	 */
	private boolean isRunAsEnabled;
	
	/**
	 * Whether this ACS has been authenticated
	 */
	private boolean isAuthenticated = false;
	
	/**
	 * The type of the database
	 */
	private String dbType;
	
	/**
	 * The version of the database
	 */
	private String dbVersion;
	
	/**
	 * The ID of the database when registered
	 */
	private String dbID;

	/**
	 * Date that the ACS was started.
	 */
	private Date acsStartupDate;

	/**
	 * The state of the ACS
	 */
	private transient ServerState acsState;

	/**
	 * Ordinal of the ACS state, serialized in place of the transient state
	 */
	private int ordinalAcsState;


	/**
	 * @param ACSName           name of the ACS
	 * @param ACSType           type of ACS e.g. master
	 * @param runAsDomain       The domain the ACS is running as
	 * @param isRunAsEnabled    Whether run as is enabled in the ACS and hence can support remote submitters
	 * @param isAuthenticated   Whether this ACS is authenticated
	 * @param dbType            the type of the ACS's database
	 * @param dbVersion 		the version of the ACS database
	 * @param dbID              the id of the ACS database when registered
	 * @param acsStartupDate    Specifies the startup date for the ACS
	 * @param acsState          the ACS State
	 */
	public ACSDescriptor(String ACSName, String ACSType, String runAsDomain,
			boolean isRunAsEnabled, boolean isAuthenticated,
			String dbType, String dbVersion, String dbID, Date acsStartupDate, ServerState acsState) {
		// The protected setters run during construction, so a subclass override of any of them
		// runs before its own fields are set.
		setACSName(ACSName);
		setACSType(ACSType);
		setRunAsDomain(runAsDomain);
		setRunAsEnabled(isRunAsEnabled);
		setAuthenticated(isAuthenticated);
		setDbType(dbType);
		setDbVersion(dbVersion);
		setDBID(dbID);
		setACSStartupDate(acsStartupDate);
		setACSState(acsState);
	}

	/**
	 * Stores the ordinal of the ACS state before default serialization.
	 *
	 * @param out the stream to write to
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// acsState is transient, so its ordinal is copied into a serialized field first; acsState
		// must be non-null at this point.
		ordinalAcsState = acsState.ordinal();
		// This must come after the ordinal is stored, or the previously held ordinal is written
		// instead.
		out.defaultWriteObject();		
	}

	/**
	 * Restores the ACS state from its ordinal, falling back to STOPPED.
	 *
	 * @param in the stream to read from
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// This restores ordinalAcsState, which the lookup below reads, so it must come first.
		in.defaultReadObject();
		// STOPPED is used when no constant has the received ordinal. Because state travels as an
		// ordinal, reordering or inserting ServerState constants changes the meaning of streams
		// already written.
		acsState = ServerState.STOPPED;
		for (ServerState state : ServerState.values()) {
			if (state.ordinal() == this.ordinalAcsState) {
				acsState = state;
				break;
			}
		}
	}

	/**
	 * @return the ACS's name
	 */
	public String getACSName() {
		return ACSName;
	}

	/**
	 * @return String describing the type of ACS (Master, Spool, etc.)
	 */
	public String getACSType() {
		return ACSType;
	}

	/**
	 * @return the runAs domain of the ACS 
	 */
	public String getRunAsDomain() {
		return runAsDomain;
	}

	/**
	 * @return true if run as is enabled, false otherwise
	 */
	public boolean isRunAsEnabled() {
		return isRunAsEnabled;
	}
	/**
	 * @return the id of the ACS's database when registered
	 */
	public String getDBID() {
		return dbID;
	}	
	/**
	 * @return true if this ACS has been authenticated, false otherwise
	 */
	public boolean isAuthenticated() {
		return isAuthenticated;
	}

	/**
	 * @param ACSName String describing the name of this ACS
	 */
	protected void setACSName(String ACSName) {
		this.ACSName = ACSName;
	}

	/**
	 * @param ACSType String describing the type of this ACS
	 */
	protected void setACSType(String ACSType) {
		this.ACSType = ACSType;
	}
	
	/**
	 * @param isRunAsEnabled true if this ACS has run as enabled, false otherwise
	 */
	protected void setRunAsEnabled(boolean isRunAsEnabled) {
		this.isRunAsEnabled = isRunAsEnabled;
	}		
	
	/**
	 * @param runAsDomain the runAs domain this ACS is running as
	 */
	protected void setRunAsDomain(String runAsDomain) {
		this.runAsDomain = runAsDomain;
	}		
	
	/**
	 * @param isAuthenticated true if this ACS has been authenticate, false otherwise
	 */
	protected void setAuthenticated(boolean isAuthenticated) {
		this.isAuthenticated = isAuthenticated;
	}		
	
	/**
	 * @param dbType String describing the type of the ACS's database
	 */
	protected void setDbType(String dbType) {
		this.dbType = dbType;
	}
	
	/**
	 * @param dbVersion the version of the ACS's database
	 */
	protected void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}

	/**
	 * @param dbID the id of the ACS's database when registered
	 */
	protected void setDBID(String dbID) {
		this.dbID = dbID;
	}

	/**
	 * @return the type of the database
	 */
	public String getDbType() {
		return dbType;
	}	
	
	/**
	 * @return the version of the database
	 */
	public String getDbVersion() {
		return dbVersion;
	}

	/**
	 * @return the Start date/time of the ACS  
	 */
	public Date getACSStartupDate() {
		// Returns the stored Date itself, so changing it changes this descriptor.
		return acsStartupDate;
	}

	/**
	 * @param acsStartupDate Specifies the startup date for the ACS
	 */
	protected void setACSStartupDate(Date acsStartupDate) {
		this.acsStartupDate = acsStartupDate;
	}

	/**
	 * @return the acsState the current state of the ACS
	 */
	public ServerState getACSState() {
		return acsState;
	}

	/**
	 * @param acsState the Current State of the ACS to set
	 */
	protected void setACSState(ServerState acsState) {
		this.acsState = acsState;
	}
}
