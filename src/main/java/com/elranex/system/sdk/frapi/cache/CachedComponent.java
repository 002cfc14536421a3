package com.elranex.system.sdk.frapi.cache;

import com.elranex.sdk.frapi.FRAPIRunGrader;
import com.elranex.sdk.frapi.ModelVariableDescriptor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What the result cache keeps for one component of a model: the run grader of
 * the component and, per job, the sizes of its dynamic arrays as found in the
 * results.
 */
public class CachedComponent {

    private static final transient Class CLASS = CachedComponent.class;

    private final String modelId;
    private final String modelName;
    private final String path;
    private final boolean aggregated;

    private FRAPIRunGrader runGrader;

    /**
     * jobId -> (ModelVariableDescriptor -> int[] dimension sizes)
     */
    private final HashMap<String, HashMap<ModelVariableDescriptor, int[]>> dynamicArraySizes =
        new HashMap<String, HashMap<ModelVariableDescriptor, int[]>>();

    public CachedComponent(String modelId, String modelName, String path, boolean aggregated) {
        this.modelId = modelId;
        this.modelName = modelName;
        this.path = path;
        this.aggregated = aggregated;
    }

    public synchronized FRAPIRunGrader getRunGrader() {
        return runGrader;
    }

    public synchronized void setRunGrader(FRAPIRunGrader runGrader) {
        this.runGrader = runGrader;
    }

    /**
     * Returns the sizes of the given dynamic array variables in a job, keyed by the
     * given descriptors, or null unless the sizes of all of them are known.
     * @param jobId the job.
     * @param vds ModelVariableDescriptors of the arrays (all indexes -1).
     */
    public synchronized Map getDynamicArraySizes(String jobId, List vds) {
        Map sizes = (Map)dynamicArraySizes.get(jobId);
        if (sizes == null) {
            return null;
        }
        HashMap result = new HashMap();
        for (Iterator it = vds.iterator(); it.hasNext();) {
            Object vd = it.next();
            int[] size = (int[])sizes.get(vd);
            if (size == null) {
                return null;
            }
            result.put(vd, size.clone());
        }
        return result;
    }

    /**
     * Records the size of each dimension of a dynamic array variable in a job.
     */
    public synchronized void setDynamicArraySize(String jobId, ModelVariableDescriptor vd, int[] size) {
        HashMap<ModelVariableDescriptor, int[]> sizes = dynamicArraySizes.get(jobId);
        if (sizes == null) {
            sizes = new HashMap<ModelVariableDescriptor, int[]>();
            dynamicArraySizes.put(jobId, sizes);
        }
        sizes.put(vd, size.clone());
    }

    /**
     * Forgets the array sizes, so that they are read from the results again.
     */
    public synchronized void clear() {
        dynamicArraySizes.clear();
    }

    public String toString() {
        return "CachedComponent " + modelName + "(" + modelId + ") " + path + (aggregated ? " aggregated" : "");
    }
}
