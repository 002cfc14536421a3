package com.elranex.sdk.vars;

import com.elranex.sdk.model.exceptions.DtModelException;

import java.util.Collection;

/**
 *    In GENESIS, An Array Variable is a multi-dimensional dimension variable containing scalar values
 * of the same type and units. T The base class AbstractVariable provides a base level implementation
 * of the Variable interface, and the entire variable hierarchy.
 * <BR><BR>
 * <B>Note:</B> Methods to attach and detach listeners tied to this variable are inherited from
 * the base class AbstractVariable.
 */
public interface ArrayVariable extends Variable
{

  /**
   * Retrieves a value from an array mapping a logical index to a linear
   * index - StateVector index.
   *
   * @param index Java zero-based index for the array which is linearly mapped to the index in state vector.
   * @return The retrieved referenced value.
   * @throws VariableException
   */
  public Value getValueObj(int index)
      throws VariableException;

  /**
   * Retrieves a value from a two-dimensional array.
   *
   * @param index1 Java zero-based index for the 1st dimension of the array.
   * @param index2 Java zero-based index for the 2nd dimension of the array.
   * @return The retrieved referenced value.
   */
  public Value getValueObj(int index1, int index2)
      throws VariableException;

  /**
   * Retrieves a value from a three-dimensional array.
   *
   * @param index1 Java zero-based index for the 1st dimension of the array.
   * @param index2 Java zero-based index for the 2nd dimension of the array.
   * @param index3 Java zero-based index for the 3nd dimension of the array.
   * @return The retrieved referenced value.
   */
  public Value getValueObj(int index1, int index2, int index3)
      throws VariableException;

  /**
   * Retrieves a value from a four-dimensional array.
   *
   * @param index1 Java zero-based index for the 1st dimension of the array.
   * @param index2 Java zero-based index for the 2nd dimension of the array.
   * @param index3 Java zero-based index for the 3nd dimension of the array.
   * @param index4 Java zero-based index for the 4nd dimension of the array.
   * @return The retrieved referenced value.
   */
  public Value getValueObj(int index1, int index2, int index3, int index4)
      throws VariableException;


  /**
   * Retrieves a value from an array given its indexes.
   *
   * @param indexes Java zero-based indexes for n-dimensions of the array.
   * @return The retrieved referenced value.
   */
  public Value getValueObj(int[] indexes)
      throws VariableException;

  /**
   * Assign unit type string for the element at the given indexes.
   *
   * @param unitType String representing the unit type name of the units as
    * defined in MetaModel for this scalar.
   * @param indexes Java zero-based indexes for n-dimensions of the array.
   * @throws VariableException
   * @throws DtModelException
   */
  public void setUnitType(String unitType, int[] indexes)
      throws VariableException, DtModelException;

  /**
   * Get unit type string of the element at the given indexes, which represents the name of
   * the current units.
   *
   * @param indexes Java zero-based indexes for n-dimensions of the array.
   * @return String representing the unit type name of the units as defined in MetaModel for this scalar.
   * @throws VariableException
   */
  public String getUnitType(int[] indexes)
      throws VariableException;

  /**
   * Returns the unit type for the element at the given linear index.
   *
   * @param index Index of the units to return.
   * @return Unit type name.
   * @throws VarInitException
   * @throws VariableException
   */
  public String getUnitTypeAt(int index)
      throws VarInitException, VariableException;

  /**
   * Return a reference to the current unit of the element at the given indexes.
   *
   * @param indexes Java Zero-based array indexes for n-dimensions of the array.
   * @return Unit object reference for specified index.
   * @throws VariableException
   */
  public UnitProper getUnit(int[] indexes)
      throws VariableException;


  /**
   * Return a reference to the current unit of the element at the given linear index.
   *
   * @param index Index of the units to return.
   * @return Unit object reference for specified index.
   * @throws VarElementNotFoundException
   * @throws VarInitException
   * @throws VariableException
   */
  public Unit getUnitAt(int index)
      throws VarElementNotFoundException, VarInitException, VariableException;


  /**
   * Return limit object at index.
   *
   * @param indexes Java zero-based indexes for n-dimensions of the array.
   * @throws VariableException
   */
  public Limit getLimit(int[] indexes)
      throws VariableException;


  /**
   * Gets the number of dimensions in an array. A scalar (undimensioned) variable should
   * return 0 dimensions.
   *
    * @return Number of array dimensions.
   * @throws VariableException
   */
  public int getNumDims()
      throws VariableException;

  /**
   * Gets the size of an array dimension. Valid values for the dimension parameter are 0 through
   * (m - 1), where 'm' is the rank of the array.
   *
    * @param dimension The array dimension to get the size of.
   * @return The dimension size.
   * @throws VariableException
   */
  @Deprecated
  public int getDim(int dimension)
      throws VariableException;

  /**
   * Gets size of an array dimension.
   *
    * @param dimension The array dimension  -1 is to get cumulative size.
   * @return The dimension size.
   * @throws VariableException
   */
  public int getDimSize1(int dimension)
      throws VariableException;

  /**
   * Gets the sizes of all array dimensions.
   *
   * @return Array of dimension sizes.
   * @throws VariableException
   */
  @Deprecated
  public int[] getDimList()
      throws VariableException;

  /**
   * Gets size of every array dimension.
   *
    * @return Arry of dimension sizes.
   * @throws VariableException
   */
  public int[] getDimSize()
      throws VariableException;

  /**
   * Returns physical size -number of elements- of this array.
    * @return The number of elements in the array.
   * @throws VariableException
   */
  public int getSize()
      throws VariableException;

  /**
   * Flag to determine if this array can change size dynamically.
   *
   * @return True if this array can change size dynamically,
   * otherwise false.
   */

  public boolean isSizeable()
      throws VariableException;

  /**
   * Sets the size of a one-dimensional array.
   *
   * @param size New size of the array.
   * @throws VariableException
   */
  public void setDimSize(int size)
      throws VariableException;

  /**
   * Sets all array dimensions at once.
   *
   * @param newDims Array of dimension sizes.
   * @throws VariableException
   */
  public void setDimSize(int[] newDims)
      throws VariableException;

  /**
   * Sets the size of one array dimension.
   *
   * @param dimension Java index of the dimension for which the size is passed.
   * @param size Dimension size for the dimension specified by dimension argument.
   * @throws VariableException
   */
  public void setDimSize(int dimension, int size)
      throws VariableException;

  /**
   * Retrieves the specified element from an array.
   * This method takes a linear index.
   *
   * @param linearIndex The index of the element to retrieve.
   * @return The element retrieved.
   * @throws VariableException
   */
  public ScalarVariable getElement(int linearIndex)
      throws VariableException;


  /**
   *
   * @param index1 Index in the 1st dimension of the element to retrieve.
   * @param index2 Index in the 2nd dimension of the element to retrieve.
   * @return The element retrieved.
   * @throws VariableException
   */
  public ScalarVariable getElement(int index1, int index2)
      throws VariableException;

  /**
   *
   * @param index1 Index in the 1st dimension of the element to retrieve.
   * @param index2 Index in the 2nd dimension of the element to retrieve.
   * @param index3 Index in the 3rd dimension of the element to retrieve.
   * @return The element retrieved.
   * @throws VariableException
   */
  public ScalarVariable getElement(int index1, int index2, int index3)
      throws VariableException;

  /**
   *
   * @param index1 Index in the 1st dimension of the element to retrieve.
   * @param index2 Index in the 2nd dimension of the element to retrieve.
   * @param index3 Index in the 3rd dimension of the element to retrieve.
   * @param index4 Index in the 4th dimension of the element to retrieve.
   * @return The element retrieved.
   * @throws VariableException
   */
  public ScalarVariable getElement(int index1, int index2, int index3, int index4)
      throws VariableException;


  /**
   *    Retrieves the specified element from an array given an indexes.
   *
   * @param indexes The array of index values to retrieve the element.
   * @return The element retrieved.
   * @throws VariableException
   */
    public ScalarVariable getElement(int[] indexes)
            throws VariableException;


  /**
   * Returns problem information related to a specific array element.
   *
   * @param indexes Zero-based Java indexes for the array.
   * @return Problem information object for the element of the array at 'indexes'.
   */
  public ProblemInfo getProblemInfo(int[] indexes)
      throws VariableException;


  /**
   * Extract a slice of the array and return it.
   *
   * @param indexes Zero-based Java indexes for the array.
   * @param sliceDim Dimension position - between 0 and numDims - for slice extraction.
   * @return Values of the extracted slice from the array.
   * @throws VariableException
   */
  @Deprecated
  public Value[] getSlice(int[] indexes, int sliceDim)
      throws VariableException;

  /**
   *    Maps an element within an array from a Variable to another array.
   *
   * @param source The Variable from which to map.
   * @param tIndexes Index within this variable to map to.
   * @param sIndexes Index within the source variable to map from.
   * @exception VariableException Variable exception.
   */
  public void mapFrom(Variable source, int[] tIndexes, int[] sIndexes)
      throws VariableException;


  /**
   *    Mapping logical indexes to index in the linear StateVector index.
   *
   * @param indexes Logical indices which are linearly mapped to the index in state vector.
   * @return The linear index for the given logical indices.
   * @exception VariableException Variable exception.
   */
  public int mapToLinear(int[] indexes)
      throws VariableException;


  /**
   *    Reverse index mapping to logical indexes from index in the linear StateVector index.
   *
   * @param linearIndex Index in the linear StateVector which is linearly mapped to the logical indices.
   * @return The logical indices calculated which maps to the linear index StateVector in Java index start with 0.
   * @exception VariableException Variable exception.
   */
  public int[] mapToIndexes(int linearIndex)
      throws VariableException;


  /**
   *    Test if the scalar value for the given index is initialized.
   *
   * @param indexes The indexes of value for which initialization is to be tested.
   * @return True if the value is initialized, otherwise false.
   * @throws VariableException
   */
  public boolean isValueInitialized(int[] indexes)
            throws VariableException;


  /**
   *    Test if the scalar value for the given index is initialized.
   *
   * @param linearIndex The scalar index of value for which initialization is to be tested.
   * @return True if the value is initialized, otherwise false.
   */
  public boolean isValueInitialized(int linearIndex)
      throws VariableException;


  /**
   * Convert indexes to displayable string calculated from logical indices.
   *
   * @param indexes The logical indices to convert.
   * @return Displayable string for the indices.
   */
  public String indexesToString(int[] indexes);

  /**
   *    {@inheritDoc}
   */
  public Collection<Value> getValueList() throws VariableException;

  /**
   * Text marker for a sliced dimension; it pairs with SLICE_INDEX_VALUE, the numeric marker.
   */
  public static final String SLICE_STRING_VALUE = "*";
  /**
   * Valid zero-based indexes are never negative, so -1 cannot collide with a real element index.
   */
  public static final int SLICE_INDEX_VALUE = -1;
}
