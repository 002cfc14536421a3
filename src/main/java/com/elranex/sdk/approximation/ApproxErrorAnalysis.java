package com.elranex.sdk.approximation;

import com.elranex.sdk.exception.SDKException;

/**
 * Interface for plugin to implement custom algorithms for
 * calculating the error of approximation models
 */
public interface ApproxErrorAnalysis
{
  /**
   * Calculate the analyzed error
   *
   * @param actuals
   * @param predicts
   * @return double error
   * @throws SDKException
   */
  public double calculateError(double[] actuals, double[] predicts) throws SDKException;

  /**
   * Return a boolean indicating if the calculated error
   * is acceptable.
   *
   * @param dError the calculated error
   * @param dAllowedError the acceptable error
   * @return true if the error is acceptable; false otherwise
   */
  public boolean isErrorAcceptable(double dError, double dAllowedError);

  /**
   * Return the default acceptable error
   *
   * @return double allowable error default
   */
  public double getDefaultAcceptableError();
}
