/*
 * Runs an exploration in which an ExplorationStrategy chooses the designs. Design variables are
 * the only input category, while objectives and constraints are also kept as parameters of the
 * plan. Each constructor builds the base plan and then calls the matching initialize overload. At
 * run time, execute passes the runtime environment to the strategy, and validation and model
 * events are forwarded to the strategy as well. The results object adds the strategy's summary and
 * result values to those of the base results.
 */
package com.elranex.frameworks.designdriver.plan;

import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.parameters.DesignParameterImpl;
import com.elranex.frameworks.designdriver.parameters.DesignVariableImpl;
import com.elranex.frameworks.designdriver.parameters.ObjectiveImpl;
import com.elranex.frameworks.designdriver.parameters.OutputConstraintImpl;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.DesignVariable;
import com.elranex.sdk.designdriver.parameters.Objective;
import com.elranex.sdk.designdriver.parameters.OutputConstraint;
import com.elranex.sdk.designdriver.plan.ExplorationPlan;
import com.elranex.sdk.designdriver.plan.PlanResults;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.designdriver.techniques.ExplorationStrategy;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.vars.VariableReference;

import java.util.HashMap;
import java.util.List;

/**
 * An exploration: the strategy decides which designs of the design variables to run, running the
 * subflow through the plan (executeSubflow), and judges them by the objectives and constraints.
 */
public class ExplorationPlanImpl extends AbstractPlan implements ExplorationPlan
{
	/**
	 * Owner class for the resource keys that ResMgr and IString use to look up the messages in
	 * this class.
	 */
	private static final transient Class CLASS = ExplorationPlanImpl.class;

	public static final String DESIGN_VARIABLE = DesignVariable.CATEGORY;
	public static final String OBJECTIVE = Objective.CATEGORY;
	public static final String CONSTRAINT = OutputConstraint.CATEGORY;

	/**
	 * getCategories returns this same array instance on every call, so changing one of its
	 * elements would change it for every plan.
	 */
	private static final String[] CATEGORIES = {DESIGN_VARIABLE, OBJECTIVE, CONSTRAINT};

	public ExplorationPlanImpl() throws DesignDriverException
	{
		super();
		initialize();
	}

	public ExplorationPlanImpl(DtComponent component) throws DesignDriverException
	{
		super();
		initialize(component);
	}

	public ExplorationPlanImpl(DtComponent component, DtExecutable executable, DtAggregateVariable aggregate)
		throws DesignDriverException
	{
		super();
		initialize(component, executable, aggregate);
	}

	public ExplorationPlanImpl(RuntimeEnv env) throws DesignDriverException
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
		// Objectives and constraints appear in getCategories but not here, so only design
		// variables are treated as inputs.
		return new String[] {DESIGN_VARIABLE};
	}

	public String[] getTechniqueTypes() throws TechniqueException
	{
		return new String[] {ExplorationStrategy.TYPE_NAME};
	}

	/**
	 * An exploration has no default strategy; one must be chosen.
	 */
	public String getDefaultTechniqueName()
	{
		return null;
	}

	public String getDescription()
	{
		return ResMgr.getMessage(CLASS, -1, "Exploration");
	}

	protected void checkTechniqueKind(DesignTechnique tech) throws DesignDriverException
	{
		// Any technique that is not an ExplorationStrategy is rejected, with its name in the
		// message.
		if (!(tech instanceof ExplorationStrategy)) {
			throw new DesignDriverException(new IString(CLASS, -1, "{0} is not an exploration strategy", tech.getName()));
		}
	}

	protected DesignParameterImpl newDesignParameter(String category, VariableReference ref, String name)
		throws DesignDriverException
	{
		if (DESIGN_VARIABLE.equals(category)) {
			// With a reference, the parameter is bound to that model variable; without one, it is
			// created from the name alone. A category other than the three falls through to the
			// exception below.
			return ref != null ? new DesignVariableImpl(ref) : new DesignVariableImpl(name, null);
		} else if (OBJECTIVE.equals(category)) {
			return ref != null ? new ObjectiveImpl(ref) : new ObjectiveImpl(name, null);
		} else if (CONSTRAINT.equals(category)) {
			return ref != null ? new OutputConstraintImpl(ref) : new OutputConstraintImpl(name, null);
		}
		throw new DesignDriverException(new IString(CLASS, -1, "\"{0}\" is not a category of an exploration plan", category));
	}

	public List getDefaultAttributes(com.elranex.sdk.designdriver.parameters.DesignParameter param)
		throws DesignDriverException
	{
		// Attributes come from the current technique, keyed by the parameter's category. Before a
		// technique is chosen, the result is null.
		return technique == null ? null : technique.getDesignParameterAttributes(param.getCategory(), this);
	}

	public ExplorationStrategy getStrategy()
	{
		// This cast relies on the technique being an ExplorationStrategy, which is the kind that
		// checkTechniqueKind accepts.
		return (ExplorationStrategy) getTechnique();
	}

	/**
	 * The strategy is told about model changes as well.
	 */
	public boolean modelChanged(DtModelEvent evt) throws DesignDriverException
	{
		boolean changed = super.modelChanged(evt);
		ExplorationStrategy strategy = getStrategy();
		if (strategy != null && evt != null) {
			// The strategy is called before the OR, so it is always notified. If the order were
			// reversed, a change already reported by the base would short-circuit the call.
			changed = strategy.modelChanged(evt) || changed;
		}
		return changed;
	}

	protected void validateSetup(List issues, DtComponent exe) throws DesignDriverException
	{
		ExplorationStrategy strategy = getStrategy();
		if (strategy != null) {
			// Setup issues come only from the strategy. With no strategy, nothing is added here,
			// and the gap only surfaces when execute runs.
			strategy.validate(issues, exe);
		}
	}

	/**
	 * Lets the strategy explore; it runs the subflow through executeSubflow.
	 */
	protected void execute() throws RtException
	{
		ExplorationStrategy strategy = getStrategy();
		if (strategy == null) {
			throw new RtException(new IString(CLASS, -1, "The exploration has no strategy"));
		}
		// runtimeEnv is the environment held by the base plan for the current run.
		strategy.execute(runtimeEnv);
	}

	/**
	 * Results that start with the strategy's summary and hold its result values.
	 */
	protected PlanResults createPlanResults()
	{
		// An anonymous subclass ties the results to this plan's current strategy, which is read
		// again on each call.
		return new PlanResultsImpl(this)
		{
			protected void appendSummaryHeader(StringBuffer buf) throws DesignDriverException
			{
				ExplorationStrategy strategy = getStrategy();
				if (strategy != null) {
					// Only these exact lowercase tags are stripped, so that the summary can be
					// embedded. For example, "<html><body>Best: 3</body></html>" becomes "Best:
					// 3".
					buf.append(strategy.getSummary().replace("<html>", "").replace("</html>", "")
						.replace("<body>", "").replace("</body>", ""));
				}
			}

			public HashMap getResultParameterHash() throws DesignDriverException
			{
				HashMap hash = super.getResultParameterHash();
				ExplorationStrategy strategy = getStrategy();
				if (strategy != null) {
					// putAll lets the strategy's entries replace any base entries with the same
					// key.
					hash.putAll(strategy.getResultParameterHash(ExplorationPlanImpl.this));
				}
				return hash;
			}
		};
	}
}
