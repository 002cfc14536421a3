package com.elranex.sdk.designdriver.parameters;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * A response is the output quantity from a design evaluation representing an
 * output from Executable that is being modified using a design technique. This
 * is an interface for a Taguchi Response.
 */
public interface TaguchiResponse
	extends Response
{
	/** Class enclosing this interface */
	Class INTERFACECLASS = TaguchiResponse.class;
	
	/** readable name of Type attribute */
	static final String TYPE = "Type";
	/** Type attribute label (localized) */
	static final String TYPE_LAB = ResMgr.getMessage(INTERFACECLASS, 98362, "Type");
	/** value of response type */
	static final String TYPE_NOMINAL = "Nominal is Best";
	/** value of response type */
	static final String TYPE_ZERO_NOMINAL = "Zero Nominal is Best";
	/** value of response type */
	static final String TYPE_LOWER = "Lower is Better";
	/** value of response type */
	static final String TYPE_HIGHER = "Higher is Better";
	/** Target Slope attribute label (localized) */
	static final String TARGET_SLOPE_LAB = ResMgr.getMessage(INTERFACECLASS, 67578, "Target Slope");
	
	/** readable name of Dynamic Quality Characteristic attribute */
	static final String DYNAMICQC = "Dynamic Quality Characteristic";
	/** Dynamic Quality Characteristic attribute label (localized) */
	static final String DYNAMICQC_LAB = ResMgr.getMessage(INTERFACECLASS, 50729, "Dynamic Quality Characteristic");
	/** value of checkbox to select zero point proportional */
	static final String DYNAMIC_ZERO_POINT = "Zero Point Proportional";
	    /** value of checkbox to select reference point proportional */
	static final String DYNAMIC_REFERENCE_POINT = "Reference Point Proportional";
	/** value of checkbox to select general linear equation */
	static final String DYNAMIC_GENERAL_LINEAR  = "General Linear Equation";

	/** readable name of Loss Constant attribute */
	static final String LOSS_CONSTANT = "Loss Constant";
	/** Loss Constant attribute label (localized) */
	static final String LOSS_CONSTANT_LAB = ResMgr.getMessage(INTERFACECLASS, 51207, LOSS_CONSTANT);

	/** readable name of Canonical Reference Targets attribute */
	static final String CANONICAL_REF_TARGETS = "Reference Response Targets";
	/** Canonical Reference Targets attribute label (localized) */
	static final String CANONICAL_REF_TARGETS_LAB = ResMgr.getMessage(INTERFACECLASS, 30550, CANONICAL_REF_TARGETS);

	/** readable name of Confirm attribute */
	static final String CONFIRM = "Confirm";
	/** Confirm attribute label (localized) */
	static final String CONFIRM_LAB = ResMgr.getMessage(INTERFACECLASS, 66580, CONFIRM);

	/** value of checkbox to select best levels */
	static final String CONFIRM_BEST       = "Best Levels";
    /** value of checkbox to select worst levels */
	static final String CONFIRM_WORST      = "Worst Levels";
	/** value of checkbox to select best and worst levels */
	static final String CONFIRM_BESTWORST  = "Best and Worst Levels";

	/**
	 * Gets response type.
	 *
	 * @return type of response
	 * @throws DesignDriverException for any model error
	 */
	String getResponseType() throws DesignDriverException;
	
	/**
	 * Gets response target.
	 *
	 * @return target of response
	 * @throws DesignDriverException for any model error
	 */
	double getResponseTarget() throws DesignDriverException;

 	/**
	 * Gets response loss constant.
	 *
	 * @return loss constant of response
	 * @throws DesignDriverException for any model error
	 */
	double getResponseLossConstant() throws DesignDriverException;
	
	/**
	 * Gets response DynamicQC.
	 *
	 * @return dynamic QC of response
	 * @throws DesignDriverException for any model error
	 */
	String getResponseDynamicQC() throws DesignDriverException;

	/**
	 * Gets response Canonical Reference Targets.
	 *
	 * @return Canonical Reference Targets of response
	 * @throws DesignDriverException for any model error
	 */
	String getResponseCanonicalRefTargets() throws DesignDriverException;

}
