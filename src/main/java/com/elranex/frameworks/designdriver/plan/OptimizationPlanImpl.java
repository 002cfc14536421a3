/*
 * Runs an optimization in which an OptimizationTechnique searches the design variables against
 * objectives and constraints. execute passes the run limit to the technique, records the start
 * time and hands the plan itself to the technique. Each evaluated design comes back through
 * designEvaluated, which records it in the OptimizationPlanResults and may throw
 * TechniqueTerminationException on the time or feasibility options; execute treats that exception
 * as a normal end. Afterwards, finalizePlan can write the best recorded inputs back into the
 * context. Parameters are added, found and removed by category and name, and the technique
 * supplies their attribute defaults, prototypes and checks.
 */
package com.elranex.frameworks.designdriver.plan;

import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.parameters.DesignParameterImpl;
import com.elranex.frameworks.designdriver.parameters.DesignVariableImpl;
import com.elranex.frameworks.designdriver.parameters.ObjectiveImpl;
import com.elranex.frameworks.designdriver.parameters.OutputConstraintImpl;
import com.elranex.frameworks.designdriver.techniques.OptionImpl;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.exceptions.TechniqueTerminationException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.DesignVariable;
import com.elranex.sdk.designdriver.parameters.Objective;
import com.elranex.sdk.designdriver.parameters.OutputConstraint;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;
import com.elranex.sdk.designdriver.plan.PlanResults;
import com.elranex.sdk.designdriver.techniques.AbstractDesignTechnique;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.designdriver.techniques.Option;
import com.elranex.sdk.designdriver.techniques.OptimizationTechnique;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An optimization: the technique searches the design variables for the best design by the
 * objectives and constraints, evaluating each design on the subflow. The plan evaluates the
 * designs the technique asks for, keeps the best one in its {@link OptimizationPlanResults}, and
 * ends the search when a termination option (number of runs, elapsed time, feasibility) says so.
 */
public class OptimizationPlanImpl extends AbstractPlan implements OptimizationPlan
{
	private static final transient Class CLASS = OptimizationPlanImpl.class;

	/**
	 * getCategories returns this shared array instance, so its elements must stay unchanged.
	 */
	private static final String[] CATEGORIES = {DESIGN_VARIABLE, OBJECTIVE, CONSTRAINT};

	/**
	 * This field is only set and returned by its accessors; nothing else in this class reads it.
	 */
	private AssocList terminationBounds;
	/**
	 * Set in execute just before the technique starts, and read by designEvaluated to measure
	 * elapsed time. Each run therefore measures from its own start.
	 */
	private long startMillis;

	public OptimizationPlanImpl() throws DesignDriverException
	{
		super();
		initialize();
	}

	public OptimizationPlanImpl(DtComponent component) throws DesignDriverException
	{
		super();
		initialize(component);
	}

	public OptimizationPlanImpl(DtComponent component, DtExecutable executable, DtAggregateVariable aggregate)
		throws DesignDriverException
	{
		super();
		initialize(component, executable, aggregate);
	}

	public OptimizationPlanImpl(RuntimeEnv env) throws DesignDriverException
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
		return new String[] {OptimizationTechnique.TYPE_NAME};
	}

	public String getDefaultTechniqueName()
	{
		return OptimizationTechnique.DEFAULT_TECHNIQUE_NAME;
	}

	public String getDescription()
	{
		return ResMgr.getMessage(CLASS, -1, "Optimization");
	}

	protected void createExecutionOptions() throws DesignDriverException
	{
		super.createExecutionOptions();
		addOption(AUTO_SCALE, "com.elranex.datatype.Bool", Boolean.FALSE);
		addOption(RERUN_OPTIMUM, "com.elranex.datatype.Bool", Boolean.FALSE);
		// Restoring the best design is on by default. Every termination option starts off: 0 runs,
		// 0 time and NOT_USED for feasibility.
		addOption(RESTORE_BEST_DESIGN, "com.elranex.datatype.Bool", Boolean.TRUE);
		addOption(TERMINATE_BY_RUNS, "com.elranex.datatype.Integer", Integer.valueOf(0));
		addOption(TERMINATE_BY_ELAPSED_TIME, "com.elranex.datatype.Real", Double.valueOf(0.0));
		// Elapsed time is given in minutes unless the units option is changed.
		addOption(ELAPSED_TIME_UNITS, "com.elranex.datatype.Integer", Integer.valueOf(ELAPSED_TIME_MINUTES));
		addOption(TERMINATE_BY_FEASIBILITY, "com.elranex.datatype.Integer", Integer.valueOf(NOT_USED));
	}

	protected DesignParameterImpl newDesignParameter(String category, VariableReference ref, String name)
		throws DesignDriverException
	{
		if (DESIGN_VARIABLE.equals(category)) {
			// With a reference, the parameter is bound to the model variable; otherwise it is
			// created from the name only.
			return ref != null ? new DesignVariableImpl(ref) : new DesignVariableImpl(name, null);
		} else if (OBJECTIVE.equals(category)) {
			return ref != null ? new ObjectiveImpl(ref) : new ObjectiveImpl(name, null);
		} else if (CONSTRAINT.equals(category)) {
			return ref != null ? new OutputConstraintImpl(ref) : new OutputConstraintImpl(name, null);
		}
		throw new DesignDriverException(new IString(CLASS, -1, "\"{0}\" is not a category of an optimization plan", category));
	}

	protected void checkTechniqueKind(DesignTechnique tech) throws DesignDriverException
	{
		if (!(tech instanceof OptimizationTechnique)) {
			throw new DesignDriverException(new IString(CLASS, -1, "{0} is not an optimization technique", tech.getName()));
		}
	}

	protected PlanResults createPlanResults()
	{
		return new OptimizationPlanResults(this);
	}

	public OptimizationTechnique getOptTechnique()
	{
		return (OptimizationTechnique) getTechnique();
	}

	// ================================================================== attributes from the technique

	public List getDefaultAttributes(DesignParameter param) throws DesignDriverException
	{
		// instanceof is used instead of a cast, so a missing technique or one of another kind
		// yields null rather than an exception.
		OptimizationTechnique tech = technique instanceof OptimizationTechnique ? (OptimizationTechnique) technique : null;
		if (tech == null) {
			return null;
		}
		String cat = param.getCategory();
		if (DESIGN_VARIABLE.equals(cat)) {
			return tech.getDefaultDesignVariableAttributes();
		} else if (OBJECTIVE.equals(cat)) {
			return tech.getDefaultObjectiveAttributes();
		} else if (CONSTRAINT.equals(cat)) {
			return tech.getDefaultConstraintAttributes();
		}
		return null;
	}

	public Attribute getAttributePrototype(DesignParameter param, String attrName) throws DesignParameterException
	{
		OptimizationTechnique tech = technique instanceof OptimizationTechnique ? (OptimizationTechnique) technique : null;
		if (tech == null) {
			return null;
		}
		String cat = param.getCategory();
		if (DESIGN_VARIABLE.equals(cat)) {
			// Prototypes are looked up by attribute name in the technique's set for the
			// parameter's category; an unknown category gives null.
			return tech.getDesignVariableAttribute(attrName);
		} else if (OBJECTIVE.equals(cat)) {
			return tech.getObjectiveAttribute(attrName);
		} else if (CONSTRAINT.equals(cat)) {
			return tech.getConstraintAttribute(attrName);
		}
		return null;
	}

	public ValidationResult validateAttribute(DesignParameter param, String attrName, String value)
		throws DesignParameterException
	{
		OptimizationTechnique tech = technique instanceof OptimizationTechnique ? (OptimizationTechnique) technique : null;
		// Without a variable reference, the value is not checked at all and null is returned.
		if (tech == null || param.getVariableReference() == null) {
			return null;
		}
		// Unlike the two methods above, this one dispatches on the parameter's runtime type
		// instead of its category string.
		if (param instanceof DesignVariable) {
			return tech.validateDesignVariableAttribute((DesignVariable) param, attrName, value);
		} else if (param instanceof Objective) {
			return tech.validateObjectiveAttribute((Objective) param, attrName, value);
		} else if (param instanceof OutputConstraint) {
			return tech.validateConstraintAttribute((OutputConstraint) param, attrName, value);
		}
		return null;
	}

	// ================================================================== parameters

	public Collection getDesignVariables()
	{
		return getDesignParameters(DESIGN_VARIABLE);
	}

	public Collection getObjectives()
	{
		return getDesignParameters(OBJECTIVE);
	}

	public Collection getConstraints()
	{
		return getDesignParameters(CONSTRAINT);
	}

	public DesignVariable addDesignVariable(String name) throws DesignDriverException
	{
		DesignVariable dv = getDesignVariable(name);
		// An existing design variable with the same name is returned as it is, so adding a name
		// twice never makes a duplicate.
		return dv != null ? dv : (DesignVariable) addParameterByName(DESIGN_VARIABLE, name);
	}

	/**
	 * Adds an objective; the function is its direction: "minimize", "maximize" or "target"
	 * (null means minimize).
	 */
	public Objective addObjective(String name, String function) throws DesignDriverException
	{
		Objective obj = getObjective(name);
		if (obj == null) {
			obj = (Objective) addParameterByName(OBJECTIVE, name);
		}
		// A null or empty function leaves the direction unchanged, including on an objective that
		// already existed.
		if (obj != null && function != null && function.length() > 0) {
			obj.setDirection(function);
		}
		return obj;
	}

	/**
	 * Adds a constraint with one bound: the function names it, "Lower Bound" (or "&gt;=", "lower"),
	 * "Upper Bound" (or "&lt;=", "upper") or "Target" (or "=", "==").
	 */
	public OutputConstraint addConstraint(String name, String function, double bound) throws DesignDriverException
	{
		// The function is resolved before the lookup, so an unknown function throws before any
		// constraint is added.
		String attr = constraintAttribute(function);
		OutputConstraint con = getConstraint(name);
		if (con == null) {
			con = (OutputConstraint) addParameterByName(CONSTRAINT, name);
		}
		if (con != null) {
			// Each call sets only the one attribute that the function chose, to the given bound.
			con.setBound(attr, bound);
		}
		return con;
	}

	private static String constraintAttribute(String function) throws DesignDriverException
	{
		// Matching ignores case and surrounding spaces, and null becomes "", which matches nothing
		// and throws. For example, " Lower Bound " becomes "lower bound", which starts with
		// "lower" and so maps to the lower bound. The strict signs ">" and "<" map to the same
		// bounds as ">=" and "<=".
		String f = function == null ? "" : function.trim().toLowerCase();
		if (f.equals(">=") || f.equals(">") || f.startsWith("lower")) {
			return OutputConstraint.ATTRIBUTE_LOWER_BOUND;
		} else if (f.equals("<=") || f.equals("<") || f.startsWith("upper")) {
			return OutputConstraint.ATTRIBUTE_UPPER_BOUND;
		} else if (f.equals("=") || f.equals("==") || f.startsWith("target")) {
			return OutputConstraint.ATTRIBUTE_TARGET;
		}
		throw new DesignDriverException(new IString(CLASS, -1,
			"\"{0}\" is not a constraint type; use Lower Bound, Upper Bound or Target", function));
	}

	public DesignVariable getDesignVariable(String name) throws DesignDriverException
	{
		return (DesignVariable) getDesignParameter(DESIGN_VARIABLE, name);
	}

	public Objective getObjective(String name) throws DesignDriverException
	{
		return (Objective) getDesignParameter(OBJECTIVE, name);
	}

	public OutputConstraint getConstraint(String name) throws DesignDriverException
	{
		return (OutputConstraint) getDesignParameter(CONSTRAINT, name);
	}

	public void removeDesignVariable(String name) throws DesignDriverException
	{
		removeNamed(DESIGN_VARIABLE, name);
	}

	public void removeObjective(String name) throws DesignDriverException
	{
		removeNamed(OBJECTIVE, name);
	}

	public void removeConstraint(String name) throws DesignDriverException
	{
		removeNamed(CONSTRAINT, name);
	}

	/**
	 * Returns the current values of the parameters; NaN for one without a numeric value.
	 */
	public double[] getParameterValues(DesignParameter[] params) throws DesignDriverException
	{
		double[] values = new double[params.length];
		for (int i = 0; i < params.length; i++) {
			Value val = currentValue(params[i]);
			try {
				// A missing value or one without a numeric form gives NaN instead of failing; a
				// VariableException during reading is wrapped.
				values[i] = val != null && val.isNumericallyRepresentable() ? val.getAsReal() : Double.NaN;
			} catch (VariableException e) {
				throw new DesignDriverException(e);
			}
		}
		return values;
	}

	/**
	 * Returns the current values of the parameters: String for String parameters, Double for
	 * the others.
	 */
	public Object[] getParameterValuesAsObjectArray(DesignParameter[] params) throws DesignDriverException
	{
		Object[] values = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			Value val = currentValue(params[i]);
			try {
				// Whether a parameter is a String is decided by its type name. A missing String
				// value becomes "", and every other type is boxed as a Double, with NaN when it is
				// not numeric.
				if ("com.elranex.datatype.String".equals(params[i].getType())) {
					values[i] = val == null ? "" : val.getAsString();
				} else {
					values[i] = Double.valueOf(val != null && val.isNumericallyRepresentable() ? val.getAsReal() : Double.NaN);
				}
			} catch (VariableException e) {
				throw new DesignDriverException(e);
			}
		}
		return values;
	}

	/**
	 * The value of the parameter in the execution context, else in the model.
	 */
	private Value currentValue(DesignParameter param) throws DesignDriverException
	{
		try {
			// The context is searched by parameter name first. A VariableException there is
			// swallowed, and the model reference is used instead. With no reference either, the
			// result is null.
			if (executionContext != null) {
				try {
					return new VariableReference(executionContext, param.getName()).getValueObj();
				} catch (VariableException e) {
					// not in the context: use the reference
				}
			}
			return param.getVariableReference() == null ? null : param.getVariableReference().getValueObj();
		} catch (VariableException e) {
			throw new DesignDriverException(e);
		}
	}

	public String[] getParameterTypes(DesignParameter[] params) throws DesignDriverException
	{
		String[] types = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			// Types are copied in the same order as the parameters, so index i of the result
			// describes params[i].
			types[i] = params[i].getType();
		}
		return types;
	}

	public File getLocalDir() throws RtException
	{
		if (runtimeEnv != null) {
			return runtimeEnv.getLocalDir();
		}
		// When there is no runtime environment, the JVM's temporary directory is used instead.
		return new File(System.getProperty("java.io.tmpdir"));
	}

	public AssocList getTerminationBoundsList() throws DesignDriverException
	{
		return terminationBounds;
	}

	public void setTerminationBoundsList(AssocList termBounds) throws DesignDriverException
	{
		terminationBounds = termBounds;
	}

	// ================================================================== execution

	protected void validateSetup(List issues, DtComponent exe) throws DesignDriverException
	{
		// The checks add issues instead of throwing, so every problem is reported together.
		if (getDesignVariables().isEmpty()) {
			issues.add(new ValidationResult(3, exe, new IString(CLASS, -1, "The optimization has no design variables")));
		}
		// Only a plan with neither kind fails this check; constraints alone, or objectives alone,
		// are enough.
		if (getObjectives().isEmpty() && getConstraints().isEmpty()) {
			issues.add(new ValidationResult(3, exe, new IString(CLASS, -1,
				"The optimization has neither objectives nor constraints")));
		}
		OptimizationTechnique tech = getOptTechnique();
		if (tech != null) {
			// The technique adds its own issues to the same list after the plan's checks.
			tech.validateSetup(issues, this, exe);
		}
	}

	/**
	 * Passes the run limit to the technique (its internal option TERMINATE_BY_RUNS) and lets the
	 * technique search; a termination ends the search normally.
	 */
	protected void execute() throws RtException
	{
		OptimizationTechnique tech = getOptTechnique();
		if (tech == null) {
			throw new RtException(new IString(CLASS, -1, "The optimization has no technique"));
		}
		try {
			// The run limit is set before the technique starts so that the technique sees it on
			// its first design.
			setRunLimit(tech);
			startMillis = System.currentTimeMillis();
			// A TechniqueTerminationException thrown from designEvaluated passes up through the
			// technique and ends here as a normal finish. Other DesignDriverExceptions are wrapped
			// in an RtException that names the technique.
			tech.execute(this);
		} catch (TechniqueTerminationException e) {
			// the technique stopped because a termination option was met
		} catch (DesignDriverException e) {
			throw new RtException(e, new IString(CLASS, -1, "The optimization technique {0} failed", tech.getName()));
		}
	}

	private void setRunLimit(OptimizationTechnique tech) throws DesignDriverException
	{
		// Only an AbstractDesignTechnique carries internal options, so other techniques get no run
		// limit from the plan.
		if (!(tech instanceof AbstractDesignTechnique)) {
			return;
		}
		int runs = optionInt(TERMINATE_BY_RUNS, 0);
		AbstractDesignTechnique adt = (AbstractDesignTechnique) tech;
		Option limit = adt.getInternalOption(TERMINATE_BY_RUNS);
		if (limit == null) {
			// When the technique has no such option yet, one is added only for a positive limit.
			// For example, runs=50 creates the option and sets it to 50.
			if (runs <= 0) {
				return;
			}
			limit = new OptionImpl(TERMINATE_BY_RUNS, "com.elranex.datatype.Integer");
			adt.addInternalOption(limit);
		}
		// An option that already exists is always overwritten, even with 0, so a limit from an
		// earlier run does not carry over.
		limit.setValue(runs);
	}

	/**
	 * Keeps the best design and ends the search when the elapsed time or the feasibility
	 * termination option is met.
	 */
	protected void designEvaluated(DesignParameter[] inputs, Object values, DesignParameter[] outputs,
		double[] outputValues, SubflowResults res) throws RtException
	{
		super.designEvaluated(inputs, values, outputs, outputValues, res);
		OptimizationPlanResults results = (OptimizationPlanResults) planResults;
		// The feasible count is read before recording, so that a rise afterwards shows this design
		// was feasible; for example, going from 4 to 5 means feasible.
		long feasibleBefore = results.getNumFeasibleDesigns();
		try {
			// runCounter is the run number kept by the base plan; it is passed so that the results
			// can tie this evaluation to its run.
			results.recordEvaluation(runCounter, values, outputs, outputValues, res);
		} catch (DesignDriverException e) {
			throw new RtException(e, new IString(CLASS, -1, "Could not evaluate the objective and constraints"));
		}
		double limit = optionReal(TERMINATE_BY_ELAPSED_TIME, 0.0);
		if (limit > 0.0) {
			int units = optionInt(ELAPSED_TIME_UNITS, ELAPSED_TIME_MINUTES);
			// Any unit other than hours or minutes counts as seconds. For example, a limit of 1.5
			// in hours becomes 5400 seconds.
			double seconds = limit * (units == ELAPSED_TIME_HOURS ? 3600.0 : units == ELAPSED_TIME_MINUTES ? 60.0 : 1.0);
			// The time is only checked after a design has been evaluated, so the search can run
			// past the limit by up to one evaluation.
			if ((System.currentTimeMillis() - startMillis) / 1000.0 >= seconds) {
				throw new TechniqueTerminationException(new IString(CLASS, -1, "The optimization reached its time limit"));
			}
		}
		int feasibility = optionInt(TERMINATE_BY_FEASIBILITY, NOT_USED);
		boolean lastFeasible = results.getNumFeasibleDesigns() > feasibleBefore;
		// This expects outputValues to be non-empty. A nonzero last value keeps the feasibility
		// rule below from ending the search.
		boolean failed = outputValues[outputValues.length - 1] != 0.0;
		if (!failed && ((feasibility == TERMINATE_WHEN_FEASIBLE && lastFeasible)
			|| (feasibility == TERMINATE_WHEN_INFEASIBLE && !lastFeasible))) {
			throw new TechniqueTerminationException(new IString(CLASS, -1,
				"The optimization ended on the feasibility of a design"));
		}
	}

	/**
	 * Returns the results and, when "Restore best design" is set, gives the design variables in
	 * the context the values of the best design.
	 */
	public void finalizePlan(RuntimeEnv env, com.elranex.sdk.designdriver.component.DesignDriverPostProcessor results)
		throws RtException
	{
		// The base plan finishes its work first, and only then are the best inputs written back.
		super.finalizePlan(env, results);
		OptimizationPlanResults opr = planResults instanceof OptimizationPlanResults
			? (OptimizationPlanResults) planResults : null;
		// The runtime environment's context is preferred, and the plan's execution context is used
		// when no environment is given.
		Context ctx = env != null ? env.getContext() : executionContext;
		// Nothing is restored when no best inputs were recorded, there is no context or the option
		// is off.
		if (opr == null || ctx == null || opr.getInputVals() == null || !optionBoolean(RESTORE_BEST_DESIGN, true)) {
			return;
		}
		// the best inputs are held in the technique's order, which is the sorted order
		ArrayList vars = new ArrayList(getDesignVariables());
		// Sorting a copy leaves the plan's own collection in its original order.
		java.util.Collections.sort(vars);
		Object best = opr.getInputVals();
		for (int i = 0; i < vars.size(); i++) {
			// The best inputs are either a double[], whose values are boxed, or an Object[], whose
			// values are used as they are. Either way, the array must hold at least one entry per
			// design variable.
			Object value = best instanceof double[] ? (Object) Double.valueOf(((double[]) best)[i]) : ((Object[]) best)[i];
			setInputValue(ctx, (DesignParameter) vars.get(i), value);
		}
	}
}
