package com.elranex.system.pse.client;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for the library manager
 */

public interface LibMgrHome extends EJBHome {
    /**
     * instantiate a manager
     *
     * @return remote
     * @throws CreateException
     * @throws RemoteException
     */
	LibMgr create() throws RemoteException, CreateException;
}
