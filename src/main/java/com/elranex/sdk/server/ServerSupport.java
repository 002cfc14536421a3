package com.elranex.sdk.server;

import com.elranex.sdk.pse.PSEException;

import java.io.File;
import java.util.List;

import javax.naming.InitialContext;

/**
 * An interface that describes server-specific behavior.
 */
public interface ServerSupport
{
	
	/**
	 * @return the list of properties that control how the model configuration interface (MCI) is
	 * configured to connect to this particular server. 
	 */
	public List getConfigProperties();
	
	/**
	 * @return the list of properties that contain the values that need to be exposed in the
	 * logon dialog for all users. 
	 */
	public List getLogonProperties();
	
	/**
	 * @return the display name of the server.
	 */
	public String getServerName();
	
	/**
	 * Gets and initializes the InitialContext to this server.
	 * 
	 * @param jmsServerHome The directory path associated with the location of the server
	 * @return a configured InitialContext for the particular server.
	 * @exception PSEException If the InitialContext cannot be established using the given parameters.
	 */
	public InitialContext getInitialContext(File jmsServerHome) throws PSEException;
	
}
