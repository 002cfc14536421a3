package com.elranex.sdk.frapi;

import com.elranex.sdk.frapi.event.ResultListener;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.model.path.RuntimePathDescriptor;

import java.util.Collection;

/**
 * A class that maintains a result set from a component or subflow.  This
 * object can be created using the static createResultSet methods obtained
 * from a viewpoint.
 *
 * @see com.elranex.sdk.frapi.FiperResultSet
 */
public interface ResultProvider 
{

    /**
     * Disposes of this ResultProvider and lets it clean up any resources it
     * may be holding (i.e. stored data or cursors). Calling other methods on
     * this object, besides getResultRequest, after calling this method will
     * result in an Exception being thrown.
     * 
     * @throws ResultException
     */
    public void dispose() throws ResultException;
    
    /**
     * Add a result listener to the result set
     * @param listener The result listener to add to the result set.
     * @throws ResultException
     */
    public void addResultListener(ResultListener listener)
        throws ResultException;
    
    /**
     * Remove a result listener from the result set
     * @param listener The result listener to remove from the result set.
     * @throws ResultException
     */
    public void removeResultListener(ResultListener listener)
        throws ResultException;

    /**
     * Determine whether all results that will be part of this provider have
     * completed or not. In an asynchronous result provider, results
     * may be continually appended. However in a synchronous result provider
     * all results are guaranteed to be there for the resultscope processed
     * with this result provider.
     * 
     * @return true if all results for all resultscopes as defined by the jobs
     *         that will have data provided in this result provider.
     *         false if the results for a particular scope have not yet been
     *         completely processed and additional results are yet to be 
     *         posted.
     * @throws ResultException
     */
    public boolean isComplete() throws ResultException;
    
    /**
     * Obtain a static snapshot of the result being maintained by this 
     * resultProvider at the present time. In an asynchronous resultProvider
     * the content of this result set may be incomplete and may
     * be added to at a later time. In a synchronous provider, all data 
     * should have been posted to this provider in a guaranteed complete
     * manner before the provider is returned from a request. This method
     * returns a filtered result set to the caller.
     *
     * @return the results
     * @throws ResultException
     */
    public FiperResultSet getResultSetSnapShot() throws ResultException;

    /**
     * Obtain a static snapshot of the result being maintained by this 
     * resultProvider at the present time. In an asynchronous resultProvider
     * the content of this result set may be incomplete and may
     * be added to at a later time.  In a synchronous provider
     * the provider filters the returned result set with the filter returned
     * by getResultsDataFilter().
     *
     * @param filterExcludedVariables if false, this method returns an
     * unfiltered result set to the caller (the current behavior). If true, the
     * filter returned by getResultsDataFilter() should be integrated with the
     * filter pre-set at viewpoint creation that tells which variables should
     * be excluded from the resultset.
     * @return the results
     * @throws ResultException
     * @see #getResultsDataFilter
     */
    public FiperResultSet getResultSetSnapShot(boolean filterExcludedVariables)
        throws ResultException;

    /**
     * Obtain a static snapshot of the result being maintained by this 
     * resultProvider at the present time. In an asynchronous resultProvider
     * the content of this result set may be incomplete and may
     * be added to at a later time.  In a synchronous provider
     * the provider filters the returned result set with the filter returned
     * by getResultsDataFilter().
     *
     * @param filterExcludedVariables if false, this method returns an
     * unfiltered result set to the caller (the current behavior). If true, the
     * filter returned by getResultsDataFilter() should be integrated with the
     * filter pre-set at viewpoint creation that tells which variables should
     * be excluded from the resultset.
     * @param filterExcludedRows is true and not excluded, then additionally
     * filter the resultset of any excluded RuntimeRowDescriptor instances, assuming
     * they're in fact defined.
     *
     * @return the results
     * @throws ResultException
     * @see #getResultsDataFilter
     */
    public FiperResultSet getResultSetSnapShot(
        boolean filterExcludedVariables, boolean filterExcludedRows)
        throws ResultException;

    /**
     * Obtain a static snapshot of the result being maintained by this 
     * resultProvider at the present time. In an asynchronous resultProvider
     * the content of this result set may be incomplete and may
     * be added to at a later time.  In a synchronous provider
     * the provider filters the returned result set with the filter returned
     * by getResultsDataFilter().
     *
     * @param filterExcludedVariables if false, this method returns an
     * unfiltered result set to the caller (the current behavior). If true, the
     * filter returned by getResultsDataFilter() should be integrated with the
     * filter pre-set at viewpoint creation that tells which variables should
     * be excluded from the resultset.
     * @param filterExcludedRows is true and not excluded, then additionally
     * filter the resultset of any excluded RuntimeRowDescriptor instances, assuming
     * they're in fact defined.
     * @param filterUnmatchedDataSets return only DataSets which are considered
     * complete or matched (even if those matches were originally from different 
     * time cycles).  An example of a complete but unmatched dataSet would be the
     * result of a "transient" computation such as a repeated calculation
     * producing a final result of 1.0, even though all iteration results
     * may be much larger.  By not including unmatched result sets, 
     * users retrieving the final result need not worry about picking out the
     * later values -- that selection has been taken care of for them.  This also
     * results in more efficient internal bookkeeping.
     *
     * @return the results
     * @throws ResultException
     * @see #getResultsDataFilter
     */
    public FiperResultSet getResultSetSnapShot(
        boolean filterExcludedVariables, 
        boolean filterExcludedRows, 
        boolean filterUnmatchedDataSets)
        throws ResultException;

    /**
     * Obtain a static snapshot of the result being maintained by this 
     * resultProvider at the present time. In an asynchronous resultProvider
     * the content of this result set may be incomplete and may
     * be added to at a later time.  In a synchronous provider
     * the provider filters the returned result set with the filter returned
     * by getResultsDataFilter().
     *
     * @param filterOptions the options controlling which variables, rows
     * and DataSets are filtered from the returned result set.
     *
     * @return the results
     * @throws ResultException
     * @see #getResultsDataFilter
     */
    public FiperResultSet getResultSetSnapShot(
        ResultSetFilterOptions filterOptions)
        throws ResultException;

    /**
     * Obtain a static snapshot of the result being maintained by this 
     * resultProvider at the present time. In an asynchronous resultProvider
     * the content of this result set may be incomplete and may
     * be added to at a later time. In a synchronous provider, all data 
     * should have been posted to this provider in a guaranteed complete
     * manner before the provider is returned from a request. This copy
     * is ignoring any filter criteria set to this provider, i.e. returns
     * an unfiltered result set to the caller.
     *
     * @return the results
     * @throws ResultException
     */
    public FiperResultSet getResultSetSnapShotUnfiltered()
        throws ResultException;

    /**
     * Supply the DataSet filter that should be applied when obtaining data
     * from this provider.
     *   <p>
     * This enables the application to provide an additional secondary filter
     * to the original filter supplied when collecting the result.  It is 
     * up to the application to manage the progress of new data adds, and
     * apply this filter as progress is made.
     *
     * @param dataId the DataSet filter to apply when obtaining data from
     * this provider.
     */
    public void setResultSetSnapShotDataSetFilter(FiperDataSet dataId)
        throws ResultException;

    /**
     * Returns the DataSet filter supplied through setResultSetSnapShotDataSetFilter. That filter
     * is a secondary one, applied on top of the filter given when the result was collected. Its
     * contract leaves it to the application to apply the filter as new data is added.
     */
    public FiperDataSet getResultSetSnapShotDataSetFilter()
        throws ResultException;


    /**
     * Remove accumulated data from this resultProvider.
     * 
     * @throws ResultException
     */
    public void clear() throws ResultException;

    /**
     * Obtain an <b>approximate</b> estimate of the number of result values
     * returned in the result set that this resultprovider is currently 
     * maintaining. This count may include repetetive values since this 
     * count may include counts for incomplete data.
     *
     * @return the number of result values in the resultset
     * @throws ResultException
     */
    public int getResultSize() throws ResultException;

    /**
     * Obtains the result request associated with this result provider
     * 
     * @return The result request associated with this result provider
     * @throws ResultException
     */
    public ResultRequest getResultRequest() throws ResultException;

    /**
     * Obtains the mutex object used to synchronize the add of new result 
     * listeners
     * The operation sequence used to add a new result listener is:
     * <p><code><pre>
     * Object mutex = resultProvider.getAddListenerMutex();
     * synchronized mutex
     * {
     *     FiperResultSet = resultProvider.getResultAndSet(); // snapshot first
     *     resultProvider.addListener(resultListener);        // subscribe for async
     *     // push down snapshot to new listener
     *     resultListener.resultsAvailable(resultSet);
     * }
     * <p></pre></code>
     * @return the mutex used for locking when modifying
     * the data. 
     */
    public Object getAddListenerMutex() throws ResultException;

    /**
     * Adapts this provider to a changed model, given the new component path and a corrector for
     * the variable descriptors. The parameters match ResultRequest.makeRequestForChangedModel,
     * which keeps the existing request only when model ID, model name and variable descriptors are
     * all unchanged. Callers should continue with the returned provider.
     */
    public ResultProvider modelChanged(
        DtComponentPathDescriptor newComponentPathDescriptor,
        VariableDescriptorCorrector variableDescriptorCorrector) 
        throws ResultException;

    /**
     * Returns whether this provider is providing data for jobs.
     * 
     * @throws ResultException
     */
    public boolean isProvidingDataForJobs() throws ResultException;

    /**
     * In a mixed flow/subflow environment, this method can be used to modify
     * the ids of the processor to analyze during execution
     * @param jobIdList the list of ids of the jobs to process data for.
     * @throws ResultException
     */
    public ResultProvider provideDataForJobs(Collection<String> jobIdList,
        DtComponentPathDescriptor compPathDescriptor) throws ResultException;

    /**
     * Retrieves a dataSet.  If params are invalid, an exception is thrown.
     * @param jobId job ID
     * @param runtimePath Runtime path; e.g. looked up from either jobFlow's
     * getRuntimeModelRoot or jobFlow's subflow, then its getRuntimeSubFlow.  
     * If top-level model runtime, the path should be empty or null.
     * @return dataSet if found
     * @throws ResultException if dataSet missing or other error.
     */
    public FiperDataSet getDataSet(
        String jobId,
        RuntimePathDescriptor runtimePath)
        throws ResultException;

    /**
     * Retrieves a dataSet. 
     * @param varId the variable ID
     * @param runTimeFlowPath the runtime flow path
     * @param indexes the indexes of the data
     * @return dataSet if found
     * @throws ResultException if dataSet missing or other error.
     */
    public FiperDataSet getDataSet(
        String varId, 
        String[] runTimeFlowPath, 
        long[] indexes)
        throws ResultException;

     /**
     * Is supplied data set complete?
     * @param dataSet - the dataSet to check
     * @param includeAvailability - if true, dataSet must have its 
     *      dataAvailability member variable set.  When true,
     *      a greater confidence only comes at a small loss of 
     *      efficiency.
     * @return true if complete, else false
     * @throws ResultException
     */
    public boolean isDataSetComplete(
        FiperDataSet dataSet,
        boolean includeAvailability)
        throws ResultException;

     /**
     * If data filtering was active during data collection/processing,
     * then this returns the number of excluded row descriptors; else
     * -1 is returned.
      * 
     * @return number of excluded rows if filtering; else -1.
     * @throws ResultException
     */
    public int getNumExcludedRowDescriptors() 
        throws ResultException;

    /**
     * This is the filter the getResultSetSnapShot overloads refer to. A synchronous provider
     * applies it to the snapshots it returns. When filterExcludedVariables is true, it is combined
     * with the exclusion filter set at viewpoint creation. getNumExcludedRowDescriptors reports -1
     * when no such filtering was active during collection.
     */
    public ResultsDataFilter getResultsDataFilter()
        throws ResultException;
}
