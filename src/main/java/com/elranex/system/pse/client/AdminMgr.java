package com.elranex.system.pse.client;

import com.elranex.sdk.model.BuildLevel;
import com.elranex.sdk.pse.ACSDescriptor;
import com.elranex.sdk.pse.ActiveSystemInfoValue;
import com.elranex.sdk.pse.PSEException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Properties;

import javax.ejb.EJBObject;

/**
 * Remote interface for AdminMgr
 */

public interface AdminMgr extends EJBObject {

    /**
     * Return the build information for this PSE release
     *
     * @return build information for this PSE release
     * @throws RemoteException
     */
    BuildLevel getBuildLevel () throws PSEException, RemoteException;


    /**
     * Returns the PSE userId for the currently logged in user
     *
     * @return the PSE userId for the currently logged in user
     * @throws RemoteException
     */
    String getUserId () throws PSEException, RemoteException;


    /**
     * Get the running work items.
     *
     * @param name name used to select the work items
     * @return collection of running work items
     * @throws RemoteException
     */
    java.util.Collection getRunningWorkItems (String name) throws PSEException, RemoteException;


    /**
     * Get the server's system-wide properties
     *
     * @param ourPropertiesOnly if true, return only the filtered subset of our own properties
     * @return system properties
     * @throws RemoteException
     */
    Properties getSystemProperties (boolean ourPropertiesOnly) throws PSEException, RemoteException;


    /**
     * Retrieve the status data for the specified system.
     *
     * @param systemId the system id
     * @return the system status
     * @throws RemoteException
     */
    ActiveSystemInfoValue getActiveSystemStatus (String systemId) throws PSEException, RemoteException;


    /**
     * Do a role check on the logged in user
     *
     * @param role role to check against
     * @return  <code>true</code> if user is in role, <code>false</code> otherwise
     * @throws RemoteException
     */
    boolean isUserInRole2 (String role) throws PSEException, RemoteException;


    /**
     * Do a role check on the logged in user
     *
     * @param role role to check against
     * @return  <code>true</code> if user is in role, <code>false</code> otherwise
     * @throws RemoteException
     */
    boolean isUserInRole (String role) throws PSEException, RemoteException;


    /**
     * Ping the server.
     *
     * @throws RemoteException
     */
    void ping () throws PSEException, RemoteException;


    /**
     * Descriptor of access control strategy
     *
     * @return descriptor of access control strategy
     * @throws RemoteException
     */
    ACSDescriptor getACSDescriptor () throws PSEException, RemoteException;


    /**
     * Process a benchmark message
     *
     * @param msg benchmark message
     * @return a response to send back to client
     * @throws RemoteException
     */
    Serializable benchmark (String msg) throws PSEException, RemoteException;

}
