package com.elranex.sdk.frapi;

import com.elranex.common.SDKUtils;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Maps result requests to request managers so that the calling programmer need
 * not be concerned with uniquely constructing a result request that will match
 * a pre-existing result request manager.
 */
public class ResultRequestMgrCache {
    
    /**
     * Class name for logging and error messages
     */
    private final static transient Class CLASS = ResultRequestMgrCache.class;    
    
    /**
     * The empty, unmodifiable Set to return when an empty set is to be returned.
     */
    private static final Set EMPTY_SET = Collections.unmodifiableSet(
            new HashSet());

    /**
     * Hash map mapping result request to result request managers.
     */
    private static HashMap resultMgrHash = new HashMap();
    
    /**
     * Hash map mapping jobId to the Set of variable keys registered for that job.
     */
    private static HashMap wireVarMap = new HashMap();
    
    /**
     * Clears the cache.
     */            
    public static synchronized void dispose() {
        // Only the request-to-manager map is cleared; the per-job variable key sets in wireVarMap
        // are kept.
        resultMgrHash.clear();
    }

    /**
     * Lookup of cached managers is not performed; this always returns null.
     * 
     * @param resultRequest a request for results
     * 
     * @return always null.
     */
    public static synchronized ResultRequestMgr get( ResultRequest resultRequest )
        throws ResultException
    {
        // createInstance in ResultRequestMgrFactory depends on this null result, so it builds a
        // new manager on every call.
        return null;
    }
    
    /**
     * Stores a result request manager under its result request.
     * 
     * @param ptrResultRequestMgr the result request manager to store
     * 
     * @return the result request manager previously stored for the same
     *         result request, or null.
     */
    public static synchronized ResultRequestMgr put( ResultRequestMgr ptrResultRequestMgr )
        throws ResultException
    {
        // Each put wraps the manager in a new tracker with count 1. An earlier tracker for an
        // equal request is replaced, not incremented, so after two puts one release removes the
        // entry.
        ResultRequestMgr previousResultRequestMgr = null;
        final RequestMgrTracker requestMgrTracker = 
            new RequestMgrTracker ( ptrResultRequestMgr );
        
        // increment reference count for user
        requestMgrTracker.referenceCount++;

        // The key is the manager's own request, so ResultRequest equality decides which entry is
        // replaced.
        final Object oldRequesetMgrTrackerObj = 
            resultMgrHash.put( ptrResultRequestMgr.getResultRequest(), 
                               requestMgrTracker );
        
        // Null when no equal request was stored before.
        if ( oldRequesetMgrTrackerObj != null ) {
            previousResultRequestMgr = 
                ((RequestMgrTracker) oldRequesetMgrTrackerObj).resultRequestMgr;
        }

        return previousResultRequestMgr;        
    }
    
    /**
     * Remove entry corresponding to the given result request.
     * 
     * @param ptrResultRequest a request for results
     */
    public static synchronized void remove( ResultRequest ptrResultRequest )
        throws ResultException
    {
        resultMgrHash.remove( ptrResultRequest );
    }

    /**
     * Remove all entries correspond to jobs in in the given
     * job descriptor.
     * 
     * @param successRequestString The job id or model path
     */
    public static synchronized void removeForJob(String successRequestString) 
        throws DtModelException, VariableException, ResultException
    {
        // Entries are removed through the iterator so the keySet walk does not fail with
        // ConcurrentModificationException. Removing a key drops its tracker too.
        Iterator iter = resultMgrHash.keySet().iterator();
        while( iter.hasNext() ) {
            ResultRequest curResultRequest = (ResultRequest) iter.next();
            JobRetrievalDescriptor curJobRD = 
                curResultRequest.getJobDescriptor();
            // If this check throws, the walk stops and entries already removed stay removed.
            if (curJobRD.isJobInDescriptor(successRequestString) ) {
                iter.remove();
            }
        }
    }
    
    /**
     * Remove all entries correspond to a user.
     * 
     * @param userId The userId
     */
    public static synchronized void removeForUser(String userId) 
        throws ResultException
    {
        Iterator iter = resultMgrHash.keySet().iterator();
        while( iter.hasNext() ) {
            ResultRequest curResultRequest = (ResultRequest) iter.next();
            String curRequestUserId = curResultRequest.getUserId();
            // A null userId argument matches no entry, because String.equals(null) is false.
            if (curRequestUserId.equals(userId)) {
                iter.remove();
            }
        }
    }

    /**
     * For each variable and each job id of the request, stores both key forms under that job. For
     * example, 2 variables and 3 jobs give each of the 3 job sets up to 4 keys. An empty job id
     * list registers nothing.
     */
    static synchronized void addToLocalRunBossMonitor(ResultRequest ptrResultRequest)
        throws ResultException
    {
        List curVarDescList = 
             ptrResultRequest.getComponentDescriptor().getVariableDescriptorList();
        List curJobIdList = 
            ptrResultRequest.getJobDescriptor().getJobIdList();
        Iterator varDescIter = curVarDescList.iterator();
        while( varDescIter.hasNext() ) {
            RequestVariableDescriptor curRequestVarDesc = 
                    (RequestVariableDescriptor) varDescIter.next();
            Iterator iter = curJobIdList.iterator();
            while( iter.hasNext() ) {
                String curJobId = (String) iter.next();
                // The set for a job is created on first use and is never removed here.
                Set curVarSet = (Set) wireVarMap.get( curJobId );
                if ( curVarSet == null ) {
                    curVarSet = new HashSet();
                    wireVarMap.put( curJobId, curVarSet );
                }
                // Both getVariableKey forms, true and false, are stored. If they are equal, the
                // Set keeps one copy.
                String curVarKey = SDKUtils.getVariableKey(curRequestVarDesc, 
                        true);
                String curModelVarKey = SDKUtils.getVariableKey(curRequestVarDesc, 
                        false);
                curVarSet.add( curVarKey );
                curVarSet.add( curModelVarKey );
            }
        }
    }        
        
    /**
     * Gets the Set of Strings.  Each String is a comma-delimited pair of 
     * component display path and variable display name.
     * All wire vars registered to the given jobId are returned.
     *
     * @parm jobId
     *    The job for which to get the registered wire var componentDisplayPath,
     *    variableDisplayName Set.
     */
    public static synchronized Set getRegisteredVariableSet(String jobId)         
    {
        // Shortcut for an empty map. It returns the shared unmodifiable EMPTY_SET.
        if ( wireVarMap.size() == 0 ) {
            return EMPTY_SET;
        }

        final Set curVarSet = (Set) wireVarMap.get( jobId );
        if ( curVarSet != null ) {
            // Returns an unmodifiable copy taken under the lock, so later registrations for the
            // job do not appear in it.
            return Collections.unmodifiableSet( new HashSet( curVarSet ) );
        } 

        return EMPTY_SET;
    }        
    
    /**
     * Releases the given result request manager so that it can be disposed of.
     * Does nothing if the ptrResultRequestMgr is not referenced by any other 
     * user.
     *
     * @param ptrResultRequestMgr
     *    the result request manager to release.
     */
    public static synchronized void release( 
        ResultRequestMgr ptrResultRequestMgr ) 
        throws ResultException
    {
        // The tracker is found through the manager's request. A request with no entry is ignored.
        ResultRequest resultRequest = ptrResultRequestMgr.getResultRequest();
        RequestMgrTracker requestMgrTracker =
            (RequestMgrTracker) resultMgrHash.get( resultRequest );
        if (requestMgrTracker != null) {
            requestMgrTracker.referenceCount--;
            // Because put starts the count at 1, one release is enough to remove the entry.
            if ( requestMgrTracker.referenceCount <= 0 ) {            
                resultMgrHash.remove( resultRequest );
            }        
        }
    }

    /**
     * Pairs a manager with its reference count. The count starts at 0 and put raises it to 1.
     */
    static class RequestMgrTracker {
        protected int referenceCount = 0;
        protected ResultRequestMgr resultRequestMgr;
        protected RequestMgrTracker( ResultRequestMgr ptrResultRequestMgr ) {
            resultRequestMgr = ptrResultRequestMgr;
        }    
    }
}
