/*
 * Represents an optimization objective by three attributes made at construction, plus an optional
 * target value. The attributes are a direction, starting at minimize, and a scale factor and a
 * weight factor, both starting at 1.0. setDirection accepts short or any-case direction text and
 * stores one of the three constants. readProblemInfo and writeProblemInfo translate between these
 * attributes and the problem information's numeric objective type, target, scale and weight.
 */
package com.elranex.frameworks.designdriver.parameters;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.Objective;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.VariableReference;

/**
 * An objective of an optimization: an output to minimize, maximize or bring to a target, with a
 * scale factor and a weight factor.
 */
public class ObjectiveImpl extends DesignParameterImpl implements Objective
{
	private static final transient Class CLASS = ObjectiveImpl.class;

	/** problem information objective types */
	private static final int PI_MINIMIZE = 1;
	private static final int PI_MAXIMIZE = 2;
	private static final int PI_TARGET = 3;

	public ObjectiveImpl(VariableReference ref) throws DesignParameterException
	{
		super(ref);
		// The defaults must exist before problem information is read, since readProblemInfo uses
		// getAttribute, not getOrCreateAttribute, for direction, scale and weight.
		addDefaultAttributes();
	}

	public ObjectiveImpl(String name, String type) throws DesignParameterException
	{
		super(name, type);
		addDefaultAttributes();
	}

	private void addDefaultAttributes() throws DesignParameterException
	{
		AttributeImpl direction = new AttributeImpl(DIRECTION, STRING);
		// The allowed values hold the direction to the same three constants that setDirection
		// stores and writeProblemInfo tests against.
		direction.setAllowedValues(new String[] {MINIMIZE, MAXIMIZE, TARGET});
		direction.setValue(MINIMIZE);
		attributes.add(direction);
		Attribute scale = new AttributeImpl(SCALE_FACTOR, REAL);
		scale.setValue(1.0);
		attributes.add(scale);
		Attribute weight = new AttributeImpl(WEIGHT_FACTOR, REAL);
		weight.setValue(1.0);
		attributes.add(weight);
	}

	public String getCategory()
	{
		return CATEGORY;
	}

	public String getCategoryLabel()
	{
		return OBJECTIVE_LABEL;
	}

	protected int getDefaultMode()
	{
		return 2;
	}

	protected Attribute createOptionalAttribute(String attrName) throws DesignParameterException
	{
		Attribute attr = super.createOptionalAttribute(attrName);
		// The target is created here only when the base class offers no attribute of that name.
		if (attr == null && attrName.equals(ATTR_TARGET)) {
			attr = new AttributeImpl(ATTR_TARGET, REAL);
		}
		return attr;
	}

	public void setDirection(String direction) throws DesignParameterException
	{
		String dir = null;
		if (direction != null) {
			// Matching ignores case and also takes "min" and "max", so "MAX" is stored as
			// MAXIMIZE; any other text, or null, leaves dir null and throws.
			if (direction.equalsIgnoreCase(MINIMIZE) || direction.equalsIgnoreCase("min")) {
				dir = MINIMIZE;
			} else if (direction.equalsIgnoreCase(MAXIMIZE) || direction.equalsIgnoreCase("max")) {
				dir = MAXIMIZE;
			} else if (direction.equalsIgnoreCase(TARGET)) {
				dir = TARGET;
			}
		}
		if (dir == null) {
			throw new DesignParameterException(new IString(CLASS, -1,
				"\"{0}\" is not a direction; use minimize, maximize or target", direction));
		}
		FactorImpl.ValidationFailure.check(setAttributeValue(DIRECTION, dir));
		// Switching to target adds a target of 0.0 only when none exists, so an earlier target
		// value is kept.
		if (dir.equals(TARGET) && !hasAttribute(ATTR_TARGET)) {
			getOrCreateAttribute(ATTR_TARGET).setValue(0.0);
		}
	}

	/**
	 * Returns the direction: minimize, maximize or target.
	 */
	public String getDirection()
	{
		return getStringAttribute(DIRECTION, MINIMIZE);
	}

	protected void readProblemInfo(ProblemInfo info) throws DesignParameterException
	{
		// An objective type other than the three constants leaves the direction as it was.
		switch (info.getObjectiveType()) {
			case PI_MAXIMIZE:
				getAttribute(DIRECTION).setValue(MAXIMIZE);
				break;
			case PI_TARGET:
				getAttribute(DIRECTION).setValue(TARGET);
				getOrCreateAttribute(ATTR_TARGET).setValue(info.getTarget());
				break;
			case PI_MINIMIZE:
				getAttribute(DIRECTION).setValue(MINIMIZE);
				break;
			default:
				break;
		}
		// Scale and weight are copied only when set and nonzero; for example, a weight of 0.0 or
		// 1e20 keeps the current weight, which starts at 1.0.
		if (DesignVariableImpl.isSet(info.getObjectiveScaleFactor()) && info.getObjectiveScaleFactor() != 0.0) {
			getAttribute(SCALE_FACTOR).setValue(info.getObjectiveScaleFactor());
		}
		if (DesignVariableImpl.isSet(info.getObjectiveWeight()) && info.getObjectiveWeight() != 0.0) {
			getAttribute(WEIGHT_FACTOR).setValue(info.getObjectiveWeight());
		}
	}

	protected boolean writeProblemInfo(ProblemInfo info) throws IException
	{
		String dir = getDirection();
		// Any direction other than maximize or target is written as minimize.
		info.setObjectiveType(dir.equals(MAXIMIZE) ? PI_MAXIMIZE : dir.equals(TARGET) ? PI_TARGET : PI_MINIMIZE);
		if (dir.equals(TARGET)) {
			info.setTarget(getRealAttribute(ATTR_TARGET, 0.0));
		}
		// Scale and weight are always written, falling back to 1.0, so this method always returns
		// true.
		info.setObjectiveScaleFactor(getRealAttribute(SCALE_FACTOR, 1.0));
		info.setObjectiveWeight(getRealAttribute(WEIGHT_FACTOR, 1.0));
		return true;
	}
}
