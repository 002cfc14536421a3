package com.elranex.system.pse.client;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for Ping
 */

public interface PingHome extends EJBHome {
 /**
  * instantiate a manager
  *
  * @return remote
  * @throws CreateException
  * @throws RemoteException
  */
 Ping create() throws RemoteException, CreateException;
}
