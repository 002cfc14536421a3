package com.elranex.sdk.designdriver.distributions;

import com.elranex.sdk.designdriver.exceptions.DistributionException;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.vars.Variable;

/**
 * All distribution classes must implement the Distribution interface.
 */
public interface Distribution {

  // Common properties for distributions

  public static final String MEAN = "Mean";
  /**
   * These strings are the parameter names passed to calculateParameters,
   * updateDistributionParameters, updateBasicParameters and getDistributionParameter, so their
   * exact text must match wherever a distribution looks the parameter up. Changing the wording
   * changes the key, not only the label.
   */
  public static final String STD_DEV = "Standard Deviation";
  /**
   * The coefficient of variation is the standard deviation divided by the mean. For example, a
   * mean of 10 and a coefficient of 0.2 give a standard deviation of 2, and the same mean with a
   * deviation of 2 gives back 0.2. A zero mean leaves the ratio undefined, so the pair (Mean,
   * Coefficient of Variation) cannot stand in for (Mean, Standard Deviation) there.
   */
  public static final String COEFF_VAR =  "Coefficient of Variation";
  /**
   * A property name shared by distributions, used as a parameter name like the ones above.
   */
  public static final String FIXED_PARAM = "Fixed Parameter";

  /**
   * Identifies the distribution. getDescription is the accompanying text.
   */
  public String getName();  
  public String getDescription();

  /**
   * All distribution classes must define their attributes and their
   * inter-relationships in a meta model
   */
  public MetaModel getMetaModel();

  /**
   * This method is used to calculate a distribution parameter based
   * on other distribution parameters.
   *
   * Example: given mean and coeff of var calculate std. dev.
   *
   * @param  paramName The name of the parameter to calculate
   *
   * @param  randomVar The random variable for which the distribution
   *                   parameter will be changed. All other distribution
   *                   parameters used in the calculation are extracted
   *                   from the random variable
   *
   * @exception DistributionException Thrown if there is a problem with the
   *                                  distribution that causes the parameter
   *                                  to be incalculable
   */
  public void calculateParameters(String paramName, RandomVariable randomVar)
      throws DistributionException;

  /**
   * Validates a proposed parameter value.
   *
   * @param  paramName The name of the parameter to validate
   *
   * @param  value The value to validate
   *
   * @param  randomVar The random variable for which the distribution
   *                   parameter will be changed. All other distribution
   *                   parameters used in the calculation are extracted
   *                   from the random variable
   *
   * @exception DistributionException Thrown if there is a problem with the
   *                                  distribution that causes the parameter
   *                                  to be invalid
   */
  public void validateParameterValue(String paramName, Object value,
                                     RandomVariable randomVar)
      throws DistributionException;

  /**
   * Verifies that the distribution parameters are consistent
   *
   * @param  randomVar The random variable with a distribution to check
   *
   * @return  Returns true if the parameters of the distribution are
   *          consistent.
   *
   * @exception DistributionException Thrown if there is a problem with the
   *                                  distribution.
   */
  public boolean areParametersConsistent(RandomVariable randomVar)
      throws DistributionException;

  /**
   * Evaluates the function representing the cumulative distribution function
   * corresponding to the current distribution and parameter settings.
   *
   * @param  randomVar The random variable for which to find the CDF
   * @param  x         The value at which to calculate the CDF
   */
  public double getCDFValue(RandomVariable randomVar, double x) throws DistributionException;


  /**
   * Evaluates the function representing the cumulative distribution function
   * corresponding to the current distribution and parameter settings.
   *
   * @param  randomVar The random variable for which to find the CDF
   * @param  x         The values at which to calculate the CDF
   */
  public double[] getCDFValues(RandomVariable randomVar, double[] x) throws DistributionException;

  /**
   * Evaluates the function representing the probability density function
   * corresponding to the current distribution and parameter settings.
   *
   * @param  randomVar The random variable for which to find the PDF
   * @param  x         The values at which to calculate the PDF
   */
  public double[] getPDFValues(RandomVariable randomVar, double[] x) throws DistributionException;


  /**
   * Generate sample points from the Distribution using the random numbers
   * provided.
   *
   * @param  randomVar The random variable to sample
   * @param  random    The random numbers to use for sampling
   * @return Returns the point values sampled.
   */
  public double [] sampleFromDistribution(RandomVariable randomVar, double random[]) throws DistributionException;


  /**
   * Generate a sample point from the Distribution using the random number
   * provided.
   *
   * @param  randomVar The random variable to sample
   * @param  random    The random number to use for sampling
   */
  public double sampleFromDistribution(RandomVariable randomVar, double random) throws DistributionException;

  /**
   * This method updates distribution parameters when the basic parameters for
   * (Mean, Coef Var) or (Mean, Std Deviation) have changed. The distributions
   * that don't support these basic paramters should return w/o any action.
   *
   * @param  paramName     The name of the parameter that was changed
   * @param  randomVariable The random variable whose distribution parameters
   *                       need to be updated
   * @exception DistributionException The exception
   */
  public void updateDistributionParameters(String paramName,
      RandomVariable randomVariable) throws DistributionException;


  /**
   * This method updates distribution parameters when the basic parameters for
   * (Mean, Coef Var) or (Mean, Std Deviation) have changed. The distributions
   * that don't support these basic paramters should return w/o any action.
   *
   * @param  paramName     The name of the parameter that was changed
   * @param  oldParamValue Name of the Parameter value before changing
   * @param  randomVariable The random variable whose distribution parameters
   *                       need to be updated
   * @exception DistributionException The exception
   */
  public void updateBasicParameters(String paramName, String oldParamValue,
      RandomVariable randomVariable) throws DistributionException;

  /**
   * Validates the distribution of the given random variable.
   *
   * @param  randomVar The random variable whose distribution is validated
   * @exception DistributionException Thrown if the distribution is invalid
   */
  public void validateDistribution(RandomVariable randomVar)
      throws DistributionException;

  /**
   * This method returns the distribution parameter variable that is
   * owned by this distribution. No distribution specific logic should
   * be performed on this parameter, such as changing its value. The
   * distribution of the random variable should perform any calculation
   * required to keep its parameters consistent.
   *
   * @param  varName Name of the parameter to get
   * @return The distribution Parameter value
   */
  public Variable getDistributionParameter(String varName);

}
