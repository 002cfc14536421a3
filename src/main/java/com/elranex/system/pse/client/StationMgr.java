package com.elranex.system.pse.client;

import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.pse.StationInfoValue;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

/**
 * Remote interface for StationMgr
 */

public interface StationMgr extends EJBObject {
    /**
     * Retrieves info on a particular station, given a station name.
     *
     * @param stationName - name of the station to retrieve data on
     * @return the station data
     * @throws PSEException
     * @throws RemoteException on communications error
     */
    StationInfoValue getStation (String stationName) throws PSEException, RemoteException;

    /**
     * Retrieves info on a particular station, given a station ID.
     *
     * @param stationId - id of the station to retrieve data on
     * @return the station data
     * @throws PSEException
     * @throws RemoteException on communications error
     */
    StationInfoValue getStationById (String stationId) throws PSEException, RemoteException;

    /**
     * Get the list of stations. May optionally include or exclude retired nodes.
     *
     * @param getRetired - true if you want the list to include retired nodes
     * @return a Collection of the stations
     * @throws PSEException
     * @throws RemoteException on communications error
     */
    Collection getStationList (boolean getRetired) throws PSEException, RemoteException;

    /**
     * shutdown a station.
     *
     * @param stationId id of a node
     * @param checkFlagAndReturn whether to return immediately instead of
     *   waiting for the station's work to complete
     * @throws PSEException on error
     * @throws RemoteException on communication error
     */
    void shutdownStation (String stationId, boolean checkFlagAndReturn) throws PSEException, RemoteException;

    /**
     * delete a station
     * @param stationId
     * @throws PSEException
     * @throws RemoteException
     */
    void deleteStation (String stationId) throws PSEException, RemoteException;

    /**
     * delete a station given ID
     * @param stationId
     * @throws PSEException
     * @throws RemoteException
     */
    void deleteStationByID (String stationId) throws PSEException, RemoteException;
}
