/*
 * Grades the result rows of a component's runs against those parameters that carry non-empty
 * problem information. It tracks the best feasible run, the best infeasible run, the row ids of
 * infeasible runs and a Pareto set of row ids. Callers get a grader from getRunGrader, which
 * reuses one cached grader per component path. They then call preGrade to clear old state and
 * rebuild the parameter list, call grade once per row with values in that list's order, and call
 * postGrade to flag the best runs and notify listeners. The scoring is done by the inherited
 * gradeCore; the protected overrides here hold the state it works on.
 */
package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.common.stats.ParetoSet;
import com.elranex.common.utils.LongArrayList;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtDesignPlan;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.runtime.GradeableRun;
import com.elranex.sdk.runtime.RunGrader;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.system.sdk.frapi.cache.CachedComponent;
import com.elranex.system.sdk.frapi.cache.ResultCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FRAPIRunGrader extends RunGrader {

    /**
     * Owner class passed to every IString message this grader builds.
     */
    private static final transient Class CLASS = FRAPIRunGrader.class;

    /**
     * Kept through the store hooks and only flagged as best in postGrade, after every row has been
     * graded.
     */
    private RowDescriptor bestFeasibleRun = null;
    private RowDescriptor bestInfeasibleRun = null;
    /**
     * Row ids of infeasible runs, cleared by preGrade and added to by recordInfeasibleRun.
     */
    private LongArrayList infeasibleRuns = new LongArrayList();
    /**
     * paretoRuns is kept in step with this set: an id is removed when the set drops its run and
     * added only when a run is accepted.
     */
    private ParetoSet<RowDescriptor> paretoSet = new ParetoSet<RowDescriptor>();
    private LongArrayList paretoRuns = new LongArrayList();
    /**
     * Order matters: the Value array given to grade must match this list position by position.
     */
    private ArrayList varRefsWithProblemInfo = new ArrayList();
    private DtComponentPath componentPath;
    private ArrayList runGradeListeners = new ArrayList();
    /**
     * Maps each reference built in the fallback of getVarRefsWithProblemInfo to the ancestor
     * reference it was copied from; empty when the component's own parameters carry problem info.
     */
    private HashMap varRefProbInfoMap = new HashMap();
    /**
     * True once any listed parameter has an objective type other than none; recomputed on every
     * forced recalculation.
     */
    private boolean hasObjective = false;

    protected GradeableRun fetchBestFeasibleRun() {
        return bestFeasibleRun;
    }

    protected void storeBestFeasibleRun(GradeableRun bestFeasibleRun) {
        // Every store hook casts, so runs passed to this grader must be RowDescriptor instances or
        // a ClassCastException follows.
        this.bestFeasibleRun = (RowDescriptor)bestFeasibleRun;
    }

    protected GradeableRun fetchBestInfeasibleRun() {
        return bestInfeasibleRun;
    }

    protected void storeBestInfeasibleRun(GradeableRun bestInfeasibleRun) {
        this.bestInfeasibleRun = (RowDescriptor)bestInfeasibleRun;
    }

    /**
     * Returns the listed reference at varIndex, swapped for the mapped ancestor reference when one
     * exists. For example, if index 0 holds a reference rebuilt from an analysis reference up the
     * path, the ancestor's original reference is returned, so its problem info is the one used.
     */
    protected VariableReference getVar(int varIndex) {
        VariableReference vr = (VariableReference)varRefsWithProblemInfo.get(varIndex);
        VariableReference mappedVR;
        // The map is only filled in the fallback case, so an empty map skips the lookup.
        if (varRefProbInfoMap.size() > 0) {
            mappedVR = (VariableReference)varRefProbInfoMap.get(vr);
            if (mappedVR != null) {
                vr = mappedVR;
            }
        }
        return vr;
    }

    protected void setGradeIsTemporaryInRun(GradeableRun run, boolean val) {
        ((RowDescriptor)run).setGradeTemporary(val);
    }

    protected void recordInfeasibleRun(GradeableRun run) {
        infeasibleRuns.add(((RowDescriptor)run).getRowId());
    }

    public FRAPIRunGrader(DtComponentPath componentPath) {
        this.componentPath = componentPath;
    }

    /*
     * Setter for componentPath.  Used by getRunGrader to update the
     * componentPath of a cached grader.
     */
    public void setComponentPath(DtComponentPath path) {
        this.componentPath = path;
    }

    public DtComponentPath getComponentPath() {
        return componentPath;
    }

    /**
     * Must run before a batch of grade calls. The returned list is the live internal list, not a
     * copy.
     */
    public synchronized List preGrade()
        throws ResultException {
        resetBestRun();
        infeasibleRuns.clear();

        return getVarRefsWithProblemInfo(true);
    }

    public synchronized boolean grade(RowDescriptor run, Value[] varVals)
        throws ResultException {

        // Already graded rows are skipped unless their grade is marked temporary; false tells the
        // caller nothing was graded.
        if ((run.getGrade() != GradeableRun.GRADE_UNKNOWN) && (!run.isGradeTemporary())) {
            return false;
        }

        // With a mismatched count, values could not be paired with parameters, so the whole row is
        // rejected.
        if (varRefsWithProblemInfo.size() != varVals.length) {
            throw new ResultException(new IString(
                CLASS,
                52581,
                "Error grading run {0} - number of values provided for grading does not match " +
                "number of parameters with Problem information",
                run.getRowName()));
        }

        try {
            // Defaults used when the plugins or their option members are absent. They are read
            // again on every call, so changed plugin options apply to the next row.
            double paretoPenaltyBase = 0.0d;
            double paretoPenaltyMultiplier = 1000.0d;
            double paretoPenaltyExponent = 2.0d;
            double targetTolerance = 1.0E-6d;

            DtComponent component = componentPath.getLastPathComponent();

            // Only members present in the Technique Options aggregate override the defaults; the
            // others keep their default values.
            if (component.hasPlugin("Optimization Technique")) {
                DtVariable var = componentPath.getLastPathComponent().getPlugin("Optimization Technique").getProperty("Technique Options");
                if ((var != null) && (var instanceof AggregateVariable)) {
                    AggregateVariable aggVar = (AggregateVariable)var;
                    if (aggVar.hasMember("Penalty Base")) {
                        paretoPenaltyBase = ((ScalarVariable)aggVar.getMember("Penalty Base")).getValueObj().getAsReal();
                    }
                    if (aggVar.hasMember("Penalty Multiplier")) {
                        paretoPenaltyMultiplier = ((ScalarVariable)aggVar.getMember("Penalty Multiplier")).getValueObj().getAsReal();
                    }
                    if (aggVar.hasMember("Penalty Exponent")) {
                        paretoPenaltyExponent = ((ScalarVariable)aggVar.getMember("Penalty Exponent")).getValueObj().getAsReal();
                    }
                }
            }

            if (component.hasPlugin("Target Solver Technique")) {
                DtVariable var = componentPath.getLastPathComponent().getPlugin("Target Solver Technique").getProperty("Technique Options");
                if ((var != null) && (var instanceof AggregateVariable)) {
                    AggregateVariable aggVar = (AggregateVariable)var;
                    if (aggVar.hasMember("Target Tolerance")) {
                        targetTolerance = ((ScalarVariable)aggVar.getMember("Target Tolerance")).getValueObj().getAsReal();
                    }
                }
            }

            // Starts empty and is filled by gradeCore; its size decides below whether the Pareto
            // step runs.
            ArrayList constraints = new ArrayList();

            // When gradeCore reports false, the Pareto set is left untouched.
            if (!gradeCore(run,
                           run.getCompletionCode(),
                           varVals,
                           paretoPenaltyBase,
                           paretoPenaltyMultiplier,
                           paretoPenaltyExponent,
                           targetTolerance,
                           constraints)) {
                return false;
            }

            int newRunGrade = run.getGrade();
            // Only rows left with grade 7 or 9 and at least two entries in constraints take part
            // in the Pareto set.
            if (((newRunGrade == 7) || (newRunGrade == 9)) && (constraints.size() >= 2)) {

                ArrayList ppth = new ArrayList();

                // add the point to the Pareto set and drop the runs it
                // returns from the list of Pareto runs
                Iterator iter = paretoSet.tryAddingPoint(run, constraints, ppth).iterator();

                // Ids not found in paretoRuns give index -1 and are skipped.
                while (iter.hasNext()) {
                    RowDescriptor r = (RowDescriptor) iter.next();
                    int idx = paretoRuns.indexOf(r.getRowId());
                    if (idx >= 0) {
                        paretoRuns.remove(idx);
                    }
                }

                if (run.isParetoPoint()) {
                    // only runs accepted into the Pareto set are recorded
                    paretoRuns.add(run.getRowId());
                }
            }
        }
        catch (Exception e) {
            // Any failure, including a cast or plugin lookup error, is rethrown as a
            // ResultException that names the row.
            throw new ResultException(e,
                                      new IString(CLASS, 59050, "Error grading run {0}", run.getRowName()));
        }
        return true;
    }

    /**
     * Not synchronized, unlike grade, so it should be called only after the grade calls have
     * finished.
     */
    public boolean postGrade()
        throws ResultException {
        if (bestFeasibleRun != null) {
            bestFeasibleRun.setBestRun(true);
        }

        if (bestInfeasibleRun != null) {
            bestInfeasibleRun.setBestRun(true);
        }

        fireRunsGradedEvent();
        return true;
    }

    public void resetBestRun() {
        // The base reset is followed by clearing both Pareto structures, so preGrade starts a
        // batch from an empty front.
        super.resetBestRun();
        resetParetoPoints();
    }

    protected void resetParetoPoints() {
        // Pareto state is cleared only when the set exists.
        if (paretoSet != null) {
            paretoSet.clear();
            paretoRuns.clear();
        }
    }

    public RowDescriptor getBestRun() {
        return bestFeasibleRun;
    }

    public RowDescriptor getBestInfeasibleRun() {
        return bestInfeasibleRun;
    }

    /**
     * Synchronized with grade, so callers never read the list mid-update; the array is a separate
     * snapshot.
     */
    public synchronized long[] getInfeasibleRuns() {
        return infeasibleRuns.toArray();
    }

    public synchronized LongArrayList getInfeasibleRunsList() {
        // Returns a clone, so changes made by the caller do not affect the grader's list.
        return (LongArrayList)infeasibleRuns.clone();
    }

    public synchronized long[] getParetoRuns() {
        return paretoRuns.toArray();
    }

    public synchronized LongArrayList getParetoRunsList() {
        return (LongArrayList)paretoRuns.clone();
    }

    public void addRunGradeListener(RunGradeListener rgl ) {
        // A listener already present is not added again, so each event reaches it once.
        if (!runGradeListeners.contains(rgl)) {
            runGradeListeners.add(rgl);
        }
    }

    public void removeRunGradeListener( RunGradeListener rgl ) {
        runGradeListeners.remove(rgl);
    }

    /**
     * Listeners are called in the order they were added; an exception from one stops the rest and
     * propagates.
     */
    public void gradeJob(String jobId) throws ResultException {
        Iterator iter = runGradeListeners.iterator();
        while (iter.hasNext()) {
            RunGradeListener rgl = (RunGradeListener) iter.next();
            rgl.gradeJob(jobId);
        }
    }

    /**
     * Shallow copy of the current list with no recalculation.
     */
    public ArrayList getVarRefsWithProblemInfo() {
        return (ArrayList)varRefsWithProblemInfo.clone();
    }

    public ArrayList getVarRefsWithProblemInfo(boolean forceRecalc)
        throws ResultException {
        // Without forceRecalc the cached list is returned as is, even if it was never computed.
        if (forceRecalc) {
            hasObjective = false;
            try {
                DtComponent analysis = componentPath.getLastPathComponent();
                List paramRefs = VariableUtil.flattenVariableCollectionToVariableReferenceList(analysis.getParameterList(), true);
                // For a Process with child components that is not a DataImporter, parameter
                // references are replaced by the mapped references that VariableUtil extracts.
                if (analysis.isInstanceOf("com.elranex.system.component.Process") && !analysis.isInstanceOf("com.elranex.system.component.DataImporter") && (analysis.getComponentList().size() > 0)) {
                    paramRefs = VariableUtil.extractMappedVarRefFromList(paramRefs, analysis);
                }
                Iterator iter = paramRefs.iterator();
                ProblemInfo probInfo;
                varRefsWithProblemInfo.clear();
                varRefProbInfoMap.clear();
                VariableReference var;
                while (iter.hasNext()) {
                    var = (VariableReference) iter.next();
                    // An indexed reference with no problem info of its own falls back to the
                    // problem info of its whole variable.
                    probInfo = var.getProblemInfo();
                    if (probInfo == null) {
                        if (var.getIndexes() != null) {
                            probInfo = var.getVariable().getProblemInfo();
                        }
                    }
                    if ((probInfo != null) && (!probInfo.isEmpty())) {
                        varRefsWithProblemInfo.add(var);

                        if (!hasObjective && (probInfo.getObjectiveType() != ProblemInfo.OBJECTIVE_TYPE_NONE)) {
                            hasObjective = true;
                        }
                    }
                }

                // If no parameters have Problem Info, use those of the nearest analysis reference up the path
                try {
                    // Fallback: borrow the problem info from the nearest analysis reference up the
                    // component path.
                    if (varRefsWithProblemInfo.size() == 0) {
                        DtComponentPath parent = componentPath;
                        DtComponent comp = null;
                        // Climbs parent paths; comp stays null when no analysis reference is found
                        // before the root.
                        while (parent != null) {
                            comp = parent.getLastPathComponent();
                            if (DtDesignPlan.isAnalysisReference(comp)) {
                                break;
                            }
                            else {
                                parent = parent.getParentPath();
                                comp = null;
                            }
                        }

                        if (comp != null) {
                            // Cleared again so stale mappings never survive into the new list.
                            varRefProbInfoMap.clear();
                            paramRefs = VariableUtil.flattenVariableCollectionToVariableReferenceList(comp.getParameterList(), true);
                            Iterator iter2 = paramRefs.iterator();
                            String fullName;
                            Variable varInImporter;
                            VariableReference newVR;
                            while (iter2.hasNext()) {
                                var = (VariableReference) iter2.next();
                                probInfo = var.getProblemInfo();
                                if (probInfo == null) {
                                    if (var.getIndexes() != null) {
                                        probInfo = var.getVariable().getProblemInfo();
                                    }
                                }
                                if ((probInfo != null) && (!probInfo.isEmpty())) {
                                    try {
                                        // The ancestor's parameter is looked up by full path name
                                        // in this component, keeping the ancestor's indexes, and
                                        // mapped back for getVar. A name missing here raises
                                        // VarElementNotFoundException and that parameter is left
                                        // out.
                                        fullName = var.getFullPathName();
                                        varInImporter = VariableUtil.findVariable(analysis, fullName);
                                        newVR = new VariableReference(varInImporter, var.getIndexes());
                                        varRefsWithProblemInfo.add(newVR);
                                        varRefProbInfoMap.put(newVR, var);
                                        if (!hasObjective && (probInfo.getObjectiveType() != ProblemInfo.OBJECTIVE_TYPE_NONE)) {
                                            hasObjective = true;
                                        }
                                    } catch (VarElementNotFoundException veNFE) {
                                        // ignore
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // log errors from looking up the analysis reference parameters - simply proceed with what we have
                    SysLog.log(Log.ERROR, e, new IString(CLASS, 4274, "Error in getVarRefsWithProblemInfo()."));
                }
            }
            catch (Exception e) {
                // Failures outside the fallback abort the rebuild, while fallback failures are
                // only logged and leave the partial list in place.
                throw new ResultException(e,
                                          new IString(CLASS,
                                                      27223, "Error obtaining list of parameters with Problem information"));
            }
        }
        return varRefsWithProblemInfo;
    }

    public boolean hasObjective() {
        return hasObjective;
    }

    private void fireRunsGradedEvent()
        throws ResultException {
        Iterator iter = runGradeListeners.iterator();
        while (iter.hasNext()) {
            RunGradeListener rgl = (RunGradeListener) iter.next();
            rgl.runsGraded();
        }
    }

    /**
     * Returns the grader cached for this user, model and path, creating and caching one on first
     * use so that grading state is kept across calls for the same component.
     */
    public static FRAPIRunGrader getRunGrader(DtComponentPath componentPath)
        throws ResultException {
        try {
            FRAPIRunGrader rg = null;
            ResultCache resultCache = ResultCache.getInstance(SysPSE.getPSE().getUserId());
            DtComponent component = componentPath.getLastPathComponent();
            boolean isMultiprop = false;
            // Components that are a Process but not a Task are looked up in the cache with
            // isMultiprop set.
            if (component.isInstanceOf("com.elranex.system.component.Process") && !component.isInstanceOf("com.elranex.component.Task")) {
                isMultiprop = true;
            }
            CachedComponent cachedComponent = resultCache.getCachedComponent(component.getModelId(),
                                                                             component.getModelManager().getModelProperties().getModelName(),
                                                                             componentPath.getPathAsString(),
                                                                             isMultiprop);
            rg = cachedComponent.getRunGrader();

            // A cached grader gets the current path object, since that path drives plugin and
            // parameter lookups.
            if (rg == null) {
                rg = new FRAPIRunGrader(componentPath);
                cachedComponent.setRunGrader(rg);
            }
            else {
                rg.setComponentPath(componentPath);
            }
            return rg;
        }
        catch (Exception e) {
            throw new ResultException(e, new IString(CLASS, 80579, "Error getting RunGrader"));
        }
    }
}
