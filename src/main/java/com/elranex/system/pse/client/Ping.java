package com.elranex.system.pse.client;

import com.elranex.sdk.pse.PSEException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Ping Remote interface
 */

public interface Ping extends EJBObject {

    /**
     * get name of server
     *
     * @return name of server
     * @throws RemoteException
     */
    String getServerName () throws PSEException, RemoteException;


    /**
     * Ping the server.
     *
     * @throws RemoteException
     */
    void ping () throws RemoteException;
}
