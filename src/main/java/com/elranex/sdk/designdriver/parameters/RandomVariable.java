package com.elranex.sdk.designdriver.parameters;

import com.elranex.sdk.designdriver.distributions.AbstractDistribution;
import com.elranex.sdk.designdriver.distributions.Distribution;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * A RandomVariable is a type of DesignParameter that contains the set of Attributes that apply to a RandomVariable.
 * This might include such things as the <i>Mean</i> and <i>Standard Deviation</i> of the distribution, the
 * <i>Lower Truncation</i> and <i>Upper Truncation</i>, and the Distribution Type.
 *
 *
 *
 * @see DesignParameter
 */

public interface RandomVariable
	extends DesignParameter
{

	/**
	 * Sets the Distribution.
	 *
	 * @param aDistribution distribution
	 * @throws DesignParameterException if the Distribution could not be obtained for
	 * the specified type, or the parent DtComponent could not be created
	 */
	public void setDistribution( AbstractDistribution aDistribution )
		throws DesignParameterException;


	/**
	 * Sets the Distribution specified by the given type.
	 *
	 * @param type type of the distribution to be instantiated
	 * @exception DesignParameterException If the Distribution could not be obtained for the
	 * specified type, or the parent DtComponent could not be created
	 */
	public void setDistribution( String type )
		throws DesignParameterException;


	/**
	 * Returns the Distribution.
	 *
	 * @return Distribution
	 */
	public Distribution getDistribution();


	/**
	 * Returns the name of the Distribution.
	 *
	 * @return String name of the Distribution
	 */
	public String getDistributionName();


	/**
	 * Sets the parameter[0] value on the current Distribution
	 *
	 * @param value parameter value
	 * @throws DesignParameterException - is propagated from setParameters
	 */
	public void setMean( double value )
		throws DesignParameterException;


	/**
	 * Sets the parameter[0] value on the current Distribution. The boolean may be ignored.
	 * @param value value to be set
	 * @param truncate -not used
	 * @throws DesignParameterException - is propagated from setParameters
	 */
	public void setMean( double value,
						 boolean truncate)
		throws DesignParameterException;


	/**
	 * Returns parameter[0] value from the current Distribution
	 *
	 * @return double
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignParameterException - if distribution cannot be read
	 */
	public double getMean()
		throws DesignParameterException;


	/**
	 * Sets parameter[1] value on the current Distribution
	 *
	 * @param value The parameter value to set
	 * @throws DesignParameterException - is propagated from setParameters
	 */
	public void setStdDeviation( double value )
		throws DesignParameterException;


	/**
	 * Sets parameter[1] value on the current Distribution The boolean may be ignored.
	 * @param value- the value to be set
	 * @param truncate -not used
	 * @throws DesignParameterException - is propagated from setParameters
	 */
	public void setStdDeviation( double value,
								 boolean truncate )
		throws DesignParameterException;


	/**
	 * Returns parameter[1] value from the current Distribution
	 *
	 * @return double
	 * @throws DesignParameterException - if distribution cannot be read
	 */
	public double getStdDeviation()
		throws DesignParameterException;


	/**
	 * Sets the coefficient of variation for the current Distribution
	 *
	 * @param coeffVariation coeffVariation
	 * @throws DesignParameterException - is propagated from setStdDeviation
	 */
	public void setCoeffVariation( double coeffVariation )
		throws DesignParameterException;


	/**
	 * Sets the coefficient of variation for the current Distribution. The boolean may be ignored.
	 * @param value value to be set
	 * @param truncate -not used
	 * @throws DesignParameterException - is propagated from setStdDeviation
	 */
	public void setCoeffVariation( double value,
								   boolean truncate )
		throws DesignParameterException;


	/**
	 * Returns the coefficient of variation for the current Distribution.
	 *
	 * @return double
	 * @throws java.lang.ArithmeticException
	 *             if mean has zero value
	 * @throws DesignParameterException - is propagated from getMean or getStdDeviation
	 */
	public double getCoeffVariation()
		throws DesignParameterException;


	/**
	 * Sets the parameter that remains fixed when the mean value or standard deviation of the RandomVariable is changed.
	 * Mean causes the mean value to remain fixed while the standard deviation will be allowed to be varied.
	 * StandardDeviation causes the standard deviation to remain fixed while the mean value will vary. CoeffVariation
	 * will cause the coeffVariation to remain fixed while the standard deviation will be allowed to vary.
	 * FixedParameter.
	 *
	 * @param fixedParm boolean - fixedParm to be set
	 * @throws DesignParameterException if an error occurs
	 * @see Distribution
	 */
	public void setFixedParameter( String fixedParm )
		throws DesignParameterException;


	/**
	 * Returns the value of the KeepFixed parameter. If AttributeDF does not exist, "Mean" is returned.
	 *
	 * @return String containing FixedParameter
	 * @throws DesignParameterException - if AttributeDF type is not Generic
	 * @see Distribution
	 */
	public String getFixedParameter()
		throws DesignParameterException;


	/**
	 * Returns the corresponding truncation for this RandomVariable. If truncation does not exist, return the endpoint
	 *
	 * @param aTruncation Truncation to retrieve
	 * @return double Specified truncation
	 * @throws DesignParameterException if an error occurs
	 */
	public double getTruncation( String aTruncation )
		throws DesignParameterException;


	/**
	 * Sets the corresponding truncation for this RandomVariable.
	 *
	 * @param aTruncation Truncation to be set
	 * @param aSetValue double value to be set
	 * @throws DesignParameterException if an error occurs
	 */
	public void setTruncation( String aTruncation,
							   double aSetValue )
		throws DesignParameterException;


	/**
	 * Verifies that the specified truncation value is within the allowed distribution endpoints.
	 *
	 * @param aTruncation String containing truncation to be validated
	 * @param aValue double containing the value
	 * @throws DesignParameterException defining reason for rejection
	 */
	public void validateTruncation( String aTruncation,
									double aValue )
		throws DesignParameterException;


	/**
	 * Removes the Truncation Attribute to the associated VariableReference
	 *
	 * @param aTruncation Truncation to be removed
	 * @throws DesignParameterException if an error occurs
	 */
	public void removeTruncation( String aTruncation )
		throws DesignParameterException;


	/**
	 * Returns true if a Truncation Attribute exists for the associated VariableReference for the current Distribution.
	 *
	 * @return boolean true if current distribution is truncated
	 */
	public boolean isTruncated();


	/**
	 * Returns true if a Truncation Attribute exists for the associated VariableReference for the specified Distribution.
	 *
	 * @param aDistributionType a distribution type to check for truncation
	 * @return boolean true if specified distribution is truncated
	 */
	public boolean isTruncated( String aDistributionType );


	/**
	 * Returns the endpoints for the currently defined Distribution.
	 *
	 * @return Double[] array of length 2, containing endpoint values
	 * @throws DesignParameterException if an error occurs
	 */
	public double[] getDistributionEndPoints()
		throws DesignParameterException;


	/**
	 * Class used to look up localized messages
	 */
	public static final Class INTERFACECLASS = RandomVariable.class;

	/** Category string */
	public static final String RANDOM_VARIABLE = "Random Variable";
	/**
	 * Display labels computed once, when the interface is initialized. RANDOM_VARIABLE, not these,
	 * is the category key to compare against.
	 */
	public static final String RANDOM_VARIABLE_LABEL = ResMgr.getMessage( INTERFACECLASS, 47297, "Random Variable" );
	public static final String RANDOM_VARIABLES_LABEL = ResMgr.getMessage( INTERFACECLASS, 39957, "Random Variables" );

	/** RandomVariable Parameter attribute names */
	public final static String MEAN = "Mean";
	/**
	 * MEAN is the attribute name and MEAN_LAB is display text. The same split holds for every pair
	 * below, and only the plain names identify attributes.
	 */
	public final static String MEAN_LAB = ResMgr.getMessage( INTERFACECLASS, 2252, "Mean" );


	/**
	 * The value behind this name is parameter[1] of the current Distribution, as set by
	 * setStdDeviation.
	 */
	public final static String STD_DEV = "Standard Deviation";
	public final static String STD_DEV_LAB = ResMgr.getMessage( INTERFACECLASS, 60784, "Standard Deviation" );


	/**
	 * This is the ratio of standard deviation to mean. A mean of 10 with a standard deviation of 2
	 * gives 0.2, and setting 0.3 while the mean stays at 10 gives a standard deviation of 3. The
	 * label text is abbreviated, so it never equals COEFF_VAR.
	 */
	public final static String COEFF_VAR = "Coefficient of Variation";
	public final static String COEFF_VAR_LAB = ResMgr.getMessage( INTERFACECLASS, 68647, "Coeff. of Variation" );


	/**
	 * getFixedParameter returns "Mean" when this attribute is absent.
	 */
	public final static String FIXED_PARAM = "Fixed Parameter";
	public final static String FIXED_PARAM_LAB = ResMgr.getMessage( INTERFACECLASS, 46796, "Fixed Parameter" );


	/**
	 * The label constant is named LOWER_TRUNC_LAB, shorter than LOWER_TRUNCATION. Search for both
	 * spellings when renaming.
	 */
	public final static String LOWER_TRUNCATION = "Lower Truncation";
	public final static String LOWER_TRUNC_LAB = ResMgr.getMessage( INTERFACECLASS, 8686, "Lower Truncation" );


	public final static String UPPER_TRUNCATION = "Upper Truncation";
	public final static String UPPER_TRUNC_LAB = ResMgr.getMessage( INTERFACECLASS, 4625, "Upper Truncation" );

	/**
	 * No display label is defined for this name.
	 */
	public final static String MAPPED_DISTRIBUTION = "Mapped Distribution";

}
