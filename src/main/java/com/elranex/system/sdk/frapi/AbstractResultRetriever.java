package com.elranex.system.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.FRAPIUtils;
import com.elranex.sdk.frapi.ModelVariableDescriptor;
import com.elranex.sdk.frapi.RequestVariableDescriptor;
import com.elranex.sdk.frapi.ResultRow;
import com.elranex.sdk.frapi.RowDescriptor;
import com.elranex.sdk.frapi.WireVariable;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.system.sdk.vschema.WorkItemQueryResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Base of the result retrievers: picks the rows of a component and answers the
 * value queries from them. A subclass supplies the rows of a job.
 */
public abstract class AbstractResultRetriever implements ResultRetriever {

    private static final transient Class CLASS = AbstractResultRetriever.class;

    /**
     * Returns the rows of the component at the given path of a job, in the order
     * they ran.
     * @param subflow TRUE for the subflow runs only, FALSE for the own runs only,
     *        null for both.
     */
    protected abstract List getRows(String jobId, String[] componentPath, Boolean subflow)
        throws ResultException;

    /**
     * Converts VariableReferences into the request variable descriptors of a
     * result request. References that cannot be queried are dropped (see
     * FRAPIUtils.pruneVarRefs4FRAPI). With aggregation allowed (a subflow
     * request) a local variable is asked for as input/output; otherwise a local
     * variable is asked for as output and an input/output variable gives two
     * descriptors, its input and its output side.
     * @param varRefList a list of VariableReferences.
     * @param allowAggregation true if the query is for the subflow and may
     *        contain aggregated values.
     * @return a list of RequestVariableDescriptors.
     */
    public static List convertVarRefToVarDesc(List varRefList, boolean allowAggregation)
            throws ResultException {
        List pruned = FRAPIUtils.pruneVarRefs4FRAPI(varRefList, allowAggregation);
        LinkedHashSet result = new LinkedHashSet();
        for (int i = 0; i < pruned.size(); i++) {
            VariableReference varRef = (VariableReference)pruned.get(i);
            Variable var = varRef.getVariable();
            int[] indexes = varRef.getIndexes();
            int mode = varRef.getMode();
            if (allowAggregation) {
                result.add(new RequestVariableDescriptor(var, indexes, mode == 4 ? 3 : mode));
            }
            else if (mode == 4) {
                result.add(new RequestVariableDescriptor(var, indexes, 2));
            }
            else if (mode == 3) {
                result.add(new RequestVariableDescriptor(var, indexes, 1));
                result.add(new RequestVariableDescriptor(var, indexes, 2));
            }
            else {
                result.add(new RequestVariableDescriptor(var, indexes, mode));
            }
        }
        return new ArrayList(result);
    }

    /**
     * Returns a new retriever for a job: the local one for ids starting with
     * "LOCAL_", else the one of the server.
     */
    public static ResultRetriever getRetriever(String jobId) throws ResultException {
        String className = jobId.startsWith("LOCAL_") ?
            "com.elranex.system.sdk.frapi.ResultRetrieverLcl" :
            "com.elranex.system.sdk.frapi.ResultRetrieverACS";
        try {
            return (ResultRetriever)Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (Throwable t) {
            throw new ResultException(t, new IString(CLASS, -1,
                "Unable to create the result retriever {0}.", className));
        }
    }

    public List getResultRows(String jobId, String[] componentPath, boolean processComponent,
            boolean subflow) throws ResultException {
        if (subflow || processComponent) {
            List rows = getRows(jobId, componentPath, Boolean.TRUE);
            if (!rows.isEmpty()) {
                return rows;
            }
            return getRows(jobId, componentPath, Boolean.FALSE);
        }
        return getRows(jobId, componentPath, null);
    }

    public WorkItemQueryResult getFinalValuesForComponent(String jobId, DtComponentPath cp)
            throws ResultException {
        return getValuesForComponent(jobId, cp, null);
    }

    public WorkItemQueryResult getValuesForComponent(String jobId, DtComponentPath cp,
            RuntimePathDescriptor runtimePathDescriptor) throws ResultException {
        try {
            String[] path = cp.getPathAsStringArray();
            ResultRow found = null;
            if (runtimePathDescriptor == null) {
                // the last own run; a component that only ran its subflow gives its last subflow run
                List rows = getRows(jobId, path, Boolean.FALSE);
                if (rows.isEmpty()) {
                    rows = getRows(jobId, path, Boolean.TRUE);
                }
                if (!rows.isEmpty()) {
                    found = (ResultRow)rows.get(rows.size() - 1);
                }
            }
            else {
                List rows = getRows(jobId, path, null);
                for (int i = rows.size() - 1; i >= 0 && found == null; i--) {
                    ResultRow row = (ResultRow)rows.get(i);
                    RuntimePathDescriptor rp = row.getRowDescriptor().getPathDescriptor();
                    if (Arrays.equals(rp.getIterationArray(), runtimePathDescriptor.getIterationArray())) {
                        found = row;
                    }
                }
            }
            if (found == null) {
                return null;
            }
            return toWorkItemQueryResult(found, cp.getLastPathComponent());
        }
        catch (ResultException e) {
            throw e;
        }
        catch (Exception e) {
            throw new ResultException(e, new IString(CLASS, -1,
                "Error getting the values of component {0} in job {1}.", cp.toString(), jobId));
        }
    }

    /**
     * Makes the query result of a row, with the values of the variables that are
     * parameters of the given component (array elements only within the size of a
     * fixed-size array).
     */
    protected WorkItemQueryResult toWorkItemQueryResult(ResultRow row, DtComponent comp)
            throws Exception {
        HashMap parameters = new HashMap();
        List flat = VariableUtil.flattenVariableCollection(comp.getParameterList());
        for (int i = 0; i < flat.size(); i++) {
            Variable var = (Variable)flat.get(i);
            parameters.put(var.getID(), var);
        }
        RowDescriptor rd = row.getRowDescriptor();
        WorkItemQueryResult result = new WorkItemQueryResult(rd.getJobId(), rd.getWiWfKey());
        List wireVariables = row.getWireVariableList();
        for (int i = 0; i < wireVariables.size(); i++) {
            WireVariable wv = (WireVariable)wireVariables.get(i);
            Variable var = (Variable)parameters.get(wv.getId());
            if (var == null) {
                continue;
            }
            int[] indexes = wv.getIndexes();
            if (var instanceof ArrayVariable) {
                ArrayVariable arr = (ArrayVariable)var;
                if (indexes == null || indexes.length != arr.getNumDims()) {
                    continue;
                }
                if (!arr.isSizeable() && !isWithin(indexes, arr.getDimSize())) {
                    continue;
                }
            }
            else if (indexes != null) {
                continue;
            }
            result.addVariableValue(wv.getId(), indexes, wv.getMode(), wv.getValueObj());
        }
        return result;
    }

    private static boolean isWithin(int[] indexes, int[] dims) {
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] < 0 || indexes[i] >= dims[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the values of a row keyed by variable id, mode and indexes.
     */
    public static Map indexRow(ResultRow row) throws ResultException {
        List wireVariables = row.getWireVariableList();
        HashMap map = new HashMap(wireVariables.size() * 2);
        for (int i = 0; i < wireVariables.size(); i++) {
            WireVariable wv = (WireVariable)wireVariables.get(i);
            map.put(key(wv.getId(), wv.getMode(), wv.getIndexes()), wv);
        }
        return map;
    }

    /**
     * Returns the value of a row (indexed by indexRow) for a variable descriptor,
     * or null. Mode 3 (input/output in a subflow) gives the output side, else the
     * input side.
     */
    public static Value getValue(Map indexedRow, ModelVariableDescriptor vd) {
        WireVariable wv = getWireVariable(indexedRow, vd.getId(), vd.getMode(), vd.getIndexes());
        return wv == null ? null : wv.getValueObj();
    }

    static WireVariable getWireVariable(Map indexedRow, String id, int mode, int[] indexes) {
        if (mode == 3 || mode == 4 || mode == 0) {
            WireVariable wv = (WireVariable)indexedRow.get(key(id, 2, indexes));
            if (wv == null) {
                wv = (WireVariable)indexedRow.get(key(id, 1, indexes));
            }
            return wv;
        }
        return (WireVariable)indexedRow.get(key(id, mode, indexes));
    }

    /**
     * Returns the size of each dimension of an array variable in a row (the largest
     * index recorded plus one), or null if the row holds no element of it.
     */
    public static int[] getDimSize(ResultRow row, String id, int mode) throws ResultException {
        // mode 3 and 4 are found under the output side, else under the input side
        int[] modes = (mode == 1 || mode == 2) ? new int[] {mode} : new int[] {2, 1};
        List wireVariables = row.getWireVariableList();
        for (int m = 0; m < modes.length; m++) {
            int[] dims = null;
            for (int i = 0; i < wireVariables.size(); i++) {
                WireVariable wv = (WireVariable)wireVariables.get(i);
                int[] indexes = wv.getIndexes();
                if (indexes == null || wv.getMode() != modes[m] || !wv.getId().equals(id)) {
                    continue;
                }
                if (dims == null) {
                    dims = new int[indexes.length];
                }
                for (int k = 0; k < indexes.length && k < dims.length; k++) {
                    dims[k] = Math.max(dims[k], indexes[k] + 1);
                }
            }
            if (dims != null) {
                return dims;
            }
        }
        return null;
    }

    private static String key(String id, int mode, int[] indexes) {
        StringBuffer buf = new StringBuffer(id.length() + 16);
        buf.append(id).append('|').append(mode);
        if (indexes != null) {
            buf.append('|').append(VariableUtil.indexesToString(indexes));
        }
        return buf.toString();
    }
}
