package com.elranex.frameworks.designdriver.plan;

import com.elranex.frameworks.designdriver.utils.OptApi;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;
import com.elranex.sdk.designdriver.techniques.OptimizationTechnique;
import com.elranex.sdk.runtime.SubflowResults;

import java.util.HashMap;

/**
 * The results of an optimization run. Besides the runs, it keeps the best design found so far:
 * the design with the lowest objective plus penalty (see {@link OptApi}), its inputs (a double[]
 * or, with allowed values, an Object[], in the order the technique evaluates them), outputs and
 * constraint values, and counts the evaluations and the feasible designs.
 */
public class OptimizationPlanResults extends PlanResultsImpl
{
	private static final transient Class CLASS = OptimizationPlanResults.class;

	private Object inputVals;
	private double[] outputVals;
	private double[] constraintVals;
	private double bestObjectiveAndPenalty = Double.POSITIVE_INFINITY;
	private int bestRun = 0;
	private long totalNumEvaluations = 0;
	private long numFeasibleDesigns = 0;

	public OptimizationPlanResults()
	{
	}

	public OptimizationPlanResults(DesignPlan plan)
	{
		super(plan);
	}

	/**
	 * Takes an evaluated design into account. A failed evaluation is counted but never becomes
	 * the best design.
	 *
	 * @param runNumber the run number of the evaluation
	 * @param inputs the design variable values (double[] or Object[])
	 * @param outputs the outputs, in the order of the values
	 * @param values the output values followed by the failure flag
	 * @param res the subflow results of the evaluation, or null
	 */
	public void recordEvaluation(int runNumber, Object inputs, DesignParameter[] outputs, double[] values,
		SubflowResults res) throws DesignDriverException
	{
		totalNumEvaluations++;
		if (values.length > outputs.length && values[outputs.length] != 0.0) {
			return;
		}
		OptimizationPlan optPlan = (OptimizationPlan) plan;
		Object[][] constrMap = OptApi.getStdConstraintsMap(optPlan);
		int[] objMap = OptApi.getStdObjectivesMap(optPlan, outputs);
		double[] constr = OptApi.calculateStdConstraintValues(optPlan, outputs, values, constrMap);
		double objective = OptApi.calculateStdObjectiveFunction(optPlan, outputs, values, objMap);
		double penalty = OptApi.calculatePenaltyFunction(optPlan, constrMap, constr);
		if (penalty == 0.0) {
			numFeasibleDesigns++;
		}
		double measure = objective + penalty;
		if (measure < bestObjectiveAndPenalty) {
			bestObjectiveAndPenalty = measure;
			bestRun = runNumber;
			inputVals = inputs instanceof double[] ? ((double[]) inputs).clone() : ((Object[]) inputs).clone();
			outputVals = new double[outputs.length];
			System.arraycopy(values, 0, outputVals, 0, outputs.length);
			constraintVals = constr;
			storeBestPoint(res, objective);
		}
	}

	/**
	 * Returns the inputs of the best design: a double[], or an Object[] when allowed values are
	 * used; null before the first successful evaluation.
	 */
	public Object getInputVals()
	{
		return inputVals;
	}

	public double[] getOutputVals()
	{
		return outputVals;
	}

	public double[] getConstraintVals()
	{
		return constraintVals;
	}

	/**
	 * Returns objective plus penalty of the best design, +infinity before the first one.
	 */
	public double getBestObjectiveAndPenalty()
	{
		return bestObjectiveAndPenalty;
	}

	/**
	 * Returns the run number of the best design.
	 */
	public int getRunCounter()
	{
		return bestRun;
	}

	public long getTotalNumEvaluations()
	{
		return totalNumEvaluations;
	}

	public long getNumFeasibleDesigns()
	{
		return numFeasibleDesigns;
	}

	/**
	 * Returns the result structure of the technique: "Optimal Design" and "Constraint Values
	 * at Optimum" maps, filled with values once the summary is made.
	 */
	public HashMap getResultParameterHash() throws DesignDriverException
	{
		if (plan != null && plan.getTechnique() instanceof OptimizationTechnique) {
			return ((OptimizationTechnique) plan.getTechnique()).getResultParameterHash((OptimizationPlan) plan);
		}
		return super.getResultParameterHash();
	}

	/**
	 * Returns the summary of the technique, which reports the optimum.
	 */
	public String getSummary() throws DesignDriverException
	{
		if (plan != null && plan.getTechnique() instanceof OptimizationTechnique) {
			return ((OptimizationTechnique) plan.getTechnique()).getSummary();
		}
		return super.getSummary();
	}

	public void clear()
	{
		super.clear();
		inputVals = null;
		outputVals = null;
		constraintVals = null;
		bestObjectiveAndPenalty = Double.POSITIVE_INFINITY;
		bestRun = 0;
		totalNumEvaluations = 0;
		numFeasibleDesigns = 0;
	}
}
