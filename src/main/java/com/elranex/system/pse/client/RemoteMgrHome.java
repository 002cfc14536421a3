package com.elranex.system.pse.client;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for the remote partner management system
 */

public interface RemoteMgrHome extends EJBHome {
    /**
     * instantiate a manager
     *
     * @return remote
     * @throws CreateException
     * @throws RemoteException
     */
	RemoteMgr create() throws RemoteException, CreateException;
}
