package com.elranex.system.pse.client;

import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.pse.PartnerInfoId;
import com.elranex.sdk.pse.PartnerInfoValue;
import com.elranex.sdk.pse.PartnerUserMap;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Remote interface for RemoteMgr
 */

public interface RemoteMgr extends EJBObject {
    /**
     * getPartnerProfileList
     */
    List getPartnerProfileList () throws PSEException, RemoteException;

    /**
     * add a partner for a user
     *
     * @param partnerInfoValue
     * @return partnerInfoValue
     * @throws PSEException
     */
    PartnerInfoValue addPartnerProfile (PartnerInfoValue partnerInfoValue)
            throws PSEException, RemoteException;

    /**
     * update a partner for a user
     *
     * @param partnerInfoValue
     * @return partnerInfoValue
     * @throws PSEException
     */
    PartnerInfoValue updatePartnerProfile (PartnerInfoValue partnerInfoValue)
            throws PSEException, RemoteException;

    /**
     * delete a partner for a user
     *
     * @param partnerId
     * @throws PSEException
     */
    void deletePartnerProfile (PartnerInfoId partnerId) throws PSEException, RemoteException;

    /**
     * get a partner for a user
     *
     * @param partnerId
     * @return partnerInfoValue
     * @throws PSEException
     */
    PartnerInfoValue getPartnerProfile (PartnerInfoId partnerId) throws PSEException, RemoteException;

    /**
     * add a user map to an existing partner
     *
     * @param partnerId
     * @param userMap
     * @throws PSEException
     */
    void addUserMap (PartnerInfoId partnerId, PartnerUserMap userMap)
      throws PSEException, RemoteException;

    /**
     * delete a user map from an existing partner
     *
     * @param partnerId
     * @param pseUserId
     * @throws PSEException
     */
    void deleteUserMap (PartnerInfoId partnerId, String pseUserId)
        throws PSEException, RemoteException;

    /**
     * getPartnerLibList
     * @param sid system id
     */
    List getPartnerLibList(String sid)
        throws PSEException, RemoteException;

    /**
     * Get a model interface from a partner library.
     * @param sid the system id which identifies which partner system you're querying
     * @param lib the library
     * @param revn the revision
     * @return the binary serialized model interface
     * @throws PSEException
     * @throws RemoteException
     */
    byte[] getPartnerModelInterface ( String sid, String lib, String revn )
        throws PSEException, RemoteException;
}
