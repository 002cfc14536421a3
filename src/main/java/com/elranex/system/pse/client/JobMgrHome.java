package com.elranex.system.pse.client;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for the job management system
 */

public interface JobMgrHome extends EJBHome {
    /**
     * instantiate a manager
     *
     * @return remote
     * @throws CreateException
     * @throws RemoteException
     */
	JobMgr create() throws RemoteException, CreateException;
}
