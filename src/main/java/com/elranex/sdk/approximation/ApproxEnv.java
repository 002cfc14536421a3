package com.elranex.sdk.approximation;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.StationEnv;

import java.util.List;

/**
 * <code>ApproxEnv</code> is an interface that provides access
 * to runtime environment objects relating to the approximation task.  It
 * essentially includes all the <code>StationEnv</code> methods plus
 * <code>ApproximationTechnique</code>-specific methods.  Methods in this
 * interface can be used by <code>ApproximationTechnique</code>s at runtime to
 * access runtime objects.
 *
 */
public interface ApproxEnv extends StationEnv
{
  /**
   * Gets the inputs to the approximation.
   *
   * @return the inputs
   */
  public AssocList getInputs() throws IException;

  /**
   * Gets the Outputs of the approximation.
   *
   * @return the outputs
   */
  public AssocList getOutputs() throws IException;

  /**
   * Runs exact model analysis.
   *
   * @param inputValues input values
   * @return array of result values
   */
  public double[] runExactEvaluation( double[] inputValues )
      throws IException;

  /**
   * Runs multiple input data sets through exact model analysis.
   *
   * @param inputTable List of input data sets (each element in the list is a
   * double[]. For example,<p>
   * <code>
   * <br>List inputTable = new ArrayList();
   * <br>inputTable.add(new double[]{1,2});
   * <br>inputTable.add(new double[]{4,5});
   * <br>inputTable.add(new double[]{7,8});
   * </code>
   *
   * @param model_index the index of the exact model to use
   *
   * @param extraOption an additional integer option for the evaluation
   *
   * @param cacheElems whether or not to cache the input sets
   *
   * @return list of result sets, which correspond to <code>inputTable</code>
   */
  public List runExactEvaluationSet( List inputTable, int model_index, int extraOption, boolean cacheElems )
      throws IException;

  /**
   * Sets percent of work (relative to approx task as a whole) completed.
   *
   * @param percentComplete
   *          int representing the percent completed. Range is 0-100.
   */
  public void setProgressPercent(int percentComplete)
      throws IException;

  /**
   * Sets task progress details.
   *
   * @param percentComplete
   *          int representing the number to percent completed. Range is 0-100.
   * @param progressDetails
   *          String representing the details of the current task's
   *          progress.
   */
  public void setProgress(int percentComplete, String progressDetails)
      throws IException;

  /**
   * Sets an arbitrary field for this approximation.
   *
   * @param key the key of the data
   * @param data the data to set
   */
  public void setApproxData(String key, Object data)
      throws IException;

  /**
   * Gets an arbitrary field for this approximation.
   *
   * @param key the key of the data
   * @return Object the data
   */
  public Object getApproxData(String key) throws IException;

  /**
   * Instance accessor for the Runtime Environment, which was used to create
   * this environment.<p>
   *
   * @return the runtime environment for this approximation
   * @throws IException upon error
   * @see com.elranex.sdk.runtime.RuntimeEnv
   */
  public RuntimeEnv getParentRuntimeEnv() throws IException;
}
