package com.elranex.sdk.designdriver.parameters;

import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * Interface for the Response object in Reliability.
 *
 *
 *
 * @see DesignParameter
 */

public interface Response
	extends DesignParameter
{
	/**
	 * Method to add the probability Attributes
	 * @throws DesignParameterException if an error occurs
	 */
	public void addProbabilityAttributes()
		throws DesignParameterException;

	/**
	 * Method to add LowerLimit
	 * @throws DesignParameterException if an error occurs
	 */
	public void addLowerLimitAttribute()
		throws DesignParameterException;

	/**
	 * Method to add UpperLimit
	 * @throws DesignParameterException if an error occurs
	 */
	public void addUpperLimitAttribute()
		throws DesignParameterException;

	/**
	 * Method to add Objective
	 * @throws DesignParameterException if an error occurs
	 */
	public void addObjectiveAttribute()
		throws DesignParameterException;

	/**
	 * Method to add Weight
	 * @throws DesignParameterException if an error occurs
	 */
	public void addWeightAttribute()
		throws DesignParameterException;

	/** Class used to look up localized messages */
	public static final Class INTERFACECLASS = Response.class;

	/** Category string */
	public static final String RESPONSE = "Response";
	/**
	 * Evaluated once at interface initialization. RESPONSE is the category key, and these are
	 * display text only.
	 */
	public static final String RESPONSE_LABEL = ResMgr.getMessage( INTERFACECLASS, 42506, "Response" );
	public static final String RESPONSES_LABEL = ResMgr.getMessage( INTERFACECLASS, 53442, "Responses" );

	/** LowerLimit attribute name */
	public static final String LOWER_LIMIT = "Lower Limit";

	/** UpperLimit attribute name */
	public static final String UPPER_LIMIT = "Upper Limit";

	/** Target attribute name */
	public static final String TARGET = "Target";

	/** Percentile attribute name */
	public static final String PERCENTILE = "Percentile";

	/** Objective attribute name */
	public static final String OBJECTIVE = "Objective";

	/** Weight attribute name */
	public static final String WEIGHT = "Weight";

	/** Objective.Minimize String */
	public static final String OBJECTIVE_MINIMIZE = "minimize";

	/** Objective.Maximize String */
	public static final String OBJECTIVE_MAXIMIZE = "maximize";

	/** Objective.Target String */
	public static final String OBJECTIVE_TARGET = "target";

	/** Limits TargetType attribute name */
	public static final String TARGET_TYPE = "Target Type";

	/** Limits TargetType value */
	public final static String TARGET_HARD = "Hard (= target)";

	/** Limits TargetType value */
	public final static String TARGET_SOFT_LESS = "Soft (<= target)";

	/** Limits TargetType value */
	public final static String TARGET_SOFT_GREATER = "Soft (>= target)";

	/**
	 * Labels for the attribute names above. Each is display text and never a name for lookups.
	 */
	public static final String LOWER_LIMIT_LAB = ResMgr.getMessage( INTERFACECLASS, 62036, "Lower Limit" );
	public static final String UPPER_LIMIT_LAB = ResMgr.getMessage( INTERFACECLASS, 40683, "Upper Limit" );
	/**
	 * Uses the same message number as DesignVariable.TARGET_LAB, but looked up against Response's
	 * class.
	 */
	public static final String TARGET_LAB = ResMgr.getMessage( INTERFACECLASS, 57023, "Target" );
	public static final String TARGET_TYPE_LAB = ResMgr.getMessage( INTERFACECLASS, 86937, "Target Type" );
	public static final String PERCENTILE_LAB = ResMgr.getMessage( INTERFACECLASS, 45476, "Percentile" );
	/**
	 * Uses the same message number as Objective.OBJECTIVE_LABEL, but looked up against Response's
	 * class.
	 */
	public static final String OBJECTIVE_LAB = ResMgr.getMessage( INTERFACECLASS, 99463, "Objective" );
	public static final String WEIGHT_LAB = ResMgr.getMessage( INTERFACECLASS, 42764, "Weight" );

}
