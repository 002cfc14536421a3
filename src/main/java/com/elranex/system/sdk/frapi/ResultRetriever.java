package com.elranex.system.sdk.frapi;

import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.system.sdk.vschema.WorkItemQueryResult;

import java.util.List;

/**
 * Reads the rows recorded for the runs of a job. An implementation reads the
 * local result store (ResultRetrieverLcl) or the results of a server job; both
 * are created by name and need a public no-argument constructor.
 */
public interface ResultRetriever {

    /**
     * Told when rows of a job arrive and when a job ends.
     */
    interface JobListener {
        void rowsAdded(String jobId);

        void jobEnded(String jobId);
    }

    /**
     * Returns the values of the last run of the component at the given path, or
     * null if the component has not run in the job.
     */
    WorkItemQueryResult getFinalValuesForComponent(String jobId, DtComponentPath cp)
        throws ResultException;

    /**
     * Returns the values of the run of the component at the given runtime path
     * (component names and iterations), or of its last run if the runtime path is
     * null; null if there is no such run.
     */
    WorkItemQueryResult getValuesForComponent(String jobId, DtComponentPath cp,
        RuntimePathDescriptor runtimePathDescriptor) throws ResultException;

    /**
     * Returns the ResultRow objects of the runs of a component of a job in the
     * order they ran. The rows of a process component are the runs of its
     * subflow if it has any, else its own runs.
     * @param jobId the job id.
     * @param componentPath the component names from the root.
     * @param processComponent true if the component is a process component.
     * @param subflow true for the runs of the subflow, or the own runs when it has none.
     */
    List getResultRows(String jobId, String[] componentPath, boolean processComponent,
        boolean subflow) throws ResultException;

    /**
     * Returns true if the job has ended, so that no more rows will come.
     */
    boolean isJobComplete(String jobId) throws ResultException;

    void addJobListener(JobListener listener) throws ResultException;

    void removeJobListener(JobListener listener) throws ResultException;
}
