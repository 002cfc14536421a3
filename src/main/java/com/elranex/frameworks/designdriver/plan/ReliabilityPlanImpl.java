/*
 * Sets up a reliability study on the random-variable plan base. It accepts only reliability
 * techniques and adds an option to update the mean values. On execute it hands itself to the
 * technique. A Monte Carlo plan can be built on the same component and filled with clones of the
 * random variables and responses plus the option values both plans share. Edits made in that plan
 * are pulled back by copyFromMCSPlan, which matches variables by name. The results it creates put
 * the technique's summary at the head of the HTML summary.
 */
package com.elranex.frameworks.designdriver.plan;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.designdriver.plan.MonteCarloPlan;
import com.elranex.sdk.designdriver.plan.PlanResults;
import com.elranex.sdk.designdriver.plan.ReliabilityPlan;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.designdriver.techniques.ReliabilityTechnique;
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
 * A reliability study: the reliability technique evaluates designs of the random variables
 * through the plan (evaluateDesignPoint and evaluateDesignPointSet) and computes the reliability
 * of the responses. The plan can carry a Monte Carlo plan of the same variables to check the
 * technique's result by simulation.
 */
public class ReliabilityPlanImpl extends AbstractRandomPlan implements ReliabilityPlan
{
	private static final transient Class CLASS = ReliabilityPlanImpl.class;

	/**
	 * Null until createMCSPlan and again after deleteMCSPlan; copyFromMCSPlan does nothing while
	 * it is null.
	 */
	private MonteCarloPlanImpl mcsPlan;

	public ReliabilityPlanImpl() throws DesignDriverException
	{
		// Each constructor runs the base constructor first and then the initialize overload for
		// its arguments.
		super();
		initialize();
	}

	public ReliabilityPlanImpl(DtComponent component) throws DesignDriverException
	{
		super();
		initialize(component);
	}

	public ReliabilityPlanImpl(DtComponent component, DtExecutable executable, DtAggregateVariable aggregate)
		throws DesignDriverException
	{
		super();
		initialize(component, executable, aggregate);
	}

	public ReliabilityPlanImpl(RuntimeEnv env) throws DesignDriverException
	{
		super();
		initialize(env);
	}

	public String[] getTechniqueTypes() throws TechniqueException
	{
		return new String[] {ReliabilityTechnique.TYPE_NAME};
	}

	public String getDefaultTechniqueName()
	{
		return ReliabilityTechnique.DEFAULT_TECHNIQUE_NAME;
	}

	public String getDescription()
	{
		return ResMgr.getMessage(CLASS, -1, "Reliability Analysis");
	}

	protected void checkTechniqueKind(DesignTechnique tech) throws DesignDriverException
	{
		// Any other kind of technique is rejected, with its name in the message.
		if (!(tech instanceof ReliabilityTechnique)) {
			throw new DesignDriverException(new IString(CLASS, -1, "{0} is not a reliability technique", tech.getName()));
		}
	}

	protected void createExecutionOptions() throws DesignDriverException
	{
		super.createExecutionOptions();
		// Off by default; execute reads it to decide whether the means are updated before the
		// technique runs.
		addOption(OPTION_UPDATE_MEAN_VALUES, "com.elranex.datatype.Bool", Boolean.FALSE);
	}

	public ReliabilityTechnique getReliabilityTechnique()
	{
		return (ReliabilityTechnique) getTechnique();
	}

	// ================================================================== parameters

	public void addResponse(VariableReference response) throws DesignDriverException
	{
		addResp(response);
	}

	/**
	 * Lets the technique update the means when it knows how, else takes the parameter values.
	 */
	public void updateRandomVariableMeanValues() throws DesignDriverException
	{
		ReliabilityTechnique tech = getReliabilityTechnique();
		// The technique's update is used only when there are results with at least one run;
		// otherwise the base class update runs.
		if (tech != null && planResults != null && planResults.getNumberOfRuns() > 0) {
			tech.updateRandomVariableMeanValues(this);
		} else {
			super.updateRandomVariableMeanValues();
		}
	}

	// ================================================================== Monte Carlo check

	public void createMCSPlan() throws DesignDriverException
	{
		// Replaces any earlier Monte Carlo plan and shares this plan's component; the new plan
		// then receives copies of the variables, responses and options.
		mcsPlan = new MonteCarloPlanImpl();
		mcsPlan.setComponent(component);
		copyToMCSPlan(mcsPlan);
	}

	public DesignPlan getMCSPlan()
	{
		return mcsPlan;
	}

	public void deleteMCSPlan()
	{
		mcsPlan = null;
	}

	/**
	 * Gives the Monte Carlo plan copies of the random variables and responses and the values of
	 * the options both plans have.
	 */
	public void copyToMCSPlan(DesignPlan plan) throws DesignDriverException
	{
		// Only a Monte Carlo plan can receive the random variables and responses here.
		if (!(plan instanceof MonteCarloPlan)) {
			throw new DesignDriverException(new IString(CLASS, -1, "The plan to copy to is no Monte Carlo plan"));
		}
		MonteCarloPlan mcs = (MonteCarloPlan) plan;
		// Removing first means repeated calls replace the target's variables and responses instead
		// of adding to them.
		mcs.removeRandomVariables();
		mcs.removeResponses();
		for (Iterator it = getRandomVariables().iterator(); it.hasNext();) {
			// Each variable and response is added as a clone rather than as the same object.
			mcs.addRandomVariable((RandomVariable) ((RandomVariable) it.next()).clone());
		}
		for (Iterator it = getResponses().iterator(); it.hasNext();) {
			mcs.addResponse((Response) ((Response) it.next()).clone());
		}
		copyOptions(this, mcs);
	}

	/**
	 * Takes back the attribute values of the random variables and the option values edited in
	 * the Monte Carlo plan.
	 */
	public void copyFromMCSPlan() throws DesignDriverException
	{
		if (mcsPlan == null) {
			return;
		}
		for (Iterator it = mcsPlan.getRandomVariables().iterator(); it.hasNext();) {
			RandomVariable src = (RandomVariable) it.next();
			RandomVariable dst = getRandomVariable(src.getName());
			// Variables that the Monte Carlo plan has but this plan lacks are skipped, as are
			// attributes this plan's variable does not have.
			if (dst == null) {
				continue;
			}
			for (Iterator at = src.getAttributes().iterator(); at.hasNext();) {
				Attribute attr = (Attribute) at.next();
				if (dst.hasAttribute(attr.getName())) {
					dst.getAttribute(attr.getName()).setValue(attr.getValueObj());
				}
			}
		}
		copyOptions(mcsPlan, this);
	}

	private static void copyOptions(DesignPlan from, DesignPlan to)
	{
		for (Iterator it = from.getExecutionOptions().iterator(); it.hasNext();) {
			com.elranex.sdk.designdriver.techniques.Option opt = (com.elranex.sdk.designdriver.techniques.Option) it.next();
			// Only options the target already has by name are passed on; options that only the
			// source has are not added.
			if (to.getExecutionOption(opt.getName()) != null) {
				to.addExecutionOption(opt);
			}
		}
	}

	// ================================================================== execution

	protected void validateSetup(List issues, DtComponent exe) throws DesignDriverException
	{
		// Each missing part adds its own issue; the technique then adds its own checks.
		if (getRandomVariables().isEmpty()) {
			issues.add(new ValidationResult(3, exe, new IString(CLASS, -1, "The reliability study has no random variables")));
		}
		if (getResponses().isEmpty()) {
			issues.add(new ValidationResult(3, exe, new IString(CLASS, -1, "The reliability study has no responses")));
		}
		ReliabilityTechnique tech = getReliabilityTechnique();
		if (tech != null) {
			tech.validateSetup(issues, this, exe);
		}
	}

	/**
	 * Lets the reliability technique analyse the random variables.
	 */
	protected void execute() throws RtException
	{
		ReliabilityTechnique tech = getReliabilityTechnique();
		if (tech == null) {
			throw new RtException(new IString(CLASS, -1, "The reliability study has no technique"));
		}
		try {
			// With the option set, the base class update runs first and bypasses the technique's
			// own update, even when results exist.
			if (optionBoolean(OPTION_UPDATE_MEAN_VALUES, false)) {
				super.updateRandomVariableMeanValues();
			}
			tech.execute(this);
		} catch (DesignDriverException e) {
			// Technique failures come out as an RtException naming the technique.
			throw new RtException(e, new IString(CLASS, -1, "The reliability technique {0} failed", tech.getName()));
		}
	}

	/**
	 * Results that start with the summary of the technique.
	 */
	protected PlanResults createPlanResults()
	{
		// An anonymous subclass whose only change is the summary header.
		return new RandomPlanResults()
		{
			protected void appendSummaryHeader(StringBuffer buf) throws DesignDriverException
			{
				ReliabilityTechnique tech = getReliabilityTechnique();
				String summary = tech == null ? "" : tech.getSummary();
				// A null or empty summary adds nothing, so the header gets no empty paragraph.
				if (summary != null && summary.length() > 0) {
					buf.append("<p>").append(summary);
				}
			}
		};
	}
}
