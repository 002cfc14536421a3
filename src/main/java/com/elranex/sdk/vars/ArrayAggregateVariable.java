package com.elranex.sdk.vars;

/**
 * An interface providing additional aggregate variable methods
 * specific to arrays.
 */
public interface ArrayAggregateVariable
{
  /**
   * Retrieves the specified element from an array
   * mapping a logical index to a linear index - StateVector index.
   *
   * @param linearIndex The index of the element to retrieve.
   * @return The element retrieved.
   * @throws VariableException
   */
  public Variable getElement(int linearIndex)
      throws VariableException;


  /**
   *    Retrieves the specified element from an array given an indexes.
   *
   * @param indexes The array of index values to retrieve the element.
   * @return The element retrieved.
   * @throws VariableException
   */
    public Variable getElement(int[] indexes)
            throws VariableException;


  /**
   *    Gets the number of dimensions in an array. A scalar (undimensioned) variable should
   * return 0 dimensions.
   *
   * @return Number of array dimensions.
   * @throws VariableException
   */
  public int getNumDims()
            throws VariableException;


  /**
   *    Gets the size of an array dimension. Valid values for the dimension parameter are 0 through
   * (m - 1), where 'm' is the rank of the array.
   *
   * @param dimension The array dimension to get the size of.
   * @return The dimension size.
   * @throws VariableException
   */
  public int getDim(int dimension)
            throws VariableException;


  /**
   *    Gets the sizes of all array dimensions.
   *
   * @return Array of dimension sizes.
   * @throws VariableException
   */
  public int[] getDimList()
            throws VariableException;


  /**
   *    Mapping logical indexes to index in the linear StateVector index.
   *
   * @param indexes Logical indices which are linearly mapped to the index in state vector.
   * @return The linear index for the given logical indices.
   * @exception VarElementNotFoundException Element not found exception.
   */
  public int mapToLinear(int[] indexes)
            throws VarElementNotFoundException;


  /**
   *    Reverse index mapping to logical indexes from index in the linear StateVector index.
   *
   * @param linearIndex Index in the linear StateVector which is linearly mapped to the logical indices.
   * @return The logical indices calculated which maps to the linear index StateVector in Java index start with 0.
   * @exception VarElementNotFoundException Element not found exception.
   */
  public int[] mapToIndexes(int linearIndex)
            throws VarElementNotFoundException;


  /**
   *    Test if the scalar value for the given index is initialized.
   *
   * @param indexes The indexes of value for which initialization is to be tested.
   * @return True if the value is initialized, otherwise false.
   * @exception VarElementNotFoundException Element not found exception.
   */
  public boolean isValueInitialized(int[] indexes)
            throws VarElementNotFoundException;


  /**
   *    Test if the scalar value for the given index is initialized.
   *
   * @param linearIndex The scalar index of value for which initialization is to be tested.
   * @return True if the value is initialized, otherwise false.
   */
  public boolean isValueInitialized(int linearIndex)
            throws VarElementNotFoundException;


  /**
   * Convert indexes to displayable string calculated from logical indices.
   *
   * @param indexes The logical indices to convert.
   * @return Displayable string for the indices.
   * @exception VarElementNotFoundException Element not found exception.
   */
  public String indexesToString(int[] indexes)
            throws VarElementNotFoundException;


}
