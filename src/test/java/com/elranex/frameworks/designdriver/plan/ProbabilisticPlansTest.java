/*
 * Runs the Monte Carlo, reliability, six sigma and SDI plan kinds once each on QuadEvaluation, and
 * checks their statistics against values worked out by hand. The test distribution is uniform, so
 * a variable with standard deviation s spans mean ± s√3; the sample bounds and tolerances below
 * come from this. The results are read from each plan's PlanResults after executePlan returns.
 */
package com.elranex.frameworks.designdriver.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.utils.DoubleArrayList;
import com.elranex.frameworks.designdriver.TestPlugins;
import com.elranex.sdk.designdriver.DesignDriverFactory;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.plan.MonteCarloPlan;
import com.elranex.sdk.designdriver.plan.ReliabilityPlan;
import com.elranex.sdk.designdriver.plan.SDIPlan;
import com.elranex.sdk.designdriver.plan.SixSigmaPlan;
import com.elranex.sdk.model.DtComponent;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Monte Carlo, reliability, six sigma and SDI studies, each run once in-process on
 * y = (x - 3)^2 + z with the test techniques and the test (uniform) distribution.
 */
public class ProbabilisticPlansTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestPlugins.register();
	}

	@Test
	void monteCarloSamplesThroughTheDistribution() throws Exception
	{
		DtComponent comp = TestPlugins.component("com.elranex.component.MonteCarlo", 3, 0);
		MonteCarloPlan plan = DesignDriverFactory.createMonteCarloPlan(comp);
		plan.setTechnique(TestPlugins.SAMPLING);
		RandomVariable z = plan.addRandomVariable("z");
		z.setDistribution(TestPlugins.DISTRIBUTION);
		z.setMean(5.0);
		z.setStdDeviation(1.0);
		Response y = plan.addResponse("y");
		// The reliability of y is the share of samples at or below this upper limit.
		y.setAttributeValue(Response.UPPER_LIMIT, 5.5);
		plan.executePlan(new TestPlugins.QuadEvaluation(), TestPlugins.parameters(comp));

		DoubleArrayList ys = plan.getPlanResults().getRunResults("y");
		assertEquals(200, ys.size());
		// A uniform z with standard deviation 1 spans 5 ± √3. Every y falling within √3 of 5 means
		// y = z here, so x sits at 3.
		double half = Math.sqrt(3.0);
		double sum = 0;
		int below = 0;
		for (int i = 0; i < ys.size(); i++) {
			assertTrue(Math.abs(ys.get(i) - 5.0) <= half, "sample " + ys.get(i));
			sum += ys.get(i);
			below += ys.get(i) <= 5.5 ? 1 : 0;
		}
		// One standard error is 1 / √200 ≈ 0.07, so the tolerance of 0.15 is about two of them.
		assertEquals(5.0, sum / 200, 0.15);
		Double reliability = (Double) plan.getPlanResults().getResultParameterHash().get("Reliability-y");
		// The stored reliability must equal the share counted here exactly.
		assertEquals(below / 200.0, reliability.doubleValue(), 1e-12);
		assertTrue(plan.getExecutionSummary().contains("Probability within limits"));
	}

	@Test
	void reliabilityTechniqueEvaluatesThroughThePlan() throws Exception
	{
		DtComponent comp = TestPlugins.component("com.elranex.component.Reliability", 5, 0);
		ReliabilityPlan plan = DesignDriverFactory.createReliabilityPlan(comp);
		plan.setTechnique(TestPlugins.RELIABILITY);
		// Only x is random, with standard deviation 0.1; its mean is x's value on the component.
		plan.addRandomVariable("x").setStdDeviation(0.1);
		plan.addResponse("y");
		plan.executePlan(new TestPlugins.QuadEvaluation(), TestPlugins.parameters(comp));
		// dy/dx = 2 (x - 3) = 4 at the mean 5
		assertEquals(4.0, plan.getReliabilityTechnique().getMean("y"), 1e-9);
		// First-order spread: |dy/dx| x 0.1 = 4 x 0.1 = 0.4.
		assertEquals(0.4, plan.getReliabilityTechnique().getStdDev("y"), 1e-3);
		assertEquals(2, plan.getPlanResults().getNumberOfRuns());
	}

	@Test
	void sixSigmaMeasuresTheResponseAgainstItsLimits() throws Exception
	{
		DtComponent comp = TestPlugins.component("com.elranex.component.SixSigma", 3, 0);
		SixSigmaPlan plan = DesignDriverFactory.createSixSigmaPlan(comp);
		// Picks the Monte Carlo analysis type, which the sampling technique set next then carries
		// out.
		plan.setTechniqueType(SixSigmaPlan.MCS_ANALYSIS_TYPE);
		plan.setTechnique(TestPlugins.SAMPLING);
		RandomVariable z = plan.addRandomVariable("z");
		z.setDistribution(TestPlugins.DISTRIBUTION);
		// No mean is set here, so z keeps its value from the component.
		z.setStdDeviation(1.0);
		plan.addResponse("y").setAttributeValue(Response.UPPER_LIMIT, 1.0);
		plan.executePlan(new TestPlugins.QuadEvaluation(), TestPlugins.parameters(comp));
		Map measures = ((SixSigmaPlanImpl) plan).getQualityMeasures();
		double pSuccess = ((Double) ((Map) measures.get(SixSigmaPlanImpl.PROBABILITY_OF_SUCCESS)).get("y")).doubleValue();
		// y = z, uniform on (-1.73, 1.73): P(y <= 1) is about 0.79
		assertEquals(0.79, pSuccess, 0.08);
		// Defects per million is the failure share scaled up: (1 - P) x 10^6.
		assertEquals((1 - pSuccess) * 1e6,
			((Double) ((Map) measures.get(SixSigmaPlanImpl.DEFECTS_PER_MILLION)).get("y")).doubleValue(), 1e-6);
		assertTrue(plan.getExecutionSummary().contains("Sigma Level"));
	}

	@Test
	void sixSigmaNormalDistributionFunction()
	{
		// Standard normal CDF values: Φ(1) ≈ 0.841345 and Φ(-2) ≈ 0.022750, to six decimals.
		assertEquals(0.841345, SixSigmaPlanImpl.normalCdf(1.0), 1e-6);
		assertEquals(0.022750, SixSigmaPlanImpl.normalCdf(-2.0), 1e-6);
	}

	@Test
	void sdiImprovesTheDesignStepByStep() throws Exception
	{
		DtComponent comp = TestPlugins.component("com.elranex.component.SDI", 0, 0);
		SDIPlan plan = DesignDriverFactory.createSDIPlan(comp);
		plan.setTechnique(TestPlugins.SAMPLING);
		// The minimum of (x - 3)^2 at x = 3 lies inside [0, 8].
		plan.addDesignVariable("x").setBound("Lower Bound", 0);
		plan.getDesignVariable("x").setBound("Upper Bound", 8);
		((SDIPlanImpl) plan).addResponse("y");
		plan.setExecutionOption(SDIPlan.OPTION_RUN_MODE, SDIPlan.IMPROVE_DESIGN);
		plan.setExecutionOption(SDIPlan.OPTION_TERMINATION_THRESHOLD, 0.0);
		plan.executePlan(new TestPlugins.QuadEvaluation(), TestPlugins.parameters(comp));
		double[] center = (double[]) plan.getPlanResults().getFinalPoint();
		// The final centre must lie within 0.5 of the minimum at x = 3.
		assertEquals(3.0, center[0], 0.5);
		DoubleArrayList steps = plan.getPlanResults().getRunResults(SDIPlan.SDI_STEP);
		// One SDI_STEP entry per run: 50 entries, and the last one holds 5.
		assertEquals(50, steps.size());
		assertEquals(5.0, steps.get(49), 0.0);
	}
}
