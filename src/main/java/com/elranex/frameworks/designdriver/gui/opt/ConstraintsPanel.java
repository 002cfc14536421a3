package com.elranex.frameworks.designdriver.gui.opt;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.OutputConstraint;
import com.elranex.sdk.resmgr.ResMgr;

import java.util.Collection;

/**
 * Puts bounds or targets on the outputs of an optimization plan, with their scale and weight
 * factors. Entering a bound for an output makes it a constraint; a blank bound removes it.
 */
public class ConstraintsPanel extends AbstractOutputsPanel
{
	private static final transient Class CLASS = ConstraintsPanel.class;

	public ConstraintsPanel()
	{
		super();
	}

	protected Collection getParameters()
	{
		return plan.getConstraints();
	}

	protected DesignParameter getParameter(String name) throws DesignDriverException
	{
		return plan.getConstraint(name);
	}

	/**
	 * A ticked output without a bound yet gets an upper bound at its current value.
	 */
	protected void addParameter(String name) throws DesignDriverException
	{
		if (plan.getConstraint(name) != null) {
			return;
		}
		double current = 0.0;
		try {
			com.elranex.sdk.vars.Variable var = plan.getComponent() == null ? null : plan.getComponent().getParameter(name);
			if (var instanceof com.elranex.sdk.vars.ScalarVariable) {
				current = ((com.elranex.sdk.vars.ScalarVariable) var).getValueObj().getAsReal();
			}
		} catch (Exception e) {
			current = 0.0;
		}
		if (plan.addConstraint(name, OutputConstraint.ATTRIBUTE_UPPER_BOUND, current) == null) {
			throw new DesignDriverException(ResMgr.getMessage(CLASS, -1, "\"{0}\" is not a parameter of the model", name));
		}
	}

	protected void removeParameter(String name) throws DesignDriverException
	{
		plan.removeConstraint(name);
	}

	protected String[] getSettingColumns()
	{
		return new String[] {ResMgr.getMessage(CLASS, -1, "Lower Bound"), ResMgr.getMessage(CLASS, -1, "Upper Bound"),
			ResMgr.getMessage(CLASS, -1, "Target"), ResMgr.getMessage(CLASS, -1, "Scale Factor"),
			ResMgr.getMessage(CLASS, -1, "Weight Factor")};
	}

	protected String[] getSettingAttributes()
	{
		return new String[] {OutputConstraint.ATTRIBUTE_LOWER_BOUND, OutputConstraint.ATTRIBUTE_UPPER_BOUND,
			OutputConstraint.ATTRIBUTE_TARGET, OutputConstraint.SCALE_FACTOR, OutputConstraint.WEIGHT};
	}

	protected String getUseTitle()
	{
		return ResMgr.getMessage(CLASS, -1, "Constraint");
	}

	protected String getNameTitle()
	{
		return ResMgr.getMessage(CLASS, -1, "Output");
	}
}
