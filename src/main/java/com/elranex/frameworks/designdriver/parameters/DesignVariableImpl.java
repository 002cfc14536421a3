package com.elranex.frameworks.designdriver.parameters;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.DesignVariable;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.VariableReference;

/**
 * A design variable of an optimization, target solver, exploration or SDI study. Bounds, scale
 * factor, target and allowed values are attributes that exist once they are set; a missing bound
 * means the variable is unbounded on that side.
 */
public class DesignVariableImpl extends DesignParameterImpl implements DesignVariable
{
	private static final transient Class CLASS = DesignVariableImpl.class;

	public DesignVariableImpl(VariableReference ref)
	{
		super(ref);
	}

	public DesignVariableImpl(String name, String type)
	{
		super(name, type);
	}

	public String getCategory()
	{
		return CATEGORY;
	}

	public String getCategoryLabel()
	{
		return DESIGN_VARIABLE_LABEL;
	}

	/**
	 * The standard attributes of a design variable may be set without being added first.
	 */
	protected Attribute createOptionalAttribute(String attrName) throws DesignParameterException
	{
		Attribute attr = super.createOptionalAttribute(attrName);
		if (attr != null) {
			return attr;
		}
		if (attrName.equals(LOWER_BOUND)) {
			return new AttributeImpl(LOWER_BOUND, LOWER_BOUND_LAB, REAL);
		} else if (attrName.equals(UPPER_BOUND)) {
			return new AttributeImpl(UPPER_BOUND, UPPER_BOUND_LAB, REAL);
		} else if (attrName.equals(SCALE_FACTOR)) {
			return new AttributeImpl(SCALE_FACTOR, SCALE_FACTOR_LAB, REAL);
		} else if (attrName.equals(TARGET)) {
			return new AttributeImpl(TARGET, TARGET_LAB, REAL);
		} else if (attrName.equals(ALLOWED_VALUES)) {
			return new AttributeImpl(ALLOWED_VALUES, ALLOWED_VALUES_LAB, STRING);
		}
		return null;
	}

	/**
	 * Maps "Lower Bound", "lower", "Upper Bound", "upper" (any case) to the attribute names.
	 */
	static String boundName(String bound, String lowerName, String upperName) throws DesignParameterException
	{
		if (bound != null) {
			String b = bound.toLowerCase();
			if (b.startsWith("lower") || b.equals("min")) {
				return lowerName;
			}
			if (b.startsWith("upper") || b.equals("max")) {
				return upperName;
			}
			if (b.equals("target")) {
				return "Target";
			}
		}
		throw new DesignParameterException(new IString(CLASS, -1, "Unknown bound \"{0}\"", bound));
	}

	public void setBound(String bound, double value) throws DesignParameterException
	{
		FactorImpl.ValidationFailure.check(
			setAttributeValue(boundName(bound, LOWER_BOUND, UPPER_BOUND), value));
	}

	/**
	 * Returns the bound, or NaN when it is not set.
	 */
	public double getBound(String bound) throws DesignParameterException
	{
		return getRealAttribute(boundName(bound, LOWER_BOUND, UPPER_BOUND), Double.NaN);
	}

	public void setAllowedValues(String value) throws DesignParameterException
	{
		if (value == null || value.trim().length() == 0) {
			if (hasAttribute(ALLOWED_VALUES)) {
				removeAttribute(ALLOWED_VALUES);
			}
			return;
		}
		FactorImpl.ValidationFailure.check(setAttributeValue(ALLOWED_VALUES, value));
	}

	public String getAllowedValues() throws DesignParameterException
	{
		return getStringAttribute(ALLOWED_VALUES, "");
	}

	/**
	 * Bounds and scale factor are taken from the problem information of the parameter.
	 */
	protected void readProblemInfo(ProblemInfo info) throws DesignParameterException
	{
		if (isSet(info.getLowerBound())) {
			getOrCreateAttribute(LOWER_BOUND).setValue(info.getLowerBound());
		}
		if (isSet(info.getUpperBound())) {
			getOrCreateAttribute(UPPER_BOUND).setValue(info.getUpperBound());
		}
		if (isSet(info.getScaleFactor()) && info.getScaleFactor() != 0.0) {
			getOrCreateAttribute(SCALE_FACTOR).setValue(info.getScaleFactor());
		}
	}

	protected boolean writeProblemInfo(ProblemInfo info) throws IException
	{
		double lb = getRealAttribute(LOWER_BOUND, Double.NaN);
		double ub = getRealAttribute(UPPER_BOUND, Double.NaN);
		double sf = getRealAttribute(SCALE_FACTOR, Double.NaN);
		if (!Double.isNaN(lb)) {
			info.setLowerBound(lb);
		}
		if (!Double.isNaN(ub)) {
			info.setUpperBound(ub);
		}
		if (!Double.isNaN(sf)) {
			info.setScaleFactor(sf);
		}
		return !Double.isNaN(lb) || !Double.isNaN(ub) || !Double.isNaN(sf);
	}

	/** problem information uses NaN and huge values for "not set" */
	static boolean isSet(double value)
	{
		return !Double.isNaN(value) && Math.abs(value) < 1.0E15;
	}
}
