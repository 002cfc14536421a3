/*
 * Represents an output constraint by a scale factor and a weight, both made at construction with
 * the value 1.0. Lower bound, upper bound and target attributes are created only when first set.
 * Bound names pass through DesignVariableImpl.boundName, so "lower", "Upper Bound", "min" or "max"
 * in any case pick a bound attribute and "target" picks the name "Target". readProblemInfo and
 * writeProblemInfo copy bounds, scale and weight to and from the problem information, skipping
 * values that are not set.
 */
package com.elranex.frameworks.designdriver.parameters;

import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.OutputConstraint;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.VariableReference;

/**
 * A constraint on an output: a lower bound, an upper bound or a target, each present only when
 * set, with a scale factor and a weight factor.
 */
public class OutputConstraintImpl extends DesignParameterImpl implements OutputConstraint
{
	private static final transient Class CLASS = OutputConstraintImpl.class;

	public OutputConstraintImpl(VariableReference ref) throws DesignParameterException
	{
		super(ref);
		// Scale and weight must exist from the start because readProblemInfo sets them through
		// getAttribute.
		addDefaultAttributes();
	}

	public OutputConstraintImpl(String name, String type) throws DesignParameterException
	{
		super(name, type);
		addDefaultAttributes();
	}

	private void addDefaultAttributes() throws DesignParameterException
	{
		Attribute scale = new AttributeImpl(SCALE_FACTOR, REAL);
		scale.setValue(1.0);
		attributes.add(scale);
		Attribute weight = new AttributeImpl(WEIGHT, REAL);
		weight.setValue(1.0);
		attributes.add(weight);
	}

	public String getCategory()
	{
		return CATEGORY;
	}

	public String getCategoryLabel()
	{
		return CONSTRAINT_LABEL;
	}

	protected int getDefaultMode()
	{
		return 2;
	}

	protected Attribute createOptionalAttribute(String attrName) throws DesignParameterException
	{
		Attribute attr = super.createOptionalAttribute(attrName);
		if (attr != null) {
			return attr;
		}
		if (attrName.equals(ATTRIBUTE_LOWER_BOUND) || attrName.equals(ATTRIBUTE_UPPER_BOUND)
			|| attrName.equals(ATTRIBUTE_TARGET)) {
			// The requested name is used as is, so any of the three names gets a real attribute
			// under that same name.
			return new AttributeImpl(attrName, REAL);
		}
		return null;
	}

	public void setBound(String bound, double value) throws DesignParameterException
	{
		// Unknown bound text throws before any attribute is touched; a validation result more
		// severe than a warning also becomes a DesignParameterException.
		FactorImpl.ValidationFailure.check(setAttributeValue(
			DesignVariableImpl.boundName(bound, ATTRIBUTE_LOWER_BOUND, ATTRIBUTE_UPPER_BOUND), value));
	}

	/**
	 * Returns the bound or target, or NaN when it is not set.
	 */
	public double getBound(String bound) throws DesignParameterException
	{
		// NaN is the default, so an unset bound reads as NaN; for example, after readProblemInfo
		// saw an upper bound of 1e20, getBound("upper") gives NaN.
		return getRealAttribute(DesignVariableImpl.boundName(bound, ATTRIBUTE_LOWER_BOUND, ATTRIBUTE_UPPER_BOUND),
			Double.NaN);
	}

	public void setWeight(double wt) throws DesignParameterException
	{
		FactorImpl.ValidationFailure.check(setAttributeValue(WEIGHT, wt));
	}

	public void setScale(double scaleValue) throws DesignParameterException
	{
		FactorImpl.ValidationFailure.check(setAttributeValue(SCALE_FACTOR, scaleValue));
	}

	protected void readProblemInfo(ProblemInfo info) throws DesignParameterException
	{
		// isSet rejects NaN and any magnitude of 1e15 or more, so such a bound leaves the
		// constraint without that bound.
		if (DesignVariableImpl.isSet(info.getLowerBound())) {
			getOrCreateAttribute(ATTRIBUTE_LOWER_BOUND).setValue(info.getLowerBound());
		}
		if (DesignVariableImpl.isSet(info.getUpperBound())) {
			getOrCreateAttribute(ATTRIBUTE_UPPER_BOUND).setValue(info.getUpperBound());
		}
		// A zero scale or weight is skipped as well, keeping the existing value.
		if (DesignVariableImpl.isSet(info.getBoundScaleFactor()) && info.getBoundScaleFactor() != 0.0) {
			getAttribute(SCALE_FACTOR).setValue(info.getBoundScaleFactor());
		}
		if (DesignVariableImpl.isSet(info.getBoundWeight()) && info.getBoundWeight() != 0.0) {
			getAttribute(WEIGHT).setValue(info.getBoundWeight());
		}
	}

	protected boolean writeProblemInfo(ProblemInfo info) throws IException
	{
		double lb = getRealAttribute(ATTRIBUTE_LOWER_BOUND, Double.NaN);
		double ub = getRealAttribute(ATTRIBUTE_UPPER_BOUND, Double.NaN);
		// Only bounds that are set are written to the problem information.
		if (!Double.isNaN(lb)) {
			info.setLowerBound(lb);
		}
		if (!Double.isNaN(ub)) {
			info.setUpperBound(ub);
		}
		// Scale and weight fall back to 1.0 and are always written, so the method always returns
		// true.
		info.setBoundScaleFactor(getRealAttribute(SCALE_FACTOR, 1.0));
		info.setBoundWeight(getRealAttribute(WEIGHT, 1.0));
		return true;
	}
}
