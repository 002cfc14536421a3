package com.elranex.system.sdk.vschema;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The values of the variables of one work item (one run of a component) of a job,
 * as found by a query of the results. Each value is identified by the id of the
 * model variable, the array indexes (null for a scalar) and the mode the value
 * was recorded with (1 the input side, 2 the output side).
 */
public class WorkItemQueryResult implements Serializable {

    private static final transient Class CLASS = WorkItemQueryResult.class;

    static final long serialVersionUID = 1L;

    private String jobId;
    private String workItemId;

    /**
     * Values keyed by their reference, in the order they were added.
     */
    private LinkedHashMap<VariableIdRef, Value> values = new LinkedHashMap<VariableIdRef, Value>();

    /**
     * Creates an empty result for the given run.
     * @param jobId the job the run belongs to.
     * @param workItemId the id of the work item.
     */
    public WorkItemQueryResult(String jobId, String workItemId) {
        this.jobId = jobId;
        this.workItemId = workItemId;
    }

    /**
     * Adds (or replaces) a value.
     * @param id the id of the model variable.
     * @param indexes the array indexes, null for a scalar.
     * @param mode the mode the value was recorded with.
     * @param value the value.
     */
    public void addVariableValue(String id, int[] indexes, int mode, Value value) {
        values.put(new VariableIdRef(id, indexes, mode), value);
    }

    /**
     * Returns the set of VariableIdRef objects of the variables found.
     */
    public Set getFoundVariables() {
        return Collections.unmodifiableSet(values.keySet());
    }

    /**
     * Returns the value of a variable found.
     * @throws SchemaException if the variable with these indexes and mode was not found.
     */
    public Value getVariableValue(String id, int[] indexes, int mode) throws SchemaException {
        VariableIdRef ref = new VariableIdRef(id, indexes, mode);
        if (!values.containsKey(ref)) {
            throw new SchemaException(new IString(CLASS, -1,
                "Variable {0}[{1}] with mode {2} was not found in the results of work item {3} of job {4}.",
                id, VariableUtil.indexesToString(indexes), new Integer(mode), workItemId, jobId));
        }
        return values.get(ref);
    }

    public String toString() {
        return "WorkItemQueryResult job=" + jobId + " workItem=" + workItemId + " values=" + values.size();
    }

    /**
     * Identifies one value of a WorkItemQueryResult.
     */
    public static class VariableIdRef implements Serializable {

        static final long serialVersionUID = 1L;

        private String id;
        private int[] indexes;
        private int mode;

        public VariableIdRef(String id, int[] indexes, int mode) {
            this.id = id;
            this.indexes = indexes;
            this.mode = mode;
        }

        /**
         * Returns the id of the model variable.
         */
        public String getId() {
            return id;
        }

        /**
         * Returns the array indexes, or null for a scalar.
         */
        public int[] getIndexes() {
            return indexes;
        }

        /**
         * Returns the mode the value was recorded with.
         */
        public int getMode() {
            return mode;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof VariableIdRef)) {
                return false;
            }
            VariableIdRef other = (VariableIdRef)obj;
            return mode == other.mode && Arrays.equals(indexes, other.indexes) &&
                (id == null ? other.id == null : id.equals(other.id));
        }

        public int hashCode() {
            return (id == null ? 0 : id.hashCode()) + 31 * Arrays.hashCode(indexes) + mode;
        }

        public String toString() {
            return id + (indexes == null ? "" : "[" + VariableUtil.indexesToString(indexes) + "]") +
                " mode=" + mode;
        }
    }
}
