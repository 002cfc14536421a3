/*
 * Builds a target-solver plan that holds two kinds of design parameter: variables, which are its
 * only inputs, and targets. newDesignParameter creates each one for its category, from a variable
 * reference or from a bare name. Each parameter takes its attribute list from the plan's
 * technique, chosen by the parameter's category. Only a TargetSolverTechnique is accepted as the
 * technique. validateSetup collects setup problems, execute hands the whole run to the technique,
 * and the results add the technique's summary and result values.
 */
package com.elranex.frameworks.designdriver.plan;

import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.parameters.DesignParameterImpl;
import com.elranex.frameworks.designdriver.parameters.DesignVariableImpl;
import com.elranex.frameworks.designdriver.parameters.OutputConstraintImpl;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.DesignVariable;
import com.elranex.sdk.designdriver.parameters.OutputConstraint;
import com.elranex.sdk.designdriver.plan.PlanResults;
import com.elranex.sdk.designdriver.plan.TargetSolverPlan;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.designdriver.techniques.TargetSolverTechnique;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.VariableReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A target solver: the technique changes the variables until the target outputs reach their
 * targets, running the subflow through the plan (executeSubflow). The attributes of variables
 * and targets come from the technique's design parameter attributes.
 */
public class TargetSolverPlanImpl extends AbstractPlan implements TargetSolverPlan
{
	/**
	 * Passed to ResMgr and IString as the class that owns each localized message.
	 */
	private static final transient Class CLASS = TargetSolverPlanImpl.class;

	/**
	 * Lists both categories the plan holds, while getInputCategories names VARIABLE alone as
	 * input.
	 */
	private static final String[] CATEGORIES = {VARIABLE, TARGET};

	public TargetSolverPlanImpl() throws DesignDriverException
	{
		super();
		initialize();
	}

	public TargetSolverPlanImpl(DtComponent component) throws DesignDriverException
	{
		super();
		initialize(component);
	}

	public TargetSolverPlanImpl(RuntimeEnv env) throws DesignDriverException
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
		return new String[] {VARIABLE};
	}

	public String[] getTechniqueTypes() throws TechniqueException
	{
		return new String[] {TargetSolverTechnique.TYPE_NAME};
	}

	public String getDefaultTechniqueName()
	{
		return TargetSolverTechnique.DEFAULT_TECHNIQUE_NAME;
	}

	public String getDescription()
	{
		return ResMgr.getMessage(CLASS, -1, "Target Solver");
	}

	protected void checkTechniqueKind(DesignTechnique tech) throws DesignDriverException
	{
		// getTargetSolverTechnique casts the technique without a check, so a technique of any
		// other kind is refused here with an exception that carries its name.
		if (!(tech instanceof TargetSolverTechnique)) {
			throw new DesignDriverException(new IString(CLASS, -1, "{0} is not a target solver technique", tech.getName()));
		}
	}

	protected DesignParameterImpl newDesignParameter(String category, VariableReference ref, String name)
		throws DesignDriverException
	{
		// A reference gives a parameter bound to that variable, and without one only the name is
		// used. A category other than VARIABLE or TARGET falls through to the exception.
		if (VARIABLE.equals(category)) {
			return ref != null ? new DesignVariableImpl(ref) : new DesignVariableImpl(name, null);
		} else if (TARGET.equals(category)) {
			return ref != null ? new OutputConstraintImpl(ref) : new OutputConstraintImpl(name, null);
		}
		throw new DesignDriverException(new IString(CLASS, -1, "\"{0}\" is not a category of a target solver plan", category));
	}

	/**
	 * Every variable and target carries the technique's attributes for its kind.
	 */
	public List getDefaultAttributes(DesignParameter param) throws DesignDriverException
	{
		// Returns null while no technique is set. Otherwise the list depends on the parameter's
		// category, so a variable and a target can get different attributes.
		return technique == null ? null : technique.getDesignParameterAttributes(param.getCategory(), this);
	}

	public Attribute getAttributePrototype(DesignParameter param, String attrName) throws DesignParameterException
	{
		if (technique == null) {
			return null;
		}
		// Linear search by exact, case-sensitive name through the category's attributes. It
		// returns null both when no technique is set and when no attribute matches.
		for (Iterator it = technique.getDesignParameterAttributes(param.getCategory(), this).iterator(); it.hasNext();) {
			Attribute attr = (Attribute) it.next();
			if (attr.getName().equals(attrName)) {
				return attr;
			}
		}
		return null;
	}

	public TargetSolverTechnique getTargetSolverTechnique()
	{
		return (TargetSolverTechnique) getTechnique();
	}

	// ================================================================== parameters

	public OutputConstraint addTarget(String name) throws DesignDriverException
	{
		// Returns the existing target of that name rather than adding a second one, so repeated
		// calls yield the same object.
		OutputConstraint t = getTarget(name);
		return t != null ? t : (OutputConstraint) addParameterByName(TARGET, name);
	}

	public void addTarget(OutputConstraint con) throws DesignDriverException
	{
		// Adds the given constraint as it is, without the existing-target check that the name and
		// reference forms make.
		addDesignParameter(con);
	}

	public void addTarget(VariableReference ref) throws DesignDriverException
	{
		// References that are already targets are skipped, so addTargets may be given collections
		// that overlap the current targets.
		if (!isTarget(ref)) {
			addParameterByReference(TARGET, ref, null);
		}
	}

	public void addTargets(Collection<VariableReference> refs) throws DesignDriverException
	{
		for (Iterator it = refs.iterator(); it.hasNext();) {
			addTarget((VariableReference) it.next());
		}
	}

	public OutputConstraint getTarget(String name)
	{
		return (OutputConstraint) getDesignParameter(TARGET, name);
	}

	public DesignVariable getVariable(String name) throws DesignDriverException
	{
		return (DesignVariable) getDesignParameter(VARIABLE, name);
	}

	public DesignVariable addVariable(String name) throws DesignDriverException
	{
		DesignVariable v = getVariable(name);
		// Like addTarget(String), this returns an existing variable of the same name instead of
		// adding a duplicate.
		return v != null ? v : (DesignVariable) addParameterByName(VARIABLE, name);
	}

	public void addVariable(DesignVariable var) throws DesignDriverException
	{
		addDesignParameter(var);
	}

	public void addVariable(VariableReference ref) throws DesignDriverException
	{
		// Skips references that are already variables, so addVariables can be called again with
		// the same collection without adding duplicates.
		if (!isVariable(ref)) {
			addParameterByReference(VARIABLE, ref, null);
		}
	}

	public void addVariables(Collection<VariableReference> refs) throws DesignDriverException
	{
		for (Iterator it = refs.iterator(); it.hasNext();) {
			addVariable((VariableReference) it.next());
		}
	}

	public Collection<OutputConstraint> getTargets()
	{
		return (Collection<OutputConstraint>) getDesignParameters(TARGET);
	}

	public Collection<DesignVariable> getVariables()
	{
		return (Collection<DesignVariable>) getDesignParameters(VARIABLE);
	}

	public boolean isTarget(VariableReference ref) throws DesignDriverException
	{
		return isDesignParameter(TARGET, ref);
	}

	public boolean isVariable(VariableReference ref) throws DesignDriverException
	{
		return isDesignParameter(VARIABLE, ref);
	}

	// ================================================================== execution

	protected void validateSetup(List issues, DtComponent exe) throws DesignDriverException
	{
		// A missing variable or target is added to the issue list with severity 3 rather than
		// thrown, so the technique's own checks below still append to the same list.
		if (getVariables().isEmpty() || getTargets().isEmpty()) {
			issues.add(new ValidationResult(3, exe, new IString(CLASS, -1,
				"The target solver needs at least one variable and one target")));
		}
		TargetSolverTechnique tech = getTargetSolverTechnique();
		if (tech != null) {
			try {
				tech.validate(issues);
			} catch (com.elranex.sdk.exception.SDKException e) {
				// The technique's SDKException is wrapped so that callers see only
				// DesignDriverException.
				throw new DesignDriverException(e);
			}
		}
	}

	/**
	 * Lets the technique solve; it runs the subflow through executeSubflow.
	 */
	protected void execute() throws RtException
	{
		TargetSolverTechnique tech = getTargetSolverTechnique();
		// A run with no technique cannot proceed and is reported as a run-time error.
		if (tech == null) {
			throw new RtException(new IString(CLASS, -1, "The target solver has no technique"));
		}
		// The technique drives the whole solve, using the inherited run-time environment and
		// execution context.
		tech.execute(runtimeEnv, executionContext);
	}

	/**
	 * Results that start with the technique's summary and hold the technique's result values.
	 */
	protected PlanResults createPlanResults()
	{
		// Anonymous results subclass whose summary header is the technique's summary, and which
		// stays empty when no technique is set.
		return new PlanResultsImpl(this)
		{
			protected void appendSummaryHeader(StringBuffer buf) throws DesignDriverException
			{
				TargetSolverTechnique tech = getTargetSolverTechnique();
				if (tech != null) {
					buf.append(tech.getSummary());
				}
			}

			public HashMap getResultParameterHash() throws DesignDriverException
			{
				HashMap hash = super.getResultParameterHash();
				TargetSolverTechnique tech = getTargetSolverTechnique();
				if (tech != null) {
					// The technique's values are put in after the base values, so on a shared key
					// the technique's value replaces the base one. For example, a base entry x=1
					// and a technique entry x=2 leave x=2.
					hash.putAll(tech.getResultParameterHash(TargetSolverPlanImpl.this));
				}
				return hash;
			}
		};
	}
}
