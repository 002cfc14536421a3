/*
 * Runs the Taguchi, target solver and exploration plan kinds once each on QuadEvaluation, and
 * checks them against hand-worked values. The two Taguchi tests share taguchiPlan, whose
 * full-factorial designs cross three control levels of x with two noise levels of z. The solver
 * and exploration tests read the static fields Secant.solution and Corners.best, which
 * TestPlugins' techniques set during the run.
 */
package com.elranex.frameworks.designdriver.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.frameworks.designdriver.TestPlugins;
import com.elranex.frameworks.designdriver.parameters.TaguchiResponseImpl;
import com.elranex.sdk.designdriver.DesignDriverFactory;
import com.elranex.sdk.designdriver.parameters.TaguchiResponse;
import com.elranex.sdk.designdriver.plan.TaguchiPlan;
import com.elranex.sdk.designdriver.plan.TargetSolverPlan;
import com.elranex.sdk.model.DtComponent;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Taguchi, target solver and exploration studies, each run once in-process on
 * y = (x - 3)^2 + z, w = x z with the test techniques.
 */
public class RobustAndSolverPlansTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestPlugins.register();
	}

	/** A Taguchi plan of the component with control factor x at 1, 2, 3 and noise factor z at -1, 1. */
	private static TaguchiPlanImpl taguchiPlan(DtComponent comp) throws Exception
	{
		// Both the control and the noise design use the test DOE technique, which DOEPlanTest
		// shows to be full factorial: 3 control rows times 2 noise rows.
		TaguchiPlanImpl plan = (TaguchiPlanImpl) DesignDriverFactory.createTaguchiPlan(comp);
		plan.setTechnique(TestPlugins.DOE);
		plan.setNoiseTechnique(TestPlugins.DOE);
		plan.addFactor(TaguchiPlan.CONTROL_FACTOR, "x").setAttributeValue("Levels", "1 2 3");
		plan.addFactor(TaguchiPlan.NOISE_FACTOR, "z").setAttributeValue("Levels", "-1 1");
		return plan;
	}

	@Test
	void taguchiFindsTheMostRobustControlLevel() throws Exception
	{
		DtComponent comp = TestPlugins.component("com.elranex.component.Taguchi", 1, 0);
		TaguchiPlanImpl plan = taguchiPlan(comp);
		TaguchiResponseImpl w = (TaguchiResponseImpl) plan.addResponse("w");
		w.setAttributeValue(TaguchiResponse.TYPE, TaguchiResponse.TYPE_LOWER);
		// Asks for a confirmation run at the best levels once the crossed runs are done.
		plan.setExecutionOption(TaguchiPlan.OPTION_CONFIRM_SNRATIO, true);
		plan.executePlan(new TestPlugins.QuadEvaluation(), TestPlugins.parameters(comp));
		// w = x z with z = -1, 1: lower is better gives S/N = -20 log10(x), best at x = 1
		assertEquals(0.0, plan.getPlanResults().getRunResults("w:SN Ratio").get(0), 1e-9);
		// For the third control level, x = 3, the S/N ratio is -20 log10(3) ≈ -9.54.
		assertEquals(-20 * Math.log10(3), plan.getPlanResults().getRunResults("w:SN Ratio").get(2), 1e-9);
		assertEquals("1", plan.getBestLevels().get("x"));
		// The 3 x 2 crossed runs give 6; the other 2 of the 8 runs belong to the confirmation.
		assertEquals(8, ((AbstractPlan) plan).runCounter);
		HashMap confirmation = (HashMap) plan.getPlanResults().getResultParameterHash().get(TaguchiPlan.EXECUTE_CONFIRMATION);
		// With a single response, the confirmation key has no response prefix; at x = 1 it
		// reproduces that level's S/N ratio of 0.
		assertEquals(0.0, ((Double) confirmation.get("Best Levels:SN Ratio")).doubleValue(), 1e-9);
	}

	@Test
	void taguchiConfirmsEveryResponse() throws Exception
	{
		DtComponent comp = TestPlugins.component("com.elranex.component.Taguchi", 1, 0);
		TaguchiPlanImpl plan = taguchiPlan(comp);
		plan.addResponse("w").setAttributeValue(TaguchiResponse.TYPE, TaguchiResponse.TYPE_LOWER);
		plan.addResponse("y").setAttributeValue(TaguchiResponse.TYPE, TaguchiResponse.TYPE_LOWER);
		plan.setExecutionOption(TaguchiPlan.OPTION_CONFIRM_SNRATIO, true);
		plan.executePlan(new TestPlugins.QuadEvaluation(), TestPlugins.parameters(comp));
		// The best level "1", "2" or "3" becomes the row index 0, 1 or 2 of the S/N results, which
		// follow x's levels in order.
		int best = Integer.parseInt((String) plan.getBestLevels().get("x")) - 1;
		HashMap confirmation = (HashMap) plan.getPlanResults().getResultParameterHash().get(TaguchiPlan.EXECUTE_CONFIRMATION);
		for (String r : new String[] {"w", "y"}) {
			// With two responses, each confirmation key starts with the response name, unlike the
			// single-response key in the test above.
			assertEquals(plan.getPlanResults().getRunResults(r + ":SN Ratio").get(best),
				((Double) confirmation.get(r + ":Best Levels:SN Ratio")).doubleValue(), 1e-9);
		}
	}

	@Test
	void targetSolverMeetsTheTarget() throws Exception
	{
		DtComponent comp = TestPlugins.component("com.elranex.component.TargetSolver", 1, 2);
		TargetSolverPlan plan = DesignDriverFactory.createTargetSolverPlan(comp);
		plan.setTechnique(TestPlugins.SOLVER);
		plan.addVariable("x").setBound("Lower Bound", 1);
		plan.getVariable("x").setBound("Upper Bound", 4);
		// The solver looks for an x in [1, 4] that makes w equal 5.
		plan.addTarget("w").setBound("Target", 5.0);
		plan.executePlan(new TestPlugins.QuadEvaluation(), TestPlugins.parameters(comp));
		// w = 2 x = 5
		assertEquals(2.5, TestPlugins.Secant.solution, 1e-9);
		// Only a lower bound is checked, because the number of solver iterations may vary.
		assertTrue(plan.getPlanResults().getNumberOfRuns() >= 3);
		// The test solver gives no summary of its own, so the plan's default text appears.
		assertTrue(plan.getExecutionSummary().contains("No summary provided for this Target Solver technique"));
	}

	@Test
	void explorationStrategyRunsTheCorners() throws Exception
	{
		DtComponent comp = TestPlugins.component("com.elranex.component.Exploration", 1, 0);
		ExplorationPlanImpl plan = (ExplorationPlanImpl) DesignDriverFactory.createExplorationPlan(comp);
		plan.setTechnique(TestPlugins.STRATEGY);
		// Parameters are added by category name; the bounds are then set through the "Design
		// Variable" lookup.
		plan.addParameterByName(ExplorationPlanImpl.DESIGN_VARIABLE, "x");
		plan.addParameterByName(ExplorationPlanImpl.DESIGN_VARIABLE, "z");
		plan.addParameterByName(ExplorationPlanImpl.OBJECTIVE, "y");
		((com.elranex.sdk.designdriver.parameters.DesignVariable) plan.getDesignParameter("Design Variable", "x")).setBound("Lower Bound", 0);
		((com.elranex.sdk.designdriver.parameters.DesignVariable) plan.getDesignParameter("Design Variable", "x")).setBound("Upper Bound", 4);
		((com.elranex.sdk.designdriver.parameters.DesignVariable) plan.getDesignParameter("Design Variable", "z")).setBound("Lower Bound", 1);
		((com.elranex.sdk.designdriver.parameters.DesignVariable) plan.getDesignParameter("Design Variable", "z")).setBound("Upper Bound", 2);
		plan.executePlan(new TestPlugins.QuadEvaluation(), TestPlugins.parameters(comp));
		// corners (0|4, 1|2): the best y is (4 - 3)^2 + 1
		assertEquals(2.0, TestPlugins.Corners.best, 1e-12);
		// Two variables with two bounds each give 2 x 2 = 4 corner runs.
		assertEquals(4, plan.getPlanResults().getNumberOfRuns());
		assertEquals("Runs the corners of the design space", plan.getStrategy().getDescription());
	}
}
