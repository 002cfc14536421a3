package com.elranex.frameworks.designdriver.plan;

import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.parameters.RandomVariableImpl;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.plan.MonteCarloPlan;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.designdriver.techniques.Option;
import com.elranex.sdk.designdriver.techniques.SamplingTechnique;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.VariableReference;

import java.util.Iterator;
import java.util.List;

/**
 * A Monte Carlo simulation: the sampling technique gives uniform points, the distribution of each
 * random variable turns them into values, and every sample is run on the subflow. The responses
 * are summarized by their statistics and, for responses with limits, by their reliability.
 * Sampling stops early when the means of the responses change less than the convergence
 * tolerance between two convergence checks.
 */
public class MonteCarloPlanImpl extends AbstractRandomPlan implements MonteCarloPlan
{
	private static final transient Class CLASS = MonteCarloPlanImpl.class;

	/** number of simulations when the technique does not say */
	public static final int DEFAULT_NUMBER_OF_SIMULATIONS = 100;

	private transient double[] lastMeans;

	public MonteCarloPlanImpl() throws DesignDriverException
	{
		super();
		initialize();
	}

	public MonteCarloPlanImpl(DtComponent component) throws DesignDriverException
	{
		super();
		initialize(component);
	}

	public MonteCarloPlanImpl(DtComponent component, DtExecutable executable, DtAggregateVariable aggregate)
		throws DesignDriverException
	{
		super();
		initialize(component, executable, aggregate);
	}

	public MonteCarloPlanImpl(RuntimeEnv env) throws DesignDriverException
	{
		super();
		initialize(env);
	}

	public String[] getTechniqueTypes() throws TechniqueException
	{
		return new String[] {SamplingTechnique.TYPE_NAME};
	}

	public String getDefaultTechniqueName()
	{
		return SamplingTechnique.DEFAULT_TECHNIQUE_NAME;
	}

	public String getDescription()
	{
		return ResMgr.getMessage(CLASS, -1, "Monte Carlo Simulation");
	}

	protected void checkTechniqueKind(DesignTechnique tech) throws DesignDriverException
	{
		if (!(tech instanceof SamplingTechnique)) {
			throw new DesignDriverException(new IString(CLASS, -1, "{0} is not a sampling technique", tech.getName()));
		}
	}

	protected void createExecutionOptions() throws DesignDriverException
	{
		super.createExecutionOptions();
		addOption(OPTION_RUN_MEAN_VALUE_POINT, "com.elranex.datatype.Bool", Boolean.FALSE);
		addOption(OPTION_CONVERGENCE_CHECK_INTERVAL, "com.elranex.datatype.Integer", Integer.valueOf(0));
		addOption(OPTION_CONVERGENCE_TOLERANCE, "com.elranex.datatype.Real", Double.valueOf(0.0));
		addOption(OPTION_UPDATE_MEAN_VALUES, "com.elranex.datatype.Bool", Boolean.FALSE);
	}

	// ================================================================== parameters

	public RandomVariable addRandomVariable(VariableReference v) throws DesignDriverException
	{
		return addRV(v);
	}

	public Response addResponse(VariableReference r) throws DesignDriverException
	{
		return addResp(r);
	}

	// ================================================================== technique

	public SamplingTechnique getSamplingTechnique()
	{
		return (SamplingTechnique) getTechnique();
	}

	public void setSamplingTechnique(SamplingTechnique s)
	{
		try {
			setTechnique(s);
		} catch (DesignDriverException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the "Number of Simulations" option of the technique, or 100 when it has none.
	 */
	public int getNumberOfSimulations() throws DesignDriverException
	{
		SamplingTechnique tech = getSamplingTechnique();
		Option opt = tech == null ? null : tech.getOption(SamplingTechnique.NUMBER_OF_SIMULATIONS);
		if (opt == null) {
			return DEFAULT_NUMBER_OF_SIMULATIONS;
		}
		try {
			return opt.getAsInt();
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not read the number of simulations"));
		}
	}

	public int getEstimatedSubflowRuns() throws DesignDriverException
	{
		return getNumberOfSimulations() + (optionBoolean(OPTION_RUN_MEAN_VALUE_POINT, false) ? 1 : 0);
	}

	// ================================================================== execution

	protected void validateSetup(List issues, DtComponent exe) throws DesignDriverException
	{
		if (getRandomVariables().isEmpty()) {
			issues.add(new ValidationResult(3, exe, new IString(CLASS, -1, "The simulation has no random variables")));
		}
		for (Iterator it = getRandomVariables().iterator(); it.hasNext();) {
			RandomVariable rv = (RandomVariable) it.next();
			if (rv.getDistribution() == null) {
				issues.add(new ValidationResult(3, exe, new IString(CLASS, -1,
					"Random variable \"{0}\" has no distribution", rv.getName())));
			}
		}
	}

	/**
	 * Samples the random variables through the technique and their distributions and runs every
	 * sample on the subflow.
	 */
	protected void execute() throws RtException
	{
		SamplingTechnique tech = getSamplingTechnique();
		if (tech == null) {
			throw new RtException(new IString(CLASS, -1, "The simulation has no sampling technique"));
		}
		RandomVariable[] rvs = (RandomVariable[]) getRandomVariables().toArray(new RandomVariable[0]);
		try {
			if (optionBoolean(OPTION_UPDATE_MEAN_VALUES, false)) {
				updateRandomVariableMeanValues();
			}
			if (optionBoolean(OPTION_RUN_MEAN_VALUE_POINT, false)) {
				executeMeanValuePoint();
			}
			int n = getNumberOfSimulations();
			double[][] samples = sample(tech, rvs, n);
			planResults.setResultSize(n);
			lastMeans = null;
			runSamples(rvs, samples);
		} catch (DesignDriverException e) {
			throw new RtException(e, new IString(CLASS, -1, "The Monte Carlo simulation failed"));
		}
	}

	/**
	 * Returns n samples of the random variables: uniform points of the technique mapped through
	 * the distributions.
	 */
	static double[][] sample(SamplingTechnique tech, RandomVariable[] rvs, int n) throws DesignDriverException
	{
		double[][] u = tech.getSamplePoints(n, rvs.length);
		if (u == null || u.length < n) {
			throw new DesignDriverException(new IString(CLASS, -1,
				"The sampling technique {0} gave fewer than {1} points", tech.getName(), Integer.toString(n)));
		}
		double[][] samples = new double[n][rvs.length];
		for (int j = 0; j < rvs.length; j++) {
			double[] col = new double[n];
			for (int s = 0; s < n; s++) {
				col[s] = u[s][j];
			}
			double[] values = ((RandomVariableImpl) rvs[j]).sample(col);
			for (int s = 0; s < n; s++) {
				samples[s][j] = values[s];
			}
		}
		return samples;
	}

	/**
	 * Every "convergence check interval" runs, the means of the responses are compared with
	 * those of the previous check; sampling stops when none moved by more than the tolerance
	 * (relative to its size, or absolute near zero).
	 */
	protected boolean converged(int runs)
	{
		int interval = optionInt(OPTION_CONVERGENCE_CHECK_INTERVAL, 0);
		double tol = optionReal(OPTION_CONVERGENCE_TOLERANCE, 0.0);
		if (interval <= 0 || tol <= 0.0 || runs % interval != 0) {
			return false;
		}
		Response[] responses = (Response[]) getResponses().toArray(new Response[0]);
		double[] means = new double[responses.length];
		for (int i = 0; i < responses.length; i++) {
			means[i] = ((PlanResultsImpl) planResults).getStatistics(responses[i].getName())[0];
		}
		double[] previous = lastMeans;
		lastMeans = means;
		if (previous == null) {
			return false;
		}
		for (int i = 0; i < means.length; i++) {
			double scale = Math.max(1.0, Math.abs(previous[i]));
			if (Double.isNaN(means[i]) || Math.abs(means[i] - previous[i]) / scale > tol) {
				return false;
			}
		}
		return true;
	}
}
