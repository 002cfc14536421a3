package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.model.path.PathException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.system.sdk.frapi.AbstractResultRetriever;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A factory for creating multiple variations of 
 * <code>ResultRequestMgr</code>.
 */
public class ResultRequestMgrFactory {
    
    /**
     * Class name for logging and error messages
     */
    private final static transient Class CLASS =
        ResultRequestMgrFactory.class;
        
    /**
     * Creates a new result request manager or returns an existing, equivalent 
     * result request manager if an appropriate result request manager does 
     * already   exists. 
     * 
     * @param ptrResultRequest request for results.
     * 
     * @return a new or existing result request manager.
     */
    public static ResultRequestMgr createInstance( 
        ResultRequest ptrResultRequest ) 
        throws ResultException
    {
        // First try to get from cache
        ResultRequestMgr resultRequestMgr =
            ResultRequestMgrCache.get( ptrResultRequest );

        // The cache get always returns null, so this branch always runs. Every call builds a new
        // manager, and the put below replaces any cached entry for an equal request.
        if ( resultRequestMgr == null ) {

            // An empty job id list keeps the default and is treated as local.
            boolean localFlag = true;

            Iterator iter = ptrResultRequest.getJobDescriptor().getJobIdList().iterator();
            // The first job id decides local or remote, and every other id must agree. For
            // example, ["LOCAL_1","LOCAL_2"] is local, while ["LOCAL_1","J7"] throws.
            if ( iter.hasNext() ) {
                String firstJobId = (String) iter.next();
                localFlag = isLocalJob( firstJobId );
            }

            // The iterator continues from the second id because the first was consumed above.
            while( iter.hasNext() ) {
                String lastJobId = (String) iter.next();
                if ( isLocalJob( lastJobId ) != localFlag ) {
                    throw new ResultException( new IString( CLASS, 63931,
                    "Request for results is not supported because it contains "+
                    "both local and {0} jobs.",
                    "SIMULIA Execution Engine" ) );
                    
                }
            }

            //not in cache, so build one base on local or not local
            try {
                Object retriever = null;
                // A retriever is created only outside the server. Inside the server, null is
                // passed to the manager constructor.
                if ( !SysPSE.inServer() ) {
                    Class clazz = null;
                    if ( localFlag ) {
                        // Implementations are resolved by name at run time. A missing class
                        // reaches the Throwable catch and is wrapped in a ResultException.
                        clazz = Class.forName( "com.elranex.system.sdk." +
                            "frapi.ResultRetrieverLcl" );
                    } else {
                        clazz = Class.forName( "com.elranex.system.sdk." +
                            "frapi.ResultRetrieverACS" );
                    }
                    // This needs an accessible no-arg constructor on the chosen retriever class.
                    retriever = clazz.newInstance();
                }    
                Class  clazz1 = Class.forName("com.elranex.system.sdk.frapi."+ 
                    "ResultRequestMgrImpl"  ); 
                Class retrieverInterface = Class.forName("com.elranex.system."+
                    "sdk.frapi.ResultRetriever" );	
                // The constructor is matched by exact parameter types: ResultRequest and the
                // ResultRetriever interface. A null retriever is acceptable as the second
                // argument.
                Constructor cons = clazz1.getConstructor(new Class[] { 
                ResultRequest.class, 
                retrieverInterface });

                resultRequestMgr = (ResultRequestMgr) cons.newInstance(
                    new Object[] { ptrResultRequest, retriever } );
            } catch ( InvocationTargetException e ) {
                // The constructor's own exception is unwrapped so that it becomes the cause. This
                // catch must stay ahead of the Throwable catch, or the code does not compile.
                throw new ResultException(
                    e.getTargetException(),
                    new IString(
                        CLASS,
                        28187,
                        "Failed to instiantiate ResultRequestMgr."));            
            } catch ( Throwable e ) {
                // Everything else, including Errors and reflection failures, is wrapped in a
                // ResultException.
                throw new ResultException( e );
            }
            
            // Now put in cache
            ResultRequestMgrCache.put( resultRequestMgr );
        }
            
        // The previous manager returned by the cache put is not used.
        return resultRequestMgr;
    }
    
    private static boolean isLocalJob( String jobId ) {
        // The check is case-sensitive. A null id throws NullPointerException.
        return jobId.startsWith( "LOCAL_" );
    }
    
    /**
     * Creates a new result request manager or returns an existing, equivalent 
     * result request manager if an appropriate result request manager does 
     * already   exists. 
     * 
     * @param jobName The jobId or modelPath (if on one job in model)
     * @param pointDescriptor path to the component whose parameters are requested
     *
     * @return a new or existing result request manager.
     */
    public static ResultRequestMgr createInstanceWithAllVariables(
        String jobName, DtComponentPathDescriptor pointDescriptor ) 
        throws ResultException
    {
        // Attributes are left out by default.
        return createInstanceWithAllVariables( jobName, pointDescriptor, false );
    } //end of createInstanceWithAllVariables( String, DtComponentPathDescriptor )

    /**
     * Creates a new result request manager or returns an existing, equivalent
     * result request manager if an appropriate result request manager does
     * already   exists.
     *
     * @param jobName The jobId or modelPath (if on one job in model)
     * @param pointDescriptor path to the component whose parameters are requested
     * @param includeAttributes if true includes attributes in result request.
     *
     * @return a new or existing result request manager.
     */
    public static ResultRequestMgr createInstanceWithAllVariables(
        String jobName, DtComponentPathDescriptor pointDescriptor, boolean includeAttributes )
        throws ResultException
    {
        ResultRequestMgr resultsRequestMgr = null;
        try {
            // Requests all parameters of the last path component. getLastPathComponent may throw
            // PathException, which is converted below.
            resultsRequestMgr = createInstanceWithVariables(
                jobName, pointDescriptor,
                pointDescriptor.getLastPathComponent().getParameterList(),
                includeAttributes );

        } catch (DtModelException e) {
            // Only DtModelException and PathException are converted here. A ResultException passes
            // through unchanged.
            throw new ResultException(e);
        } catch (PathException e) {
            throw new ResultException(e);
        }
        return resultsRequestMgr;
    } //end of createInstanceWithAllVariables(String, DtComponentPathDescriptor, boolean)

    /**
     * Creates a new result request manager or returns an existing, equivalent 
     * result request manager if an appropriate result request manager does 
     * already   exists. 
     * 
     * @param jobName The jobId or modelPath (if on one job in model)
     * @param variableList variables that we wish to retrieve results for.
     *
     * @return a new or existing result request manager.
     */
    public static ResultRequestMgr createInstanceWithVariables( 
        String jobName, DtComponentPathDescriptor pointDescriptor,
        List variableList) 
        throws ResultException
    {
        return ResultRequestMgrFactory.createInstanceWithVariables(
            jobName, pointDescriptor, variableList, false );
    }
    
    /**
     * Creates a new result request manager or returns an existing, equivalent 
     * result request manager if an appropriate result request manager does 
     * already   exists. 
     * 
     * @param jobName The jobId or modelPath (if on one job in model)
     * @param varList variables that we wish to retrieve results for.
     * @param includeAttributes if true includes attributes in result request.
     *
     * @return a new or existing result request manager.
     */
    public static ResultRequestMgr createInstanceWithVariables( 
        String jobName, DtComponentPathDescriptor pointDescriptor,
        List varList, boolean includeAttributes )
        throws ResultException
    {
        ResultRequestMgr resultRequestMgr = null;        

        try {
            final ResultRequest result = createRequestWithVariables( jobName, pointDescriptor, 
                                                          varList, includeAttributes);
            resultRequestMgr = 
                ResultRequestMgrFactory.createInstance(result);    
        } 
        catch ( ResultException rr ) {
            // A ResultException is rethrown as is, so it is not wrapped a second time.
            throw rr;
        }
        catch ( Throwable t ) {
            // Any other failure, including runtime exceptions, becomes a ResultException.
            throw new ResultException( t );
        }
        
        return resultRequestMgr;        
    }

    /**
     * Create a new <code>ResultRequestMgr</code> for the given list of
     * <code>VariableReference</code>s.
     * 
     * @param jobName The jobId or modelPath (if on one job in model)
     * @param varRefList a list of <code>VariableReferences></code>.
     * @param includeAttributes if true includes attributes in result request.
     * 
     * @return a new instance of <code>ResultRequestMgr</code>.
     */
    public static ResultRequestMgr createInstanceWithVarRefs( 
        String jobName, 
        DtComponentPathDescriptor pointDescriptor,
        List varRefList,
        boolean includeAttributes )
        throws ResultException
    {
        ResultRequestMgr resultRequestMgr = null;
        try {
            final ResultRequest resultRequest = 
                createRequestWithVarRefs( jobName, pointDescriptor, varRefList, includeAttributes );
            resultRequestMgr = 
                ResultRequestMgrFactory.createInstance( resultRequest );
        }
        catch ( ResultException e ) {
            // A ResultException is rethrown as is, so it is not wrapped a second time.
            throw e;
        }
        catch ( Throwable t ) {
            throw new ResultException( t );
        }

        return resultRequestMgr;        
    }  
    
    /**
     * Create a new <code>ResultRequestMgr</code> for the given list of
     * <code>VariableReference</code>s.
     * 
     * @param jobName The jobId or modelPath (if on one job in model)
     * @param varRefList a list of <code>VariableReferences></code>.
     * 
     * @return a new instance of <code>ResultRequestMgr</code>.
     */
    public static ResultRequestMgr createInstanceWithVarRefs( 
        String jobName, DtComponentPathDescriptor pointDescriptor,
        List varRefList )
        throws ResultException
    {
        return createInstanceWithVarRefs( jobName, pointDescriptor, varRefList, false );
     }  
    
    /**
     * Create a new <code>ResultRequestMgr</code> for the given list of
     * variable descriptors.
     * 
     * @param jobIdList
     * @param pointDescriptor
     * @param variableDescriptorList
     * 
     * @return a new instance of <code>ResultRequestMgr</code>.
     */
    public static ResultRequestMgr createInstanceWithVarDesc( 
        List jobIdList,
        DtComponentPathDescriptor pointDescriptor,
        List variableDescriptorList )
        throws ResultException
    {
        return createInstanceWithVarDesc( jobIdList,
                                          pointDescriptor,
                                          variableDescriptorList,
                                          false );
    }  

    /**
     * Create a new <code>ResultRequestMgr</code> for the given list of
     * variable descriptors.
     * 
     * @param jobIdList
     * @param pointDescriptor
     * @param variableDescriptorList
     * @param searchForParameter
     * 
     * @return a new instance of <code>ResultRequestMgr</code>.
     */
    public static ResultRequestMgr createInstanceWithVarDesc( 
        List jobIdList,
        DtComponentPathDescriptor pointDescriptor,
        List variableDescriptorList,
        boolean searchForParameter)
        throws ResultException
    {
        ResultRequestMgr resultRequestMgr = null;
        try {
            // The job id list is used as given, and the user id comes from the current PSE.
            // createRequestWithVarRefs passes includeAttributes in this same last position.
            final ResultRequest resultRequest = 
                newResultRequest( new JobRetrievalDescriptor( jobIdList ),
                                  pointDescriptor,
                                  variableDescriptorList,
                                  SysPSE.getPSE().getUserId(),
                                  searchForParameter );
            resultRequestMgr = 
                ResultRequestMgrFactory.createInstance( resultRequest );
        }
        catch ( ResultException e ) {
            throw e;
        }
        catch ( Throwable t ) {
            throw new ResultException( t );
        }

        return resultRequestMgr;        
    }

    /**
     * If the given provider is a <code>ResultRequestMgr</code>, returns a new
     * manager for its result request with the completion state synchronized;
     * otherwise returns the given provider unchanged.
     */
    public static ResultProvider createInstanceClone( ResultProvider ptrResultProvider ) 
        throws ResultException
    {
        // A provider that is not a ResultRequestMgr is returned as the same object, not copied.
        ResultProvider resultProviderCopy = ptrResultProvider;
        if ( ptrResultProvider instanceof ResultRequestMgr ) {
            // createInstance builds a new manager and replaces the cache entry for the equal
            // request. Only the completion state is then copied over.
            resultProviderCopy = createInstance( 
                ptrResultProvider.getResultRequest() );
            // Shallow sync important parts of 
            // ResultsProvider.            
            syncIsComplete( ptrResultProvider, resultProviderCopy );
        }
        return resultProviderCopy;
    }

    private static void syncIsComplete( 
        ResultProvider ptrResultProvider, 
        ResultProvider ptrResultProviderCopy ) 
        throws ResultException 
    {
        // Resolved by reflection on every call. The method is static, so invoke gets a null
        // target.
        String className = "com.elranex.system.sdk.frapi.FRAPISystemUtils";
        String methodName = "syncIsComplete";
        try {
            Class clazz2 = Class.forName( className );
            Method method = clazz2.getMethod( methodName,
                new Class[] { ResultProvider.class, ResultProvider.class });
            method.invoke( 
                null, 
                new Object[] { ptrResultProvider, ptrResultProviderCopy } );
        } 
        catch ( InvocationTargetException e ) {
            // The invoked method's own exception is unwrapped so that it becomes the cause.
            throw new ResultException( 
                e.getTargetException(),
                new IString(
                    CLASS, 630, "Failed call {0}.", className ) );
        }
        catch( Throwable t ) {
            // A missing class or method, or an access failure, is reported with the class and
            // method name.
            throw new ResultException( 
                t,
                new IString(CLASS, 45611,
                    "While trying to call static void method {0}.{1}", 
                    className, methodName));
        }
    }
    
    /**
     * Create an new <code>ResultRequest</code> instance.
     * 
     * @param jobName The jobId or modelPath (if on one job in model)
     * @param varRefList a list of <code>VariableReferences</code>.
     * 
     * @return a new instance of <code>ResultRequestrequest</code>.
     */
    public static ResultRequest createRequestWithVarRefs( 
        String jobName, 
        DtComponentPathDescriptor pointDescriptor,
        List varRefList )
        throws ResultException
    {
        return createRequestWithVarRefs(jobName, pointDescriptor, varRefList, false);
    }

    /**
     * Create an new <code>ResultRequest</code> instance.
     * 
     * @param jobName The jobId or modelPath (if on one job in model)
     * @param varRefList a list of <code>VariableReferences</code>.
     * 
     * @return a new instance of <code>ResultRequestrequest</code>.
     */
    public static ResultRequest createRequestWithVarRefs( 
        String jobName, 
        DtComponentPathDescriptor pointDescriptor,
        List varRefList,
        boolean includeAttributes )
        throws ResultException
    {
        
        ResultRequest resultRequest = null;
        try {
            JobRetrievalDescriptor jobRD = null;
            // A null job name yields an empty job id list.
            if (jobName == null) {
                // A null job name gives an empty job list, which createInstance treats as local.
                jobRD = new JobRetrievalDescriptor(new ArrayList());
            } else {
                jobRD = new JobRetrievalDescriptor(jobName);
            }            
               
            // The same includeAttributes flag controls both this conversion and the request built
            // below.
            final List varDescList = AbstractResultRetriever.convertVarRefToVarDesc(varRefList,includeAttributes);
            resultRequest = newResultRequest( jobRD,
                                              pointDescriptor,
                                              varDescList,
                                              SysPSE.getPSE().getUserId(),
                                              includeAttributes );
        }
        catch ( ResultException rr ) {
            // A ResultException is rethrown as is, so it is not wrapped a second time.
            throw rr;
        }
        catch ( Throwable t ) {
            throw new ResultException( t );
        }
        
        return resultRequest;        
    }    

    /**
     * Create an new <code>ResultRequest</code> instance.
     * 
     * @param jobName The jobId or modelPath (if on one job in model)
     * @param variableList list of variable (includes independents and objectives).
     * 
     * @return a new instance of <code>ResultRequest</code>.
     */
    public static ResultRequest createRequestWithVariables(
        String jobName, 
        DtComponentPathDescriptor pointDescriptor,
        List variableList )
        throws ResultException
    {
        return createRequestWithVariables(jobName, pointDescriptor, variableList, false);
    }

    private static ArrayList<VariableReference> removeNoSaveDBParametersFromVariableReferenceList(
          List<VariableReference> variableList)
          throws VariableException
    {
        // Copying into a HashSet drops duplicate references and loses list order. For example, [a,
        // b, a] becomes two entries in hash iteration order.
        Set<VariableReference> variableReferenceHashSet =
              new HashSet<VariableReference>(variableList);
        Iterator<VariableReference> iter = variableReferenceHashSet.iterator();
        while (iter.hasNext()) {
            VariableReference varRef = iter.next();
            // getVariable may throw VariableException, which reaches the caller;
            // createRequestWithVariables wraps it.
            if (!varRef.getVariable().isSaveToDB()) {
                iter.remove();
            }
        }

        return new ArrayList<VariableReference>(variableReferenceHashSet);
    
    }

    /**
     * Create an new <code>ResultRequest</code> instance.
     * 
     * @param jobName The jobId or modelPath (if on one job in model)
     * @param variableList list of variable (includes independents and objectives).
     * @param includeAttributes if true includes attributes in result request.
     * 
     * @return a new instance of <code>ResultRequest</code>.
     * @see VariableUtil#flattenVariableCollectionToVariableReferenceList   
     */
    public static ResultRequest createRequestWithVariables(
        String jobName, 
        DtComponentPathDescriptor pointDescriptor,
        List variableList,
        boolean includeAttributes)
        throws ResultException
    {
        
        ResultRequest resultRequest = null;
        try {
            // Checked before flattening, so a null descriptor gives this message rather than a
            // later failure.
            if(pointDescriptor==null) {
                throw new ResultException(new IString(CLASS, 5666, "last component in path is null"));
          }
            // Nested variables are flattened into references first, then references whose variable
            // is not saved to the database are dropped.
            final List variableRefList = 
                removeNoSaveDBParametersFromVariableReferenceList(VariableUtil.flattenVariableCollectionToVariableReferenceList(
                    variableList, true));
            resultRequest = createRequestWithVarRefs( jobName, 
                                                      pointDescriptor,
                                                      variableRefList,
                                                      includeAttributes );
        }
        catch ( ResultException rr ) {
            throw rr;
        }
        catch ( Throwable t ) {
            throw new ResultException( t );
        }
        
        return resultRequest;        
    }

    /**
     * Remove all entries of <code>ResultRequestMgr</code>s that correspond to jobs in in the given
     * <code>DtJobDescriptor</code>.  This is required to ensure that new results for the given
     * jobs will be obtained rather than cached values.
     * This is an advanced use method.
     * 
     * @param jobDesc The jobId or modelPath (if on one job in model)
     */
    public static void removeForJob( String jobDesc )
        throws DtModelException, VariableException, ResultException
    {
        // Drops the cache entries whose job descriptor contains the given job id or model path.
        ResultRequestMgrCache.removeForJob( jobDesc );
    }
    
    /**
     * Gets the Set of Strings.  Each String is a comma-delimited pair of 
     * component display path and variable display name.
     * This is an advanced use method and the Strings are not human readable.
     *
     * This is for internal use only.  This provides wire vars on a job
     * without triggering retrieval of results/variables from the server.
     */
    public static Set getRegisteredVariableSet( String successDescriptor ) {    
        // Returns an unmodifiable copy of the cache's set for the job, or the shared unmodifiable
        // empty set.
        return ResultRequestMgrCache.getRegisteredVariableSet( successDescriptor );
    }
    
    /**
     * Releases the given result request manager so that it can be disposed of.
     *   Does nothing if the ptrResultRequestMgr is not referenced by any other 
     * user.
     *
     * @param ptrResultRequestMgr
     *            the result request manager to release.
     */
    public static void release( ResultRequestMgr ptrResultRequestMgr )
        throws ResultException
    {
        // A manager with no cache entry is ignored.
        ResultRequestMgrCache.release( ptrResultRequestMgr );
    }

    /**
     * Release all result request managers.  Don't call this method unless you
     * really know what you are doing.  Danger is possible inconsistent state of
     * result data.
     *   This is an advanced method and you should know what you are doing.
     */
    public static void releaseAll()
        throws ResultException
    {
        // Removes every entry regardless of its reference count.
        ResultRequestMgrCache.dispose();
    }
    
    private static ResultRequest newResultRequest(
        JobRetrievalDescriptor ptrJobRD,
        DtComponentPathDescriptor ptrComponentDescriptor,
        List variableDescriptorList,
        String requestUserIdString,
        boolean searchForParameter ) 
        throws ResultException
    {
        final ResultRequest request =
            new ResultRequest(
                ptrJobRD, ptrComponentDescriptor, variableDescriptorList, 
                requestUserIdString, searchForParameter );
        // Only the client reads the limit. It comes from preferences and falls back to 0 when
        // unset.
        if ( !SysPSE.inServer() ) {
            // Server side the limit is not set and keeps its default.
            final int maxRowsPerDataSet =                 
                PreferencesMgr.getInt( "FIPER_RUNTIME",
                                       "RUNTIME_MAX_RUNS_PER_DATASET",
                                       0 );
                                                    
            request.setMaxRowsPerDataSet( maxRowsPerDataSet );                                                                        
        }

        return request;
    }
                      
}
