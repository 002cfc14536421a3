package com.elranex.system.pse.client;

import com.elranex.sdk.pse.PSEException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Remote interface for ResultMgr, which reads the result rows that the server
 * recorded for the runs of its jobs' components.
 */

public interface ResultMgr extends EJBObject {
    /**
     * Returns the rows (com.elranex.sdk.frapi.ResultRow) of the runs of a component
     * of a job, in the order they ran.
     * @param jobId - the job
     * @param componentPath - the component names from the root
     * @param subflow - TRUE for the runs of the component's subflow only, FALSE for
     * its own runs only, null for both
     * @return the rows, may be empty.
     */
    List getResultRows (String jobId, String [] componentPath, Boolean subflow)
            throws PSEException, RemoteException;

    /**
     * Tells whether a job has ended, so that no more rows will come.
     * @param jobId - the job
     */
    boolean isJobComplete (String jobId)
            throws PSEException, RemoteException;
}
