package com.elranex.frameworks.designdriver.parameters;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.vars.VariableReference;

/**
 * A response of a DOE, Monte Carlo, reliability or six sigma study: an output whose values are
 * collected run by run. Limits ("Lower Limit", "Upper Limit") mark the range of acceptable
 * values; an "Objective" and a "Weight" tell how the response is to be improved.
 */
public class ResponseImpl extends DesignParameterImpl implements Response
{
	private static final transient Class CLASS = ResponseImpl.class;

	public ResponseImpl(VariableReference ref)
	{
		super(ref);
	}

	public ResponseImpl(String name, String type)
	{
		super(name, type);
	}

	public String getCategory()
	{
		return RESPONSE;
	}

	public String getCategoryLabel()
	{
		return RESPONSE_LABEL;
	}

	protected int getDefaultMode()
	{
		return 2;
	}

	public void addProbabilityAttributes() throws DesignParameterException
	{
		addLowerLimitAttribute();
		addUpperLimitAttribute();
		if (!hasAttribute(PERCENTILE)) {
			Attribute attr = new AttributeImpl(PERCENTILE, PERCENTILE_LAB, REAL);
			attr.setValue(50.0);
			addAttribute(attr, false);
		}
	}

	public void addLowerLimitAttribute() throws DesignParameterException
	{
		if (!hasAttribute(LOWER_LIMIT)) {
			Attribute attr = new AttributeImpl(LOWER_LIMIT, LOWER_LIMIT_LAB, REAL);
			attr.setValue("");
			addAttribute(attr, false);
		}
	}

	public void addUpperLimitAttribute() throws DesignParameterException
	{
		if (!hasAttribute(UPPER_LIMIT)) {
			Attribute attr = new AttributeImpl(UPPER_LIMIT, UPPER_LIMIT_LAB, REAL);
			attr.setValue("");
			addAttribute(attr, false);
		}
	}

	public void addObjectiveAttribute() throws DesignParameterException
	{
		if (!hasAttribute(OBJECTIVE)) {
			AttributeImpl attr = new AttributeImpl(OBJECTIVE, OBJECTIVE_LAB, STRING);
			attr.setValue(OBJECTIVE_MINIMIZE);
			attr.setAllowedValues(new String[] {OBJECTIVE_MINIMIZE, OBJECTIVE_MAXIMIZE, OBJECTIVE_TARGET});
			addAttribute(attr, false);
		}
		if (!hasAttribute(TARGET)) {
			Attribute attr = new AttributeImpl(TARGET, TARGET_LAB, REAL);
			attr.setValue("");
			addAttribute(attr, false);
		}
	}

	public void addWeightAttribute() throws DesignParameterException
	{
		if (!hasAttribute(WEIGHT)) {
			Attribute attr = new AttributeImpl(WEIGHT, WEIGHT_LAB, REAL);
			attr.setValue(1.0);
			addAttribute(attr, false);
		}
	}

	/**
	 * Limits and objective settings can be set without adding them first.
	 */
	protected Attribute createOptionalAttribute(String attrName) throws DesignParameterException
	{
		if (attrName.equals(LOWER_LIMIT)) {
			return new AttributeImpl(LOWER_LIMIT, LOWER_LIMIT_LAB, REAL);
		} else if (attrName.equals(UPPER_LIMIT)) {
			return new AttributeImpl(UPPER_LIMIT, UPPER_LIMIT_LAB, REAL);
		} else if (attrName.equals(TARGET)) {
			return new AttributeImpl(TARGET, TARGET_LAB, REAL);
		} else if (attrName.equals(PERCENTILE)) {
			return new AttributeImpl(PERCENTILE, PERCENTILE_LAB, REAL);
		} else if (attrName.equals(WEIGHT)) {
			return new AttributeImpl(WEIGHT, WEIGHT_LAB, REAL);
		} else if (attrName.equals(OBJECTIVE)) {
			AttributeImpl attr = new AttributeImpl(OBJECTIVE, OBJECTIVE_LAB, STRING);
			attr.setAllowedValues(new String[] {OBJECTIVE_MINIMIZE, OBJECTIVE_MAXIMIZE, OBJECTIVE_TARGET});
			return attr;
		}
		return super.createOptionalAttribute(attrName);
	}

	/**
	 * Returns the lower limit, or NaN when there is none.
	 */
	public double getLowerLimit()
	{
		return getRealAttribute(LOWER_LIMIT, Double.NaN);
	}

	/**
	 * Returns the upper limit, or NaN when there is none.
	 */
	public double getUpperLimit()
	{
		return getRealAttribute(UPPER_LIMIT, Double.NaN);
	}

	/**
	 * Returns true when a lower or upper limit is set.
	 */
	public boolean hasLimits()
	{
		return !Double.isNaN(getLowerLimit()) || !Double.isNaN(getUpperLimit());
	}

	/**
	 * Returns true when the value lies within the limits; a missing limit does not restrict.
	 */
	public boolean isWithinLimits(double value)
	{
		if (Double.isNaN(value)) {
			return false;
		}
		double lo = getLowerLimit();
		double hi = getUpperLimit();
		return (Double.isNaN(lo) || value >= lo) && (Double.isNaN(hi) || value <= hi);
	}

	/**
	 * Returns the value of the objective measure to be minimized for a response value: the value
	 * itself for "minimize", its negative for "maximize" and the distance to the target for
	 * "target"; 0 without an objective.
	 */
	public double getObjectiveMeasure(double value) throws DesignParameterException
	{
		String objective = getStringAttribute(OBJECTIVE, null);
		if (objective == null || objective.length() == 0) {
			return 0.0;
		}
		double weight = getRealAttribute(WEIGHT, 1.0);
		if (objective.equalsIgnoreCase(OBJECTIVE_MAXIMIZE)) {
			return -weight * value;
		} else if (objective.equalsIgnoreCase(OBJECTIVE_TARGET)) {
			double target = getRealAttribute(TARGET, Double.NaN);
			if (Double.isNaN(target)) {
				throw new DesignParameterException(new IString(CLASS, -1,
					"Response \"{0}\" has the objective target but no target value", getName()));
			}
			return weight * Math.abs(value - target);
		}
		return weight * value;
	}
}
