package com.elranex.sdk.designdriver.parameters;

import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * A DesignVariable is a type of DesignParameter that contains the set of Attributes that apply to a DesignVariables. This might
 * include such things as the lower bound on the value, upper bound on the value, the scale factor. Although DesignVariables
 * are the primary interface type of Variable to Optimization, DesignVariables are also utilized by Robust Design.
 *
 *
 *
 * @see DesignParameter
 */

public interface DesignVariable
	extends DesignParameter
{
	/** set the bound on this DesignVariable
	 * @param bound Must be either Value.LOWER_BOUND or Value.UPPER_BOUND
	 * @param value the value for the bound
	 * @throws DesignParameterException if an error occurs
	 */
	public void setBound( String bound, double value )
		throws DesignParameterException;

	/**
	 * get the bound on this DesignVariable
	 * @param bound Must be either Value.LOWER_BOUND or Value.UPPER_BOUND
	 * @exception DesignParameterException if an error occurs
	 * @return the bound
	 */
	public double getBound( String bound )
		throws DesignParameterException;

	/** set the allowed values on this DesignVariable
	 * @param value the value assigned to allowed values
	 * @throws DesignParameterException if an error occurs
	 */
	public void setAllowedValues( String value )
		throws DesignParameterException;


	/** get the allowed values for this DesignVariable
	 * @return the state of the allowed values
	 * @throws DesignParameterException if an error occurs
	 */
	public String getAllowedValues()
		throws DesignParameterException;

	/**
	 * Class used to look up localized messages
	 */
	public static final Class INTERFACECLASS = DesignVariable.class;

	/** Category string */
	public static final String CATEGORY = "Design Variable";
	/**
	 * These labels come from a method call, so unlike CATEGORY they are not compile-time
	 * constants. They are computed once, when the interface is first initialized, and reading
	 * CATEGORY alone does not trigger that. INTERFACECLASS must stay declared above them, or their
	 * initializers become illegal forward references.
	 */
	public static final String DESIGN_VARIABLE_LABEL = ResMgr.getMessage( INTERFACECLASS, 16108, "Design Variable" );
	public static final String DESIGN_VARIABLES_LABEL = ResMgr.getMessage( INTERFACECLASS, 51301, "Design Variables" );

	/** LowerBound attribute name */
	public static final String LOWER_BOUND = "Lower Bound";
	/**
	 * LOWER_BOUND is the attribute name used for lookups. This label is display text only and must
	 * not be passed to getAttribute.
	 */
	public static final String LOWER_BOUND_LAB= ResMgr.getMessage( INTERFACECLASS, 29956, "Lower Bound" );

	/** UpperBound attribute name */
	public static final String UPPER_BOUND = "Upper Bound";
	public static final String UPPER_BOUND_LAB= ResMgr.getMessage( INTERFACECLASS, 53485, "Upper Bound" );

	/** AllowedValues attribute name */
	public static final String ALLOWED_VALUES = "Allowed Values";
	public static final String ALLOWED_VALUES_LAB = ResMgr.getMessage( INTERFACECLASS, 6633, "Allowed Values" );

	/** ScaleFactor attribute name */
	public static final String SCALE_FACTOR = "Scale Factor";
	public static final String SCALE_FACTOR_LAB = ResMgr.getMessage( INTERFACECLASS, 22367, "Scale Factor" );

	/** Target attribute name */
	public static final String TARGET = "Target";
	/**
	 * Uses the same message number as Response.TARGET_LAB.
	 */
	public static final String TARGET_LAB = ResMgr.getMessage( INTERFACECLASS, 57023, "Target" );

}
