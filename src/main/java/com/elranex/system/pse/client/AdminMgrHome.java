package com.elranex.system.pse.client;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for the administration system
 */

public interface AdminMgrHome extends EJBHome {
    /**
     * instantiate a manager
     *
     * @return remote
     * @throws CreateException
     * @throws RemoteException
     */
	AdminMgr create() throws RemoteException, CreateException;
}
