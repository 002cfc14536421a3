package com.elranex.sdk.frapi;

import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.vars.Value;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.SortedSet;

/**
 * A ResultSet that can also be addressed as a table. Rows are reached three ways: a 0-based row
 * index, a rowId that is not 0-based, or a RowDescriptor. getRowIndexWithRowId and
 * getRowDescriptorWithRowId convert between them. getCurrentRowDescriptor is valid only between
 * the first next() and the last row. getRowDescriptors must return a sorted set. Matrix shapes
 * differ: getDoubleColumns is columns by rows, while getValuesAsMatrix is rows by variables in the
 * order the variables are given. Array values must be requested one element at a time. getValue by
 * name returns the first matching variable. Double accessors may yield Double.NaN for values that
 * are not numeric.
 */
public interface FiperResultSet extends ResultSet {
	/**
	 * Returns the values of this result set as a table of doubles.
	 * 
	 * @return a 2D array of double values.
	 * @throws ResultException
	 */
	double[][] getDoubleTable() throws ResultException;

	/**
	 * <P>
	 * Returns the value of the double columns requested.<BR>
	 * Note: This method is used by client application to get the Double value of
	 * the column specified.
	 * </P>
	 * 
	 * @return A num columns X num rows 2D array of double values.
	 * @throws ResultException
	 */
	double[][] getDoubleColumns() throws ResultException;

	/**
	 * Returns the value found for the given row descriptor and VarData index.
	 * 
	 * @param rowDesc    The row descriptor identifying the row to get results from.
	 * @param varDataIdx The index (column) of the variable in this result set.
	 * @return The value of the requested variable.
	 * @throws ResultException
	 */
	Value getValue(RowDescriptor rowDesc, int varDataIdx)
			throws ResultException;

	/**
	 * Returns the value associated with the variable with the given name in the
	 * given row. If more than one variable has this name, this will return the
	 * first one encountered.
	 * 
	 * @param rowDesc The row descriptor identifying the row to get results from.
	 * @param name    The name of the variable to get. This may be the name or
	 *                human-readable label for the variable, and must contain the
	 *                full-compound path to the variable.
	 * @return The Value object.
	 * @throws ResultException
	 */
	Value getValue(RowDescriptor rowDesc, String name)
			throws ResultException;

	/**
	 * Is this result set empty?
	 * 
	 * @return boolean true if it is empty false otherwise.
	 * @throws ResultException
	 */
	boolean isEmpty() throws ResultException;

	/**
	 * Gets the <CODE>RowDescriptor</CODE> for the current row of the
	 * <CODE>ResultSet</CODE>. Each row in a <CODE>ResultSet</CODE> has a unique
	 * <CODE>RowDescriptor</CODE> which includes an <CODE>int</CODE> index value,
	 * and a (possibly <CODE>null</CODE>) row label.
	 * 
	 * @return The current row descriptor.
	 * @throws ResultException If called before the ResultSet is initialized (before
	 *                         calling <CODE>next()</CODE> for the first time) or
	 *                         after all rows have been consumed.
	 * @see #getRowDescriptor(int)
	 * @see #getRowDescriptorWithRowId
	 * @see RowDescriptor
	 */
	RowDescriptor getCurrentRowDescriptor() throws ResultException;

	/**
	 * Returns the value found for the given row number and column number.
	 * 
	 * @param row    The row to get results from. Numbering is 0 based, with 0 being
	 *               the first row.
	 * @param column The column to get results from. Numbering is 0 based, with 0
	 *               being the first column.
	 * @return The value of the requested variable.
	 * @throws ResultException
	 */
	Value getValue(int row, int column)
			throws ResultException;

	/**
	 * Returns the <CODE>RowDescriptor</CODE> for the given row number. Each row in a
	 * <CODE>ResultSet</CODE> has a unique int index value associated with it.
	 * 
	 * @param row The row to get results from. Numbering is 0 based, with 0 being
	 *            the first row.
	 * @return A <CODE>RowDescriptor</CODE>.
	 * @throws ResultException If the row with the given index cannot be found.
	 * @see #getRowDescriptorWithRowId
	 * @see RowDescriptor
	 */
	RowDescriptor getRowDescriptor(int row) throws ResultException;

	/**
	 * Returns the <CODE>RowDescriptor</CODE> for the given row with the unique
	 * rowId. Each row in a <CODE>ResultSet</CODE> has a unique rowId value
	 * associated with it.
	 * 
	 * @param rowId The rowId to get results from. RowId is not 0 based.
	 * @return A <CODE>RowDescriptor</CODE>.
	 * @throws ResultException If the row with the given rowId cannot be found.
	 * @see #getRowDescriptor
	 * @see RowDescriptor
	 */

	RowDescriptor getRowDescriptorWithRowId(long rowId)
			throws ResultException;

	/**
	 * Returns the number of rows in this result set.
	 * 
	 * @return The number of rows in this result set.
	 * @throws ResultException
	 */
	int getNumRows() throws ResultException;

	/**
	 * Returns the value associated with the given variable in the given row.
	 * 
	 * @param row    The row to get results from.
	 * @param varDesc The VariableDescriptor of the variable to get.
	 * @return The Value object.
	 * @throws ResultException
	 * @see VariableDescriptor
	 */
	Value getValue(RowDescriptor row, VariableDescriptor varDesc)
			throws ResultException;

	/**
	 * Returns the value associated with the given variable in the given row.
	 * 
	 * @param rowIdx The row to get results from. Numbering is 0 based, with 0 being
	 *               the first row.
	 * @param varDesc The VariableDescriptor of the variable to get.
	 * @return The Value object.
	 * @throws ResultException
	 * @see VariableDescriptor
	 */
	Value getValue(int rowIdx, VariableDescriptor varDesc)
			throws ResultException;

	/**
	 * This method will return a SORTED set of the row descriptors. It is important
	 * that it be SORTED. If it isn't expect to break stuff.
	 * 
	 * @return A sorted set of row descriptors.
	 * @throws ResultException
	 */
	SortedSet getRowDescriptors() throws ResultException;

	/**
	 * This method will return an array of Values. Each Value will be the value for
	 * the given row, for the given variable.
	 * 
	 * @param varDesc The VariableDescriptor that identifies the variable to get the
	 *               data for.
	 * @return An array of values.
	 * @throws ResultException
	 */
	Value[] getValuesForVariable(VariableDescriptor varDesc) throws ResultException;

	/**
	 * This is an optimized method for getting a specific column of values as
	 * doubles. For the moment, it assumes that the indicated row and descriptor are
	 * int, long, or double objects.
	 * 
	 * @param varDesc The VariableDescriptor whose value is desired.
	 * @param rowId   The row id from which the VariableDescriptor value is desired.
	 * @return The double value desired.
	 * @throws ResultException
	 */
	double getDoubleValueForRowId(VariableDescriptor varDesc, long rowId)
			throws ResultException;

	/**
	 * This is an optimized method for getting a specific column of values as
	 * doubles. For the moment, it assumes that the indicated row and descriptor are
	 * int, long, or double object. This call will error if there are values that
	 * can't be casted to double in the values.
	 * 
	 * @param varDesc The VariableDescriptor whose values are desired.
	 * @return The value desired. Some elements could be initialized to Double.NaN
	 *         because they may not be double values.
	 * @throws ResultException
	 */
	double[] getDoubleArrayForVariable(VariableDescriptor varDesc)
			throws ResultException;

	/**
	 * This method will return the values stored in the ResultSet as a matrix of
	 * Values. It filters the values in order from the passed in List of
	 * VariableDescriptors and RowDescriptors. If requesting values involving
	 * arrays, individual elements should be passed in, and not the array itself.
	 * 
	 * @param rowDesc A List of RowDescriptor that identifies the rows that hold the
	 *               data for the list of variables.
	 * @param varDesc A List of VariableDescriptor that identifies the variables
	 *               that will be included in the matrix of values (in order of their
	 *               appearance in the given list).
	 * @return A 2D array containing the filtered list of data. The array is
	 *         arranged in [rows][var] order.
	 * @throws ResultException
	 */
	Value[][] getValuesAsMatrix( Collection rowDesc, Collection varDesc)
			throws ResultException;

	/**
	 * A ResultSet is essentially a Table. The columns of each Table are identified
	 * by a VariableDescription. The rows of each Table are identified by a RowId.
	 * This method returns the row ids that identify the ResultSet rows.
	 * 
	 * @return An array of the row ids associated with this ResultSet
	 * @throws ResultException
	 */
	long[] getRowIdList() throws ResultException;

	/**
	 * Clears all data from the current result set object.
	 * 
	 * @throws ResultException
	 */
	void clear() throws ResultException;

	/**
	 * Returns true if the ResultSet object is completely filled with search results
	 * and therefore closed, false otherwise.
	 * 
	 * @return true if the ResultSet object is completely filled with search results
	 *         and therefore closed, false otherwise.
	 * @throws ResultException
	 */
	boolean isComplete() throws ResultException;

	/**
	 * Returns the row index (0 based) for the RowDescriptor with the unique rowId.
	 * 
	 * @param rowId The rowId to get results from. RowId is not 0 based.
	 * @return int which is zero based index value of the row in set with the rowId.
	 * @throws ResultException
	 */
	int getRowIndexWithRowId(long rowId) throws ResultException;

	/**
	 * Return an array containing the minimum iteration value for each FiperDataSet
	 * object.
	 * 
	 * @param jobId A String that identifies the job for which the query was made.
	 * @return long[].
	 * @throws ResultException
	 */
	long[] getMinIterationArray(String jobId) throws ResultException;

	/**
	 * Return an array containing the maximum iteration value for each FiperDataSet
	 * object.
	 * 
	 * @param jobId A String that identifies the job for which the query was made.
	 * @return long[].
	 * @throws ResultException
	 */
	long[] getMaxIterationArray(String jobId) throws ResultException;

	/**
	 * Returns an array indicating whether the min and max iteration value are the
	 * same for each FiperDataSet object.
	 * 
	 * @param jobId A String that identifies the job for which the query was made.
	 * @return boolean[].
	 * @throws ResultException
	 */
	boolean[] getIsMinMaxSameArray(String jobId) throws ResultException;

	/**
	 * Returns a Collection of FiperDataSets (name and iteration number - but not
	 * the data) for the given result set. This is the superset of the results for
	 * the query owned by this ResultSet object.
	 * 
	 * @return a Collection of FiperDataSets (name and iteration number - but not
	 *         the data) for the given result set.
	 * @throws ResultException
	 */
	Collection getDataSetList() throws ResultException;

	/**
	 * Returns the FiperDataSet for the given rowId. A rowId id is unique within a
	 * ResultSet and can be used to identify a specific row in a ResultSet.
	 * 
	 * @param rowId The rowId to get results from.
	 * @return the FiperDataSet data for the given rowId, null if one can not be
	 *         found.
	 * @throws ResultException
	 */
	FiperDataSet getDataSetWithRowId(long rowId) throws ResultException;

	/**
	 * Returns the DataSet for the given row descriptor. A row descriptor is unique
	 * within a ResultSet and can be used to identify a specific row in a ResultSet,
	 * including the rowId.
	 * 
	 * @param rowDesc The row descriptor identifying the row to get results from
	 *               including the rowId to get.
	 * @return the DataSet data for the given row descriptor, null if one can not be
	 *         found.
	 * @throws ResultException
	 */
	FiperDataSet getDataSet(RowDescriptor rowDesc) throws ResultException;

	/**
	 * Returns the data for the specified array of names and iterations from the
	 * list of available datasets.
	 * 
	 * @param jobId      A String that identifies the job for which the query was
	 *                   made.
	 * @param names      A String array of DataSet names to retrieve results with.
	 *                   Numbering is 0 based, with 0 being the first result set.
	 * @param iterations A long array of DataSet iterations to retrieve results
	 *                   with. Numbering is 0 based, with 0 being the first result
	 *                   set.
	 * @return the DataSet data for the given name and iteration, null if one can
	 *         not be found.
	 * @throws ResultException
	 */
	FiperDataSet getDataSet(String jobId, String[] names, long[] iterations)
			throws ResultException;

	/**
	 * This method returns a boolean indicating if this ResultSet object has the
	 * same data as the given ResultSet object.
	 * 
	 * @param fiperResultSet the FiperResultSet object to compare
	 * @return whether two Fiperresultset are same or not.
	 * @throws ResultException
	 */
	boolean isSame(FiperResultSet fiperResultSet) throws ResultException;

	/**
	 * Get an array that contains the dimension sizes of the variable passed in, if
	 * this variable is an ArrayVariable.
	 * 
	 * @param row         The row from which the value is wanted.
	 * @param variableDesc The ModelVariableDescriptor for the variable for which
	 *                    the dimensions are requested.
	 * @return An array of integers containing the dimension sizes of the variable.
	 * @throws ResultException
	 */

	int[] getDimSize(RowDescriptor row, ModelVariableDescriptor variableDesc)
			throws ResultException;

	/**
	 * returns the number of excluded RowDescriptor objects in this ResultSet.
	 * 
	 * @return the number of excluded RowDescriptor objects in this ResultSet.
	 * @throws ResultException
	 */
	int getNumExcludedRowDescriptors() throws ResultException;

	/**
	 * Return an array that contains indexes of filtered points for the dataset.
	 * 
	 * @return an array that contains indexes of filtered points for the dataset.
	 * @throws ResultException
	 */
	int[] getAllFilteredPoints() throws ResultException;

	/**
	 * Return an array that contains indexes of points within the dataset that are
	 * filtered according to the options provided.
	 * 
	 * @param filterOptions a set of options to be used by the filter.
	 * @return an array that contains indexes of filtered points for the dataset.
	 * @throws ResultException
	 */
	int[] getAllFilteredPoints(ResultSetFilterOptions filterOptions) throws ResultException;

	/**
	 * Get the FiperResultSetMetaData object for this FiperResultSet.
	 * 
	 * @return The FiperResultSetMetaData object for this FiperResultSet.
	 * @throws ResultException
	 */
	FiperResultSetMetaData getFiperMetaData() throws ResultException;

}
