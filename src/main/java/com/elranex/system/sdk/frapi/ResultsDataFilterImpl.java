/*
 * Holds one component's result filter settings and decides which of its runs pass them. The
 * setters and getters lock the object and change only its fields. accept goes through the rows in
 * run order and applies, in this order, the failed-run check, the excluded runs, the Pareto check,
 * and then the parts that the general-filter option switches on: exact runs, variable ranges and
 * feasibility grade. Counts and true ranges read the component's rows through the retriever that
 * AbstractResultRetriever picks for the job, and then index each row to look up variable values.
 * Ranges are keyed by variable id and indexes, so each variable and index combination has at most
 * one range.
 */
package com.elranex.system.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.ComponentDescriptor;
import com.elranex.sdk.frapi.FeasibilityFilter;
import com.elranex.sdk.frapi.ModelVariableDescriptor;
import com.elranex.sdk.frapi.RequestVariableDescriptor;
import com.elranex.sdk.frapi.ResultRow;
import com.elranex.sdk.frapi.ResultSetFilterOptions;
import com.elranex.sdk.frapi.ResultsDataFilter;
import com.elranex.sdk.frapi.RowDescriptor;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.WireVariable;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.ValueMinMax;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.system.sdk.frapi.cache.ResultCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The filter settings of the results of one component of a model: the
 * feasibility grade shown, the range of variables, Pareto points only, exact runs
 * only and excluded runs. The result providers of the component apply it to the
 * snapshots they hand out.
 */
public class ResultsDataFilterImpl implements ResultsDataFilter {

    /**
     * Source class given to the IString messages built here.
     */
    private static final transient Class CLASS = ResultsDataFilterImpl.class;

    /**
     * These four fields identify the component whose rows getRows reads; toString also uses the
     * model name, id and path.
     */
    private final String modelId;
    private final String modelName;
    private final String[] componentPath;
    private final boolean processComponent;

    /**
     * SHOW_ALL means the grade step in accept rejects no row; setGradeFilter and clear both fall
     * back to it.
     */
    private FeasibilityFilter gradeFilter = FeasibilityFilter.SHOW_ALL;

    /**
     * "id|indexes" -> MinMaxEntry, in the order they were set
     */
    private final LinkedHashMap<String, MinMaxEntry> minMaxMap = new LinkedHashMap<String, MinMaxEntry>();
    /**
     * Ranges stay stored while this is off; only their use in accept and isAnyFilterActive stops.
     */
    private boolean minMaxFilterActive = true;

    /**
     * Row ids of Pareto points. When this is null, accept asks each row descriptor whether it is a
     * Pareto point instead.
     */
    private long[] paretoPoints;
    private boolean showParetoPointsOnly;
    private String searchProviderId;
    private boolean showExactRunsOnly;
    /**
     * Each entry is one group of excluded row ids, stored as a copy; accept merges all groups into
     * one set.
     */
    private final ArrayList<long[]> excludePoints = new ArrayList<long[]>();
    private boolean applyFiltersToPostProcessing;

    /**
     * Keeps the descriptor with its range, so that getMinMaxHash and isInRange can rebuild the
     * variable from the key.
     */
    private static class MinMaxEntry {
        private ModelVariableDescriptor variableDescriptor;
        private ValueMinMax minMax;
    }

    /**
     * Made by the ResultCache, one per component of a model.
     */
    public ResultsDataFilterImpl(String modelId, String modelName, String[] componentPath,
            boolean processComponent) {
        this.modelId = modelId;
        this.modelName = modelName;
        this.componentPath = componentPath;
        this.processComponent = processComponent;
    }

    /**
     * Returns the filter of the component at the given path, kept in the result
     * cache of the current user.
     */
    public static ResultsDataFilter getResultsDataFilter(DtComponentPath cp) throws ResultException {
        // The filter comes from the result cache of the current user, so each user has one filter
        // per model and component path.
        try {
            DtComponent comp = cp.getLastPathComponent();
            return ResultCache.getInstance(SysPSE.getPSE().getUserId()).getResultsDataFilter(
                comp.getModelId(),
                comp.getModelManager().getModelProperties().getModelName(),
                cp.getPathAsStringArray(),
                ComponentDescriptor.isProcessComponent(comp));
        }
        catch (ResultException e) {
            // A ResultException from the cache is passed on unchanged; any other failure, such as
            // a missing model manager, is wrapped.
            throw e;
        }
        catch (Exception e) {
            throw new ResultException(e, new IString(CLASS, -1,
                "Error getting the results data filter of component {0}.", String.valueOf(cp)));
        }
    }

    public synchronized void setGradeFilter(FeasibilityFilter ptrGradeFilter) throws ResultException {
        gradeFilter = (ptrGradeFilter == null) ? FeasibilityFilter.SHOW_ALL : ptrGradeFilter;
    }

    public synchronized FeasibilityFilter getGradeFilter() throws ResultException {
        return gradeFilter;
    }

    public synchronized Map<VariableDescriptor, ValueMinMax> getMinMaxHash() throws ResultException {
        // A new map in the order the ranges were first set, so changing it leaves the stored
        // ranges as they are.
        LinkedHashMap<VariableDescriptor, ValueMinMax> map = new LinkedHashMap<VariableDescriptor, ValueMinMax>();
        for (Iterator it = minMaxMap.values().iterator(); it.hasNext();) {
            MinMaxEntry entry = (MinMaxEntry)it.next();
            map.put(entry.variableDescriptor, entry.minMax);
        }
        return map;
    }

    public ValueMinMax getTrueMinMax(VariableReference ptrVariableReference, String jobId)
            throws ResultException {
        // The reference is turned into the descriptor that the range keys use, with mode 1 kept
        // and every other mode read as 2.
        return getTrueMinMax(toDescriptor(ptrVariableReference), jobId);
    }

    /**
     * Returns the smallest and the largest value of a variable over the runs of the
     * job; both null if the job has no value of it.
     */
    public ValueMinMax getTrueMinMax(ModelVariableDescriptor curVD, String jobId)
            throws ResultException {
        // Both bounds start at null and are replaced by the first value found. For example, values
        // 3, 1 and 5 give 1 to 5.
        ValueMinMax minMax = new ValueMinMax();
        List rows = getRows(jobId);
        for (int i = 0; i < rows.size(); i++) {
            Map indexed = AbstractResultRetriever.indexRow((ResultRow)rows.get(i));
            // Rows with no value for the variable are skipped, so they affect neither bound.
            Value value = findValue(indexed, curVD.getId(), curVD.getIndexes(), curVD.getMode());
            if (value == null) {
                continue;
            }
            if (minMax.getMinValue() == null || value.compareTo(minMax.getMinValue()) < 0) {
                minMax.setMinValue(value);
            }
            if (minMax.getMaxValue() == null || value.compareTo(minMax.getMaxValue()) > 0) {
                minMax.setMaxValue(value);
            }
        }
        return minMax;
    }

    public int getTotalDataCount(String jobId) throws ResultException {
        // Counts all rows the retriever returns, failed runs included, with no filter applied.
        return getRows(jobId).size();
    }

    public int getFilteredDataCount(String jobId) throws ResultException {
        List rows = getRows(jobId);
        ArrayList rds = new ArrayList();
        ArrayList indexed = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            ResultRow row = (ResultRow)rows.get(i);
            rds.add(row.getRowDescriptor());
            indexed.add(AbstractResultRetriever.indexRow(row));
        }
        // Which filter parts count here is decided by a fresh ResultSetFilterOptions; the result
        // is the number of true entries.
        boolean[] accepted = accept(rds, indexed, new ResultSetFilterOptions());
        int count = 0;
        for (int i = 0; i < accepted.length; i++) {
            if (accepted[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the range set for the variable, or else its true range in the job.
     */
    public ValueMinMax getMinMax(VariableReference ptrVariableReference, String ptrJobId)
            throws ResultException {
        ModelVariableDescriptor vd = toDescriptor(ptrVariableReference);
        // A stored range wins even when only one bound has been set through setMin or setMax; the
        // other bound then stays null.
        ValueMinMax set = getMinMax(vd);
        if (set != null) {
            return set;
        }
        return getTrueMinMax(vd, ptrJobId);
    }

    /**
     * Returns the range set for the variable, or else its true range over the jobs.
     */
    public ValueMinMax getMinMax(VariableReference ptrVariableReference, List ptrJobIdList)
            throws ResultException {
        ModelVariableDescriptor vd = toDescriptor(ptrVariableReference);
        ValueMinMax set = getMinMax(vd);
        if (set != null) {
            return set;
        }
        // The ranges of the jobs are merged bound by bound. For example, 2 to 7 in one job and 1
        // to 4 in another give 1 to 7; a job without values adds nothing.
        ValueMinMax all = new ValueMinMax();
        for (Iterator it = ptrJobIdList.iterator(); it.hasNext();) {
            ValueMinMax one = getTrueMinMax(vd, (String)it.next());
            if (one.getMinValue() != null &&
                (all.getMinValue() == null || one.getMinValue().compareTo(all.getMinValue()) < 0)) {
                all.setMinValue(one.getMinValue());
            }
            if (one.getMaxValue() != null &&
                (all.getMaxValue() == null || one.getMaxValue().compareTo(all.getMaxValue()) > 0)) {
                all.setMaxValue(one.getMaxValue());
            }
        }
        return all;
    }

    /**
     * Returns the range set for the variable, or null.
     */
    public synchronized ValueMinMax getMinMax(VariableDescriptor ptrVariableDescriptor)
            throws ResultException {
        // A ModelVariableDescriptor is looked up directly by its key; any other descriptor is
        // compared with equals against each stored descriptor in order.
        if (ptrVariableDescriptor instanceof ModelVariableDescriptor) {
            MinMaxEntry entry = minMaxMap.get(
                key((ModelVariableDescriptor)ptrVariableDescriptor));
            return (entry == null) ? null : entry.minMax;
        }
        for (Iterator it = minMaxMap.values().iterator(); it.hasNext();) {
            MinMaxEntry entry = (MinMaxEntry)it.next();
            if (ptrVariableDescriptor.equals(entry.variableDescriptor)) {
                return entry.minMax;
            }
        }
        return null;
    }

    /**
     * Sets the range of a variable; null removes it.
     */
    public synchronized void setMinMax(VariableReference ptrVariableReference, ValueMinMax ptrValueMinMax)
            throws ResultException {
        // Null removes the range, so the variable no longer limits rows in accept.
        ModelVariableDescriptor vd = toDescriptor(ptrVariableReference);
        if (ptrValueMinMax == null) {
            minMaxMap.remove(key(vd));
            return;
        }
        // getEntry creates the entry if it is missing, and the given range object takes the place
        // of the old one.
        getEntry(vd).minMax = ptrValueMinMax;
    }

    public synchronized void setMin(VariableReference ptrVariableReference, Value ptrValue)
            throws ResultException {
        // A new entry starts with an empty range, so setting only the minimum leaves the maximum
        // null.
        getEntry(toDescriptor(ptrVariableReference)).minMax.setMinValue(ptrValue);
    }

    public synchronized void setMax(VariableReference ptrVariableReference, Value ptrValue)
            throws ResultException {
        getEntry(toDescriptor(ptrVariableReference)).minMax.setMaxValue(ptrValue);
    }

    public synchronized void setMinMaxFilterActive(boolean ptrMinMaxFilterActive) throws ResultException {
        minMaxFilterActive = ptrMinMaxFilterActive;
    }

    public synchronized boolean isMinMaxFilterActive() throws ResultException {
        return minMaxFilterActive;
    }

    /**
     * Ranges count only while they are active and at least one is set. The Pareto flag counts even
     * when no Pareto row ids are stored.
     */
    public synchronized boolean isAnyFilterActive() throws ResultException {
        return (minMaxFilterActive && !minMaxMap.isEmpty()) ||
            gradeFilter != FeasibilityFilter.SHOW_ALL ||
            showParetoPointsOnly ||
            showExactRunsOnly ||
            !excludePoints.isEmpty();
    }

    /**
     * Returns the number of variables with a range set.
     */
    public synchronized int getSize() throws ResultException {
        return minMaxMap.size();
    }

    public synchronized void clear() throws ResultException {
        gradeFilter = FeasibilityFilter.SHOW_ALL;
        minMaxMap.clear();
        minMaxFilterActive = true;
        paretoPoints = null;
        showParetoPointsOnly = false;
        searchProviderId = null;
        showExactRunsOnly = false;
        excludePoints.clear();
        applyFiltersToPostProcessing = false;
    }

    public synchronized void setParetoPoints(long[] ptrRowIdArray) throws ResultException {
        // Copied, so later changes to the caller's array do not change the filter.
        paretoPoints = (ptrRowIdArray == null) ? null : ptrRowIdArray.clone();
    }

    public synchronized boolean isShowParetoPointsOnly() throws ResultException {
        return showParetoPointsOnly;
    }

    public synchronized boolean isShowExactRunsOnly() throws ResultException {
        return showExactRunsOnly;
    }

    public synchronized void setShowParetoPointsOnly(boolean ptrShowParetoPointsOnly,
            String searchProviderId) throws ResultException {
        showParetoPointsOnly = ptrShowParetoPointsOnly;
        this.searchProviderId = searchProviderId;
    }

    public synchronized void setShowExactRunsOnly(boolean ptrShowExactRunsOnly) throws ResultException {
        showExactRunsOnly = ptrShowExactRunsOnly;
    }

    /**
     * Excludes the given runs (as one group), or includes them again.
     */
    public synchronized void setExcludePoints(long[] ptrRowIdArray, boolean ptrIsExclude)
            throws ResultException {
        // A null or empty array changes nothing, whether it is to exclude or include.
        if (ptrRowIdArray == null || ptrRowIdArray.length == 0) {
            return;
        }
        if (ptrIsExclude) {
            // The ids are stored as one new group and are not merged with earlier groups, so the
            // same id may be in several groups.
            excludePoints.add(ptrRowIdArray.clone());
            return;
        }
        // Including removes the given ids from every group. For example, groups [1,2,3] and [4]
        // with ids 2 and 4 leave only [1,3].
        Set<Long> include = new HashSet<Long>();
        for (int i = 0; i < ptrRowIdArray.length; i++) {
            include.add(new Long(ptrRowIdArray[i]));
        }
        // The groups are walked from the end, so removing group g does not shift any group not yet
        // visited.
        for (int g = excludePoints.size() - 1; g >= 0; g--) {
            long[] group = excludePoints.get(g);
            long[] kept = new long[group.length];
            int n = 0;
            for (int i = 0; i < group.length; i++) {
                if (!include.contains(new Long(group[i]))) {
                    kept[n++] = group[i];
                }
            }
            if (n == 0) {
                excludePoints.remove(g);
            }
            else if (n < group.length) {
                long[] shorter = new long[n];
                System.arraycopy(kept, 0, shorter, 0, n);
                excludePoints.set(g, shorter);
            }
        }
    }

    /**
     * Each group is copied, so callers cannot change the stored exclusions.
     */
    public synchronized List<long[]> getExcludePoints() throws ResultException {
        ArrayList<long[]> copy = new ArrayList<long[]>();
        for (int i = 0; i < excludePoints.size(); i++) {
            copy.add(excludePoints.get(i).clone());
        }
        return copy;
    }

    /**
     * Puts back a saved set of excluded runs in place of the current one.
     */
    public synchronized void restoreExcludePoints(long[] ptrRowIdArray) throws ResultException {
        // All groups are replaced by at most one group; a null or empty array leaves no
        // exclusions.
        excludePoints.clear();
        if (ptrRowIdArray != null && ptrRowIdArray.length > 0) {
            excludePoints.add(ptrRowIdArray.clone());
        }
    }

    public synchronized void setApplyFiltersToPostProcessing(boolean ptrApplyFiltersToPostProcessing)
            throws ResultException {
        applyFiltersToPostProcessing = ptrApplyFiltersToPostProcessing;
    }

    public synchronized boolean isApplyFiltersToPostProcessing() throws ResultException {
        return applyFiltersToPostProcessing;
    }

    /**
     * Decides which rows pass the filter.
     * @param rowDescriptors the RowDescriptors of the rows, in run order.
     * @param indexedRows per row the values as given by AbstractResultRetriever.indexRow,
     *        used by the range filter.
     * @param options which parts of the filter apply.
     * @return per row true if it passes.
     */
    public synchronized boolean[] accept(List rowDescriptors, List indexedRows,
            ResultSetFilterOptions options) throws ResultException {
        // Both lists are read by the same index, so indexedRows, when given, must be aligned with
        // rowDescriptors.
        boolean[] accepted = new boolean[rowDescriptors.size()];
        Set<Long> excluded = new HashSet<Long>();
        if (options.isUseExcludeFilter()) {
            for (int g = 0; g < excludePoints.size(); g++) {
                long[] group = excludePoints.get(g);
                for (int i = 0; i < group.length; i++) {
                    excluded.add(new Long(group[i]));
                }
            }
        }
        Set<Long> pareto = null;
        // The Pareto id set is built only when row ids are stored; otherwise each row's own Pareto
        // flag decides below.
        if (options.isUseParetoFilter() && showParetoPointsOnly && paretoPoints != null) {
            pareto = new HashSet<Long>();
            for (int i = 0; i < paretoPoints.length; i++) {
                pareto.add(new Long(paretoPoints[i]));
            }
        }
        boolean general = options.isUseResultGeneralFilter();
        double bestAll = Double.POSITIVE_INFINITY;
        double bestFeasible = Double.POSITIVE_INFINITY;
        double bestInfeasible = Double.POSITIVE_INFINITY;
        for (int i = 0; i < accepted.length; i++) {
            RowDescriptor rd = (RowDescriptor)rowDescriptors.get(i);
            boolean ok = true;
            // Unless the options include failed runs, any completion code other than CC_OK rejects
            // the row at once.
            if (!options.isIncludeFailedRuns() && rd.getCompletionCode() != PSEUtils.CC_OK) {
                ok = false;
            }
            if (ok && excluded.contains(new Long(rd.getRowId()))) {
                ok = false;
            }
            if (ok && options.isUseParetoFilter() && showParetoPointsOnly) {
                // A stored Pareto id set wins over the row's own flag; the two are never combined.
                ok = (pareto != null) ? pareto.contains(new Long(rd.getRowId())) : rd.isParetoPoint();
            }
            // The general-filter option gates the exact-run, range and grade steps together.
            if (ok && general && showExactRunsOnly && !rd.isExactRun()) {
                ok = false;
            }
            if (ok && general && minMaxFilterActive && !minMaxMap.isEmpty()) {
                // Without indexed rows every row passes the range step, because isInRange accepts
                // null.
                Map indexed = (indexedRows == null) ? null : (Map)indexedRows.get(i);
                ok = isInRange(indexed);
            }
            // The improving grades compare each row with the best objective of the earlier rows
            // that reached this step, where lower is better and only strictly lower passes. For
            // example, under SHOW_ALL_IMPROVING the objectives 5, 7 and 3 give pass, reject, pass.
            // Rows stopped by earlier steps never change these bests.
            if (ok && general) {
                double objective = rd.getObjective();
                boolean feasible = rd.isFeasible();
                if (gradeFilter == FeasibilityFilter.SHOW_FEASIBLE_ONLY) {
                    ok = feasible;
                }
                else if (gradeFilter == FeasibilityFilter.SHOW_INFEASIBLE_ONLY) {
                    ok = !feasible;
                }
                else if (gradeFilter == FeasibilityFilter.SHOW_ALL_IMPROVING) {
                    ok = objective < bestAll;
                }
                else if (gradeFilter == FeasibilityFilter.SHOW_FEASIBLE_IMPROVING) {
                    ok = feasible && objective < bestFeasible;
                }
                else if (gradeFilter == FeasibilityFilter.SHOW_INFEASIBLE_IMPROVING) {
                    // In this grade each row is compared only with rows of its own kind: feasible
                    // rows with the best feasible objective, infeasible rows with the best
                    // infeasible one.
                    ok = feasible ? objective < bestFeasible : objective < bestInfeasible;
                }
                // The bests are updated even for a row this grade just rejected, so later rows
                // must beat every earlier row that reached this step.
                bestAll = Math.min(bestAll, objective);
                if (feasible) {
                    bestFeasible = Math.min(bestFeasible, objective);
                }
                else {
                    bestInfeasible = Math.min(bestInfeasible, objective);
                }
            }
            accepted[i] = ok;
        }
        return accepted;
    }

    /**
     * A row passes only if its value lies within every stored range; it fails at the first range
     * it misses.
     */
    private boolean isInRange(Map indexedRow) {
        if (indexedRow == null) {
            return true;
        }
        for (Iterator it = minMaxMap.values().iterator(); it.hasNext();) {
            MinMaxEntry entry = (MinMaxEntry)it.next();
            ModelVariableDescriptor vd = entry.variableDescriptor;
            Value value = findValue(indexedRow, vd.getId(), vd.getIndexes(), vd.getMode());
            if (!entry.minMax.isInRange(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the value of a variable in a row: the side of the given mode, else the
     * output side, else the input side.
     */
    private static Value findValue(Map indexedRow, String id, int[] indexes, int mode) {
        // When the lookup in the given mode finds nothing, a second lookup uses mode 0.
        WireVariable wv = AbstractResultRetriever.getWireVariable(indexedRow, id, mode, indexes);
        if (wv == null) {
            wv = AbstractResultRetriever.getWireVariable(indexedRow, id, 0, indexes);
        }
        return (wv == null) ? null : wv.getValueObj();
    }

    private List getRows(String jobId) throws ResultException {
        // A null job id, or one that contains "MEM", yields no rows, so counts are 0 and true
        // ranges stay null.
        if (jobId == null || jobId.indexOf("MEM") >= 0) {
            return new ArrayList();
        }
        // Always asks for subflow false, passing on whether the component is a process component.
        return AbstractResultRetriever.getRetriever(jobId).getResultRows(jobId, componentPath,
            processComponent, false);
    }

    /**
     * Returns the existing entry, or stores a new one with an empty range under the descriptor's
     * key.
     */
    private MinMaxEntry getEntry(ModelVariableDescriptor vd) {
        String key = key(vd);
        MinMaxEntry entry = minMaxMap.get(key);
        if (entry == null) {
            entry = new MinMaxEntry();
            entry.variableDescriptor = vd;
            entry.minMax = new ValueMinMax();
            minMaxMap.put(key, entry);
        }
        return entry;
    }

    /**
     * The mode is not part of the key, so the same id and indexes in two modes share one range.
     */
    private static String key(ModelVariableDescriptor vd) {
        return vd.getId() + "|" + VariableUtil.indexesToString(vd.getIndexes());
    }

    /**
     * The descriptor a variable reference is filtered by: its output side, or its
     * input side for an input.
     */
    private static ModelVariableDescriptor toDescriptor(VariableReference varRef) throws ResultException {
        // Mode 1 is kept; every other mode becomes 2, so all such references map to one
        // descriptor.
        int mode = varRef.getMode();
        return new RequestVariableDescriptor(varRef.getVariable(), varRef.getIndexes(),
            mode == 1 ? 1 : 2);
    }

    /**
     * The path parts are joined with dots. For example, Root and Calc give "Root.Calc".
     */
    public String toString() {
        StringBuffer path = new StringBuffer();
        for (int i = 0; i < componentPath.length; i++) {
            if (i > 0) {
                path.append('.');
            }
            path.append(componentPath[i]);
        }
        return "ResultsDataFilter " + modelName + "(" + modelId + ") " + path;
    }
}
