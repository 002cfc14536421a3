/*
 * Builds a Taguchi response: right after the ResponseImpl constructor it adds the response type,
 * target, loss constant, dynamic quality characteristic, reference targets and confirmation
 * attributes with their defaults, and the getters read them back with the same values as
 * fallbacks. An empty dynamic quality characteristic marks a static response, which isDynamic
 * tests.
 */
package com.elranex.frameworks.designdriver.parameters;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.TaguchiResponse;
import com.elranex.sdk.vars.VariableReference;

/**
 * A response of a Taguchi study. Its "Type" decides the signal-to-noise ratio: "Nominal is
 * Best", "Zero Nominal is Best", "Lower is Better" or "Higher is Better"; a dynamic response
 * names its "Dynamic Quality Characteristic" instead.
 */
public class TaguchiResponseImpl extends ResponseImpl implements TaguchiResponse
{
	private static final transient Class CLASS = TaguchiResponseImpl.class;

	public TaguchiResponseImpl(VariableReference ref) throws DesignParameterException
	{
		super(ref);
		// Called in both constructors, after super, so every Taguchi response starts with the same
		// attributes.
		addDefaultAttributes();
	}

	public TaguchiResponseImpl(String name, String type) throws DesignParameterException
	{
		super(name, type);
		addDefaultAttributes();
	}

	private void addDefaultAttributes() throws DesignParameterException
	{
		AttributeImpl typeAttr = new AttributeImpl(TYPE, TYPE_LAB, STRING);
		// The type is limited to four values and starts as nominal-is-best.
		typeAttr.setAllowedValues(new String[] {TYPE_NOMINAL, TYPE_ZERO_NOMINAL, TYPE_LOWER, TYPE_HIGHER});
		typeAttr.setValue(TYPE_NOMINAL);
		attributes.add(typeAttr);
		Attribute target = new AttributeImpl(TARGET, TARGET_LAB, REAL);
		// An empty target stands for none; getResponseTarget then returns NaN.
		target.setValue("");
		attributes.add(target);
		Attribute loss = new AttributeImpl(LOSS_CONSTANT, LOSS_CONSTANT_LAB, REAL);
		loss.setValue(1.0);
		attributes.add(loss);
		AttributeImpl dynamic = new AttributeImpl(DYNAMICQC, DYNAMICQC_LAB, STRING);
		// The empty string is both an allowed value and the default, meaning a static response;
		// the other three choose a dynamic characteristic.
		dynamic.setAllowedValues(new String[] {"", DYNAMIC_ZERO_POINT, DYNAMIC_REFERENCE_POINT, DYNAMIC_GENERAL_LINEAR});
		dynamic.setValue("");
		attributes.add(dynamic);
		Attribute refTargets = new AttributeImpl(CANONICAL_REF_TARGETS, CANONICAL_REF_TARGETS_LAB, STRING);
		refTargets.setValue("");
		attributes.add(refTargets);
		AttributeImpl confirm = new AttributeImpl(CONFIRM, CONFIRM_LAB, STRING);
		// Confirmation may also be left empty; it starts at best.
		confirm.setAllowedValues(new String[] {"", CONFIRM_BEST, CONFIRM_WORST, CONFIRM_BESTWORST});
		confirm.setValue(CONFIRM_BEST);
		attributes.add(confirm);
	}

	public String getResponseType() throws DesignDriverException
	{
		// Nominal-is-best is the fallback value, matching the default set above.
		return getStringAttribute(TYPE, TYPE_NOMINAL);
	}

	/**
	 * Returns the target, or NaN when none is set.
	 */
	public double getResponseTarget() throws DesignDriverException
	{
		return getRealAttribute(TARGET, Double.NaN);
	}

	public double getResponseLossConstant() throws DesignDriverException
	{
		return getRealAttribute(LOSS_CONSTANT, 1.0);
	}

	public String getResponseDynamicQC() throws DesignDriverException
	{
		return getStringAttribute(DYNAMICQC, "");
	}

	public String getResponseCanonicalRefTargets() throws DesignDriverException
	{
		return getStringAttribute(CANONICAL_REF_TARGETS, "");
	}

	/**
	 * Returns true when the response has a dynamic quality characteristic.
	 */
	public boolean isDynamic() throws DesignDriverException
	{
		// Any non-empty characteristic counts as dynamic, so the empty default means static.
		return getResponseDynamicQC().length() > 0;
	}
}
