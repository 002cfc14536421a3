package com.elranex.sdk.designdriver.parameters;

import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * A OutputConstraint is an interface type of DesignParameter that contains the set of Attributes that apply to a
 * OutputConstraint. This might include such things as the lower bound on the value, upper bound on the value, the scale factor.
 */
public interface OutputConstraint
	extends DesignParameter
{
	/** set the bound on this Constraint
	 * @param bound Must be either Value.LOWER_BOUND or Value.UPPER_BOUND
	 * @param value the value for the bound
	 * @exception DesignParameterException if an error occurs
	 */
	public void setBound( String bound, double value )
		throws DesignParameterException;

	/**
	 * get the bound on this OutputConstraint
	 * @param bound Must be either Value.LOWER_BOUND or Value.UPPER_BOUND
	 * @exception DesignParameterException if an error occurs
	 * @return the bound
	 */
	public double getBound( String bound )
		throws DesignParameterException;

	/**
	 * set the weight for this OutputConstraint
	 * @param wt weight to be assigned
	 * @exception DesignParameterException if an error occurs
	 */
	public void setWeight( double wt )
		throws DesignParameterException;

	/** set the scale for this OutputConstraint
	 * @param scaleValue scale value
	 * @exception DesignParameterException if an error occurs
	 */
	public void setScale( double scaleValue )
		throws DesignParameterException;

	/**
	 * Class used to look up localized messages
	 */
	public static final Class INTERFACECLASS = OutputConstraint.class;

	/** Category string */
	public static final String CATEGORY = "Output Constraint";
	/**
	 * CATEGORY is "Output Constraint", but these labels request "Constraint" text, so a label must
	 * never stand in for the category key. Both are evaluated once, at interface initialization,
	 * using INTERFACECLASS declared above.
	 */
	public static final String CONSTRAINT_LABEL = ResMgr.getMessage( INTERFACECLASS, 17143, "Constraint" );
	public static final String CONSTRAINTS_LABEL = ResMgr.getMessage( INTERFACECLASS, 60886, "Constraints" );

	/** LowerBound attribute name */
	public static final String ATTRIBUTE_LOWER_BOUND = "Lower Bound";

	/** UpperBound attribute name */
	public static final String ATTRIBUTE_UPPER_BOUND = "Upper Bound";

	/** Target attribute name */
	public static final String ATTRIBUTE_TARGET = "Target";

	/** ScaleFactor attribute name */
	public static final String SCALE_FACTOR = "Scale Factor";

	/** WeightFactor attribute name */
	public static final String WEIGHT = "Weight Factor";

	/** Target identifier */
	public final static int TARGET = 0;

	/** LowerBound identifier */
	public final static int LOWER_BOUND = 1;

	/** UpperBound identifier */
	public final static int UPPER_BOUND = 2;


}
