package com.elranex.system.pse.client;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for ModelGatewayService service.
 */

public interface ModelGatewayServiceHome extends EJBHome {

 /**
  * instantiate a manager
  *
  * @return remote
  * @throws CreateException
  * @throws RemoteException
  */
 ModelGatewayService create() throws RemoteException, CreateException;
}
