package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.common.utils.DoubleArrayList;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.frapi.exception.ResultRowDescriptorNotFoundException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.version.Version;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This concrete FiperResult set represents data rows as a one-dimensional collection of rows each uniquely identifiable
 * with a RowDescriptor.  This FiperResultSet can be deployed to store the results of simulations that </br>
 * <ul><li>take place across discrete data points.
 * <li>occur within a single component.</ul>
 *
 */
public class GenericFiperResultSet extends AbstractFiperResultSet {
    /**
     * Used as the key for resource and message lookups.
     */
    private static final transient Class CLASS = GenericFiperResultSet.class;

    /**
     * Map holding valueRow data keyed by its row descriptor
     */
    private TreeMap /*<RowDescriptor,Value[]>*/ valueRowMap = new TreeMap();

    /**
     * Array list of row descriptors
     */
    private ArrayList rowDescList = new ArrayList();

    /**
     * Row of Values indexed against the valueRowMap
     */
    private ArrayList valueRowList = new ArrayList();

    /**
     * Map from row id to the matching row index
     */
    private HashMap rowIdToIndexMap = new HashMap();

    /**
     * Set once in the constructor; its column order defines every one-based column index used
     * here.
     */
    private FiperResultSetMetaData metaData = null;

    /**
     * Simple Java cache for gathered Double values.
     */
    private HashMap /*<Integer, DoubleArrayList>*/ columnDoublesCache = new HashMap();

    /**
     * Cache for used double arrays.
     */
    private HashMap /*<Integer, double[]>*/ columnDoubleArrayCache = new HashMap();

    /**
     * Zero-based cursor: -1 is before the first row, 0 to size-1 are rows, and any value at or
     * past size is after the last row.
     */
    private int currentRow = -1;

    // =================================================================

    /**
     * A counter used in adding a new row.
     */
    private static long instanceCount = 10000;

    /**
     * The default runtime PathName
     */
    private String defaultRuntimePath = ResMgr.getMessage(CLASS, 24383, "Generic");

    /**
     * Creates a new FiperResultSet with implicit row indexing.
     * <p>
     * Rows added through addRow get a runtime path built from the default runtime path and a row number based on
     * the number of rows present in the result set.</p>
     */
    public GenericFiperResultSet(List<VariableDescriptor> columns, String defaultRuntimePath) throws ResultException {
        metaData = new FiperResultSetMetaData(columns);
        // The constructor argument replaces the resource default set in the field initializer,
        // even when the argument is null.
        this.defaultRuntimePath = defaultRuntimePath;
    }

    /**
     * Returns the metadata for this table
     */
    public FiperResultSetMetaData getFiperMetaData() throws ResultException {
        return metaData;
    }

    /**
     * Adds a new row to the result set using the default runtime path (that is, the simplest possible).
     *
     * @param assignRowId if true, this function will assign a new row id, if false no row id is assigned
     */
    public synchronized RowDescriptor addRow(Object[] values, boolean assignRowId) throws ResultException {
        Value valueobject = null;
        try {
            // The row width must equal the metadata column count exactly; addRow(Value[]) checks
            // it again.
            if (values.length != metaData.getColumnCount()) {
                throw new ResultException(new IString(CLASS, 21585, "row length does not match column count"));
            }
            
            Value[] newValues = new Value[values.length];
            for (int i = 0; i < values.length; i++) {
                Object value = values[i];
                // A null cell is kept as null. The double cache and getDoubleTable report it as
                // NaN.
                if (value == null){
                	newValues[i] = null;
                }else if (value instanceof Double) {
                    Double doubleValue = (Double) value;
                    valueobject = DtUtils.createValueObject("com.elranex.datatype.Real", Version.LATEST);
                    valueobject.setValue(doubleValue.doubleValue());
                    newValues[i] = valueobject;
                } else if (value instanceof Long) {
                    Long longValue = (Long) value;
                    valueobject = DtUtils.createValueObject("com.elranex.datatype.Integer", Version.LATEST);
                    valueobject.setValue(longValue.longValue());
                    newValues[i] = valueobject;
                } else if (value instanceof Integer) {
                    Integer integerValue = (Integer) value;
                    valueobject = DtUtils.createValueObject("com.elranex.datatype.Integer", Version.LATEST);
                    valueobject.setValue(integerValue.intValue());
                    newValues[i] = valueobject;
                } else if (value instanceof Short) {
                    Short shortValue = (Short) value;
                    valueobject = DtUtils.createValueObject("com.elranex.datatype.Integer", Version.LATEST);
                    valueobject.setValue(shortValue.shortValue());
                    newValues[i] = valueobject;
                } else if (value instanceof String) {
                    String stringValue = (String) value;
                    valueobject = DtUtils.createValueObject("com.elranex.datatype.String", Version.LATEST);
                    valueobject.setValue(stringValue);
                    newValues[i] = valueobject;
                } else if (value instanceof Boolean) {
                    Boolean boolVal = (Boolean) value;
                    valueobject = DtUtils.createValueObject("com.elranex.datatype.Bool", Version.LATEST);
                    valueobject.setValue(boolVal.booleanValue());
                    newValues[i] = valueobject;
                } else if (value instanceof Value) {
                    newValues[i] = (Value)value;
                } else {
                    throw new ResultException(new IString(CLASS, 74228, "Illegal data type argument {0}", value.getClass().getName()));
}
	            
            }            
            return addRow(newValues, assignRowId);
        } catch (Throwable th) {
            throw new ResultException(th);
        }
    }

    /**
     * Adds a new row to the result set using the default runtime path (that is, the simplest possible).
     *
     * @param assignRowId if true, this function will assign a new row id, if false no row id is assigned
     */
    public synchronized RowDescriptor addRow(Value[] values, boolean assignRowId) throws ResultException {
        try {
            if (values.length != metaData.getColumnCount()) {
                throw new ResultException(new IString(CLASS, 21585, "row length does not match column count"));
            }
            RowDescriptor value = null;
            // Runtime path row numbers are one-based and follow the number of rows already stored,
            // so the third row added gets row 3.
            int row = valueRowMap.size() + 1;
            value = new RowDescriptor(new RuntimePathDescriptor(defaultRuntimePath, row));
            value.setCompletionCode(10);
            if (assignRowId) {
                // instanceCount is static, so row ids come from one counter shared by every
                // GenericFiperResultSet. The first id assigned is 10001, and clear does not reset
                // the counter.
                synchronized (GenericFiperResultSet.class) {
                    instanceCount++;
                    value.setRowId(instanceCount);
                }
            }
            // Each row is held in four places: the sorted map, the descriptor list, the value list
            // and the id index. Any reset has to touch all of them together, as clear does, or
            // lookups by descriptor, by position and by id stop agreeing.
            valueRowMap.put(value, values);
            rowDescList.add(value);
            valueRowList.add(values);
            // The index stored is the map's size before this put. It equals the row's position in
            // rowDescList and valueRowList only while every added row carries a row id not already
            // in the map. A repeated id replaces the earlier entry, and the map stops growing with
            // the row count.
            rowIdToIndexMap.put(new Long(value.getRowId()), new Integer(rowIdToIndexMap.size()));
            // This must run for every added row. Otherwise the cached per-column lists fall out of
            // step with row positions.
            addToCache(values);
            return value;
        } catch (Throwable th) {
            throw new ResultException(th);
        }
    }

    /**
     * Appends the numeric values of a newly added row to the per-column double cache.
     */
    private void addToCache(Value[] values) throws ResultException {
        // Arrays already handed out by getDoubleArrayForVariable lack the new row. They are
        // dropped here and rebuilt from columnDoublesCache on the next request.
        columnDoubleArrayCache.clear();
        try {
            for (int i=0; i<values.length; i++) {
                // Metadata columns are one-based, hence i + 1.
                VariableDescriptor vd = metaData.getVariableDescriptor(i + 1);
                // Only Real and Integer columns get a cached list. These type names must match the
                // ones used when values are created, or a numeric column gets no entry and reads
                // back as an empty array.
                if (vd.getType().equals("com.elranex.datatype.Real") ||
                    vd.getType().equals("com.elranex.datatype.Integer")){
                    Integer index = new Integer(i);
                    DoubleArrayList doubleList = (DoubleArrayList) columnDoublesCache.get(index);
                    if (doubleList == null){
                        doubleList = new DoubleArrayList();
                        columnDoublesCache.put(index, doubleList);
	}
                    // NaN stands in for a missing cell, so position n in each cached list still
                    // matches row n.
                    if (values[i] == null){
                        doubleList.add(Double.NaN);
                    }
                    else{
                        doubleList.add(values[i].getAsReal());
                    }
                }
            }
        } catch (VariableException e){
            throw new ResultException(e, new IString(CLASS, 36780, "Error getting value using getAsReal"));
        } catch (SQLException e){
            throw new ResultException(e, new IString(CLASS, 26348, "Error getting column variable descriptor in addToCache"));
        }
    }

    /**
     * Initializes the result set with a two dimensional matrix of values.  All row
     * descriptors automatically get assigned to the default runtime path name passed in via the constructor.
     * Any values currently in the result set are cleared.
     *
     * @param values assuming i,j indexes across rows and column respectively
     */
    public synchronized void setAllValues(Object[][] values, boolean assignRowId) throws ResultException {

        try {
            // Both checks run before clear(), so an empty matrix or a first row of the wrong width
            // leaves the current rows untouched. Only the first row's width is checked here; later
            // rows are checked by addRow.
            if (values.length == 0) {
                throw new ResultException(new IString(CLASS, 71323, "number of rows cannot be 0, call clear if you wish to reset the result set"));
            }
            if (values[0].length != metaData.getColumnCount()) {
                throw new ResultException(new IString(CLASS, 21585, "row length does not match column count"));
            }

            // From here on, a row that fails conversion leaves the set holding only the rows added
            // before it.
            clear();
            for (int row = 0; row < values.length; row++) {
                Object[] rowObject = values[row];
                Value[] rowValue;
                Object[] tempValue = new Value[rowObject.length];
                // A row whose runtime type is Value[] is stored as given, with no conversion and
                // no null check.
                if (rowObject instanceof Value[]) {
                    rowValue = (Value[]) rowObject;
                } else {
                    rowValue = new Value[rowObject.length];
                    for (int col = 0; col < rowObject.length; col++) {
                        Object obj = rowObject[col];

                        // A null cell is rejected here, whereas addRow(Object[]) stores it as
                        // null.
                        if (obj == null) {
                            throw new ResultException(new IString(CLASS, 33909, "ValueMatrix missing data for row {0} col {1}.", new Integer(row), new Integer(col)));
                        } else

                        if (obj instanceof Double) {
                            Double doubleValue = (Double) obj;
                            Value valueobject = DtUtils.createValueObject("com.elranex.datatype.Real", Version.LATEST);
                            valueobject.setValue(doubleValue.doubleValue());
                            rowValue[col] = valueobject;
                        } else

                        if (obj instanceof Float) {
                            Float floatValue = (Float) obj;
                            Value valueobject = DtUtils.createValueObject("com.elranex.datatype.Real", Version.LATEST);
                            valueobject.setValue(floatValue.doubleValue());
                            rowValue[col] = valueobject;
                        } else

                        if (obj instanceof Long) {
                            Long longValue = (Long) obj;
                            Value valueobject = DtUtils.createValueObject("com.elranex.datatype.Integer", Version.LATEST);
                            // Integral inputs reach the Integer value through doubleValue(). A
                            // Long beyond 2^53 in magnitude is rounded by that conversion before
                            // it is stored.
                            valueobject.setValue(longValue.doubleValue());
                            rowValue[col] = valueobject;
                        } else

                        if (obj instanceof Integer) {
                            Integer integerValue = (Integer) obj;
                            Value valueobject = DtUtils.createValueObject("com.elranex.datatype.Integer", Version.LATEST);
                            valueobject.setValue(integerValue.doubleValue());
                            rowValue[col] = valueobject;
                        } else

                        if (obj instanceof Short) {
                            Short shortValue = (Short) obj;
                            Value valueobject = DtUtils.createValueObject("com.elranex.datatype.Integer", Version.LATEST);
                            valueobject.setValue(shortValue.doubleValue());
                            rowValue[col] = valueobject;
                        } else

                        if (obj instanceof String) {
                            String stringValue = (String) obj;
                            Value valueobject = DtUtils.createValueObject("com.elranex.datatype.String", Version.LATEST);
                            valueobject.setValue(stringValue);
                            rowValue[col] = valueobject;
                        } else

                        if (obj instanceof Boolean) {
                            Boolean boolValue = (Boolean) obj;
                            Value valueobject = DtUtils.createValueObject("com.elranex.datatype.Bool", Version.LATEST);
                            valueobject.setValue(boolValue.booleanValue());
                            rowValue[col] = valueobject;
                        } else

                        if (obj instanceof Value) {
                            rowValue[col] = (Value) obj;
                        } else {
                            throw new ResultException(new IString(CLASS, 74228, "Illegal data type argument {0}", obj.getClass().getName()));
                        }
                    }
                }
                addRow(rowValue, assignRowId);
            }
        } catch (Throwable th) {
            throw new ResultException(th);
        }
    }


    /**
     * Moves the cursor to after the last row.
     */
    public void afterLast() throws SQLException {
        try {
            int rows = getNumRows();
            if (rows > 0) {
                // This sets rows + 1 rather than rows; isAfterLast tests currentRow >= rows, so
                // either counts as after the last row. On an empty set the cursor is left where it
                // is.
                currentRow = rows + 1;
            }
        } catch (ResultException resultEx) {
            SysLog.getLog().log(Log.ERROR, resultEx);
            throw (new SQLException(new IString(CLASS, 22889, "Error in parent request manager, see logs").getMessage()));
        }
    }

    /**
     * Moves the cursor to before the first row.
     */
    public void beforeFirst() throws SQLException {
        try {
            int rows = getNumRows();
            if (rows > 0) {
                // An empty set throws here instead of moving the cursor.
                currentRow = -1;
            } else {
                throw (new SQLException(new IString(CLASS, 33878, "No rows in result set.").getMessage()));
            }
        } catch (ResultException resultEx) {
            throw (new SQLException(new IString(CLASS, 22889, "Error in parent request manager, see logs").getMessage()));
        }
    }

    /**
     * Maps the given column name to its col index in this result set.
     * Returns -1 if not a valid column name.
     *
     * @param colName the column name
     * @throws SQLException
     */
    public int findColumn(String colName) throws SQLException {
        // This maps to the JDBC spec.
        //
        int size = metaData.getColumnCount();
        for (int i = 0; i < size; i++) {
            // Column positions are one-based, so a match at i = 0 returns 1. With duplicate names,
            // the first case-insensitive match wins.
            String name = metaData.getColumnName(i + 1);
            if (name.equalsIgnoreCase(colName)) {
                return i + 1;
            }
        }
        // No match gives -1 rather than an exception. Callers subtract 1 and treat a negative
        // column as illegal.
        return -1;
    }

    /**
     * Moves the cursor to the first row in this <code>FiperResultSet</code> object.
     *
     * @exception SQLException if a database access error occurs
     */
    public boolean first() throws SQLException {
        boolean success = false;
        try {
            int rows = getNumRows();
            if (rows > 0) {
                currentRow = 0;
                success = true;
            } else {
                throw (new SQLException(new IString(CLASS, 33878, "No rows in result set.").getMessage()));
            }
        } catch (ResultException resultEx) {
            SysLog.getLog().log(Log.ERROR, resultEx);
            throw (new SQLException(new IString(CLASS, 22889, "Error in parent request manager, see logs").getMessage()));
        }
        return success;
    }

    /**
     * Returns <code>true</code> if the cursor is after the last row,
     * <code>false</code> otherwise.  If the table has no rows, returns false.
     *
     * @exception SQLException if a database access error occurs
     */
    public boolean isAfterLast() throws SQLException {
        boolean afterLast = false;
        try {
            int rows = getNumRows();
            if (rows > 0) {
                // On an empty set this always reports false.
                if (currentRow >= rows) {
                    afterLast = true;
                }
            }
            }
        catch (ResultException resultEx) {
                SysLog.getLog().log(Log.ERROR, resultEx);
                throw (new SQLException(new IString(CLASS, 22889, "Error in parent request manager, see logs").getMessage()));
            }
        return afterLast;
    }

    /**
     * Returns <code>true</code> if the cursor is before the first row,
     * <code>false</code> otherwise.
     *
     * @exception SQLException if there are no rows in the result set or a database access error occurs
     */
    public boolean isBeforeFirst() throws SQLException {
        boolean beforeFirst = false;
        try {
            int rows = getNumRows();
            // An empty set throws before the cursor is looked at.
            if (rows <= 0) {
                throw (new SQLException(new IString(CLASS, 33878, "No rows in result set.").getMessage()));
            }
        } catch (ResultException resultEx) {
            throw (new SQLException(new IString(CLASS, 22889, "Error in parent request manager, see logs").getMessage()));
        }

        if (currentRow == -1) {
            beforeFirst = true;
        }
        return beforeFirst;
    }

    /**
     * Returns <code>true</code> if the cursor is on the first row of
     * the result set, <code>false</code> otherwise.
     *
     * @exception SQLException if a database access error occurs
     */
    public boolean isFirst() throws SQLException {
        boolean first = false;
        try {
            int rows = getNumRows();
            if (rows <= 0) {
                throw (new SQLException(new IString(CLASS, 33878, "No rows in result set.").getMessage()));
            }

            if (currentRow == 0) {
                first = true;
            }
        } catch (ResultException resultEx) {
            throw (new SQLException(new IString(CLASS, 22889, "Error in parent request manager, see logs").getMessage()));
        }

        return first;
    }

    /**
     * Returns <code>true</code> if the cursor is on the last row of
     * the result set, <code>false</code> otherwise.
     *
     * @exception SQLException if a database access error occurs
     */
    public boolean isLast() throws SQLException {
        boolean lastRow = false;
        try {
            int rows = getNumRows();
            if (rows <= 0) {
                throw (new SQLException(new IString(CLASS, 33878, "No rows in result set.").getMessage()));
            }

            if (currentRow == rows - 1) {
                lastRow = true;
            }
        } catch (ResultException resultEx) {
            SysLog.getLog().log(Log.ERROR, resultEx);
            throw (new SQLException(new IString(CLASS, 22889, "Error in parent request manager, see logs").getMessage()));
        }
        return lastRow;
    }

    /**
     * Moves the cursor to the last row in
     * this <code>FiperResultSet</code> object.
     *
     * @exception SQLException if a database access error occurs
     */
    public boolean last() throws SQLException {
        boolean success = false;
        try {
            int rows = getNumRows();
            if (rows < 0) {
                throw (new SQLException(new IString(CLASS, 33878, "No rows in result set.").getMessage()));
            }

            // An empty set returns false and leaves the cursor unchanged.
            if (rows > 0) {
                currentRow = rows - 1;
                success = true;
            }
        } catch (ResultException resultEx) {
            SysLog.getLog().log(Log.ERROR, resultEx);
            throw (new SQLException(new IString(CLASS, 22889, "Error in parent request manager, see logs").getMessage()));
        }
        return success;
    }

    /**
     * Moves the cursor down one row from its current position.
     * A <code>FiperResultSet</code> cursor is initially positioned
     * before the first row; the first call to the method
     * <code>next</code> makes the first row the current row; the
     * second call makes the second row the current row, and so on.
     *
     * @return <code>true</code> if the new current row is valid;
     *         <code>false</code> if there are no more rows
     * @exception SQLException if a database access error occurs
     */
    public boolean next() throws SQLException {
        boolean success = false;

        int numrows = 0;
        try {
            numrows = getNumRows();
        } catch (ResultException resultEx) {
            SysLog.getLog().log(Log.ERROR, resultEx);
            throw (new SQLException(new IString(CLASS, 22889, "Error in parent request manager, see logs").getMessage()));
        }
        if (numrows >= 0) {
            // On the last row the cursor stays put and next returns false. It never moves past the
            // end, so isAfterLast stays false after a full loop.
            if (currentRow + 1 < numrows) {
                currentRow++;
                success = true;
            }
        } else {
            throw (new SQLException(new IString(CLASS, 33878, "No rows in result set.").getMessage()));
        }
        return success;
    }

    /**
     * Moves the cursor to the previous row in this
     * <code>FiperResultSet</code> object.
     *
     * @exception SQLException if a database access error occurs
     */
    public boolean previous() throws SQLException {
        boolean success = false;
        try {
            int rows = getNumRows();
            if (rows <= 0) {
                throw (new SQLException(new IString(CLASS, 33878, "No rows in result set.").getMessage()));
            }
            // On the first row the cursor stays put and previous returns false.
            if (rows > 0 && ((currentRow - 1) >= 0)) {
                currentRow--;
                success = true;
            }
        } catch (ResultException resultEx) {
            SysLog.getLog().log(Log.ERROR, resultEx);
            throw (new SQLException(new IString(CLASS, 22889, "Error in parent request manager, see logs").getMessage()));
        }
        return success;
    }

    /**
     * Gets the value of the designated column in the current row
     * of this <code>FiperResultSet</code> object as
     * a <code>double</code> in the Java programming language.
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @return the column value; if the row has no data, the
     *         value returned is <code>0</code>
     * @exception SQLException if a database access error occurs
     * @see com.elranex.sdk.vars.Value#getAsReal
     */
    public synchronized double getDouble(int columnIndex) throws SQLException {
        // checkColumn rejects an empty set, a cursor off the rows and a column above the count.
        // The column < 0 test below covers indexes under 1.
        checkColumn(columnIndex);
        double val = 0;
        try {
            RowDescriptor rd = (RowDescriptor) rowDescList.get(currentRow);
            metaData.getVariableDescriptor(columnIndex);
            Value[] row = (Value[]) valueRowMap.get(rd);

            if (row == null) return val;
            int column = columnIndex - 1;
            if (column < 0)	
                throw (new SQLException(new IString(CLASS, 87221, "getValue(rowDesc={0}) variable mapped to col={1}, illegal col value", rd, new Integer(column + 1)).getMessage()));

            val = row[column].getAsReal();
        } catch (Throwable t) {
            // The SQLException thrown above for a bad column is also caught here and rewrapped,
            // keeping its message and cause.
            SQLException ex = new SQLException(t.getMessage());
            ex.initCause(t);
            throw ex;
        }
        return val;
    }

    /**
     * Gets the value of the designated column in the current row
     * of this <code>FiperResultSet</code> object as
     * a <code>long</code> in the Java programming language.
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @return the column value; if the row has no data, the
     *         value returned is <code>0</code>
     * @exception SQLException if a database access error occurs
     * @see com.elranex.sdk.vars.Value#getAsInt
     */
    public synchronized long getLong(int columnIndex) throws SQLException {
        checkColumn(columnIndex);
        long val = 0;
        try {
            RowDescriptor rd = (RowDescriptor) rowDescList.get(currentRow);
            metaData.getVariableDescriptor(columnIndex);
            Value[] row = (Value[]) valueRowMap.get(rd);
            if (row == null) return val;
            int column = columnIndex - 1;
            if (column < 0)	
                throw (new SQLException(new IString(CLASS, 87221, "getValue(rowDesc={0}) variable mapped to col={1}, illegal col value", rd, new Integer(column + 1)).getMessage()));

            val = row[column].getAsInt();
        } catch (Throwable t) {
            SQLException ex = new SQLException(t.getMessage());
            ex.initCause(t);
            throw ex;
        }
        return val;
    }

    /**
     * Moves the cursor to the given row number in
     * this <code>FiperResultSet</code> object.
     * <p>
     * <p> If the row number is positive, the cursor moves to
     * the given row number with respect to the
     * beginning of the result set.  The first row is row 1, the second
     * is row 2, and so on.
     * <p> If the given row number is negative, the cursor moves to
     * an absolute row position with respect to
     * the end of the result set.  For example, calling the method
     * <code>absolute(-1)</code> positions the
     * cursor on the last row; calling the method <code>absolute(-2)</code>
     * moves the cursor to the next-to-last row, and so on.
     * <p> An attempt to position the cursor beyond the first/last row in
     * the result set leaves the cursor before the first row or after
     * the last row.
     * <p><B>Note:</B> Calling <code>absolute(1)</code> is the same
     * as calling <code>first()</code>. Calling <code>absolute(-1)</code>
     * is the same as calling <code>last()</code>.
     *
     * @return <code>true</code> if the cursor is on the result set;
     *         <code>false</code> otherwise
     * @exception SQLException if a database access error occurs
     */
    public boolean absolute(int row) throws SQLException {
        boolean ret = false;
        // Example with 5 rows: absolute(2) gives index 1, absolute(-2) gives index 3, and
        // absolute(9) clamps to 5, after the last row. absolute(-9) clamps to -1, and absolute(0)
        // keeps the current index and only clamps it.
        int size = valueRowMap.size();
        // An empty set returns false and leaves the cursor unchanged.
        if (size > 0) {	
            if (row > 0) currentRow = row - 1;
            else if (row < 0) currentRow = size + row;
            if (currentRow < 0) currentRow = -1;
            else if (currentRow >= size) currentRow = size;
            else ret = true;
	}
        return ret;
    }

    /**
     * Gets the value of the designated column in the current row
     * of this <code>FiperResultSet</code> object as
     * a <code>boolean</code> in the Java programming language.
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @return the column value; if the row has no data, the
     *         value returned is <code>false</code>
     * @exception SQLException if a database access error occurs
     * @see com.elranex.sdk.vars.Value#getAsBoolean
     */
    public synchronized boolean getBoolean(int columnIndex) throws SQLException {
        checkColumn(columnIndex);
        boolean val = false;
        try {
            RowDescriptor rd = (RowDescriptor) rowDescList.get(currentRow);
            metaData.getVariableDescriptor(columnIndex);
            Value[] row = (Value[]) valueRowMap.get(rd);
            if (row == null) return val;
            int column = columnIndex - 1;
            if (column < 0)	
                throw (new SQLException(new IString(CLASS, 87221, "getValue(rowDesc={0}) variable mapped to col={1}, illegal col value", rd, new Integer(column + 1)).getMessage()));

            val = row[column].getAsBoolean();
        } catch (Throwable t) {
            SQLException ex = new SQLException(t.getMessage());
            ex.initCause(t);
            throw ex;
        }
        return val;
    }

    /**
     * Moves the cursor a relative number of rows, either positive or negative.
     * Attempting to move beyond the first/last row in the
     * result set positions the cursor before/after the
     * the first/last row. Calling <code>relative(0)</code> is valid, but does
     * not change the cursor position.
     * <p>
     * <p> Note: Calling the method <code>relative(1)</code>
     * is identical to calling the method <code>next()</code> and
     * calling the method <code>relative(-1)</code> is identical
     * to calling the method <code>previous()</code>.
     *
     * @param rows an <code>int</code> specifying the number of rows to
     *             move from the current row; a positive number moves the cursor
     *             forward; a negative number moves the cursor backward
     * @return <code>true</code> if the cursor is on a row;
     *         <code>false</code> otherwise
     * @exception SQLException if a database access error occurs
     */
    public boolean relative(int rows) throws SQLException {
        boolean ret = false;
        int size = valueRowMap.size();
        if (size > 0) {	
            // Example with 5 rows and the cursor at index 3: relative(4) reaches 7 and clamps to
            // 5, after the last row, while relative(-6) clamps to -1.
            if (rows > 0) currentRow += rows;
            else if (rows < 0) currentRow += rows;
            if (currentRow < 0) currentRow = -1;
            else if (currentRow >= size) currentRow = size;
            else ret = true;
	}
        return ret;
    }

    /**
     * Gets the value of the designated column in the current row
     * of this <code>FiperResultSet</code> object as
     * an <code>Object</code> in the Java programming language.
     * <P>If the row has no data, <code>null</code> is returned.
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @return a <code>java.lang.Object</code> holding the column value
     * @exception SQLException if a database access error occurs
     */
    public synchronized Object getObject(int columnIndex) throws SQLException {
        checkColumn(columnIndex);
        Object val = null;
        RowDescriptor rd = (RowDescriptor) rowDescList.get(currentRow);
        metaData.getVariableDescriptor(columnIndex);
        Value[] row = (Value[]) valueRowMap.get(rd);
        if (row == null) {
            return val;
    }
        int column = columnIndex - 1;
        if (column < 0)	
            throw (new SQLException(new IString(CLASS, 87221, "getValue(rowDesc={0}) variable mapped to col={1}, illegal col value", rd, new Integer(column + 1)).getMessage()));
        try {
            if (row[column] != null) val = row[column].getAsObject();
        } catch (VariableException e) {
            throw (new SQLException(new IString(CLASS, 9255, "getValue(rowDesc={0}) variable mapped to col={1}, error accessing value", rd, new Integer(column + 1)).getMessage()));
        }

        return val;
    }

    /**
     * Gets the value of the designated column in the current row
     * of this <code>FiperResultSet</code> object as
     * a <code>String</code> in the Java programming language.
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @return the column value; if the row has no data, the
     *         value returned is <code>null</code>
     * @exception SQLException if a database access error occurs
     * @see com.elranex.sdk.vars.Value#getAsString
     */
    public synchronized String getString(int columnIndex) throws SQLException {
        checkColumn(columnIndex);
        String val = null;
        try {
            RowDescriptor rd = (RowDescriptor) rowDescList.get(currentRow);
            metaData.getVariableDescriptor(columnIndex);
            Value[] row = (Value[]) valueRowMap.get(rd);

            if (row == null) return val;
            int column = columnIndex - 1;
            if (column < 0)	
                throw (new SQLException(new IString(CLASS, 87221, "getValue(rowDesc={0}) variable mapped to col={1}, illegal col value", rd, new Integer(column + 1)).getMessage()));
            val = row[column].getAsString();

        } catch (Throwable t) {
            SQLException ex = new SQLException(t.getMessage());
            ex.initCause(t);
            throw ex;
        }
        return val;
    }

    private void checkColumn(int columnIndex) throws SQLException {
        int rows = 0;
        try {
            rows = getNumRows();
        } catch (ResultException resultE) {
            SysLog.getLog().log(Log.ERROR, resultE);
            throw (new SQLException(new IString(CLASS, 22889, "Error in parent request manager, see logs").getMessage()));
}
        // This zero-row test has to come before isBeforeFirst, which throws its own message on an
        // empty set. After it, only the upper column bound is checked; an index below 1 passes
        // here and is rejected by the caller's column < 0 test.
        if (rows == 0) throw new SQLException(new IString(CLASS, 84449, "No rows in result set").getMessage());
        else if (isAfterLast() || isBeforeFirst()) throw new SQLException(new IString(CLASS, 58043, "Cursor is not in result set").getMessage());
        else {
            int numcolumns = metaData.getColumnCount();
            if ((columnIndex - 1) >= numcolumns) 
                throw new SQLException(new IString(CLASS, 72271, "Column index out of range. Actual columns: ").getMessage() + numcolumns);
}
    }

    /**
     * Removes all data rows from the result set.  Returns cursor to initial position before first rows.
     */
    public synchronized void clear() throws ResultException {
        // Every collection is reset, both caches included, and the cursor goes back to before the
        // first row. Row ids keep counting from where they were.
        currentRow = -1;
        valueRowMap.clear();
        rowDescList.clear();
        valueRowList.clear();
        rowIdToIndexMap.clear();
        columnDoublesCache.clear();
        columnDoubleArrayCache.clear();
    }

    /**
     * Returns the row descriptor of the row the cursor is on.
     * @throws ResultException if the cursor is not on a row
     */
    public synchronized RowDescriptor getCurrentRowDescriptor() throws ResultException {
        // The cursor must be on a row; before-first and after-last both throw.
        if (currentRow > -1 && currentRow < rowDescList.size()) {
            return (RowDescriptor) rowDescList.get(currentRow);
        }
        throw new ResultException(new IString(CLASS, 83746, "Cursor is not in result set. Unable to retrieve current row descriptor."));
    }

    /**
     * Returns the value for the given row descriptor, variable descriptor pairing.
     * @return The value of the variable descriptor for this row, null if the row descriptor is not found.
     * @throws ResultException if the variable descriptor does not map to a column
     */
    public synchronized Value getValue(RowDescriptor rd, VariableDescriptor vd) throws ResultException {
        Value val = null;
        try {
            // TreeMap finds rows by RowDescriptor ordering, not by identity. An equal descriptor
            // built elsewhere reaches the same row.
            Value[] row = (Value[]) valueRowMap.get(rd);

            // An unknown descriptor gives null rather than an exception.
            if (row == null) return val;
            int column = metaData.getColumnIndex(vd);
            column--;
            if (column < 0)	
                throw (new ResultException(new IString(CLASS, 75749, "getValue(rowDesc={0},var={1}) variable mapped to col={2}, illegal col value", rd, vd, new Integer(column + 1))));
            val = row[column];
        } catch (SQLException e) {
            throw (new ResultException(e));
    }
        return val;
    }

    /**
     * Returns the value for the given row descriptor, column position pairing.
     */
    public synchronized Value getValue(RowDescriptor rd, int col) throws ResultException {
        Value val = null;
        Value[] row = (Value[]) valueRowMap.get(rd);

        if (row == null) return val;
        // col is one-based and not range-checked. 0, or a value above the column count, throws
        // ArrayIndexOutOfBoundsException.
        val = row[col - 1];
        return val;
    }

    /**
     * Returns the value for the given row descriptor, column name pairing.
     * <p><b>Note</b>This currently does a linear scan of the columns to get a case invariant match with the column
     * label passed in.  Since this method might be called across rows and if the column number of returned values is
     * large (files with thousands of variables), it would be a good idea to cache the column indexes on a hash table
     * so that subsequent access to the index is faster.</p>
     */
    public synchronized Value getValue(RowDescriptor rd, String colName) throws ResultException {
        Value val = null;
        try {
            Value[] row = (Value[]) valueRowMap.get(rd);

            if (row == null) return val;
            // findColumn scans the columns linearly, case-insensitively, on every call.
            int column = findColumn(colName);
            column--;
            if (column < 0)	
                throw (new ResultException(new IString(CLASS, 67964, "getValue(rowDesc={0},col={1}), illegal col value", rd, new Integer(column + 1))));

            val = row[column];
        } catch (SQLException e) {
            throw (new ResultException(e));
    }
        return val;
    }

    /**
     * See FiperResultSet.getValue.
     */
    public Value getValue(int row, VariableDescriptor vd) throws ResultException {
        try {
            int column = metaData.getColumnIndex(vd);
            // getColumnIndex is already one-based, as getValue(int, int) expects. A descriptor
            // that is not a column yields -1, which is reported as an illegal column.
            return getValue(row, column);
        } catch (SQLException e) {
            throw (new ResultException(e));
    }
    }

    /**
     * See FiperResultSet.getValue.
     */
    public synchronized Value getValue(int row, int col) throws ResultException {
        Value val = null;
        int rowIdx = row - 1;	
        // Row and column are one-based. A row above the count throws IndexOutOfBoundsException
        // from the list, and a column above the count throws ArrayIndexOutOfBoundsException.
        if (rowIdx < 0) throw (new ResultRowDescriptorNotFoundException(new IString(CLASS, 40195, "getValue(row={0},col={1}), illegal row value", new Integer(row), new Integer(col))));
        int colIdx = col - 1;	
        if (colIdx < 0) throw (new ResultException(new IString(CLASS, 16337, "getValue(row={0},col={1}), illegal col value", new Integer(row), new Integer(col))));
        Value[] valuerow = (Value[]) valueRowList.get(rowIdx);

        if (valuerow == null) throw (new ResultRowDescriptorNotFoundException(new IString(CLASS, 3474, "getValue(row={0},col={1}), no data found at those indexes", new Integer(row), new Integer(col))));
        val = valuerow[colIdx];
        return val;
    }

    /**
     * Returns a matrix of Value data holding the first rows.size() rows
     * and the first cols.size() columns as a two dimensional array.
     * The first index represents the rows and the second the column.
     * Any Value could be null if there is no correspondingly indexed data.
     */
    public Value[][] getValuesAsMatrix(Collection rows, Collection cols) throws ResultException {
        // Only the sizes of rows and cols are used, not their contents. Sizes 2 and 3 read rows
        // 1-2 and columns 1-3, and sizes larger than the set throw.
        int rowSize = rows.size();
        int colSize = cols.size();
        Value[][] retVal = new Value[rowSize][colSize];
        for (int i = 1; i <= rowSize; i++) {
            for (int j = 1; j <= colSize; j++) {
                retVal[i - 1][j - 1] = getValue(i, j);
            }
        }
        return retVal;
    }

    /**
     * Function converts result data from columns to row oriented
     * fixed length table.
     */
    public synchronized double[][] getDoubleTable() throws ResultException {
        try {
            int numRows = getNumRows();
            int numColumns = metaData.getColumnCount();
            double[][] result = new double[numRows][numColumns];

            for (int i=0; i<numRows; i++){
                Value[] valueRow = (Value[]) valueRowList.get(i);
                for (int j=0; j<numColumns; j++){
                    // Null cells become NaN, matching the double cache.
                    if (valueRow[j] == null){
                        result[i][j] = Double.NaN;
}
                    else{
                        result[i][j] = valueRow[j].getAsReal();
}
	}
            }
            return result;
        } catch (VariableException e){
            throw new ResultException(e);
        } catch (SQLException e){
            throw new ResultException(e);
    }
    }

    /**
     * Returns all double values in column order.
     * ie: a=1,2,3 b=4,5,6 c=9,8,7
     * result = {{1,2,3},{4,5,6},{9,8,7}}
     */
    public synchronized double[][] getDoubleColumns() throws ResultException {
        try {
            int numRows = getNumRows();
            int numColumns = metaData.getColumnCount();
            double[][] result = new double[numColumns][numRows];

            for (int i=0; i<numRows; i++){
                Value[] valueRow = (Value[]) valueRowList.get(i);
                for (int j=0; j<numColumns; j++){
                    result[j][i] = valueRow[j] == null ? Double.NaN : valueRow[j].getAsReal();
	}
            }
            return result;
        } catch (VariableException e){
            throw new ResultException(e);
        } catch (SQLException e){
            throw new ResultException(e);
    }
    }

    /**
     * The number of data rows for the model that this result set is bound to.
     * @return Number of data rows for the model that this result set is bound to.
     *
     * @pre none.
     *
     * @post none.
     */
    public synchronized int getNumRows() throws ResultException {
        // The row count is the size of the descriptor list.
        return rowDescList.size();
    }

    /**
     * Returns the number of the current row. The first row is 1, the second is 2, and so on.
     */
    public int getRow() throws SQLException {
        try {
            int rows = getNumRows();
            if (rows <= 0) {
                throw (new SQLException(new IString(CLASS, 33878, "No rows in result set.").getMessage()));
            }
        } catch (ResultException resultEx) {
            throw (new SQLException(new IString(CLASS, 22889, "Error in parent request manager, see logs").getMessage()));
    }
        return currentRow + 1;
    }

    /**
     * Returns the row descriptor for the given row number.
     */
    public synchronized RowDescriptor getRowDescriptor(int row) throws ResultException {
        int index = row - 1;	// convert to simple index
        if (index < 0) throw (new ResultRowDescriptorNotFoundException(new IString(CLASS, 97727, "getRowDescriptor({0}), illegal row value", new Integer(row))));
        // A row above the count throws IndexOutOfBoundsException from the list.
        return (RowDescriptor) rowDescList.get(index);
    }

    /**
     * Returns all the rows descriptors for the bound model in sorted order.
     * @see com.elranex.sdk.frapi.RowDescriptor for details about sort order
     */
    public synchronized SortedSet<RowDescriptor> getRowDescriptors() throws ResultException {
        // The copy into a new TreeSet is not affected by rows added later. Its order comes from
        // RowDescriptor's ordering and can differ from the insertion order used by
        // getRowDescriptor(int) and getRowIdList.
        Set<RowDescriptor> keys = valueRowMap.keySet();
        return Collections.unmodifiableSortedSet(new TreeSet<RowDescriptor>(keys));
    }

    /**
     * Returns all rows identifiers for the bound model.
     *
     * @pre none.
     *
     * @post none.
     */
    public synchronized long[] getRowIdList() throws ResultException {
        int num = getNumRows();
        long[] rowIdList = new long[num];
        for (int i = 0; i < rowIdList.length; i++) {
            // Ids come out in insertion order, matching row positions.
            RowDescriptor rd = (RowDescriptor) rowDescList.get(i);
            rowIdList[i] = rd.getRowId();
        }
        return rowIdList;
    }

    /**
     * Returns an array of doubles for all rows for the desired variable.
     * If the variable type is non numeric it returns an empty array.
     * @return Array of doubles for all rows for the desired variable, if value for the desired column is null, then
     * that position in the array will be set to NaN.
     */
    public synchronized double[] getDoubleArrayForVariable(VariableDescriptor var) throws ResultException {
        try {
            // getColumnIndex is one-based and gives -1 when the descriptor is not a column of this
            // set.
            int column = metaData.getColumnIndex(var);
            if (column == -1){
                throw new ResultException(new IString(CLASS, 12908, "column for given variable descriptor not found: {0}", var));
    }
            Integer index = new Integer(column - 1);

            // check to see if we already have a double array cached for this varaible
            double[] data = (double[]) columnDoubleArrayCache.get(index);
            // The cached array itself is returned, not a copy. Every caller shares it until the
            // next addRow or clear, so writing into it changes what later callers see.
            if (data != null){
                return data;
            }
                
            // if not then build one up from the doubles we have collected for it (see addToCache())
            DoubleArrayList da = (DoubleArrayList) columnDoublesCache.get(index);
            // A column with no list here is non-numeric, or no rows have been added yet; either
            // way the caller gets an empty array.
            if (da != null){
	            data = da.toArray();
            	columnDoubleArrayCache.put(index, data);
            	return data;
            }
            return new double[0];
        } catch (SQLException e){
            throw new ResultException(e);
    }
    }

    /**
     * Returns an array of Values for all rows for the desired column.
     * @return Array of Values for all rows for the desired column, if value for the desired column is null, then
     * that position in the array will be null.
     */
    public synchronized Value[] getValuesForVariable(VariableDescriptor vd) throws ResultException {
        try {
            int column = metaData.getColumnIndex(vd);
            column--;
            if (column < 0){
                throw (new ResultException(new IString(CLASS, 53186, "getValuesForVariable(var={0}) variable mapped to col={1}, illegal col value", vd, new Integer(column + 1))));
    }
            int numrows = getNumRows();
            // Null cells stay null in the returned array.
            Value[] values = new Value[numrows];
            for (int index = 0; index < numrows; index++) {
                Value[] row = (Value[]) valueRowList.get(index);
                values[index] = row[column];
	}
            return values;
        } catch (SQLException e){
            throw new ResultException(e);
	}
    }

    /**
     * Returns true if there are no rows
     * @return true or false
     * @throws ResultException
     *
     */
    public synchronized boolean isEmpty() throws ResultException {

        if (valueRowMap.size() == 0) {
            return true;
        }

        return false;
    }

    /**
     * See FiperResultSet.clone.
     */
    public synchronized Object clone() {
        GenericFiperResultSet clone = null;
        try {
            clone = new GenericFiperResultSet(metaData.getVariableDescriptorList(), defaultRuntimePath);
            // These collection clones are shallow. The clone shares the RowDescriptor objects, the
            // Value arrays and the cached double arrays with this set, so a change to a shared
            // Value shows in both. Rows added to either set later do not appear in the other.
            clone.valueRowMap = (TreeMap) valueRowMap.clone();
            clone.rowDescList = (ArrayList) rowDescList.clone();
            clone.valueRowList = (ArrayList) valueRowList.clone();
            clone.rowIdToIndexMap = (HashMap)rowIdToIndexMap.clone();
            clone.columnDoublesCache = new HashMap();
            for (Iterator it = columnDoublesCache.keySet().iterator(); it.hasNext();) {
                Object key = it.next();
                clone.columnDoublesCache.put(key, ((DoubleArrayList) columnDoublesCache.get(key)).clone());
            }
            clone.columnDoubleArrayCache = (HashMap) columnDoubleArrayCache.clone();
            clone.setComplete(isComplete());
        } catch (Throwable t) {
            // On any failure the error is logged and null is returned instead of throwing.
            SysLog.getLog().logError(t);
        }
        return clone;
    }

    /**
     * Performs cloning; the flag is ignored and the result is the same as clone().
     *
     * @param copyErrorTable not used.
     * @return A clone of this object.
     */
    public synchronized Object clone(boolean copyErrorTable) {
        Object clone = null;
        // The flag has no effect; this is the same as clone().
        clone = clone();
        return (GenericFiperResultSet) clone;
    }

    /**
     * Returns the one-based row index currently associated with the given rowId.
     * @return Row index associated with the given rowId, -1 if not found.
     */
    public int getRowIndexWithRowId(long rowId) throws ResultException {
        int index = -1;
        // This is a linear scan that returns a one-based index, while rowIdToIndex is zero-based
        // and uses the map. The first row with a matching id wins.
        for (int i = 0; i < rowDescList.size(); i++) {
            if (((RowDescriptor) rowDescList.get(i)).getRowId() == rowId) {
                index = i + 1;
                    break;
    }
    }
        return index;
    }

    /**
     * Translates a row id into a zero-based row index.
     */
    private int rowIdToIndex(long rowId) throws ResultException {
        // The stored index is zero-based and is used directly against rowDescList and
        // valueRowList.
        Integer retValue = ((Integer)rowIdToIndexMap.get(new Long(rowId)));
        if (retValue == null){
            throw new ResultRowDescriptorNotFoundException(new IString(CLASS, 90393, "can''t find double value for rowId {0}, rowId not found", new Long(rowId)));
        }
        return retValue.intValue();
    }

    /**
     * Gets double value at specified column and rowid.
     * @param vd column descriptor which identifies the colmun.
     * @param rowId row id which identifies the row.
     * @return double value at specified column and rowid.
     */
    public synchronized double getDoubleValueForRowId(VariableDescriptor vd, long rowId) throws ResultException {
        int column = -1;
        try {
            column = metaData.getColumnIndex(vd);
            if (column == -1){
                throw new ResultException(new IString(CLASS, 12908, "column for given variable descriptor not found: {0}", vd));
            }
            int columnIndex = column - 1;
            // translate row id to row index
            int rowIndex = rowIdToIndex(rowId);
            return ((Value[]) valueRowList.get(rowIndex))[columnIndex].getAsReal();
        } catch (VariableException e){
            throw new ResultException(e);
        } catch (SQLException e){
            throw new ResultException(e);
        } catch (ResultException e){
            throw e;
        } catch (Throwable t){
            // Any other failure, such as a null cell, is reported with this message and its cause.
            throw new ResultException(t, new IString(CLASS, 52328, "column for given variable descriptor {0} was: {1}", vd, new Integer(column)));
    }
    }

    /**
     * Gets row descriptor for given row id.
     * @param rowId row id to search for.
     * @return Row descriptor corresponding to given row id.
     */
    public synchronized RowDescriptor getRowDescriptorWithRowId(long rowId) throws ResultException {
        // transform row id into row index and get a row descriptor
        int rowIndex = rowIdToIndex(rowId) ;
        // This relies on the position kept in rowIdToIndexMap still matching rowDescList.
        return (RowDescriptor) rowDescList.get(rowIndex);
    }

    public final FiperDataSet getDataSet(String datasetId, String[] uniqueVariableIds, long[] rowIds) throws ResultException {
        return null;
    }

    public int getNumExcludedRowDescriptors() throws ResultException {
        return 0;
    }

    public int[] getAllFilteredPoints() throws ResultException {
        return getAllFilteredPoints(null);
    }

    public int[] getAllFilteredPoints(ResultSetFilterOptions filterOptions) throws ResultException {
        return new int[0];
    }

    public FiperDataSet getDataSet(RowDescriptor rd) throws ResultException {
        return null;
    }

    public Collection getDataSetList() throws ResultException {
        return new ArrayList();
    }

    public FiperDataSet getDataSetWithRowId(long rowId) throws ResultException {
        return null;
    }

    public long[] getMinIterationArray(String uniqueVarId) {
        return new long[0];
    }

    public long[] getMaxIterationArray(String uniqueVarId) {
        return new long[0];
    }

    public boolean[] getIsMinMaxSameArray(String uniqueVariableId) {
        return new boolean[0];
    }
    
    public int[] getDimSize(RowDescriptor rd, ModelVariableDescriptor vd) throws ResultException{
      int[] result = null;
      try {
        // Scan through the variable descriptor list, check if not same, then if the same get the index within the array and compare those
        List list = this.metaData.getVariableDescriptorList();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
          ModelVariableDescriptor mvd = (ModelVariableDescriptor)iter.next();
          
          if (mvd.compareWithoutIndexes(vd)==0) {
            int[] vIndexes = mvd.getIndexes();
            if (vIndexes != null) {
              if (result == null){
                result = new int[vIndexes.length];
  }
              for (int i = 0; i < vIndexes.length; i++) {
                result[i] = Math.max(result[i], vIndexes[i] + 1);
}
            }
          }
          
    }
      } catch (SQLException e) {
        throw new ResultException(e, new IString(CLASS, 22655, "GenericResultProvider.getDimSize() failed."));
  }
      return result;
    }
    
    public final boolean isSame(FiperResultSet result) throws ResultException {
        boolean same = false;
        if (result == null) {
            return same;
}
        if (result instanceof GenericFiperResultSet) {
            GenericFiperResultSet other = (GenericFiperResultSet)result;
            // Another GenericFiperResultSet is compared in insertion order; any other result set
            // is compared in sorted descriptor order on both sides. Two empty sets count as the
            // same, and a null argument never does.
            int size = rowDescList.size();
            if (size == other.rowDescList.size()) {
                same = true;
                for (int i = 0; i < size; i++) {
                    if (!(((RowDescriptor)rowDescList.get(i)).equals((RowDescriptor)other.rowDescList.get(i)))) {
                        return false;
}
    }
            }
        } else {
            SortedSet rowDescriptors = result.getRowDescriptors();
            if (rowDescList.size() == rowDescriptors.size()) {
                same = true;
                Iterator ours = getRowDescriptors().iterator();
                Iterator theirs = rowDescriptors.iterator();
                // The sizes are equal here, so ours runs out exactly when theirs does.
                while (theirs.hasNext()) {
                    if (!(((RowDescriptor)ours.next()).equals((RowDescriptor)theirs.next()))) {
                        same = false;
                        break;
                    }                    
}
            }        
}
        return same;
    }


    // ========================================================================
    // ================ Bug-hunting debug code ================================
    // ========================================================================
    private String dumpResultSet(FiperResultSet result) {
        // Every cell is read twice, once by index and once by descriptor, so output size and cost
        // grow with rows times columns. The local metaData shadows the field and belongs to the
        // argument.
        StringBuffer buff = new StringBuffer();
        try {
            FiperResultSetMetaData metaData = (FiperResultSetMetaData) result.getMetaData();

            int rows = result.getNumRows();
            int columns = metaData.getColumnCount();

            buff.append("\n=COLUMNS==========================================================================\n");
            for (int col = 1; col <= columns; col++) {
                VariableDescriptor vd = metaData.getVariableDescriptor(col);
                buff.append("Column " + col + " " + vd.getVariableMetaData().getFullPathName()
                        + " mode=" + VariableUtil.getModeDesc(vd.getMode())
                        + " full varDesc=" + vd
                        + "\n");
}
            buff.append("=BEGIN RESULT SET===============VM.size=" + valueRowMap.size() + "=======RDL.size=" + rowDescList.size() + "==================\n");
            for (int row = 1; row <= rows; row++) {
                buff.append("Row: " + row);
                for (int col = 1; col <= columns; col++) {
                    Value v = result.getValue(row, col);
                    buff.append("  [" + col + "]:");
                    if (v != null) {
                        buff.append(v.getAsString());
                    } else {
                        buff.append("-null-");
}
}
                buff.append("\n");
}

            buff.append("=NOW ACCESS BY RD===================================================================\n");
            for (int row = 1; row <= rows; row++) {
                RowDescriptor rd = (RowDescriptor) rowDescList.get(row - 1);
                buff.append("Row: " + rd);
                for (int col = 1; col <= columns; col++) {
                    Value v = result.getValue(rd, col);
                    buff.append("  [" + col + "]:");
                    if (v != null) {
                        buff.append(v.getAsString());
                    } else {
                        buff.append("-null-");
    }
}
                buff.append("\n");
}
            buff.append("=END RESULT SET===================================================================\n\n");

        } catch (Throwable ex) {
            // Any failure is printed, and the text built so far is still returned.
            ex.printStackTrace();
        }
        return buff.toString();
    }


    public String toString() {
        String retval = null;
        try {
            // This walks every cell, so large sets give very large strings.
            retval = dumpResultSet(this);
        } catch (Exception ex) {
            retval = "GenericResultSet.toString() error " + ex.getMessage();
}
        return retval;
    }
}
