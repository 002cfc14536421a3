/*
 * Runs one DOE study as a real job of the local runtime, once for the whole class in run. A Task
 * holds the test driver component DOE1: its x and z flow into a Quad subflow, and Quad's y flows
 * back. The driver's plan is the one from DOEPlanTest.setUp. Both tests only read what
 * TestPlugins.Driver recorded during that job, so they depend on run having waited for the job to
 * end.
 */
package com.elranex.frameworks.designdriver.plan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.utils.DoubleArrayList;
import com.elranex.frameworks.designdriver.TestPlugins;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.plan.PlanResults;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.pse.JobInfoValue;
import com.elranex.sdk.pse.PSE;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.runtime.RunInfo;
import com.elranex.system.sdk.runtime.RunModel;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A DOE study run as a job of the local runtime: the test driver component builds its plan from
 * the run-time environment and runs every row of the matrix on its subflow (Quad).
 */
public class DOERuntimeTest
{
	static JobInfoValue job;

	@BeforeAll
	static void run() throws Exception
	{
		TestPlugins.register();
		DtModelManager model = DtModelManager.createEmptyModel();
		DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
		model.setRootComponent(task);
		DtComponent driver = DtModelManager.createComponent(TestPlugins.DRIVER, "DOE1");
		task.addComponent(driver);
		// Adds the driver parameters x, z and y that the data flows below look up by name.
		TestPlugins.addParameters(driver, 1, 0);
		DtComponent quad = DtModelManager.createComponent(TestPlugins.QUAD, "Quad1");
		driver.addComponent(quad);
		driver.addDataFlow(DtModelManager.createDataFlow(driver.getParameter("x"), quad.getParameter("x")));
		driver.addDataFlow(DtModelManager.createDataFlow(driver.getParameter("z"), quad.getParameter("z")));
		driver.addDataFlow(DtModelManager.createDataFlow(quad.getParameter("y"), driver.getParameter("y")));
		// Control flows from the start (null) into the driver and from the driver to the end, so
		// running the task runs the driver.
		task.addControlFlow(DtModelManager.createControlFlow(null, driver));
		task.addControlFlow(DtModelManager.createControlFlow(driver, null));

		// Reuses DOEPlanTest's plan: six rows with run 2 skipped.
		DOEPlan plan = DOEPlanTest.setUp(driver);
		plan.store(driver);

		RunInfo ri = new RunInfo();
		ri.setModel(model);
		PSE pse = SysPSE.getPSE();
		job = pse.createJob(ri);
		pse.runJob(job.getId());
		// Blocks for up to 60 seconds until the job ends, so the tests read the driver's final
		// state.
		RunModel.getInstance(job.getId()).waitForEnd(60000);
	}

	@Test
	void doePlanRunsEveryRowOnTheSubflow() throws Exception
	{
		// Checked first, so that a crashed run is not mistaken for a wrong result.
		assertNull(TestPlugins.Driver.failure);
		DOEPlan plan = (DOEPlan) TestPlugins.Driver.lastPlan;
		assertNotNull(plan);
		PlanResults results = plan.getPlanResults();
		assertEquals(6, results.getNumberOfRuns());
		DoubleArrayList y = results.getRunResults("y");
		// y = (x - 3)^2 + z over x in {1, 2, 3}, z in {0, 10}; run 2 is skipped
		double[] expected = {4, Double.NaN, 1, 11, 0, 10};
		assertArrayEquals(expected, y.toArray(), 1e-12);
		// runCounter counts only the rows that were run: 6 rows minus the skipped one gives 5.
		assertEquals(5, ((AbstractPlan) plan).runCounter);
		String summary = plan.getExecutionSummary();
		// The run with x = 2 and z = 10 gives (2 - 3)^2 + 10 = 11, which the HTML summary shows as
		// a table cell.
		assertTrue(summary.contains("<td>11</td>"), summary);
	}

	@Test
	void everyKindIsCreatedFromTheRuntimeEnvironment()
	{
		// The driver is expected to have built one plan of each of the nine kinds from its runtime
		// environment, in this order.
		assertEquals(Arrays.asList("OptimizationPlanImpl", "MonteCarloPlanImpl", "ReliabilityPlanImpl",
			"SixSigmaPlanImpl", "TaguchiPlanImpl", "TargetSolverPlanImpl", "SDIPlanImpl", "ExplorationPlanImpl",
			"DOEPlanImpl"), TestPlugins.Driver.createdKinds);
	}
}
