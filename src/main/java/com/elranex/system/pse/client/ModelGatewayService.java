package com.elranex.system.pse.client;

import com.elranex.sdk.pse.PSEException;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface for ModelGatewayService service.
 *
 */

public interface ModelGatewayService extends EJBObject {

    /**
     * 
     * @param userID
     * @param platformVersion - version of API which client is expecting
     * @param modelName
     * @param modelVer - model version
     * @param userHome - client's user.home property
     * @return serialized model description
     * @throws RemoteException
     * @throws PSEException
     */
    byte[] describeModel (String userID, String platformVersion,
            String modelName, String modelVer, String userHome) throws RemoteException, PSEException;

    /**
     * 
     * @param userID
     * @param platformVersion - version of API which client is expecting
     * @param modelName
     * @param modelVer - model version
     * @return serialized model description
     * @throws RemoteException
     * @throws PSEException
     */
    byte[] describeModel (String userID, String platformVersion,
            String modelName, String modelVer) throws RemoteException, PSEException;

    /**
     * @param userID
     * @param modelName - model to run
     * @param modelVer - model version
     * @param inputPackage - input data sent to model
     * @param resDir - directory to contain results
     * @return serialized execution result
     * @throws RemoteException
     * @throws PSEException
     */
    byte[] executeModel (String userID,
            String modelName, String modelVer,
            byte[] inputPackage, String resDir) throws RemoteException, PSEException;

    /**
     * @param userID
     * @param modelName - model to run
     * @param modelVer - model version
     * @param inputPackage - input data sent to model
     * @param resDir - directory to contain results
     * @param jobProps - properties for job evaluation
     * @param jobID - job identifier
     * @return serialized execution result
     * @throws RemoteException
     * @throws PSEException
     * @throws IOException
     */
    byte[] executeModel (String userID,
            String modelName, String modelVer,
            byte[] inputPackage, String resDir,
            byte[] jobProps, String jobID)
                throws RemoteException, PSEException, IOException;

    /**
     * Gateway pool and model selection.
     *
     * @param userID
     * @param platformVersion - version of API which client is expecting
     * @param userHome - client's user.home property
     *
     * @return serialized model choices.
     *
     * @throws RemoteException
     * @throws PSEException
     */
    byte[] getModels (String userID, String platformVersion, String userHome)
            throws RemoteException, PSEException;

    /**
     * Gateway pool and model selection.
     *
     * @param userID
     * @param platformVersion - version of API which client is expecting
     *
     * @return serialized model choices for the specified user.
     *
     * @throws RemoteException
     * @throws PSEException
     * @throws IOException 
     */
    byte[] getModels (String userID, String platformVersion)
            throws RemoteException, PSEException, IOException;

    /**
     * receive an execution result package from a remote system
     * @param pkg
     * @param status
     * @param jobId
     * @param userId
     * @throws RemoteException
     * @throws PSEException
     */
    void receiveExecutionResult( byte[] pkg,
            int status, String jobId, String userId )
            throws RemoteException, PSEException;

    /**
     * register an execution result package from a remote system
     * @param pkg
     * @param status
     * @param jobId
     * @param userId
     * @throws RemoteException
     * @throws PSEException
     */
    void registerExecutionResult( byte[] pkg,
            int status, String jobId, String userId )
            throws RemoteException, PSEException;

    /**
     * Test call.
     *
     * @param hotPotato
     * @param resDirOverride
     * @return
     * @throws RemoteException
     * @throws PSEException
     */
    String testMe (String hotPotato, String resDirOverride)
            throws RemoteException, PSEException;

}
