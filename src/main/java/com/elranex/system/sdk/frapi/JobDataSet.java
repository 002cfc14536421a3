/*
 * Pairs a job id with a runtime path and decides whether a run lies below that path: same job, a
 * name path that starts with the set's names, and equal iterations wherever the set's iteration is
 * not negative. Ordering, equality and hashing go by the job id first and then by the runtime
 * path, so two sets with the same id and equal paths are equal. The change indexes span the whole
 * name array, from 0 to its last position.
 */
package com.elranex.system.sdk.frapi;

import com.elranex.sdk.frapi.FiperDataSet;
import com.elranex.sdk.model.path.RuntimePathDescriptor;

import java.io.Serializable;

/**
 * The data set of a job below a runtime path: the runs whose runtime path starts
 * with the names and iterations of the data set.
 */
public class JobDataSet implements FiperDataSet, Serializable {

    static final long serialVersionUID = 1L;

    private final String jobId;
    private final RuntimePathDescriptor runtimePathDescriptor;

    public JobDataSet(String jobId, RuntimePathDescriptor runtimePathDescriptor) {
        this.jobId = jobId;
        this.runtimePathDescriptor = runtimePathDescriptor;
    }

    public RuntimePathDescriptor getRuntimePathDescriptor() {
        return runtimePathDescriptor;
    }

    public String getJobId() {
        return jobId;
    }

    public String[] getNames() {
        return runtimePathDescriptor.getNameArray();
    }

    public long[] getIterationArray() {
        return runtimePathDescriptor.getIterationArray();
    }

    public int getFirstChangeIndex() {
        return 0;
    }

    /**
     * With an empty name array this gives -1.
     */
    public int getLastChangeIndex() {
        return getNames().length - 1;
    }

    /**
     * Returns true if the given run lies in this data set.
     */
    public boolean contains(String runJobId, RuntimePathDescriptor runPath) {
        if (!jobId.equals(runJobId)) {
            return false;
        }
        String[] names = getNames();
        long[] iterations = getIterationArray();
        String[] runNames = runPath.getNameArray();
        long[] runIterations = runPath.getIterationArray();
        // A run may sit deeper than the set, with longer arrays, and still belong to it; a shorter
        // path cannot.
        if (runNames.length < names.length || runIterations.length < iterations.length) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (!names[i].equals(runNames[i])) {
                return false;
            }
        }
        // Runs only over the set's iterations, so a longer run path is matched by its prefix; e.g.
        // set {2,-1} holds run {2,5,1} but not run {3,5}.
        for (int i = 0; i < iterations.length; i++) {
            // a negative iteration stands for every iteration
            if (iterations[i] >= 0 && iterations[i] != runIterations[i]) {
                return false;
            }
        }
        return true;
    }

    public String toSimplifiedString() {
        return jobId + "," + runtimePathDescriptor.getNamePathString() + "," +
            runtimePathDescriptor.getIterPathString();
    }

    public String toString() {
        return jobId + ";" + runtimePathDescriptor.toString();
    }

    /**
     * Throws ClassCastException for an object that is not a JobDataSet; equals guards against that
     * with instanceof.
     */
    public int compareTo(Object obj) {
        JobDataSet other = (JobDataSet)obj;
        int result = jobId.compareTo(other.jobId);
        if (result == 0) {
            result = runtimePathDescriptor.compareTo(other.runtimePathDescriptor);
        }
        return result;
    }

    public boolean equals(Object obj) {
        return (obj instanceof JobDataSet) && compareTo(obj) == 0;
    }

    /**
     * Adds the hash codes of the same two fields compareTo compares.
     */
    public int hashCode() {
        return jobId.hashCode() + runtimePathDescriptor.hashCode();
    }
}
