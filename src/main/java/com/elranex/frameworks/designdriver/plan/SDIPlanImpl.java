/*
 * Improves a design by repeated random sampling over the plan's design variables, and records
 * every subflow run. execute first works out a lower bound, an upper bound and a start center for
 * each variable. Each step then takes unit sample points from the sampling technique, maps them
 * into a box and passes each design to runDesign. writeIterationData stores every run, tagged with
 * the step held in currentStep. In improve mode the summed objective measures of the responses
 * pick the best design of each step, which becomes the new center and the final point when it
 * beats the best so far. The defaults set in createExecutionOptions equal the fallbacks used by
 * the option getters.
 */
package com.elranex.frameworks.designdriver.plan;

import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.parameters.DesignParameterImpl;
import com.elranex.frameworks.designdriver.parameters.DesignVariableImpl;
import com.elranex.frameworks.designdriver.parameters.ResponseImpl;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.DesignVariable;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.plan.SDIPlan;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.designdriver.techniques.SamplingTechnique;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableReference;

import java.util.Collection;
import java.util.List;

/**
 * Stochastic design improvement. The design variables scatter around a center design within
 * their bounds (the whole range at the first step, half of it at the next, and so on); the
 * sampling technique places the samples. In "analyze" mode one step is run around the current
 * design. In "improve" mode every step moves the center to the sample that best meets the
 * objectives of the responses (their "Objective", "Target" and "Weight" attributes), and the
 * steps end early when the improvement falls below the termination threshold.
 */
public class SDIPlanImpl extends AbstractPlan implements SDIPlan
{
	private static final transient Class CLASS = SDIPlanImpl.class;

	public static final String DESIGN_VARIABLE = DesignVariable.CATEGORY;
	public static final String RESPONSE = Response.RESPONSE;

	/**
	 * Both categories are managed by the base plan, but only design variables are inputs, as
	 * getInputCategories returns.
	 */
	private static final String[] CATEGORIES = {DESIGN_VARIABLE, RESPONSE};

	/** the step the samples being run belong to */
	private int currentStep = 0;

	/**
	 * Each constructor calls super() and then the initialize overload that matches its source:
	 * none, a component, a component with executable and aggregate, or a run-time environment.
	 */
	public SDIPlanImpl() throws DesignDriverException
	{
		super();
		initialize();
	}

	public SDIPlanImpl(DtComponent component) throws DesignDriverException
	{
		super();
		initialize(component);
	}

	public SDIPlanImpl(DtComponent component, DtExecutable executable, DtAggregateVariable aggregate)
		throws DesignDriverException
	{
		super();
		initialize(component, executable, aggregate);
	}

	public SDIPlanImpl(RuntimeEnv env) throws DesignDriverException
	{
		super();
		initialize(env);
	}

	protected String[] getCategories()
	{
		return CATEGORIES;
	}

	protected String[] getInputCategories()
	{
		return new String[] {DESIGN_VARIABLE};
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
		return ResMgr.getMessage(CLASS, -1, "Stochastic Design Improvement");
	}

	protected void checkTechniqueKind(DesignTechnique tech) throws DesignDriverException
	{
		// Rejecting other kinds matches the unchecked cast to SamplingTechnique at the start of
		// execute.
		if (!(tech instanceof SamplingTechnique)) {
			throw new DesignDriverException(new IString(CLASS, -1, "{0} is not a sampling technique", tech.getName()));
		}
	}

	protected void createExecutionOptions() throws DesignDriverException
	{
		super.createExecutionOptions();
		addOption(OPTION_RUN_MODE, "com.elranex.datatype.String", ANALYZE_DESIGN);
		// The simulation count is read only in analyze mode, the step count and samples per step
		// only in improve mode; a seed of -1 makes execute skip setRandomSeed.
		addOption(OPTION_NUMBER_OF_SIMLUATIONS, "com.elranex.datatype.Integer", Integer.valueOf(20));
		addOption(OPTION_NUMBER_OF_STEPS, "com.elranex.datatype.Integer", Integer.valueOf(5));
		addOption(OPTION_NUMBER_OF_SAMPLES_PER_STEP, "com.elranex.datatype.Integer", Integer.valueOf(10));
		addOption(OPTION_TERMINATION_THRESHOLD, "com.elranex.datatype.Real", Double.valueOf(0.01));
		addOption(OPTION_RANDOM_SEED, "com.elranex.datatype.Integer", Integer.valueOf(-1));
	}

	protected DesignParameterImpl newDesignParameter(String category, VariableReference ref, String name)
		throws DesignDriverException
	{
		if (DESIGN_VARIABLE.equals(category)) {
			// With a variable reference the parameter is bound to it; without one it is created
			// from the name alone.
			return ref != null ? new DesignVariableImpl(ref) : new DesignVariableImpl(name, null);
		} else if (RESPONSE.equals(category)) {
			return ref != null ? new ResponseImpl(ref) : new ResponseImpl(name, null);
		}
		throw new DesignDriverException(new IString(CLASS, -1, "\"{0}\" is not a category of an SDI plan", category));
	}

	// ================================================================== parameters

	public Collection getDesignVariables()
	{
		return getDesignParameters(DESIGN_VARIABLE);
	}

	public DesignVariable addDesignVariable(String name) throws DesignDriverException
	{
		DesignVariable dv = getDesignVariable(name);
		// Adding a name that already exists returns the existing variable instead of creating a
		// duplicate.
		return dv != null ? dv : (DesignVariable) addParameterByName(DESIGN_VARIABLE, name);
	}

	public DesignVariable getDesignVariable(String name) throws DesignDriverException
	{
		return (DesignVariable) getDesignParameter(DESIGN_VARIABLE, name);
	}

	public void removeDesignVariable(String name) throws DesignDriverException
	{
		removeNamed(DESIGN_VARIABLE, name);
	}

	/**
	 * Adds a response whose objective the improvement follows.
	 */
	public Response addResponse(String name) throws DesignDriverException
	{
		Response r = (Response) getDesignParameter(RESPONSE, name);
		// Objective and weight attributes are added only to a newly created response, so adding an
		// existing name again leaves its attributes as set.
		if (r == null) {
			r = (Response) addParameterByName(RESPONSE, name);
			if (r != null) {
				r.addObjectiveAttribute();
				r.addWeightAttribute();
			}
		}
		return r;
	}

	public Collection getResponses()
	{
		return getDesignParameters(RESPONSE);
	}

	public String getRunMode() throws DesignDriverException
	{
		return optionString(OPTION_RUN_MODE, ANALYZE_DESIGN);
	}

	public int getNumberOfSamples() throws DesignDriverException
	{
		return optionInt(OPTION_NUMBER_OF_SIMLUATIONS, 20);
	}

	public int getNumberOfSDISteps() throws DesignDriverException
	{
		return optionInt(OPTION_NUMBER_OF_STEPS, 5);
	}

	public double getTerminationThreshold() throws DesignDriverException
	{
		return optionReal(OPTION_TERMINATION_THRESHOLD, 0.01);
	}

	public int getEstimatedSubflowRuns() throws DesignDriverException
	{
		if (IMPROVE_DESIGN.equals(getRunMode())) {
			// Improve mode estimates steps times samples per step, 5 × 10 = 50 with the defaults;
			// fewer runs happen when the steps end early.
			return getNumberOfSDISteps() * optionInt(OPTION_NUMBER_OF_SAMPLES_PER_STEP, 10);
		}
		return getNumberOfSamples();
	}

	/**
	 * Stores a run of the current step, with its step number under "SDI Step #".
	 */
	public void writeIterationData(SubflowResults results) throws RtException
	{
		// The step number is stored before the run results, so each stored run carries the step
		// during which execute ran it.
		planResults.storeValue(SDI_STEP, currentStep);
		planResults.storeRunResults(results);
	}

	// ================================================================== execution

	protected void validateSetup(List issues, DtComponent exe) throws DesignDriverException
	{
		if (getDesignVariables().isEmpty()) {
			issues.add(new ValidationResult(3, exe, new IString(CLASS, -1, "The SDI plan has no design variables")));
		}
		// Only improve mode reads objective measures, so analyze mode may run without responses.
		if (IMPROVE_DESIGN.equals(getRunMode()) && getResponses().isEmpty()) {
			issues.add(new ValidationResult(3, exe, new IString(CLASS, -1, "Improving a design needs responses with objectives")));
		}
	}

	protected void execute() throws RtException
	{
		SamplingTechnique tech = (SamplingTechnique) getTechnique();
		if (tech == null) {
			throw new RtException(new IString(CLASS, -1, "The SDI plan has no sampling technique"));
		}
		try {
			// The int option is widened to long; the default -1 leaves the seed untouched.
			long seed = optionInt(OPTION_RANDOM_SEED, -1);
			if (seed != -1) {
				setRandomSeed(seed);
			}
			// The arrays fix the variable order, so index i names the same variable in lower,
			// upper, center and every sample row.
			DesignVariableImpl[] dvs = (DesignVariableImpl[]) getDesignVariables().toArray(new DesignVariableImpl[0]);
			ResponseImpl[] responses = (ResponseImpl[]) getResponses().toArray(new ResponseImpl[0]);
			double[] lower = new double[dvs.length];
			double[] upper = new double[dvs.length];
			double[] center = new double[dvs.length];
			for (int i = 0; i < dvs.length; i++) {
				center[i] = startValue(dvs[i]);
				double lb = dvs[i].getRealAttribute(DesignVariable.LOWER_BOUND, Double.NaN);
				double ub = dvs[i].getRealAttribute(DesignVariable.UPPER_BOUND, Double.NaN);
				// A missing bound falls back to the center plus or minus 10% of its magnitude, at
				// least 0.001: a center of 50 gives 45 to 55, a center of 0 gives -0.001 to 0.001.
				double half = Math.max(Math.abs(center[i]) * 0.1, 1e-3);
				lower[i] = Double.isNaN(lb) ? center[i] - half : lb;
				upper[i] = Double.isNaN(ub) ? center[i] + half : ub;
			}
			boolean improve = IMPROVE_DESIGN.equals(getRunMode());
			// Analyze mode runs one step of getNumberOfSamples samples; improve mode runs at least
			// one step of at least one sample each.
			int steps = improve ? Math.max(1, getNumberOfSDISteps()) : 1;
			int perStep = improve ? Math.max(1, optionInt(OPTION_NUMBER_OF_SAMPLES_PER_STEP, 10)) : Math.max(1, getNumberOfSamples());
			// Starting at infinity lets the first step that has a successful run always set the
			// center.
			double bestMeasure = Double.POSITIVE_INFINITY;
			for (currentStep = 1; currentStep <= steps; currentStep++) {
				// The box width halves each step: step 1 uses the whole bound range, step 3 a
				// quarter of it.
				double spread = Math.pow(0.5, currentStep - 1);
				// The returned rows are indexed by sample and then by variable, and each entry is
				// used as a fraction of the box below.
				double[][] u = tech.getSamplePoints(perStep, dvs.length);
				double stepBest = Double.POSITIVE_INFINITY;
				double[] stepBestDesign = null;
				for (int s = 0; s < perStep; s++) {
					double[] design = new double[dvs.length];
					for (int i = 0; i < dvs.length; i++) {
						double width = (upper[i] - lower[i]) * spread;
						// The box is centered on the current center and clipped to the bounds:
						// with bounds 0 to 10, center 9 and step 2 the width is 5, so lo = 6.5 and
						// hi = min(10, 11.5) = 10.
						double lo = Math.max(lower[i], center[i] - width / 2);
						double hi = Math.min(upper[i], center[i] + width / 2);
						// Analyze mode ignores the center and samples across the full bounds.
						if (!improve) {
							lo = lower[i];
							hi = upper[i];
						}
						// A fraction of 0.25 in the box 6.5 to 10 gives 6.5 + 0.25 × 3.5 = 7.375.
						design[i] = lo + u[s][i] * (hi - lo);
					}
					SubflowResults res = runDesign(dvs, box(design));
					// Every run is stored, failed ones included; only successful runs in improve
					// mode take part in the comparison.
					writeIterationData(res);
					if (improve && res.wasSucessful()) {
						double[] outs = readOutputs(res, responses);
						double measure = 0.0;
						for (int r = 0; r < responses.length; r++) {
							// Lower sums are better; outs is read in the order of the responses
							// array, so outs[r] belongs to responses[r].
							measure += responses[r].getObjectiveMeasure(outs[r]);
						}
						// The strict comparison keeps the first of several equally good samples.
						if (measure < stepBest) {
							stepBest = measure;
							stepBestDesign = design;
						}
					}
				}
				// A step with no successful run leaves the center and the best measure unchanged
				// and skips the termination test.
				if (!improve || stepBestDesign == null) {
					continue;
				}
				// Gain is how far this step's best lies below the overall best, and zero when it
				// is no better; the test below ignores it on step 1.
				double gain = Math.max(0.0, bestMeasure - stepBest);
				if (stepBest < bestMeasure) {
					center = stepBestDesign;
					bestMeasure = stepBest;
					// planResults gets its own copy of the new center array.
					planResults.setFinalPoint(center.clone());
				}
				// The threshold is scaled by the best measure once its magnitude exceeds 1: with
				// threshold 0.01 and best 250 a step must gain at least 2.5, with best 0.3 it must
				// gain 0.01.
				if (currentStep > 1 && gain < getTerminationThreshold() * Math.max(1.0, Math.abs(bestMeasure))) {
					// the step improved the design by less than the threshold
					break;
				}
			}
		} catch (DesignDriverException e) {
			throw new RtException(e, new IString(CLASS, -1, "The stochastic design improvement failed"));
		}
	}

	/**
	 * Takes the start value from the execution context, else from the variable's own numeric
	 * value, else from the midpoint of both bounds, else 0: with no value and bounds 2 and 8 it
	 * returns 5.
	 */
	private double startValue(DesignVariableImpl dv)
	{
		if (executionContext != null) {
			// A NaN here falls through to the variable's own value.
			double v = readValue(executionContext, dv.getName());
			if (!Double.isNaN(v)) {
				return v;
			}
		}
		try {
			Value val = dv.getValueObj();
			if (val != null && val.isNumericallyRepresentable()) {
				return val.getAsReal();
			}
		} catch (Exception e) {
			// no current value
		}
		double lb = dv.getRealAttribute(DesignVariable.LOWER_BOUND, Double.NaN);
		double ub = dv.getRealAttribute(DesignVariable.UPPER_BOUND, Double.NaN);
		// The midpoint is used only when both bounds are set; with one bound or none the start is
		// 0.
		return !Double.isNaN(lb) && !Double.isNaN(ub) ? (lb + ub) / 2 : 0.0;
	}
}
