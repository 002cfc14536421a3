package com.elranex.sdk.runtime;

import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @exclude Given a {@link Context}, determine whether the run it represents is feasible or infeasible,
 * as well as the objective value of the run.
 *
 */
public class ContextRunGrader extends RunGrader {

	/**
	 * Filled once in the constructor. The list order fixes the index used both by getVar and by
	 * the value array built in grade.
	 */
	private List<VariableReference> varRefsWithProblemInfo = new ArrayList<VariableReference>();
	/**
	 * The best feasible and best infeasible runs persist across grade calls. The base class reads
	 * and replaces them through the fetch and store methods below.
	 */
	private GradedRun bestFeasibleRun = null;
	private GradedRun bestInfeasibleRun = null;

	/**
	 * Construct a ContextRunGrader object.
	 * <p>
	 * Since the parameters for a given component do not change throughout
	 * execution, the variables that carry problem information are collected
	 * once in the constructor.
	 * 
	 * @param  context  A {@link Context} object describing the variables in this context.
	 * @throws {@link VariableException} thrown if a variable index is incorrect
	 */
	public ContextRunGrader(Context context) throws VariableException {
		// A variable element that has no problem info of its own and has indexes falls back to the
		// problem info of its whole variable. References whose info is null or empty are left out,
		// so they never take part in grading.
		super();

		// Store a list of variable references that have not-null problem info.
		// We'll only worry about these variables when grading the run here.
		for (VariableReference varRef : VariableUtil.flattenVariableCollectionToVariableReferenceList(context.getList(), true)) {
			ProblemInfo probInfo = varRef.getProblemInfo();
			if ((probInfo == null) && (varRef.getIndexes() != null)) {
				probInfo = varRef.getVariable().getProblemInfo();
			}
			if ((probInfo != null) && !probInfo.isEmpty()) {
				varRefsWithProblemInfo.add(varRef);
			}
		}
	}

	@Override
	protected GradeableRun fetchBestFeasibleRun() {
		return bestFeasibleRun;
	}

	@Override
	protected void storeBestFeasibleRun(GradeableRun feasibleRun) {
		bestFeasibleRun = (GradedRun) feasibleRun;
	}

	@Override
	protected GradeableRun fetchBestInfeasibleRun() {
		return bestInfeasibleRun;
	}

	@Override
	protected void storeBestInfeasibleRun(GradeableRun infeasibleRun) {
		bestInfeasibleRun = (GradedRun) infeasibleRun;
	}

	/**
	 * No-ops: grades here are never marked temporary, and infeasible runs are not recorded.
	 */
	@Override
	protected void setGradeIsTemporaryInRun(GradeableRun run, boolean isTemporary) {
		// Graded context runs do not track temporary grades.
	}

	@Override
	protected void recordInfeasibleRun(GradeableRun infeasibleRun) {
		// Graded context runs do not record infeasible runs.
	}

	/**
	 * Index i matches index i of the value array built in grade.
	 */
	@Override
	protected VariableReference getVar(int i) {
		return varRefsWithProblemInfo.get(i);
	}
	
	/**
	 * Grade the given {@link Context} object and return a {@link GradedRun}
	 * object containing the data from the given {@link Context} object and the
	 * results of the grading (feasible/infeasible and objective value).
	 * 
	 * @param itemContext           The context of the run to be graded.
	 * @param runtimeEnv            The RuntimeEnv associated with this context.
	 * @param defaultDirection      The default direction (-1, 0, or 1) for the objective function.  Typically 0.
	 * @return {@link GradedRun}    A new {@link GradedRun} object describing the {@link Context} object passed-in and how it should be graded.
	 * @throws {@link VariableException} thrown if a variable index is incorrect
	 * @throws {@link RtException} thrown if there is a problem getting necessary data (objectives, constraints, etc.) from the {@link RuntimeEnv}.
	 */
	public synchronized GradedRun grade(Context itemContext, RuntimeEnv runtimeEnv, int defaultDirection) throws RtException, VariableException {
		// Construct an array to track the values from this run.  Doing this
		// up front makes the rest of the code easier to write (without this,
		// we'd need to keep dereferencing each variable at each use, which
		// would be very cumbersome).
		Value [] contextValues = new Value[varRefsWithProblemInfo.size()];
		// Reads each value once, in the same order as varRefsWithProblemInfo.
		for (int i=0; i < contextValues.length; i++) {
			contextValues[i] = itemContext.getVariableByRef(varRefsWithProblemInfo.get(i)).getValueObj();
		}
		// Default penalty settings: base 0, multiplier 1000, exponent 2, near-feasible tolerance
		// 0.000001. Any of the first three can be overridden by a design technique option.
		double penaltyBase = 0.0;
		double penaltyMult = 1000.0;
		double penaltyExp  = 2.0;
		double nearFeasible = 0.000001;

		// Search for an instance of a design technique component.  If we find one,
		// pull out the values associated with these options.
		for (Object obj : runtimeEnv.getPluginList().values()) {
			if (obj instanceof DesignTechnique) {
				DesignTechnique dtTool = (DesignTechnique) obj;
				if (dtTool.hasOption("Penalty Base")) {
					penaltyBase = dtTool.getOption("Penalty Base").getAsReal();
				}
				if (dtTool.hasOption("Penalty Multiplier")) {
					penaltyMult = dtTool.getOption("Penalty Multiplier").getAsReal();
				}
				if (dtTool.hasOption("Penalty Exponent")) {
					penaltyExp  = dtTool.getOption("Penalty Exponent").getAsReal();
				}
			}
		}

		// A new GradedRun is made for each call. The method is synchronized because gradeCore may
		// replace the shared best-run fields.
		GradedRun contextRun = new GradedRun(itemContext);
		gradeCore(contextRun, 10, contextValues, penaltyBase, penaltyMult, penaltyExp, nearFeasible, null);
		return contextRun;
	}
}
