package com.elranex.system.pse.client;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for the job logging system
 */

public interface JobLogMgrHome extends EJBHome {
    /**
     * instantiate a manager
     *
     * @return remote
     * @throws CreateException
     * @throws RemoteException
     */
	JobLogMgr create() throws RemoteException, CreateException;
}
