package com.elranex.sdk.designdriver.parameters;

import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * Objective interface
 */
public interface Objective
	extends DesignParameter
{
	/**
	 * @param direction minimize/maximize/target
	 * @throws DesignParameterException if an error occurs
	 */
	public void setDirection( String direction ) throws DesignParameterException;


	/**
	 * Must stay above the labels that use it, or their initializers would be illegal forward
	 * references.
	 */
	public final static Class INTERFACECLASS = Objective.class;

	public static final String CATEGORY = "Objective";
	public static final String OBJECTIVE_LABEL = ResMgr.getMessage( INTERFACECLASS, 99463, "Objective" );
	public static final String OBJECTIVES_LABEL = ResMgr.getMessage( INTERFACECLASS, 52566, "Objectives" );
	public static final String DIRECTION = "Direction";
	public static final String MINIMIZE = "minimize";
	public static final String MAXIMIZE = "maximize";
	/**
	 * The lower-case "target" is a direction value, while ATTR_TARGET is the attribute name
	 * "Target". Do not swap them.
	 */
	public static final String TARGET = "target";

	/** The ScaleFactor parameter name */
	public final static String SCALE_FACTOR = "Scale Factor";

	/** The WeightingFactor parameter name */
	public final static String WEIGHT_FACTOR = "Weight Factor";

	/** The TargetValue parameter name */
	public final static String ATTR_TARGET = "Target";

}
