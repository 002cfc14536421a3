package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.frapi.exception.ResultUnsupportedException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Value;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This programmatic interface provides information on the scale and type of
 * columns of a <code>ResultSet</code> object.
 * The columns are numbered, from left to right, starting at 1.
 */
public class FiperResultSetMetaData implements java.sql.ResultSetMetaData {
    // Constants --------------------------------------------------------------

    private static final transient Class CLASS =
            FiperResultSetMetaData.class;
    // Variables --------------------------------------------------------------

    private ArrayList varDescriptorList;

    // maps each descriptor to its zero-based column index
    private HashMap varDescriptorMap = new HashMap(); // HashMap<VariableDescriptor, Integer>
    /**
     * Maps each slice variable id to a mutable counter. Counters start at zero. They are only
     * incremented by the constructor that takes another instance, which shares this same map
     * object, so increments show up in both instances.
     */
    private HashMap varSliceIdMap = new HashMap(); // HashMap<String, IntContainer >
    // Constructors -----------------------------------------------------------

    /**
     * The following constructor initializes result set meta data with
     * a base set of variable descriptors to use for constructing
     * column names and labels.
     *
     * @param varDescripList List of VariableDescriptor objects
     * @throws ResultException If an error occurs.
     */
    public FiperResultSetMetaData (List varDescripList)
            throws ResultException {
        // The list must be an ArrayList, or the cast throws ClassCastException. It is kept by
        // reference, not copied, so later changes to the caller's list change the columns.
        varDescriptorList = (ArrayList)varDescripList;
        init(varDescripList);
        initSlice(varDescripList);
    }

    public FiperResultSetMetaData(List varDescripList, FiperResultSetMetaData md, List srVarDescripList)
            throws ResultException {
        varDescriptorList = (ArrayList)varDescripList;
        init(varDescripList);
        // Reuses md's slice map rather than building one, so only ids that are slice columns of md
        // are counted, and the counts live in md's counters.
        initSlice(md.varSliceIdMap, srVarDescripList);
    }

    private void init( List varDescripList) throws ResultException{
        for( int ii = 0; ii < varDescripList.size(); ii++){
            VariableDescriptor varDescriptor =
                  (VariableDescriptor)varDescripList.get(ii);
            // Lookup by descriptor relies on VariableDescriptor equality. If the same descriptor
            // appears twice, the later position overwrites the earlier one.
            varDescriptorMap.put(varDescriptor, new Integer(ii));
        }
    }

    private void initSlice(List varDescripList) throws ResultException {
        for( int ii = 0; ii < varDescripList.size(); ii++){
            VariableDescriptor varDescriptor =
                  (VariableDescriptor)varDescripList.get(ii);
            // Only slice descriptors that are ModelVariableDescriptor get a counter. A repeated id
            // replaces its counter with a fresh zero.
            if( varDescriptor.isSlice() && varDescriptor instanceof ModelVariableDescriptor){
                String id = ((ModelVariableDescriptor)varDescriptor).getId();
                varSliceIdMap.put(id, new IntContainer());
            }
        }
    }

    private void initSlice(HashMap idMap, List varDescripList) throws ResultException {
        varSliceIdMap = idMap;
        for( int ii = 0; ii < varDescripList.size(); ii++){
            // Every element here must be a ModelVariableDescriptor, or the cast throws. Ids with
            // no counter in the shared map are skipped silently.
            String id = ((ModelVariableDescriptor)varDescripList.get(ii)).getId();
            IntContainer ic = (IntContainer)varSliceIdMap.get(id);
            if( ic != null)
                ic.count++;
        }
    }

    public Set getVariableSliceIdSet() throws ResultException{
        // Returns the live key set of the map, which is shared with any instance built from this
        // one.
        return varSliceIdMap.keySet();
    }

    public int getVariableSliceCount(String id) throws ResultException {
        IntContainer ic = (IntContainer)varSliceIdMap.get(id);
        if( ic == null){
            // An unknown id throws rather than reporting zero slices.
            throw new ResultException(new IString(
                  CLASS, 60450, "Variable Id {0} " +
                  "not found in the array slice list.", id));
        }
        return ic.count;
    }

    // Public Methods ---------------------------------------------------------

    /**
     * Returns the number of columns contained in <code>ResultSet</code>
     * @return  The number of columns contained in <code>ResultSet</code>.
     * @throws SQLException
     */
    public int getColumnCount() throws SQLException {
        return varDescriptorList.size();
    }

    /**
     * Returns the name of the column.
     * @return  The name of the column.
     */
    public String getColumnName (int column)
            throws SQLException {
        VariableDescriptor vd = null;
        int _realColumn = getRealColumn(column);
        vd = (VariableDescriptor)varDescriptorList.get(_realColumn);
        return vd.getName();
    }

    /**
     * Returns the column's normal name.
     * @return  The column's normal name.
     */
    public String getColumnLabel (int column)
            throws SQLException{
        VariableDescriptor vd = null;
        VariableMetaData vmd = null;
        String _columnLabel = null;
        try {
            int _realColumn = getRealColumn(column);
            vd = (VariableDescriptor)varDescriptorList.get(_realColumn);
            vmd = vd.getVariableMetaData();
            // Without metadata the label falls back to the plain name. Otherwise it is the full
            // path name.
            if( vmd == null)
                _columnLabel = vd.getName();
            else
                _columnLabel = vmd.getFullPathName();

        } catch( ResultException rex){
            String msg = ResMgr.getMessage( CLASS, 37896,
                                "Failed to get result set column label.");
            SQLException se = new SQLException( msg);
            se.initCause( rex);
            throw se;
        }
        return _columnLabel;
    }

    /**
     * Returns the designated column's table's schema.
     * @return  The designated column's table's schema or the empty string if
     * not supported.
     */
    public String getSchemaName (int column)
            throws SQLException {
        return "";
    }

    public String getCatalogName (int column)
            throws SQLException {
        return "";
    }

    /**
     * Returns the designated column's specified column size. For numeric data,
     * this is the maximum precision. For character data, this is the length
     * in characters.
     * @return  The Column size
     */

    public int getPrecision (int column)
            throws SQLException {
        return 0;
    }

    public int getScale (int column)
            throws SQLException {
        return 0;
    }

    /**
     * Returns the fully-qualified name of the Java class whose instances
     * are manufactured if the method <code>ResultSet.getObject</code> is
     * called to retrieve a value
     * from the column. <code>ResultSet.getObject</code> may return a subclass
     * of the class returned by this method.
     * @param column  Column number
     * @return  The fully-qualified name of the Java class whose
     *          instances are manufactured if the method
     *          <code>ResultSet.getObject</code>
     *          is called to retrieve a value
     *          from the column
     * @throws SQLException
     */

    public String getColumnClassName (int column)
            throws SQLException {
        // Every column reports the Value class, whatever its descriptor type.
        return Value.class.getName();
    }

    /**
     * Returns the number of chars required to display the column, taken
     * as the length of the column name.
     * @return  The Column size
     */

    public int getColumnDisplaySize (int column)
            throws SQLException {
        VariableDescriptor vd = null;
        int _lim = 0;
        int _realColumn = getRealColumn(column);
        vd = (VariableDescriptor)varDescriptorList.get(_realColumn);
            // Display size is the name length: a column named "x1" gives 2.
            _lim = vd.getName().length();

        return _lim;
    }

    /**
     * Returns the SQL type for this column which in this case is OTHER
     * @return  SQL Type of the Column
     */

    public int getColumnType (int i)
            throws SQLException {
        return Types.OTHER;
    }

    public String getColumnTypeName (int column)
            throws SQLException{
        return getColumnClassName(column);
    }

    public int isNullable (int column)
            throws SQLException{
        return ResultSetMetaData.columnNoNulls;
    }

    public String getTableName (int column)
            throws SQLException{
        return "";
    }

    /**
     * Returns the variable id for the column.
     * @return  The variable id for the column.
     */
    public String getVariableId (int column)
            throws ResultException,
            SQLException {
        String id = null;
        VariableDescriptor vd = null;
        int _realColumn = getRealColumn(column);
        vd = (VariableDescriptor)varDescriptorList.get(_realColumn);
        id = ((ModelVariableDescriptor)vd).getId();
        return id;
    }

    /*
    * Returns the mode of the variable for the column.
    *
    * @param column the first column is 1, the second is 2, ...
    * @return the variable's mode
    * @exception SQLException if the column is out of range
    */
    public int getVariableMode(int column) throws SQLException,
    ResultException {
       int mode = -1;
       int _realColumn = getRealColumn(column);
       mode = ((VariableDescriptor)varDescriptorList.get(_realColumn)).getMode();
       return mode;
   }


    // Private Methods --------------------------------------------------------

    /**
     * Method to represent the column converting 1 base to zero base
     * @return  column
     */
    private int getRealColumn (int column)
            throws SQLException{
        // Columns are 1-based, so column 1 maps to list index 0. Column 0 or any column above the
        // list size throws SQLException.
        int _realColumn = column -1;
        if(_realColumn >= 0 && _realColumn < varDescriptorList.size()){
            return _realColumn;
        }
        throw new SQLException(new IString(CLASS, 70268, "column out of range").getMessage()); 
    }

    /**
     * Method to fetch the base name of the column
     * @return  The internal name for a column
     * fetched from the ResultSet
     */
    public String getColumnBaseName (int column)
            throws SQLException{
        VariableDescriptor vd = null;
        int _realColumn = getRealColumn(column);
        vd = (VariableDescriptor)varDescriptorList.get(_realColumn);
        return vd.getName();
    }

    /**
     * Method to fetch the VariableDescriptor for the column
     */
    public VariableDescriptor getVariableDescriptor (int column)
			throws SQLException {
        VariableDescriptor vd = null;
        int _realColumn = getRealColumn(column);
        vd = (VariableDescriptor)varDescriptorList.get(_realColumn);
        return vd;
    }


    /**
     * Returns the column's VariableDescriptor with corresponding
     * varPathName.
     * @return  The VariableDescriptor with this name, null if none exists.
     */
    public VariableDescriptor getVariableDescriptorByVarPathName
            (String varPathName)
            throws ResultException {
        VariableDescriptor vd = null;
        Iterator iter = varDescriptorList.iterator();
        while(iter.hasNext()){
            VariableDescriptor tempVd = (VariableDescriptor)iter.next();
            VariableMetaData vmd =  tempVd.getVariableMetaData();
            if( vmd!= null && vmd.getFullPathName().equals(varPathName)){
                vd= tempVd;
                break;
            }
            // For each descriptor the full path name is tried before the plain name. The first
            // descriptor matching either one wins, so an earlier name match beats a later path
            // match.
            if( tempVd.getName().equals(varPathName)){
                vd =  tempVd;
                break;
            }
        }
        return vd;
    }

    /**
     * Returns a copy of the list with the <tt>VariableDescriptor</tt>'s associated
     * with this.
     * @return The List of <tt>VariableDescriptor</tt>'s
     */
    public List getVariableDescriptorList() throws SQLException{
        // The clone is shallow: a new list holding the same descriptor objects.
        return (List)varDescriptorList.clone();
    }

    /**
     * Returns the 1-based column index of the descriptor, or -1 if it is
     * not a column.
     */
    public int getColumnIndex (VariableDescriptor vd) throws SQLException
{
        int index = -1;
        // The stored index is zero-based. Stored index 2 is returned as column 3.
        Integer _ind = (Integer)varDescriptorMap.get(vd);
        if( _ind != null)
            index = _ind.intValue() + 1;
            return index;
    }

    public boolean isColumn(VariableDescriptor vd) throws
            com.elranex.sdk.frapi.exception.ResultException{
        boolean isColumn = false;
        Integer _ind = (Integer)varDescriptorMap.get(vd);
        if( _ind != null)
            isColumn = true;
        return isColumn;
    }

    // Overridden Public Methods


    public boolean isAutoIncrement(int i) throws SQLException {
        return false;
    }

    public boolean isCaseSensitive(int i) throws SQLException {
        return true;
    }

    public boolean isSearchable(int i) throws SQLException {
        return false;
    }

    public boolean isCurrency(int i) throws SQLException {
        return false;
    }

    public boolean isReadOnly(int i) throws SQLException {
        return true;
    }

    public boolean isDefinitelyWritable(int i) throws SQLException {
                return false;
    }

    public boolean isSigned(int i) throws SQLException {
        return false;
    }

    public boolean isWritable(int i) throws SQLException {
                return false;
    }

	public boolean isWrapperFor(Class iface) throws SQLException {
		throw new ResultUnsupportedException( "operation not supported");
	}

	public Object unwrap(Class iface) throws SQLException {
		throw new ResultUnsupportedException( "operation not supported");
	}

    /**
     * A mutable holder lets counts be incremented in place without putting the entry back into the
     * map.
     */
    private static class IntContainer{
        int count;
    }
} // end of FiperResultSetMetaData
