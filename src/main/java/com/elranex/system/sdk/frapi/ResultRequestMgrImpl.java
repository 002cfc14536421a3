/*
 * Reads the result rows of one component from the jobs of a result request and hands them out as
 * result-set snapshots. Every read goes through readRows, which rebuilds the whole row set from
 * the retriever under the instance lock, records each job's dynamic array sizes in the user's
 * ResultCache, and notes which rows are new by row id; callers then fire events outside the lock.
 * Reads run on the calling thread for synchronous requests. For asynchronous requests, job
 * notifications queue reads on one shared background thread, and a cache refresh rereads once
 * results have been requested. Snapshots can be narrowed by the component's results data filter
 * and by a job data set.
 */
package com.elranex.system.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.AbstractResultProvider;
import com.elranex.sdk.frapi.ComponentDescriptor;
import com.elranex.sdk.frapi.FiperDataSet;
import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.JobRetrievalDescriptor;
import com.elranex.sdk.frapi.ModelVariableDescriptor;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.ResultRequest;
import com.elranex.sdk.frapi.ResultRequestMgr;
import com.elranex.sdk.frapi.ResultRow;
import com.elranex.sdk.frapi.ResultSetFilterOptions;
import com.elranex.sdk.frapi.ResultsDataFilter;
import com.elranex.sdk.frapi.RowDescriptor;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.VariableDescriptorCorrector;
import com.elranex.sdk.frapi.event.ResultStatusEvent;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.model.path.PathException;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.sdk.vars.Value;
import com.elranex.system.sdk.frapi.cache.CachedComponent;
import com.elranex.system.sdk.frapi.cache.ResultCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The result request manager made by ResultRequestMgrFactory: reads the rows of
 * the component of a result request from the jobs of the request, through a
 * ResultRetriever, and hands them out as FiperResultSet snapshots, one row per
 * run and one column per variable descriptor of the request.
 * <p>
 * getSynchronousResults reads the rows there are now. getAsynchronousResults
 * reads them in the background and again whenever rows arrive, firing a
 * ResultEvent for new rows and, once every job of the request has ended, a
 * ResultStatusEvent of type STATUS_TYPE_RESULTS_COMPLETE.</p>
 */
public class ResultRequestMgrImpl extends AbstractResultProvider implements ResultRequestMgr {

    /**
     * Source class for the IString messages of every ResultException and log entry raised here.
     */
    private static final transient Class CLASS = ResultRequestMgrImpl.class;

    /**
     * Reads the results of asynchronous requests, one read at a time.
     */
    private static final ExecutorService reader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ResultRequestMgr reader");
            // The thread is static and shared by every manager, so reads for all asynchronous
            // requests run one after another; as a daemon it does not keep the JVM running.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Replaced by changeRequest when the model or the job list changes, so it is read again on
     * each use rather than cached.
     */
    private ResultRequest request;
    /**
     * Swapped by provideDataForJobs when the new jobs need a retriever of another class; null
     * means no reads are possible, and checkRetriever refuses them.
     */
    private ResultRetriever retriever;

    /**
     * All rows read so far, unfiltered.
     */
    private JobFiperResultSet resultSet;
    /**
     * Per row of resultSet its values keyed by AbstractResultRetriever.indexRow.
     */
    private List indexedRows = new ArrayList();

    /**
     * True when every job of the request reported complete at the last read.
     */
    private boolean complete;
    /**
     * Set by the first getSynchronousResults or getAsynchronousResults; until then cache refreshes
     * and request changes do not read rows.
     */
    private boolean retrieved;
    /**
     * Set once, by getAsynchronousResults, and it means jobListener has been registered with the
     * retriever.
     */
    private boolean asynchronous;
    private boolean disposed;
    /**
     * Makes fireCompleteEvent fire at most once per request; changeRequest resets it so the new
     * jobs can complete again.
     */
    private boolean completeFired;
    /**
     * The rows the last read found that were not there before.
     */
    private List newRows = new ArrayList();
    /**
     * Only a JobDataSet narrows the rows of filtered snapshots; other FiperDataSet kinds are
     * stored but exclude nothing.
     */
    private FiperDataSet dataSetFilter;
    /**
     * Stays -1 while the last snapshot took the unfiltered fast path, and is otherwise the number
     * of rows that snapshot dropped.
     */
    private int numExcludedRowDescriptors = -1;

    /**
     * True from the moment a read is queued until it starts, so a burst of notifications queues
     * one read instead of many.
     */
    private final AtomicBoolean readPending = new AtomicBoolean();

    /**
     * Both callbacks go through jobChanged, which ignores jobs outside the current request.
     */
    private final ResultRetriever.JobListener jobListener = new ResultRetriever.JobListener() {
        public void rowsAdded(String jobId) {
            jobChanged(jobId);
        }

        public void jobEnded(String jobId) {
            jobChanged(jobId);
        }
    };

    /**
     * Rereads only after results were requested and before disposal, and fires a structure change
     * on every such read even when no row was added.
     */
    private final ResultCache.RefreshListener refreshListener = new ResultCache.RefreshListener() {
        public void cacheRefreshed() throws ResultException {
            boolean read;
            int added = 0;
            List rows = null;
            // The read happens under the lock but events are fired after it is released, so
            // listeners never run holding this manager's monitor.
            synchronized (ResultRequestMgrImpl.this) {
                read = retrieved && !disposed;
                if (read) {
                    added = readRows();
                    // readRows replaces newRows with a fresh list instead of changing it, so the
                    // reference taken here still holds exactly this read's new rows after the lock
                    // is gone.
                    rows = newRows;
                }
            }
            if (read) {
                fireResultSetStructureChanged();
                if (added > 0) {
                    fireResultEvent(added);
                }
                fireWorkItemEvents(rows);
            }
        }
    };

    /**
     * Made by name by ResultRequestMgrFactory.
     * @param request the request for results.
     * @param retriever reads the rows of the jobs; null in the server.
     */
    public ResultRequestMgrImpl(ResultRequest request, ResultRetriever retriever) throws ResultException {
        // A null request is rejected because every read and every event derives from it.
        if (request == null) {
            throw new ResultException(new IString(CLASS, -1, "The result request cannot be null."));
        }
        this.request = request;
        this.retriever = retriever;
        // Starts with an empty set that already has the request's columns, so snapshots taken
        // before any read are well formed.
        this.resultSet = newResultSet();
        // The refresh listener stays with the static ResultCache until dispose removes it.
        ResultCache.addRefreshListener(refreshListener);
    }

    /**
     * A request that names no job is a template: it gives no status events.
     */
    protected boolean isTemplate() throws ResultException {
        // Checks whether the request's job list is empty.
        return request.getJobDescriptor().getJobIdList().isEmpty();
    }

    /**
     * Reads once on the caller's thread; setting retrieved also lets later cache refreshes reread.
     * A negative count (rows dropped) fires no result event here.
     */
    public void getSynchronousResults() throws ResultException {
        checkRetriever();
        int added;
        boolean isComplete;
        List rows;
        synchronized (this) {
            retrieved = true;
            added = readRows();
            isComplete = complete;
            rows = newRows;
        }
        if (added > 0) {
            fireResultEvent(added);
        }
        fireWorkItemEvents(rows);
        if (isComplete) {
            fireCompleteEvent();
        }
    }

    /**
     * A second call returns at once. The listener is registered before the first read is queued,
     * so rows arriving meanwhile trigger another read.
     */
    public void getAsynchronousResults() throws ResultException {
        checkRetriever();
        synchronized (this) {
            if (asynchronous) {
                return;
            }
            asynchronous = true;
            retrieved = true;
        }
        retriever.addJobListener(jobListener);
        scheduleRead();
    }

    private void checkRetriever() throws ResultException {
        if (disposed) {
            throw new ResultException(new IString(CLASS, -1, "The result request manager has been disposed."));
        }
        if (retriever == null) {
            throw new ResultException(new IString(CLASS, -1,
                "No result retriever: results cannot be read here."));
        }
    }

    /**
     * Job callbacks only queue a read; a failure checking membership is logged and the
     * notification is lost.
     */
    private void jobChanged(String jobId) {
        try {
            if (request.getJobDescriptor().isJobInDescriptor(jobId)) {
                scheduleRead();
            }
        }
        catch (ResultException e) {
            SysLog.log(Log.ERROR, e);
        }
    }

    /**
     * Coalescing example: three rowsAdded calls before the reader thread starts give one queued
     * read, and that read sees the rows of all three.
     */
    private void scheduleRead() {
        if (!readPending.compareAndSet(false, true)) {
            return;
        }
        reader.execute(new Runnable() {
            public void run() {
                // Cleared before reading, not after, so a notification that arrives during the
                // read queues another read instead of being dropped.
                readPending.set(false);
                readInBackground();
            }
        });
    }

    /**
     * Bails out after dispose. Fewer rows than before fire a structure change instead of a result
     * event; once all jobs are complete it stops listening and fires the complete event. Errors
     * are logged, never thrown to the executor.
     */
    private void readInBackground() {
        try {
            int added;
            boolean isComplete;
            List rows;
            synchronized (this) {
                if (disposed) {
                    return;
                }
                added = readRows();
                isComplete = complete;
                rows = newRows;
            }
            if (added > 0) {
                fireResultEvent(added);
            }
            else if (added < 0) {
                fireResultSetStructureChanged();
            }
            fireWorkItemEvents(rows);
            if (isComplete) {
                retriever.removeJobListener(jobListener);
                fireCompleteEvent();
            }
        }
        catch (Throwable t) {
            SysLog.log(Log.ERROR, t, new IString(CLASS, -1, "Error reading results."));
        }
    }

    /**
     * Fires the results-complete status event once.
     */
    private void fireCompleteEvent() throws ResultException {
        // The flag is tested and set under the lock, so concurrent synchronous and background
        // reads cannot both fire the event.
        synchronized (this) {
            if (completeFired) {
                return;
            }
            completeFired = true;
        }
        List jobIds = request.getJobDescriptor().getJobIdList();
        // A single job is named by its id; several jobs by the descriptor's text.
        String jobId = (jobIds.size() == 1) ? (String)jobIds.get(0) : request.getJobDescriptor().toString();
        String[] names = request.getComponentDescriptor().getPathDescriptor().getNameArray();
        // The path carries the component's names with every iteration set to zero.
        RuntimePathDescriptor path = newPath(names, new long[names.length]);
        fireResultStatusEvent(jobId, path, ResultStatusEvent.STATUS_TYPE_RESULTS_COMPLETE,
            null, 0, 10);
    }

    /**
     * Fires a work-item-complete status event for each of the given rows.
     */
    private void fireWorkItemEvents(List rows) throws ResultException {
        // The rows are those the last read found for the first time, so repeated reads do not
        // refire work items that were already reported.
        for (int i = 0; i < rows.size(); i++) {
            RowDescriptor rd = (RowDescriptor)rows.get(i);
            fireResultStatusEvent(rd.getJobId(), rd.getPathDescriptor(),
                ResultStatusEvent.STATUS_TYPE_WORKITEM_COMPLETE, rd.getWiWfKey(), rd.getEvalType(),
                rd.getCompletionCode());
        }
    }

    private JobFiperResultSet newResultSet() throws ResultException {
        ComponentDescriptor cd = request.getComponentDescriptor();
        // The variable descriptor list is copied so the result set's columns do not share the
        // request's list.
        return new JobFiperResultSet(new ArrayList(cd.getVariableDescriptorList()),
            cd.getPathDescriptor().getNamePathString());
    }

    /**
     * Reads the rows of all jobs of the request again.
     * @return the number of rows more than before (negative if fewer).
     */
    private synchronized int readRows() throws ResultException {
        ComponentDescriptor cd = request.getComponentDescriptor();
        String[] path = cd.getPathDescriptor().getNameArray();
        List columns = new ArrayList(cd.getVariableDescriptorList());
        int[] evalTypeFilter = cd.getEvalTypeFilter();
        int maxRows = request.getMaxRowsPerDataSet();
        CachedComponent cachedComponent = ResultCache.getInstance(request.getUserId()).getCachedComponent(
            request.getModelId(), request.getModelName(), cd.getPathDescriptor().getNamePathString(),
            request.isSubflow());

        JobFiperResultSet rs = newResultSet();
        List indexed = new ArrayList();
        boolean allComplete = true;
        List jobIds = request.getJobDescriptor().getJobIdList();
        for (int j = 0; j < jobIds.size(); j++) {
            String jobId = (String)jobIds.get(j);
            if (!retriever.isJobComplete(jobId)) {
                allComplete = false;
            }
            List rows = retriever.getResultRows(jobId, path, cd.isProcessComponent(), request.isSubflow());
            // A null or empty eval type filter keeps every row.
            if (evalTypeFilter != null && evalTypeFilter.length > 0) {
                rows = filterEvalType(rows, evalTypeFilter);
            }
            // Keeps the newest rows: with maxRows 3 and 5 rows, rows 3 to 5 remain; zero or less
            // keeps all.
            if (maxRows > 0 && rows.size() > maxRows) {
                rows = rows.subList(rows.size() - maxRows, rows.size());
            }
            // Sizes are collected per job, so each job gets its own array sizes in the cache.
            HashMap sizes = new HashMap();
            for (int r = 0; r < rows.size(); r++) {
                ResultRow row = (ResultRow)rows.get(r);
                Map indexedRow = AbstractResultRetriever.indexRow(row);
                Value[] values = new Value[columns.size()];
                for (int c = 0; c < values.length; c++) {
                    VariableDescriptor vd = (VariableDescriptor)columns.get(c);
                    // Columns that are not model variables keep a null value in every row.
                    if (!(vd instanceof ModelVariableDescriptor)) {
                        continue;
                    }
                    ModelVariableDescriptor mvd = (ModelVariableDescriptor)vd;
                    // Slice columns get no cell value; only their per-dimension size is gathered
                    // across the job's rows.
                    if (mvd.isSlice()) {
                        addSize(sizes, mvd, AbstractResultRetriever.getDimSize(row, mvd.getId(), mvd.getMode()));
                    }
                    else {
                        values[c] = AbstractResultRetriever.getValue(indexedRow, mvd);
                    }
                }
                rs.addRow(row.getRowDescriptor(), values);
                indexed.add(indexedRow);
            }
            // every array column gets its size, zero if the job has no element of it
            for (int c = 0; c < columns.size(); c++) {
                VariableDescriptor vd = (VariableDescriptor)columns.get(c);
                if (vd instanceof ModelVariableDescriptor && vd.isSlice()) {
                    int[] size = (int[])sizes.get(vd);
                    if (size == null) {
                        // One zero per index of the column.
                        size = new int[vd.getIndexes().length];
                    }
                    cachedComponent.setDynamicArraySize(jobId, (ModelVariableDescriptor)vd, size);
                }
            }
        }
        rs.setComplete(allComplete);
        ArrayList rds = new ArrayList();
        for (int i = 1; i <= rs.getNumRows(); i++) {
            rds.add(rs.getRowDescriptor(i));
        }
        // Every row descriptor of the new set is handed to the user's cache, old rows included.
        ResultCache.getInstance(request.getUserId()).addRowDescriptors(rds);

        ArrayList found = new ArrayList();
        for (int i = 0; i < rds.size(); i++) {
            RowDescriptor rd = (RowDescriptor)rds.get(i);
            // A row counts as new when its row id is not in the previous set.
            if (resultSet.getRowIndexWithRowId(rd.getRowId()) < 0) {
                found.add(rd);
            }
        }
        // The count and the new rows can differ: with maxRows 3, old rows a,b,c and new rows b,c,d
        // give added 0 but newRows [d].
        int added = rs.getNumRows() - resultSet.getNumRows();
        newRows = found;
        resultSet = rs;
        indexedRows = indexed;
        complete = allComplete;
        return added;
    }

    /**
     * Keeps the largest size seen per dimension: dims [2,3] then [4,1] give [4,3]. Null dims are
     * skipped, and only the shorter of the two lengths is compared.
     */
    private static void addSize(Map sizes, ModelVariableDescriptor vd, int[] dims) {
        if (dims == null) {
            return;
        }
        int[] size = (int[])sizes.get(vd);
        if (size == null) {
            // Cloned so that later maximum updates do not write into the array getDimSize
            // returned.
            sizes.put(vd, dims.clone());
            return;
        }
        for (int i = 0; i < size.length && i < dims.length; i++) {
            size[i] = Math.max(size[i], dims[i]);
        }
    }

    /**
     * Keeps row order; the break stops a row being added twice when an eval type is listed twice.
     */
    private static List filterEvalType(List rows, int[] evalTypes) throws ResultException {
        List kept = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            ResultRow row = (ResultRow)rows.get(i);
            int evalType = row.getRowDescriptor().getEvalType();
            for (int k = 0; k < evalTypes.length; k++) {
                if (evalTypes[k] == evalType) {
                    kept.add(row);
                    break;
                }
            }
        }
        return kept;
    }

    public synchronized boolean isComplete() throws ResultException {
        return complete;
    }

    /**
     * Sets the completion state (used when a copy of a provider is made).
     */
    public synchronized void setComplete(boolean complete) throws ResultException {
        this.complete = complete;
    }

    public FiperResultSet getResultSetSnapShot() throws ResultException {
        return getResultSetSnapShot(new ResultSetFilterOptions());
    }

    public FiperResultSet getResultSetSnapShot(boolean filterExcludedVariables) throws ResultException {
        return getResultSetSnapShot(filterExcludedVariables, true);
    }

    public FiperResultSet getResultSetSnapShot(boolean filterExcludedVariables,
            boolean filterExcludedRows) throws ResultException {
        return getResultSetSnapShot(filterExcludedVariables, filterExcludedRows, false);
    }

    /**
     * All rows of a job are matched, so filterUnmatchedDataSets changes nothing.
     */
    public FiperResultSet getResultSetSnapShot(boolean filterExcludedVariables,
            boolean filterExcludedRows, boolean filterUnmatchedDataSets) throws ResultException {
        // With filterExcludedVariables false the other two flags are ignored and every row is
        // returned.
        if (!filterExcludedVariables) {
            return getResultSetSnapShotUnfiltered();
        }
        ResultSetFilterOptions options = new ResultSetFilterOptions();
        options.setUseExcludeFilter(filterExcludedRows);
        return getResultSetSnapShot(options);
    }

    /**
     * Returns the rows that pass the results data filter of the component and the
     * data set filter, as the options say.
     */
    public synchronized FiperResultSet getResultSetSnapShot(ResultSetFilterOptions filterOptions)
            throws ResultException {
        // The filter comes from the user's ResultCache for this model and component, and is cast
        // to the implementation whose accept method is used below.
        ResultsDataFilterImpl filter = (ResultsDataFilterImpl)getResultsDataFilter();
        boolean useDataSet = filterOptions.isUseDataSetFilter() && dataSetFilter != null;
        // Filtering is needed when any filter is active or when failed runs must be left out.
        boolean useFilter = filter.isAnyFilterActive() || !filterOptions.isIncludeFailedRuns();
        if (!useDataSet && !useFilter) {
            numExcludedRowDescriptors = -1;
            // Fast path: a clone of all rows, recorded as an unfiltered snapshot with -1.
            return (FiperResultSet)resultSet.clone();
        }
        int numRows = resultSet.getNumRows();
        List rds = new ArrayList(numRows);
        for (int i = 1; i <= numRows; i++) {
            rds.add(resultSet.getRowDescriptor(i));
        }
        // Returns one flag per row, in the order of rds, which runs parallel to indexedRows.
        boolean[] accepted = filter.accept(rds, indexedRows, filterOptions);
        JobFiperResultSet rs = newResultSet();
        int excluded = 0;
        for (int i = 0; i < numRows; i++) {
            RowDescriptor rd = (RowDescriptor)rds.get(i);
            boolean ok = accepted[i];
            if (ok && useDataSet && dataSetFilter instanceof JobDataSet) {
                ok = ((JobDataSet)dataSetFilter).contains(rd.getJobId(), rd.getPathDescriptor());
            }
            if (ok) {
                // Row values are 1-based in the result set, hence i + 1.
                rs.addRow(rd, resultSet.getRowValues(i + 1));
            }
            else {
                excluded++;
            }
        }
        rs.setComplete(complete);
        numExcludedRowDescriptors = excluded;
        return rs;
    }

    public synchronized FiperResultSet getResultSetSnapShotUnfiltered() throws ResultException {
        return (FiperResultSet)resultSet.clone();
    }

    public synchronized void setResultSetSnapShotDataSetFilter(FiperDataSet dataId) throws ResultException {
        dataSetFilter = dataId;
        // Listeners learn that the rows a snapshot returns may have changed.
        fireResultSetStructureChanged();
    }

    public synchronized FiperDataSet getResultSetSnapShotDataSetFilter() throws ResultException {
        return dataSetFilter;
    }

    public void clear() throws ResultException {
        // Empties the rows but leaves complete, newRows and the request as they are.
        super.clear();
        synchronized (this) {
            resultSet = newResultSet();
            indexedRows = new ArrayList();
        }
    }

    public void dispose() throws ResultException {
        synchronized (this) {
            // Set first, under the lock, so a queued background read or cache refresh that starts
            // afterwards returns without reading.
            disposed = true;
        }
        // The job listener was only registered when results were read asynchronously.
        if (retriever != null && asynchronous) {
            retriever.removeJobListener(jobListener);
        }
        ResultCache.removeRefreshListener(refreshListener);
        super.dispose();
    }

    public synchronized int getResultSize() throws ResultException {
        return resultSet.getNumRows();
    }

    public synchronized ResultRequest getResultRequest() throws ResultException {
        return request;
    }

    /**
     * Takes the request made for the changed model and reads the rows again.
     */
    public ResultProvider modelChanged(DtComponentPathDescriptor newComponentPathDescriptor,
            VariableDescriptorCorrector variableDescriptorCorrector) throws ResultException {
        // Rows are reread only when a new request object is returned, not for the same one.
        ResultRequest newRequest = ResultRequest.makeRequestForChangedModel(request,
            newComponentPathDescriptor, variableDescriptorCorrector);
        if (newRequest != request) {
            changeRequest(newRequest);
        }
        return this;
    }

    public synchronized boolean isProvidingDataForJobs() throws ResultException {
        return !request.getJobDescriptor().getJobIdList().isEmpty();
    }

    /**
     * Provides the data of other jobs (and of another component path, if given)
     * from now on.
     */
    public ResultProvider provideDataForJobs(Collection<String> jobIdList,
            DtComponentPathDescriptor compPathDescriptor) throws ResultException {
        // The variable list and run type filter are kept; only the component path can change.
        ComponentDescriptor old = request.getComponentDescriptor();
        ComponentDescriptor cd = old;
        if (compPathDescriptor != null) {
            cd = new ComponentDescriptor(compPathDescriptor, old.getVariableDescriptorList(),
                old.getRunTypeFilter());
        }
        ResultRequest newRequest = new ResultRequest(new JobRetrievalDescriptor(new ArrayList(jobIdList)),
            cd, request.getModelId(), request.getModelName(), request.getUserId(), request.isSubflow());
        // Carries the row limit over to the new request.
        newRequest.setMaxRowsPerDataSet(request.getMaxRowsPerDataSet());
        // The retriever for the new jobs is looked up from the first job id and swapped only when
        // its class differs; an asynchronous listener moves with it.
        if (!jobIdList.isEmpty() && retriever != null) {
            ResultRetriever wanted = AbstractResultRetriever.getRetriever(jobIdList.iterator().next());
            if (wanted.getClass() != retriever.getClass()) {
                if (asynchronous) {
                    retriever.removeJobListener(jobListener);
                    wanted.addJobListener(jobListener);
                }
                retriever = wanted;
            }
        }
        changeRequest(newRequest);
        return this;
    }

    private void changeRequest(ResultRequest newRequest) throws ResultException {
        boolean read;
        synchronized (this) {
            request = newRequest;
            // Reset so the complete event can fire for the new jobs.
            completeFired = false;
            read = retrieved && retriever != null;
            if (read) {
                // Rows found by this read fire no result or work-item events here; only the
                // structure change below tells listeners.
                readRows();
            }
            else {
                resultSet = newResultSet();
                indexedRows = new ArrayList();
            }
        }
        fireResultSetStructureChanged();
        if (read && asynchronous) {
            // the listener is dropped once the earlier jobs were complete
            retriever.addJobListener(jobListener);
            scheduleRead();
        }
    }

    /**
     * Returns the data set of a job below the given runtime path.
     * @throws ResultException if the job has no run below that path.
     */
    public FiperDataSet getDataSet(String jobId, RuntimePathDescriptor runtimePath) throws ResultException {
        // A null path becomes an empty path of no names and no iterations.
        RuntimePathDescriptor path = runtimePath;
        if (path == null) {
            path = newPath(new String[0], new long[0]);
        }
        JobDataSet dataSet = new JobDataSet(jobId, path);
        synchronized (this) {
            // The data set is returned as soon as any current row of the job lies within it.
            for (int i = 1; i <= resultSet.getNumRows(); i++) {
                RowDescriptor rd = resultSet.getRowDescriptor(i);
                if (dataSet.contains(rd.getJobId(), rd.getPathDescriptor())) {
                    return dataSet;
                }
            }
        }
        throw new ResultException(new IString(CLASS, -1,
            "Job {0} has no results below {1}.", jobId, path.toString()));
    }

    /**
     * Returns the data set of the first job of the request at the given component
     * names and iterations.
     */
    public FiperDataSet getDataSet(String varId, String[] runTimeFlowPath, long[] indexes)
            throws ResultException {
        // Only the first job of the request is used; varId is not consulted.
        List jobIds = request.getJobDescriptor().getJobIdList();
        if (jobIds.isEmpty()) {
            throw new ResultException(new IString(CLASS, -1, "The result request names no job."));
        }
        return getDataSet((String)jobIds.get(0), newPath(runTimeFlowPath, indexes));
    }

    /**
     * A data set is complete when its job has ended.
     */
    public boolean isDataSetComplete(FiperDataSet dataSet, boolean includeAvailability)
            throws ResultException {
        // Without a retriever job state is unknown, so no data set counts as complete;
        // includeAvailability is not consulted.
        if (retriever == null) {
            return false;
        }
        return retriever.isJobComplete(dataSet.getJobId());
    }

    /**
     * Turns the path constructor's PathException into the ResultException this class throws.
     */
    private static RuntimePathDescriptor newPath(String[] names, long[] iterations) throws ResultException {
        try {
            return new RuntimePathDescriptor(names, iterations);
        }
        catch (PathException e) {
            throw new ResultException(e);
        }
    }

    public synchronized int getNumExcludedRowDescriptors() throws ResultException {
        return numExcludedRowDescriptors;
    }

    /**
     * Looked up by user, model and component path on every call, so a request change picks up the
     * other component's filter.
     */
    public ResultsDataFilter getResultsDataFilter() throws ResultException {
        ComponentDescriptor cd = request.getComponentDescriptor();
        return ResultCache.getInstance(request.getUserId()).getResultsDataFilter(request.getModelId(),
            request.getModelName(), cd.getPathDescriptor().getNameArray(), cd.isProcessComponent());
    }

    public String toString() {
        // Falls back to the exception message when the request cannot describe its jobs.
        try {
            return "ResultRequestMgr " + request.getJobDescriptor() + " " + getResultSize() + " rows" +
                (complete ? " complete" : "");
        }
        catch (ResultException e) {
            return "ResultRequestMgr " + e.getMessage();
        }
    }
}
