/*
 * Runs a six sigma study: a separate analysis plan does the sampling, and quality measures are
 * derived for each response that has a limit. The analysis type decides which plan createUsedPlan
 * builds and which technique kinds are accepted; it is set from a technique, from setAnalysisPlan,
 * from setTechniqueType or from the stored design parameters. execute may first run the
 * optimization plan and move random-variable means and factor baselines to its best inputs. It
 * then builds the analysis plan from cloned parameters, runs it with this plan's executor,
 * environment and context, and fills the measures map from its statistics and run columns. The
 * results object made here reads through usedPlan and adds the measures, so it reports nothing
 * until a used plan exists.
 */
package com.elranex.frameworks.designdriver.plan;

import com.elranex.common.i18n.IString;
import com.elranex.common.utils.DoubleArrayList;
import com.elranex.frameworks.designdriver.parameters.DesignParameterImpl;
import com.elranex.frameworks.designdriver.parameters.FactorImpl;
import com.elranex.frameworks.designdriver.parameters.RandomVariableImpl;
import com.elranex.frameworks.designdriver.parameters.ResponseImpl;
import com.elranex.sdk.designdriver.distributions.AbstractDistribution;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.designdriver.plan.PlanResults;
import com.elranex.sdk.designdriver.plan.SixSigmaPlan;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.designdriver.techniques.ReliabilityTechnique;
import com.elranex.sdk.designdriver.techniques.SamplingTechnique;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.VariableReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A six sigma study. The analysis is made by a plan of the chosen analysis type (a DOE with the
 * factors, a Monte Carlo simulation or a reliability analysis with the random variables) run on
 * the subflow; from its response values and the response limits the plan computes the quality
 * measures of every response: probability of success and of failure, defects per million and
 * sigma level (the distance from the mean to the nearest limit in standard deviations). In
 * "optimize" mode an optimization plan runs first and the analysis is made around its best
 * design.
 */
public class SixSigmaPlanImpl extends AbstractPlan implements SixSigmaPlan
{
	private static final transient Class CLASS = SixSigmaPlanImpl.class;

	public static final String RANDOM_VARIABLE = RandomVariable.RANDOM_VARIABLE;
	public static final String FACTOR = Factor.FACTOR;
	public static final String RESPONSE = Response.RESPONSE;

	/** keys of the quality measures in the result structure */
	public static final String SIGMA_LEVEL = "Sigma Level";
	/**
	 * These keys name the measure maps in getQualityMeasures, in the result parameter hash and in
	 * the summary table.
	 */
	public static final String PROBABILITY_OF_SUCCESS = "Probability of Success";
	public static final String PROBABILITY_OF_FAILURE = "Probability of Failure";
	public static final String DEFECTS_PER_MILLION = "Defects per Million";

	private static final String[] CATEGORIES = {RANDOM_VARIABLE, FACTOR, RESPONSE};

	/**
	 * The analysis type drives the accepted technique kind, the default technique, the validation
	 * rule and the kind of analysis plan; Monte Carlo is the default.
	 */
	private String analysisType = MCS_ANALYSIS_TYPE;
	/**
	 * Set by setAnalysisPlan or createUsedPlan and cleared by a change of analysis type; the plan
	 * results read their runs and summary through it.
	 */
	private AbstractPlan usedPlan;
	/**
	 * Created lazily by getOptPlan; setOptPlan may replace it or clear it to null.
	 */
	private OptimizationPlanImpl optPlan;
	/** measure key -> (response name -> value) */
	private LinkedHashMap measures = new LinkedHashMap();

	/**
	 * Each constructor calls super() and then the initialize overload that matches its source.
	 */
	public SixSigmaPlanImpl() throws DesignDriverException
	{
		super();
		initialize();
	}

	public SixSigmaPlanImpl(DtComponent component) throws DesignDriverException
	{
		super();
		initialize(component);
	}

	public SixSigmaPlanImpl(DtComponent component, DtExecutable executable, DtAggregateVariable aggregate)
		throws DesignDriverException
	{
		super();
		initialize(component, executable, aggregate);
	}

	public SixSigmaPlanImpl(RuntimeEnv env) throws DesignDriverException
	{
		super();
		initialize(env);
	}

	/**
	 * Creates a plan for the technique, whose kind decides the analysis type, restored from the
	 * run-time environment.
	 */
	public SixSigmaPlanImpl(DesignTechnique technique, RuntimeEnv env) throws DesignDriverException
	{
		super();
		// The type is taken from the technique before initialize or createExecutionOptions, and
		// the technique is set last, so the type already matches it when setTechnique runs.
		if (technique != null) {
			analysisType = typeOf(technique);
		}
		if (env != null) {
			initialize(env);
		} else {
			createExecutionOptions();
		}
		if (technique != null) {
			setTechnique(technique);
		}
	}

	private static String typeOf(DesignTechnique technique)
	{
		// Any technique that is neither DOE nor reliability, sampling techniques included, counts
		// as Monte Carlo.
		if (technique instanceof DOETechnique) {
			return DOE_ANALYSIS_TYPE;
		} else if (technique instanceof ReliabilityTechnique) {
			return RBD_ANALYSIS_TYPE;
		}
		return MCS_ANALYSIS_TYPE;
	}

	protected String[] getCategories()
	{
		return CATEGORIES;
	}

	protected String[] getInputCategories()
	{
		return new String[] {RANDOM_VARIABLE, FACTOR};
	}

	public String[] getTechniqueTypes() throws TechniqueException
	{
		// Only the current analysis type is offered, so switching types goes through
		// setTechniqueType.
		return new String[] {analysisType};
	}

	public String getDefaultTechniqueName()
	{
		if (DOE_ANALYSIS_TYPE.equals(analysisType)) {
			return DOETechnique.DEFAULT_TECHNIQUE_NAME;
		} else if (RBD_ANALYSIS_TYPE.equals(analysisType)) {
			return ReliabilityTechnique.DEFAULT_TECHNIQUE_NAME;
		}
		return SamplingTechnique.DEFAULT_TECHNIQUE_NAME;
	}

	public String getDescription()
	{
		return ResMgr.getMessage(CLASS, -1, "Six Sigma");
	}

	protected void checkTechniqueKind(DesignTechnique tech) throws DesignDriverException
	{
		// Because typeOf maps every other technique to Monte Carlo, the Monte Carlo type accepts
		// any technique that is neither DOE nor reliability.
		if (!typeOf(tech).equals(analysisType)) {
			throw new DesignDriverException(new IString(CLASS, -1,
				"{0} is not a technique of the analysis type {1}", tech.getName(), analysisType));
		}
	}

	protected void createExecutionOptions() throws DesignDriverException
	{
		super.createExecutionOptions();
		addOption(OPTION_RUN_MODE, "com.elranex.datatype.String", ANALYZE_DESIGN);
	}

	protected DesignParameterImpl newDesignParameter(String category, VariableReference ref, String name)
		throws DesignDriverException
	{
		if (RANDOM_VARIABLE.equals(category)) {
			RandomVariableImpl rv = ref != null ? new RandomVariableImpl(ref) : new RandomVariableImpl(name, null);
			// Only newly created random variables get the default distribution, not those built
			// while loading; if getting or setting it fails, the variable is left without one.
			if (!loading) {
				try {
					rv.setDistribution(AbstractDistribution.getDefaultDistribution());
				} catch (Exception e) {
					// no distribution available
				}
			}
			return rv;
		} else if (FACTOR.equals(category)) {
			return ref != null ? new FactorImpl(ref) : new FactorImpl(name, null);
		} else if (RESPONSE.equals(category)) {
			ResponseImpl r = ref != null ? new ResponseImpl(ref) : new ResponseImpl(name, null);
			// Every response gets lower and upper limit attributes, which hasLimits in
			// validateSetup and computeMeasures checks.
			r.addLowerLimitAttribute();
			r.addUpperLimitAttribute();
			return r;
		}
		throw new DesignDriverException(new IString(CLASS, -1, "\"{0}\" is not a category of a six sigma plan", category));
	}

	// ================================================================== analysis type

	/**
	 * Chooses the analysis: "DOE Technique", "Sampling Technique" or "Reliability Technique".
	 */
	public void setTechniqueType(String techName) throws DesignDriverException
	{
		String type = null;
		for (int i = 0; i < ANALYSIS_TYPES.length; i++) {
			// Matching ignores case, and the stored type takes the canonical spelling from
			// ANALYSIS_TYPES.
			if (ANALYSIS_TYPES[i].equalsIgnoreCase(techName)) {
				type = ANALYSIS_TYPES[i];
			}
		}
		if (type == null) {
			throw new DesignDriverException(new IString(CLASS, -1, "\"{0}\" is not an analysis type", techName));
		}
		// Choosing the current type again keeps the technique and the used plan.
		if (type.equals(analysisType)) {
			return;
		}
		analysisType = type;
		// A new type drops the used plan and unhooks this plan from the old technique before the
		// default technique of the new type is assigned.
		usedPlan = null;
		if (technique != null) {
			technique.removeTechniqueChangeListener(this);
		}
		technique = null;
		assignDefaultTechnique();
	}

	public String getTechniqueTypeLabel()
	{
		return analysisType;
	}

	protected void writeExtra(DtAggregateVariable dps) throws Exception
	{
		dps.addMember(DesignParameterImpl.stringVar(ANALYSIS_TECH_TYPE, analysisType));
	}

	protected void readExtra(AggregateVariable dps, Context context) throws Exception
	{
		String type = DesignParameterImpl.readString(dps, ANALYSIS_TECH_TYPE, null);
		// A missing or empty stored type keeps the current one.
		if (type != null && type.length() > 0 && !type.equals(analysisType)) {
			analysisType = type;
		}
	}

	/**
	 * The analysis type is read with the design parameters, so it is known before the technique
	 * is looked up.
	 */
	protected void restoreTechniques(DtExecutable exe) throws Exception
	{
		if (exe.hasProperty(DESIGN_PARAMETERS)) {
			// readExtra does not use its context argument, so null is passed here.
			readExtra((AggregateVariable) exe.getProperty(DESIGN_PARAMETERS), null);
		}
		super.restoreTechniques(exe);
	}

	protected void restoreTechniques(RuntimeEnv env) throws Exception
	{
		if (env.hasProperty(DESIGN_PARAMETERS)) {
			readExtra(env.getAggregateProperty(DESIGN_PARAMETERS), null);
		}
		super.restoreTechniques(env);
	}

	// ================================================================== parameters

	public Collection getRandomVariables()
	{
		return getDesignParameters(RANDOM_VARIABLE);
	}

	public RandomVariable addRandomVariable(String name) throws DesignDriverException
	{
		RandomVariable rv = getRandomVariable(name);
		return rv != null ? rv : (RandomVariable) addParameterByName(RANDOM_VARIABLE, name);
	}

	public void removeRandomVariable(String name) throws DesignDriverException
	{
		removeNamed(RANDOM_VARIABLE, name);
	}

	public RandomVariable getRandomVariable(String name)
	{
		return (RandomVariable) getDesignParameter(RANDOM_VARIABLE, name);
	}

	public Factor addFactor(String name) throws DesignDriverException
	{
		Factor f = getFactor(name);
		return f != null ? f : (Factor) addParameterByName(FACTOR, name);
	}

	public Factor getFactor(String name)
	{
		return (Factor) getDesignParameter(FACTOR, name);
	}

	public void removeFactor(String name) throws DesignDriverException
	{
		removeNamed(FACTOR, name);
	}

	public Collection getResponses()
	{
		return getDesignParameters(RESPONSE);
	}

	public Response getResponse(String name)
	{
		return (Response) getDesignParameter(RESPONSE, name);
	}

	public Response addResponse(String name) throws DesignDriverException
	{
		Response r = getResponse(name);
		return r != null ? r : (Response) addParameterByName(RESPONSE, name);
	}

	public void removeResponse(String name) throws DesignDriverException
	{
		removeNamed(RESPONSE, name);
	}

	// ================================================================== used and optimization plans

	public DesignPlan getUsedPlan()
	{
		return usedPlan;
	}

	public void setAnalysisPlan(DesignPlan plan) throws DesignDriverException
	{
		// A plan of another kind throws before the analysis type or usedPlan changes.
		if (!(plan instanceof AbstractPlan)) {
			throw new DesignDriverException(new IString(CLASS, -1, "The analysis plan is not of a known kind"));
		}
		if (plan instanceof DOEPlanImpl) {
			analysisType = DOE_ANALYSIS_TYPE;
		} else if (plan instanceof ReliabilityPlanImpl) {
			analysisType = RBD_ANALYSIS_TYPE;
		} else if (plan instanceof MonteCarloPlanImpl) {
			analysisType = MCS_ANALYSIS_TYPE;
		} else {
			throw new DesignDriverException(new IString(CLASS, -1, "A six sigma analysis needs a DOE, Monte Carlo or reliability plan"));
		}
		usedPlan = (AbstractPlan) plan;
	}

	/**
	 * Creates the analysis plan of the chosen type with copies of the inputs and responses and
	 * the technique of this plan.
	 */
	public DesignPlan createUsedPlan() throws DesignDriverException
	{
		AbstractPlan plan;
		DesignTechnique tech = getTechnique();
		if (DOE_ANALYSIS_TYPE.equals(analysisType)) {
			// A DOE plan receives the factors, and the other plans the random variables; every
			// plan receives the responses.
			plan = new DOEPlanImpl((DOETechnique) tech);
			copyInto(plan, FACTOR, FACTOR);
		} else if (RBD_ANALYSIS_TYPE.equals(analysisType)) {
			plan = new ReliabilityPlanImpl();
			if (tech != null) {
				plan.setTechnique(tech);
			}
			copyInto(plan, RANDOM_VARIABLE, RANDOM_VARIABLE);
		} else {
			plan = new MonteCarloPlanImpl();
			if (tech != null) {
				plan.setTechnique(tech);
			}
			copyInto(plan, RANDOM_VARIABLE, RANDOM_VARIABLE);
		}
		// copyInto skips names already present in the target, so parameters the sub-plan created
		// for itself are kept.
		copyInto(plan, RESPONSE, RESPONSE);
		plan.component = component;
		// Only options the new plan already defines by name are passed to its addExecutionOption
		// with this plan's values; options it lacks are not added.
		for (Iterator it = executionOptions.iterator(); it.hasNext();) {
			com.elranex.sdk.designdriver.techniques.Option opt = (com.elranex.sdk.designdriver.techniques.Option) it.next();
			if (plan.getExecutionOption(opt.getName()) != null) {
				plan.addExecutionOption(opt);
			}
		}
		usedPlan = plan;
		return plan;
	}

	private void copyInto(AbstractPlan plan, String from, String to) throws DesignDriverException
	{
		for (Iterator it = getDesignParameters(from).iterator(); it.hasNext();) {
			// Each parameter is cloned before it is added, and a name already in the target
			// category is skipped.
			DesignParameter p = (DesignParameter) ((DesignParameter) it.next()).clone();
			if (plan.getDesignParameter(to, p.getName()) == null) {
				plan.addDesignParameter(p);
			}
		}
	}

	public DesignPlan getOptPlan() throws DesignDriverException
	{
		// The optimization plan is created on first use and shares this plan's component.
		if (optPlan == null) {
			optPlan = new OptimizationPlanImpl();
			optPlan.component = component;
		}
		return optPlan;
	}

	public void setOptPlan(DesignPlan plan) throws DesignDriverException
	{
		// Null is allowed; the next getOptPlan then creates a fresh plan.
		if (plan != null && !(plan instanceof OptimizationPlanImpl)) {
			throw new DesignDriverException(new IString(CLASS, -1, "The plan is no optimization plan"));
		}
		optPlan = (OptimizationPlanImpl) plan;
	}

	// ================================================================== execution

	protected void validateSetup(List issues, DtComponent exe) throws DesignDriverException
	{
		boolean doe = DOE_ANALYSIS_TYPE.equals(analysisType);
		// DOE studies need factors, the other types need random variables.
		if (doe ? getDesignParameters(FACTOR).isEmpty() : getRandomVariables().isEmpty()) {
			issues.add(new ValidationResult(3, exe, new IString(CLASS, -1,
				"The six sigma study has no {0}", doe ? Factor.FACTORS_LABEL : RandomVariable.RANDOM_VARIABLES_LABEL)));
		}
		boolean limits = false;
		for (Iterator it = getResponses().iterator(); it.hasNext();) {
			// A single response with a lower or upper limit is enough.
			limits = limits || ((ResponseImpl) it.next()).hasLimits();
		}
		if (!limits) {
			issues.add(new ValidationResult(3, exe, new IString(CLASS, -1,
				"The six sigma study needs a response with a lower or upper limit")));
		}
	}

	/**
	 * Runs the optimization first in "optimize" mode, then the analysis plan, and computes the
	 * quality measures of the responses.
	 */
	protected void execute() throws RtException
	{
		try {
			// The run mode defaults to analyze; optimizing before createUsedPlan means the moved
			// means and baselines are in place when the parameters are cloned.
			if (OPTIMIZE_DESIGN.equals(optionString(OPTION_RUN_MODE, ANALYZE_DESIGN))) {
				optimize();
			}
			AbstractPlan plan = (AbstractPlan) createUsedPlan();
			runSubPlan(plan);
			computeMeasures(plan);
		} catch (DesignDriverException e) {
			throw new RtException(e, new IString(CLASS, -1, "The six sigma study failed"));
		}
	}

	private void runSubPlan(AbstractPlan plan) throws RtException
	{
		// The sub-plan shares this plan's executor, environment and context, has its parameters
		// relinked and its results started before execute, and its run count is added here.
		plan.executor = executor;
		plan.runtimeEnv = runtimeEnv;
		plan.executionContext = executionContext;
		plan.relinkParameters();
		plan.startResults();
		plan.execute();
		runCounter += plan.runCounter;
	}

	/**
	 * Runs the optimization plan and moves the means of the random variables and the baselines
	 * of the factors of the same names to its best design.
	 */
	private void optimize() throws RtException, DesignDriverException
	{
		OptimizationPlanImpl opt = (OptimizationPlanImpl) getOptPlan();
		runSubPlan(opt);
		OptimizationPlanResults res = (OptimizationPlanResults) opt.planResults;
		// Without best inputs the means and baselines stay as they were.
		if (res.getInputVals() == null) {
			return;
		}
		// The design variables are sorted and matched by index to the best input values.
		java.util.ArrayList vars = new java.util.ArrayList(opt.getDesignVariables());
		java.util.Collections.sort(vars);
		Object best = res.getInputVals();
		for (int i = 0; i < vars.size(); i++) {
			String name = ((DesignParameter) vars.get(i)).getName();
			// Best inputs may come as a double array or an object array; non-numeric entries are
			// skipped.
			Object value = best instanceof double[] ? (Object) Double.valueOf(((double[]) best)[i]) : ((Object[]) best)[i];
			if (!(value instanceof Number)) {
				continue;
			}
			// A name can match both a random variable and a factor, and both are updated; a factor
			// changes only if it has a baseline attribute.
			RandomVariable rv = getRandomVariable(name);
			if (rv != null) {
				rv.setMean(((Number) value).doubleValue());
			}
			Factor f = getFactor(name);
			if (f != null && f.hasAttribute(Factor.ATTRIBUTE_BASELINE)) {
				f.setAttributeValue(Factor.ATTRIBUTE_BASELINE, ((Number) value).doubleValue());
			}
		}
	}

	/**
	 * Computes the quality measures of the responses with limits from the runs of the analysis
	 * plan. A reliability analysis, which has too few runs for counting, uses the normal
	 * distribution of its mean and standard deviation.
	 */
	private void computeMeasures(AbstractPlan plan)
	{
		// Clearing first drops measures of responses that have since been removed or lost their
		// limits; each inner map is keyed by response name in response order.
		measures.clear();
		LinkedHashMap sigma = new LinkedHashMap();
		LinkedHashMap success = new LinkedHashMap();
		LinkedHashMap failure = new LinkedHashMap();
		LinkedHashMap dpm = new LinkedHashMap();
		PlanResultsImpl results = (PlanResultsImpl) plan.planResults;
		for (Iterator it = getResponses().iterator(); it.hasNext();) {
			ResponseImpl r = (ResponseImpl) it.next();
			if (!r.hasLimits()) {
				continue;
			}
			// stats[0] is used as the mean and stats[1] as the standard deviation.
			double[] stats = results.getStatistics(r.getName());
			double mean = stats[0];
			double sd = stats[1];
			double lo = r.getLowerLimit();
			double hi = r.getUpperLimit();
			double pSuccess;
			if (plan instanceof ReliabilityPlanImpl) {
				pSuccess = normalProbability(mean, sd, lo, hi);
			} else {
				// Monte Carlo and DOE plans count runs: 200 non-NaN values with 190 within limits
				// give success 0.95, failure 0.05 and 50000 defects per million.
				DoubleArrayList col = results.getRunResults(r.getName());
				int n = 0;
				int ok = 0;
				for (int i = 0; col != null && i < col.size(); i++) {
					if (!Double.isNaN(col.get(i))) {
						n++;
						if (r.isWithinLimits(col.get(i))) {
							ok++;
						}
					}
				}
				// Without any usable run the success probability is NaN, and failure and defects
				// per million become NaN too.
				pSuccess = n == 0 ? Double.NaN : (double) ok / n;
			}
			// The sigma level is the smaller distance to a set limit: mean 10, sd 2 and limits 4
			// and 13 give min(1.5, 3) = 1.5; it stays infinite when sd is not positive, and a mean
			// beyond a limit makes it negative.
			double level = Double.POSITIVE_INFINITY;
			if (sd > 0.0) {
				if (!Double.isNaN(hi)) {
					level = Math.min(level, (hi - mean) / sd);
				}
				if (!Double.isNaN(lo)) {
					level = Math.min(level, (mean - lo) / sd);
				}
			}
			sigma.put(r.getName(), Double.valueOf(level));
			success.put(r.getName(), Double.valueOf(pSuccess));
			failure.put(r.getName(), Double.valueOf(1.0 - pSuccess));
			dpm.put(r.getName(), Double.valueOf((1.0 - pSuccess) * 1.0e6));
		}
		// The four measure maps are added in a fixed order, which the summary's column order
		// follows.
		measures.put(SIGMA_LEVEL, sigma);
		measures.put(PROBABILITY_OF_SUCCESS, success);
		measures.put(PROBABILITY_OF_FAILURE, failure);
		measures.put(DEFECTS_PER_MILLION, dpm);
	}

	/**
	 * Returns the quality measures: measure key -> (response name -> Double).
	 */
	public Map getQualityMeasures()
	{
		return measures;
	}

	/**
	 * P(lo &lt;= X &lt;= hi) for a normal X; a missing limit does not restrict.
	 */
	static double normalProbability(double mean, double sd, double lo, double hi)
	{
		// A NaN mean or standard deviation gives NaN.
		if (Double.isNaN(mean) || Double.isNaN(sd)) {
			return Double.NaN;
		}
		// With no spread the probability is 1 or 0, depending on whether the mean lies within the
		// limits.
		if (sd <= 0.0) {
			boolean inside = (Double.isNaN(lo) || mean >= lo) && (Double.isNaN(hi) || mean <= hi);
			return inside ? 1.0 : 0.0;
		}
		// With mean 10, sd 2 and limits 4 and 13 this gives normalCdf(1.5) - normalCdf(-3) ≈
		// 0.9332 - 0.0013 = 0.9319.
		double pHi = Double.isNaN(hi) ? 1.0 : normalCdf((hi - mean) / sd);
		double pLo = Double.isNaN(lo) ? 0.0 : normalCdf((lo - mean) / sd);
		return pHi - pLo;
	}

	/**
	 * The standard normal distribution function (complementary error function of W. J. Cody's
	 * rational approximation, accurate to about 1e-7).
	 */
	static double normalCdf(double z)
	{
		// t and erfc are computed from |z| only, and the sign of z chooses between the upper and
		// lower tail; at z = 0 erfc is about 1, giving 0.5.
		double t = 1.0 / (1.0 + 0.5 * Math.abs(z) / Math.sqrt(2.0));
		double erfc = t * Math.exp(-z * z / 2.0 - 1.26551223 + t * (1.00002368 + t * (0.37409196 + t * (0.09678418
			+ t * (-0.18628806 + t * (0.27886807 + t * (-1.13520398 + t * (1.48851587 + t * (-0.82215223
			+ t * 0.17087277)))))))));
		return z >= 0 ? 1.0 - erfc / 2.0 : erfc / 2.0;
	}

	/**
	 * Results of the analysis plan with the quality measures added.
	 */
	protected PlanResults createPlanResults()
	{
		// These results hold no runs of their own; runs, counts and the summary come from the used
		// plan's results.
		return new PlanResultsImpl(this)
		{
			public String getSummary() throws DesignDriverException
			{
				// Without a used plan or its results the summary is empty.
				if (usedPlan == null || usedPlan.planResults == null) {
					return "";
				}
				String inner = usedPlan.planResults.getSummary();
				StringBuffer table = new StringBuffer();
				table.append("<h1 align=\"left\"><u>").append(ResMgr.getMessage(CLASS, -1, "Six Sigma Results"))
					.append("</u></h1>");
				table.append("<table cellpadding=2 cellspacing=2 border=1><tr><th></th><th>")
					.append(SIGMA_LEVEL_LAB).append("</th><th>").append(PROBABILITY_OF_SUCCESS_LAB).append("</th><th>")
					.append(PROBABILITY_OF_FAILURE_LAB).append("</th><th>").append(DEFECTS_PER_MILLION_LAB).append("</th></tr>");
				Map sigma = (Map) measures.get(SIGMA_LEVEL);
				// One row per response in the sigma map; before any measures exist the table has
				// only its header.
				for (Iterator it = sigma == null ? new java.util.ArrayList().iterator() : sigma.keySet().iterator(); it.hasNext();) {
					Object name = it.next();
					table.append("<tr><td>").append(html(String.valueOf(name))).append("</td>");
					String[] keys = {SIGMA_LEVEL, PROBABILITY_OF_SUCCESS, PROBABILITY_OF_FAILURE, DEFECTS_PER_MILLION};
					for (int k = 0; k < keys.length; k++) {
						Double v = (Double) ((Map) measures.get(keys[k])).get(name);
						table.append("<td>").append(format(v.doubleValue())).append("</td>");
					}
					table.append("</tr>");
				}
				table.append("</table>");
				// The measure table goes straight after the inner summary's six-character body
				// tag, or into a new html body when the inner summary has none.
				int body = inner.indexOf("<body>");
				if (body < 0) {
					return "<html><body>" + table + inner + "</body></html>";
				}
				return inner.substring(0, body + 6) + table + inner.substring(body + 6);
			}

			public HashMap getResultParameterHash() throws DesignDriverException
			{
				// The used plan's result hash is extended with one entry per measure key, each a
				// new map copied from the measure.
				HashMap hash = usedPlan != null && usedPlan.planResults != null
					? usedPlan.planResults.getResultParameterHash() : new HashMap();
				for (Iterator it = measures.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					hash.put(e.getKey(), new HashMap((Map) e.getValue()));
				}
				return hash;
			}

			public com.elranex.common.utils.DoubleArrayList getRunResults(String key)
			{
				// Run columns come only from the used plan, null when there is none.
				return usedPlan != null && usedPlan.planResults != null
					? usedPlan.planResults.getRunResults(key) : null;
			}

			public int getNumberOfRuns()
			{
				// The run count is the used plan's, 0 when there is none.
				return usedPlan != null && usedPlan.planResults != null ? usedPlan.planResults.getNumberOfRuns() : 0;
			}
		};
	}
}
