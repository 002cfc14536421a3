/*
 * Supplies small design-driver plug-ins and components for tests and publishes their meta-models
 * into the local library. register builds each meta-model's XML with the string helpers and writes
 * it into its own jar, with a manifest entry marking it as a meta-model. It then publishes the
 * jar, once per JVM. Several classes keep their results in static fields (Secant.solution,
 * Corners.best, Driver.lastPlan and Driver.failure) that tests read after a run. component,
 * addParameters and parameters build a model component with the parameters x, z, y and w that Quad
 * and QuadEvaluation read and write.
 */
package com.elranex.frameworks.designdriver;

import com.elranex.library.common.LibraryUtil;
import com.elranex.sdk.designdriver.DesignDriverFactory;
import com.elranex.sdk.designdriver.distributions.AbstractDistribution;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.DistributionException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.DesignVariable;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.designdriver.parameters.OutputConstraint;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.plan.DesignEvaluation;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.designdriver.plan.ExplorationPlan;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;
import com.elranex.sdk.designdriver.plan.TargetSolverPlan;
import com.elranex.sdk.designdriver.techniques.AbstractDOETechnique;
import com.elranex.sdk.designdriver.techniques.AbstractExplorationStrategy;
import com.elranex.sdk.designdriver.techniques.AbstractOptimizationTechnique;
import com.elranex.sdk.designdriver.techniques.AbstractReliabilityTechnique;
import com.elranex.sdk.designdriver.techniques.AbstractSamplingTechnique;
import com.elranex.sdk.designdriver.techniques.AbstractTargetSolverTechnique;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.frameworks.designdriver.plan.ReliabilityPlanImpl;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.runtime.AbstractComponent;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.system.sdk.metamodel.MetaModelLibraryLoader;
import com.elranex.system.sdk.runtime.RtVariableCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JComponent;

/**
 * The small plug-ins the design driver tests bring: one technique of every kind, a distribution,
 * a subflow component and a driver component, registered through the local library.
 */
public class TestPlugins
{
	/**
	 * Meta-model names published by register. The display name of each is the part after the last
	 * dot, for example Quad.
	 */
	public static final String DOE = "test.designdriver.FullFactorial";
	public static final String OPTIMIZER = "test.designdriver.PatternSearch";
	public static final String SAMPLING = "test.designdriver.UniformSampling";
	public static final String DISTRIBUTION = "test.designdriver.UniformDistribution";
	public static final String RELIABILITY = "test.designdriver.MeanValue";
	public static final String SOLVER = "test.designdriver.Secant";
	public static final String STRATEGY = "test.designdriver.Corners";
	public static final String QUAD = "test.designdriver.Quad";
	public static final String DRIVER = "test.designdriver.Driver";
	/** The default DOE technique's name, which an approximation's DOE sampling takes, with a licence feature. */
	public static final String LATIN_HYPERCUBE = DOETechnique.DEFAULT_TECHNIQUE_NAME;

	/**
	 * Set only after every publish has succeeded, so a register call that threw is tried again in
	 * full on the next call.
	 */
	private static boolean registered = false;

	// ------------------------------------------------------------------ techniques

	/** A full factorial design: every combination of the factor levels, the last factor fastest. */
	public static class FullFactorial extends AbstractDOETechnique
	{
		/**
		 * The product of the factors' level counts: levels 2 and 3 give 6 experiments, and no
		 * factors give 0.
		 */
		public int getNumberOfExperiments() throws TechniqueException
		{
			List factors = getFactors();
			if (factors.isEmpty()) {
				return 0;
			}
			int n = 1;
			try {
				for (Object f : factors) {
					n *= ((Factor) f).getNumberOfLevels();
				}
			} catch (DesignDriverException e) {
				throw new TechniqueException(e);
			}
			return n;
		}

		/**
		 * Counts through the level combinations like a mixed-radix number, carrying from the last
		 * factor to the first. With levels 2 and 3 and a level start of 0, the rows are (0,0),
		 * (0,1), (0,2), (1,0), (1,1), (1,2). Every entry is shifted by getFactorLevelStart.
		 */
		public int[][] generateDesignMatrixTemplate() throws TechniqueException
		{
			List factors = getFactors();
			int[] levels = new int[factors.size()];
			try {
				for (int i = 0; i < levels.length; i++) {
					levels[i] = ((Factor) factors.get(i)).getNumberOfLevels();
				}
			} catch (DesignDriverException e) {
				throw new TechniqueException(e);
			}
			int[][] rows = new int[getNumberOfExperiments()][levels.length];
			int[] idx = new int[levels.length];
			for (int r = 0; r < rows.length; r++) {
				for (int i = 0; i < levels.length; i++) {
					rows[r][i] = idx[i] + getFactorLevelStart();
				}
				// Increment with carry: a digit that reaches its level count resets to 0 and the
				// carry moves one factor to the left. After the last row the counter wraps to all
				// zeros, which is never used.
				for (int i = levels.length - 1; i >= 0; i--) {
					if (++idx[i] < levels[i]) {
						break;
					}
					idx[i] = 0;
				}
			}
			return rows;
		}
	}

	/** A Latin hypercube of "# Points" designs; its licence is never granted, so it makes no matrix here. */
	public static class LatinHypercube extends AbstractDOETechnique
	{
		/**
		 * Only the experiment count is defined here, read from the "# Points" option; any failure
		 * to read it is wrapped in a TechniqueException.
		 */
		public int getNumberOfExperiments() throws TechniqueException
		{
			try {
				return getOption("# Points").getAsInt();
			} catch (Exception e) {
				throw new TechniqueException(e);
			}
		}
	}

	/** A compass search on the objective plus penalty, halving the step when no move helps. */
	public static class PatternSearch extends AbstractOptimizationTechnique
	{
		/**
		 * Each variable's first step is its bound range times "Initial Step"; for example, bounds
		 * 0 and 10 with 0.25 give 2.5. Ranges of 1e14 or more get a step of 1.0. Each pass tries
		 * every coordinate minus a step, then plus a step, and keeps the first try that lowers the
		 * merit before going on to the next coordinate. A pass with no move halves every step. The
		 * search stops when the largest step drops below 1e-6 or the evaluation count reaches "Max
		 * Evaluations".
		 */
		protected double[] executeTechnique(OptimizationPlan plan) throws DesignDriverException, RtException
		{
			try {
				double[] x = startPoint.clone();
				double[] step = new double[x.length];
				for (int i = 0; i < x.length; i++) {
					double range = variableUpperBounds[i] - variableLowerBounds[i];
					step[i] = range < 1e14 ? range * getTechniqueOptionAsDouble("Initial Step") : 1.0;
				}
				double fx = merit(x);
				int maxEvals = getTechniqueOptionAsInteger("Max Evaluations");
				// evals starts at 1 because the start point has already been evaluated.
				for (int evals = 1; evals < maxEvals;) {
					boolean moved = false;
					for (int i = 0; i < x.length && evals < maxEvals; i++) {
						for (int dir = -1; dir <= 1; dir += 2) {
							double[] y = x.clone();
							// The trial value is clamped to the bounds. A try that the clamp
							// leaves unchanged, at a bound, is skipped without spending an
							// evaluation.
							y[i] = Math.max(variableLowerBounds[i], Math.min(variableUpperBounds[i], x[i] + dir * step[i]));
							if (y[i] == x[i]) {
								continue;
							}
							double fy = merit(y);
							evals++;
							if (fy < fx) {
								x = y;
								fx = fy;
								moved = true;
								break;
							}
						}
					}
					if (!moved) {
						double largest = 0.0;
						for (int i = 0; i < step.length; i++) {
							step[i] /= 2.0;
							largest = Math.max(largest, step[i]);
						}
						if (largest < 1e-6) {
							break;
						}
					}
				}
				return x;
			} catch (com.elranex.sdk.vars.VariableException e) {
				throw new DesignDriverException(e);
			}
		}

		/**
		 * A nonzero last entry of the evaluated outputs gives Double.MAX_VALUE, which can never be
		 * a strict improvement. Otherwise the merit is the objective plus the penalty for the
		 * constraint values.
		 */
		private double merit(double[] x) throws DesignDriverException, RtException, com.elranex.sdk.vars.VariableException
		{
			double[] outs = evaluateDesignPoint(x);
			if (outs[outs.length - 1] != 0.0) {
				return Double.MAX_VALUE;
			}
			return calculateObjective(outs) + calculatePenalty(calculateConstraints(outs));
		}
	}

	/** Independent uniform points from the technique's random generator. */
	public static class UniformSampling extends AbstractSamplingTechnique
	{
		/**
		 * Fills a numSamples by numDimensions array with values from getRandomDouble, one per
		 * entry, row by row.
		 */
		public double[][] getSamplePoints(int numSamples, int numDimensions) throws TechniqueException
		{
			double[][] u = new double[numSamples][numDimensions];
			for (int s = 0; s < numSamples; s++) {
				for (int d = 0; d < numDimensions; d++) {
					u[s][d] = getRandomDouble();
				}
			}
			return u;
		}
	}

	/** A uniform distribution with the given mean and standard deviation. */
	public static class UniformDistribution extends AbstractDistribution
	{
		/**
		 * The half-width of a uniform distribution with the given standard deviation is sqrt(3)
		 * times sigma, because a uniform on [a, b] has deviation (b - a) / sqrt(12). Sigma 1 gives
		 * about 1.732.
		 */
		private static double half(RandomVariable rv) throws DistributionException
		{
			try {
				return Math.sqrt(3.0) * rv.getStdDeviation();
			} catch (DesignDriverException e) {
				throw new DistributionException(e);
			}
		}

		/**
		 * Maps each random value u linearly onto mean ± half-width: u = 0.5 gives the mean, and u
		 * = 0 gives mean minus half-width.
		 */
		public double[] sampleFromDistribution(RandomVariable rv, double[] random) throws DistributionException
		{
			try {
				double[] x = new double[random.length];
				for (int i = 0; i < x.length; i++) {
					x[i] = rv.getMean() + half(rv) * (2.0 * random[i] - 1.0);
				}
				return x;
			} catch (DesignDriverException e) {
				throw new DistributionException(e);
			}
		}

		/**
		 * The inverse of the sampling map, clamped to [0, 1]. With mean 0 and sigma 1, the value 0
		 * gives 0.5 and any value below -1.732 gives 0.
		 */
		public double[] getCDFValues(RandomVariable rv, double[] values) throws DistributionException
		{
			try {
				double[] p = new double[values.length];
				for (int i = 0; i < p.length; i++) {
					double t = (values[i] - rv.getMean() + half(rv)) / (2.0 * half(rv));
					p[i] = Math.max(0.0, Math.min(1.0, t));
				}
				return p;
			} catch (DesignDriverException e) {
				throw new DistributionException(e);
			}
		}
	}

	/** The mean value method: first order moments of the responses from finite differences. */
	public static class MeanValue extends AbstractReliabilityTechnique
	{
		/**
		 * Results keyed by response name. Both maps are cleared in preExecute so a reused instance
		 * starts empty.
		 */
		private final HashMap means = new HashMap();
		private final HashMap stdDevs = new HashMap();

		public void preExecute(ReliabilityPlanImpl plan)
		{
			means.clear();
			stdDevs.clear();
		}

		public void postExecute(ReliabilityPlanImpl plan)
		{
		}

		/**
		 * First-order moments from n + 1 evaluations for n random variables. The first evaluation
		 * at the means gives the response means. Each variable is then moved forward by h = 1e-4 ·
		 * max(1, |mean|), so a mean of 3 gives h = 3e-4. Each forward-difference slope times the
		 * variable's deviation is squared and added to each response's variance. The standard
		 * deviation is the square root of that sum.
		 */
		protected void executeTechnique(ReliabilityPlanImpl plan) throws DesignDriverException
		{
			RandomVariable[] rvs = (RandomVariable[]) plan.getRandomVariables().toArray(new RandomVariable[0]);
			Response[] responses = (Response[]) plan.getResponses().toArray(new Response[0]);
			double[] mu = new double[rvs.length];
			for (int i = 0; i < rvs.length; i++) {
				mu[i] = rvs[i].getMean();
			}
			try {
				double[] g0 = plan.evaluateDesignPoint(rvs, mu, responses);
				double[] var = new double[responses.length];
				for (int i = 0; i < rvs.length; i++) {
					double h = 1e-4 * Math.max(1.0, Math.abs(mu[i]));
					double[] x = mu.clone();
					x[i] += h;
					double[] g = plan.evaluateDesignPoint(rvs, x, responses);
					for (int r = 0; r < responses.length; r++) {
						double d = (g[r] - g0[r]) / h * rvs[i].getStdDeviation();
						var[r] += d * d;
					}
				}
				for (int r = 0; r < responses.length; r++) {
					means.put(responses[r].getName(), Double.valueOf(g0[r]));
					stdDevs.put(responses[r].getName(), Double.valueOf(Math.sqrt(var[r])));
				}
			} catch (RtException e) {
				throw new DesignDriverException(e);
			}
		}

		/**
		 * Derivatives are not computed; NaN is returned for every pair.
		 */
		public double getDerivative(DesignParameter parameter1, DesignParameter parameter2)
		{
			return Double.NaN;
		}

		/**
		 * NaN for a name with no stored result, including before any run.
		 */
		public double getMean(String param)
		{
			Double d = (Double) means.get(param);
			return d == null ? Double.NaN : d.doubleValue();
		}

		/**
		 * Looked up by the same response name as getMean; NaN when unknown.
		 */
		public double getStdDev(String prefix)
		{
			Double d = (Double) stdDevs.get(prefix);
			return d == null ? Double.NaN : d.doubleValue();
		}

		public String getSummary()
		{
			return "<p>Mean value method: " + means + " " + stdDevs;
		}
	}

	/** The secant method on the first variable until the first target is met. */
	public static class Secant extends AbstractTargetSolverTechnique
	{
		/**
		 * Static so a test can read the root after the run. It stays NaN until an execute
		 * finishes.
		 */
		public static double solution = Double.NaN;

		public JComponent getEditor()
		{
			return null;
		}

		/**
		 * Works only on the first design variable and the first target. Its two starting points
		 * are the variable's Lower Bound and Upper Bound attributes. It repeats x2 = x1 - f1 (x1 -
		 * x0) / (f1 - f0) at most 50 times, until |f1| is at most 1e-9. On f(x) = 2x with target 4
		 * and bounds 0 and 10, f0 = -4 and f1 = 16, so x2 = 10 - 16 · 10 / 20 = 2, which is exact.
		 */
		public void execute(RuntimeEnv env, Context constants) throws RtException
		{
			try {
				TargetSolverPlan plan = (TargetSolverPlan) getDesignPlan();
				DesignVariable v = plan.getVariables().iterator().next();
				OutputConstraint t = plan.getTargets().iterator().next();
				double target = t.getAttribute("Target").getAsReal();
				double x0 = v.getAttribute("Lower Bound").getAsReal();
				double x1 = v.getAttribute("Upper Bound").getAsReal();
				double f0 = run(plan, env, v, t, x0) - target;
				double f1 = run(plan, env, v, t, x1) - target;
				for (int i = 0; i < 50 && Math.abs(f1) > 1e-9; i++) {
					double x2 = x1 - f1 * (x1 - x0) / (f1 - f0);
					x0 = x1;
					f0 = f1;
					x1 = x2;
					f1 = run(plan, env, v, t, x1) - target;
				}
				solution = x1;
			} catch (RtException e) {
				// An RtException passes through unchanged; any other exception is wrapped.
				throw e;
			} catch (Exception e) {
				throw new RtException(e);
			}
		}

		/**
		 * Each evaluation builds a fresh collection holding a single real input named after the
		 * design variable and set to x. It runs the subflow and reads the output named after the
		 * target.
		 */
		private double run(TargetSolverPlan plan, RuntimeEnv env, DesignVariable v, OutputConstraint t, double x)
			throws Exception
		{
			RtVariableCollection vars = new RtVariableCollection();
			DtScalarVariable var = DtModelManager.createScalarVariable(v.getName(), "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
			var.getValueObj().setValue(x);
			vars.addMember(var);
			SubflowResults res = plan.executeSubflow(env, vars, false);
			return new VariableReference(res.getOutputContext(), t.getName()).getValueObj().getAsReal();
		}
	}

	/** Runs the corners of the design variables' bounds and keeps the best first objective. */
	public static class Corners extends AbstractExplorationStrategy
	{
		/**
		 * Reset to positive infinity at the start of each execute; NaN before the first run.
		 */
		public static double best = Double.NaN;

		public Corners()
		{
			description = "Runs the corners of the design space";
		}

		public JComponent getEditor(ExplorationPlan plan)
		{
			return null;
		}

		public void execute(RuntimeEnv env) throws RtException
		{
			try {
				ExplorationPlan plan = (ExplorationPlan) getDesignPlan();
				List dvs = new ArrayList(plan.getDesignParameters("Design Variable"));
				DesignParameter obj = (DesignParameter) plan.getDesignParameters("Objective").iterator().next();
				best = Double.POSITIVE_INFINITY;
				// Bit i of c picks the lower (0) or upper (1) bound of variable i, so there are
				// 2^n corners for n variables. For two variables, c = 0 takes both lower bounds, 1
				// raises the first, 2 raises the second, and 3 takes both upper bounds.
				for (int c = 0; c < (1 << dvs.size()); c++) {
					RtVariableCollection vars = new RtVariableCollection();
					for (int i = 0; i < dvs.size(); i++) {
						DesignVariable dv = (DesignVariable) dvs.get(i);
						String bound = ((c >> i) & 1) == 0 ? "Lower Bound" : "Upper Bound";
						DtScalarVariable var = DtModelManager.createScalarVariable(dv.getName(), "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
						var.getValueObj().setValue(dv.getAttribute(bound).getAsReal());
						vars.addMember(var);
					}
					SubflowResults res = executeSubflow(plan, env, vars);
					// Keeps the smallest value of the first objective's output over all corners
					// run so far.
					best = Math.min(best, new VariableReference(res.getOutputContext(), obj.getName()).getValueObj().getAsReal());
				}
			} catch (RtException e) {
				throw e;
			} catch (Exception e) {
				throw new RtException(e);
			}
		}
	}

	// ------------------------------------------------------------------ components

	/** The subflow: y = (x - 3)^2 + z, w = x * z. */
	public static class Quad extends AbstractComponent
	{
		/**
		 * With the published defaults x = 1 and z = 0, this writes y = 4 and w = 0.
		 */
		public void execute(RuntimeEnv env) throws RtException
		{
			try {
				Context ctx = env.getContext();
				double x = ctx.getScalarParameter("x").getValueObj().getAsReal();
				double z = ctx.getScalarParameter("z").getValueObj().getAsReal();
				ctx.getScalarParameter("y").getValueObj().setValue((x - 3) * (x - 3) + z);
				ctx.getScalarParameter("w").getValueObj().setValue(x * z);
			} catch (Exception e) {
				throw new RtException(e);
			}
		}
	}

	/** The same function, evaluated in-process. */
	public static class QuadEvaluation extends DesignEvaluation
	{
		/**
		 * Counts in-process evaluations so a test can compare it with the expected number of
		 * designs.
		 */
		public int runs = 0;

		/**
		 * The same formula as Quad, applied directly to the given context; it returns the constant
		 * 10 after each evaluation.
		 */
		protected int evaluateDesign(Context ctx) throws DesignDriverException
		{
			try {
				double x = ctx.getScalarParameter("x").getValueObj().getAsReal();
				double z = ctx.getScalarParameter("z").getValueObj().getAsReal();
				ctx.getScalarParameter("y").getValueObj().setValue((x - 3) * (x - 3) + z);
				ctx.getScalarParameter("w").getValueObj().setValue(x * z);
				runs++;
				return 10;
			} catch (Exception e) {
				throw new DesignDriverException(e);
			}
		}
	}

	/** A driver that builds its plan from the run-time environment and runs it. */
	public static class Driver extends AbstractComponent
	{
		/**
		 * Records the simple class name of each plan kind the factory builds, in a fixed order,
		 * and is cleared at the start of each run. Only the DOE plan, the last one, is executed,
		 * post-processed and finalized.
		 */
		public static final List<String> createdKinds = new ArrayList<String>();
		/**
		 * Set only after the DOE plan has been finalized. Volatile so a test thread sees a value
		 * written on the runtime thread.
		 */
		public static volatile DesignPlan lastPlan;
		/**
		 * Keeps whatever execute threw, before it is rethrown, so a test can inspect the cause.
		 */
		public static volatile Throwable failure;

		public void execute(RuntimeEnv env) throws RtException
		{
			try {
				createdKinds.clear();
				createdKinds.add(DesignDriverFactory.createOptPlan(env).getClass().getSimpleName());
				createdKinds.add(DesignDriverFactory.createMonteCarloPlan(env).getClass().getSimpleName());
				createdKinds.add(DesignDriverFactory.createReliabilityPlan(env).getClass().getSimpleName());
				createdKinds.add(DesignDriverFactory.createSixSigmaPlan(env).getClass().getSimpleName());
				createdKinds.add(DesignDriverFactory.createTaguchiPlan(env).getClass().getSimpleName());
				createdKinds.add(DesignDriverFactory.createTargetSolverPlan(env).getClass().getSimpleName());
				createdKinds.add(DesignDriverFactory.createSDIPlan(env).getClass().getSimpleName());
				createdKinds.add(DesignDriverFactory.createExplorationPlan(env).getClass().getSimpleName());
				DOEPlan plan = DesignDriverFactory.createDOEPlan(env);
				createdKinds.add(plan.getClass().getSimpleName());
				plan.executePlan(env, env.getContext());
				plan.finalizePlan(env, plan.postProcess(env));
				lastPlan = plan;
			} catch (RtException e) {
				failure = e;
				throw e;
			} catch (Exception e) {
				failure = e;
				throw new RtException(e);
			}
		}
	}

	// ------------------------------------------------------------------ registration

	private static final String REAL = "com.elranex.datatype.Real";

	/**
	 * Builds a scalar Variable element with one Value child. Names and values are put in
	 * unescaped, so they must already be valid XML text.
	 */
	private static String var(String name, String type, String role, String mode, String value)
	{
		return "<Variable name=\"" + name + "\" type=\"" + type + "\" structure=\"scalar\" role=\"" + role + "\" mode=\""
			+ mode + "\"><Value>" + value + "</Value></Variable>";
	}

	private static String prop(String name, String type, String value)
	{
		return var(name, type, "property", "input", value);
	}

	/**
	 * A real property with value 0 whose Optimization view data carries its rank. Further Data
	 * elements from extra are appended inside the same ViewData.
	 */
	private static String attr(String name, int rank, String extra)
	{
		return "<Variable name=\"" + name + "\" type=\"" + REAL + "\" structure=\"scalar\" role=\"property\" mode=\"input\">"
			+ "<Value>0</Value><ViewData><Data view=\"Optimization\" key=\"rank\">" + rank + "</Data>" + extra
			+ "</ViewData></Variable>";
	}

	/**
	 * An aggregate property wrapping the given member elements; it has no type attribute.
	 */
	private static String agg(String name, String members)
	{
		return "<Variable name=\"" + name + "\" structure=\"aggregate\" role=\"property\" mode=\"input\">" + members
			+ "</Variable>";
	}

	/**
	 * Every descriptor gets version 1.0.0 and super version 1.*. A Runtime element is added only
	 * when a runtime class is given: its type is Component when no plug-in type is given and
	 * Plugin otherwise. A PluginTypeName element is added only for plug-ins.
	 */
	private static String descriptor(String name, String superName, Class runtime, String type, String variables)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MetaModel name=\"" + name + "\" version=\"1.0.0\" supername=\""
			+ superName + "\" superversion=\"1.*\"><DisplayName>" + name.substring(name.lastIndexOf('.') + 1)
			+ "</DisplayName>" + (runtime == null ? "" : "<Runtime type=\"" + (type == null ? "com.elranex.sdk.runtime.Component"
				: "com.elranex.sdk.runtime.Plugin") + "\">" + runtime.getName() + "</Runtime>")
			+ (type == null ? "" : "<PluginTypeName>" + type + "</PluginTypeName>")
			+ "<Variables>" + variables + "</Variables></MetaModel>";
	}

	/**
	 * The jar entry path comes from the dotted name: test.designdriver.Quad becomes
	 * test/designdriver/Quad.xml. The manifest marks that entry with Meta-Model: true. The jar is
	 * named after the meta-model and is closed by the try block before it is published.
	 */
	private static void publish(File dir, String name, String xml) throws Exception
	{
		String entry = name.replace('.', '/') + ".xml";
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes a = new Attributes();
		a.putValue("Meta-Model", "true");
		mf.getEntries().put(entry, a);
		File jar = new File(dir, name + ".jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
			out.putNextEntry(new JarEntry(entry));
			out.write(xml.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		LibraryUtil.publishFile(jar, null);
	}

	/**
	 * Starts the system and publishes the test plug-ins (once per JVM).
	 */
	public static synchronized void register() throws Exception
	{
		if (registered) {
			return;
		}
		Logon.initStandalone();
		// All plug-in jars of one registration go into a single fresh temporary directory.
		File dir = Files.createTempDirectory("ddplugins").toFile();
		String plugin = "com.elranex.system.component.Plugin";
		// The DOE technique's factor attributes are Levels, "# Levels" with default 2, Baseline
		// and Relation.
		publish(dir, DOE, descriptor(DOE, plugin, FullFactorial.class, "DOE Technique",
			agg("Technique Options", "") + agg("factor attributes",
				prop("Levels", "com.elranex.datatype.String", "") + prop("# Levels", "com.elranex.datatype.Integer", "2")
				+ prop("Baseline", REAL, "0") + prop("Relation", "com.elranex.datatype.String", "values"))));
		// Design-variable attributes ranked 1 to 3. The lessThan and greaterThan data tie the two
		// bounds to each other, and Scale Factor defaults to 1.0.
		String dvAttrs = attr("Lower Bound", 1, "<Data view=\"Optimization\" key=\"lessThan\">Upper Bound</Data>")
			+ attr("Upper Bound", 2, "<Data view=\"Optimization\" key=\"greaterThan\">Lower Bound</Data>")
			+ attr("Scale Factor", 3, "<Data view=\"Optimization\" key=\"default\">1.0</Data>");
		String conAttrs = attr("Lower Bound", 1, "") + attr("Upper Bound", 2, "") + attr("Target", 3, "")
			+ attr("Scale Factor", 4, "<Data view=\"Optimization\" key=\"default\">1.0</Data>")
			+ attr("Weight Factor", 5, "<Data view=\"Optimization\" key=\"default\">1.0</Data>");
		String objAttrs = attr("Scale Factor", 1, "<Data view=\"Optimization\" key=\"default\">1.0</Data>")
			+ attr("Weight Factor", 2, "<Data view=\"Optimization\" key=\"default\">1.0</Data>");
		// "Max Evaluations" 400 and "Initial Step" 0.25 are the options PatternSearch reads,
		// giving it at most 400 evaluations and first steps of a quarter of each range.
		publish(dir, OPTIMIZER, descriptor(OPTIMIZER, plugin, PatternSearch.class, "Optimization Technique",
			agg("Technique Options", prop("Penalty Base", REAL, "0") + prop("Penalty Multiplier", REAL, "1000")
				+ prop("Penalty Exponent", "com.elranex.datatype.Integer", "2")
				+ prop("Max Evaluations", "com.elranex.datatype.Integer", "400") + prop("Initial Step", REAL, "0.25"))
			+ agg("DesignVariableAttributes", dvAttrs) + agg("ConstraintAttributes", conAttrs)
			+ agg("ObjectiveAttributes", objAttrs) + prop("ExecutesInParallel", "com.elranex.datatype.Bool", "false")
			+ prop("DVTabInsertValueColumnAt", "com.elranex.datatype.Integer", "1")
			+ prop("LogMessagesFileName", "com.elranex.datatype.String", "")));
		// The sampling options hold "Number of Simulations" 200 and "Random Seed" 17.
		publish(dir, SAMPLING, descriptor(SAMPLING, plugin, UniformSampling.class, "Sampling Technique",
			agg("Technique Options", prop("Number of Simulations", "com.elranex.datatype.Integer", "200")
				+ prop("Random Seed", "com.elranex.datatype.Integer", "17"))));
		publish(dir, DISTRIBUTION, descriptor(DISTRIBUTION, plugin, UniformDistribution.class, "Distribution", ""));
		publish(dir, RELIABILITY, descriptor(RELIABILITY, plugin, MeanValue.class, "Reliability Technique",
			agg("Technique Options", "")));
		publish(dir, SOLVER, descriptor(SOLVER, plugin, Secant.class, "Target Solver Technique",
			agg("Technique Options", "")));
		publish(dir, STRATEGY, descriptor(STRATEGY, plugin, Corners.class, "Exploration Strategy",
			agg("Strategy Options", "")));
		// Quad extends Activity. Because no plug-in type is given, its runtime is declared as a
		// Component, with inputs x = 1 and z = 0 and outputs y and w.
		publish(dir, QUAD, descriptor(QUAD, "com.elranex.system.component.Activity", Quad.class, null,
			var("x", REAL, "parameter", "input", "1") + var("z", REAL, "parameter", "input", "0")
				+ var("y", REAL, "parameter", "output", "0") + var("w", REAL, "parameter", "output", "0")));
		// The driver has the DOE component as its super type and declares no variables of its own.
		publish(dir, DRIVER, descriptor(DRIVER, "com.elranex.component.DOE", Driver.class, null, ""));
		registered = true;
	}

	/**
	 * Publishes the Latin hypercube under the default DOE technique's name, which the other tests
	 * go without; {@link #withdrawDefaultDOE()} takes it out of the library again.
	 */
	public static void publishDefaultDOE() throws Exception
	{
		// register runs first so the system is started and the other plug-ins exist before the
		// default DOE technique is added.
		register();
		// Published from its own temporary directory. A Feature element naming test_doe is spliced
		// in before Variables by string replacement.
		publish(Files.createTempDirectory("ddplugins").toFile(), LATIN_HYPERCUBE, descriptor(LATIN_HYPERCUBE,
			"com.elranex.system.component.Plugin", LatinHypercube.class, "DOE Technique",
			agg("Technique Options", prop("# Points", "com.elranex.datatype.Integer", "2")))
				.replace("<Variables>", "<Feature>test_doe</Feature><Variables>"));
	}

	/**
	 * Deletes the jar's entry from the library and also tells the meta-model manager to forget the
	 * meta-model by name.
	 */
	public static void withdrawDefaultDOE() throws Exception
	{
		SysLibrary.getLibrary().delete(LATIN_HYPERCUBE);
		((MetaModelLibraryLoader) MetaModelManager.instance()).forgetMetaModel(LATIN_HYPERCUBE, null);
	}

	/**
	 * Returns a component of the given type with the parameters x, z (inputs) and y, w (outputs)
	 * and the given values of x and z.
	 */
	public static DtComponent component(String type, double x, double z) throws Exception
	{
		// A new empty model with the component, named Study, as its root.
		DtModelManager model = DtModelManager.createEmptyModel();
		DtComponent comp = DtModelManager.createComponent(type, "Study");
		model.setRootComponent(comp);
		addParameters(comp, x, z);
		return comp;
	}

	/**
	 * Adds the parameters x, z (inputs) and y, w (outputs).
	 */
	public static void addParameters(DtComponent comp, double x, double z) throws Exception
	{
		String[] names = {"x", "z", "y", "w"};
		for (int i = 0; i < names.length; i++) {
			DtScalarVariable v;
			// An existing parameter is reused, so repeated calls reset values instead of adding
			// duplicates.
			if (comp.hasParameter(names[i])) {
				v = (DtScalarVariable) comp.getParameter(names[i]);
			} else {
				v = DtModelManager.createScalarVariable(names[i], REAL, Variable.ROLE_PARAMETER, i < 2 ? Variable.MODE_INPUT : Variable.MODE_OUTPUT, null, null);
				comp.addParameter(v);
			}
			// Index 0 is x and index 1 is z, both inputs that get the given values; the outputs y
			// and w are reset to 0.0.
			v.getValueObj().setValue(i == 0 ? x : i == 1 ? z : 0.0);
		}
	}

	/**
	 * Returns the parameters of the component, for the initial context of a design evaluation.
	 */
	public static Collection parameters(DtComponent comp) throws Exception
	{
		// The parameters are copied into a new list.
		return new ArrayList(comp.getParameterList());
	}
}
