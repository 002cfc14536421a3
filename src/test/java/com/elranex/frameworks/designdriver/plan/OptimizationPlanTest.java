/*
 * Exercises optimization plans with TestPlugins' optimizer and QuadEvaluation, which evaluates
 * designs in-process and counts its runs. The first test searches for the minimum of y = (x - 3)^2
 * + z, then checks the results, the summary and the run limit. The second feeds fixed output
 * values into OptApi's standard objective, constraint and penalty formulas. The third drives
 * QuadEvaluation's subflow calls directly.
 */
package com.elranex.frameworks.designdriver.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.frameworks.designdriver.TestPlugins;
import com.elranex.frameworks.designdriver.utils.OptApi;
import com.elranex.sdk.designdriver.DesignDriverFactory;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.system.sdk.runtime.ContextImpl;
import com.elranex.system.sdk.runtime.RtVariableCollection;

import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An optimization run in-process with the test pattern search, the standard objective,
 * constraint and penalty arithmetic, and the in-process design evaluation it runs on.
 */
public class OptimizationPlanTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestPlugins.register();
	}

	@Test
	void optimizerReachesTheBestPointAndReportsIt() throws Exception
	{
		DtComponent comp = TestPlugins.component("com.elranex.component.Optimization", 1, 2);
		OptimizationPlan plan = DesignDriverFactory.createOptPlan(comp);
		plan.setTechnique(TestPlugins.OPTIMIZER);
		plan.addDesignVariable("x").setBound("Lower Bound", -5);
		plan.getDesignVariable("x").setBound("Upper Bound", 10);
		plan.addDesignVariable("z").setBound("Lower Bound", 0);
		plan.getDesignVariable("z").setBound("Upper Bound", 5);
		plan.addObjective("y", "minimize");
		// w = x z stays between -25 and 50 inside the bounds of x and z, so the limit of 100 never
		// binds.
		plan.addConstraint("w", "Upper Bound", 100);

		TestPlugins.QuadEvaluation eval = new TestPlugins.QuadEvaluation();
		// executePlan returns the results once the search has ended.
		OptimizationPlanResults res = (OptimizationPlanResults) plan.executePlan(eval, TestPlugins.parameters(comp));
		double[] best = (double[]) res.getInputVals();
		// y = (x - 3)^2 + z is smallest at x = 3 and at z's lower bound, 0.
		assertEquals(3.0, best[0], 1e-4);
		assertEquals(0.0, best[1], 1e-4);
		// At the optimum, y = (3 - 3)^2 + 0 = 0.
		assertEquals(0.0, res.getOutputVals()[0], 1e-6);
		// The plan's evaluation count matches eval's own count, and because w never exceeds 100,
		// every evaluated design counts as feasible.
		assertEquals(res.getTotalNumEvaluations(), eval.runs);
		assertEquals(res.getTotalNumEvaluations(), res.getNumFeasibleDesigns());

		String summary = plan.getExecutionSummary();
		assertTrue(summary.contains("Optimum design point"), summary);
		assertTrue(summary.contains("(satisfied)"), summary);
		// the summary fills the result structure with the optimum
		java.util.HashMap optimum = (java.util.HashMap) res.getResultParameterHash().get("Optimal Design");
		assertEquals(3.0, ((Double) optimum.get("x")).doubleValue(), 1e-4);
		// a second summary keeps the variables with their own values
		assertEquals(summary.replaceAll("Completed on [^<]*", ""), plan.getExecutionSummary().replaceAll("Completed on [^<]*", ""));

		// the run limit ends the search early
		plan.setExecutionOption(OptimizationPlan.TERMINATE_BY_RUNS, 7);
		// A fresh evaluation object, so its count covers only this second run.
		res = (OptimizationPlanResults) plan.executePlan(new TestPlugins.QuadEvaluation(), TestPlugins.parameters(comp));
		assertEquals(7, res.getTotalNumEvaluations());
	}

	@Test
	void objectiveConstraintAndPenaltyValues() throws Exception
	{
		// Created without a component, because only OptApi's formulas are exercised here.
		OptimizationPlan plan = DesignDriverFactory.createOptPlan();
		plan.addObjective("y", "maximize").setAttributeValue("Weight Factor", 2.0);
		plan.getObjective("y").setAttributeValue("Scale Factor", 4.0);
		plan.addConstraint("w", "Lower Bound", 1.0).setScale(2.0);
		plan.getConstraint("w").setBound("Upper Bound", 5.0);

		// The output arrays below follow this order: index 0 is objective y and index 1 is
		// constraint w.
		DesignParameter[] outputs = OptApi.getAllConstraintAndObjectiveParms(plan);
		Object[][] cmap = OptApi.getStdConstraintsMap(plan);
		int[] omap = OptApi.getStdObjectivesMap(plan, outputs);
		// Maximizing becomes minimizing: -(2 x 8) / 4 = -4, with weight 2 and scale 4.
		assertEquals(-4.0, OptApi.calculateStdObjectiveFunction(plan, outputs, new double[] {8.0, 0.0}, omap), 1e-12);
		double[] g = OptApi.calculateStdConstraintValues(plan, outputs, new double[] {8.0, 0.0}, cmap);
		// At w = 0, the lower bound 1 gives (1 - 0) / 2 = 0.5, which is positive and violated. The
		// upper bound 5 gives (0 - 5) / 2 = -2.5.
		assertEquals(0.5, g[0], 1e-12);
		assertEquals(-2.5, g[1], 1e-12);
		// Only the violated value 0.5 makes the penalty nonzero, given the coefficients 10, 100
		// and 2.
		assertEquals(35.0, OptApi.calculatePenaltyFunction(plan, cmap, g, 10.0, 100.0, 2.0), 1e-12);
		// At w = 3, both values are negative: (1 - 3) / 2 = -1 and (3 - 5) / 2 = -1. The penalty
		// is then exactly 0.
		g = OptApi.calculateStdConstraintValues(plan, outputs, new double[] {8.0, 3.0}, cmap);
		assertEquals(0.0, OptApi.calculatePenaltyFunction(plan, cmap, g, 10.0, 100.0, 2.0), 0.0);
	}

	@Test
	void designEvaluationRunsDesignsInProcess() throws Exception
	{
		DtComponent comp = TestPlugins.component("com.elranex.component.Optimization", 1, 2);
		TestPlugins.QuadEvaluation eval = new TestPlugins.QuadEvaluation();
		// The initial context holds the component's parameters; createSubflowContext derives the
		// context for one design from it.
		eval.setInitialContext(new ContextImpl("quad", new RtVariableCollection(new ArrayList(TestPlugins.parameters(comp)))));
		Context ctx = eval.createSubflowContext();
		new VariableReference(ctx, "x").getValueObj().setValue(5.0);
		// runSubflow returns an id, and waitForSubflow collects that run's results.
		String id = eval.runSubflow(ctx);
		SubflowResults res = eval.waitForSubflow(id);
		assertTrue(res.wasSucessful());
		assertEquals(1, res.getRunNumber());
		// (5 - 3)^2 = 4; the remaining 2 comes from z's value among the component's parameters.
		assertEquals(6.0, new VariableReference(res.getOutputContext(), "y").getValueObj().getAsReal(), 1e-12);
		// the caller's context is left as it was
		assertEquals(0.0, new VariableReference(ctx, "y").getValueObj().getAsReal(), 0.0);
	}
}
