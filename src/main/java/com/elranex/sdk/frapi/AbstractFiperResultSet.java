/*
 * Gives the read-only JDBC ResultSet contract a shared base. Every update, insert and delete entry
 * point throws ResultUnsupportedException, and so do most index-based getters and all cursor
 * moves. Many label-based getters resolve the label through findColumn and then call the
 * index-based getter of the same type, and the getBigDecimal variants read through getDouble(int).
 * The class keeps one piece of state that callers can see, a completion flag read by isComplete
 * and written by setComplete. getMetaData wraps the failure of getFiperMetaData in a SQLException.
 */
package com.elranex.sdk.frapi;

import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.frapi.exception.ResultUnsupportedException;
import com.elranex.sdk.resmgr.ResMgr;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A subclass makes reading work by overriding findColumn, next and the index-based getters it
 * needs. It does not need to touch the label forms that forward, or the decimal and calendar
 * variants that read through getDouble(int), getDate(int) and getTime(int).
 */
public abstract class AbstractFiperResultSet implements FiperResultSet {
    /**
     * Passed to ResMgr.getMessage in getMetaData as the class that the failure message is looked
     * up for.
     */
    private static final transient Class CLASS = AbstractFiperResultSet.class;

    private boolean closed;
    /**
     * Starts false, so a new result set reports itself incomplete until someone calls
     * setComplete(true); only setComplete changes it.
     */
    private boolean complete;

    /**
     * Fixed at read-only, which agrees with the update methods below, all of which throw.
     */
    @Override
    public int getConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    /**
     * Always reports forward fetching, because setFetchDirection does not store the direction it
     * is given.
     */
    @Override
    public int getFetchDirection() throws SQLException {
        return ResultSet.FETCH_FORWARD;
    }

    /**
     * Zero is the JDBC value for "no fetch-size hint"; setFetchSize keeps no value, so this never
     * changes.
     */
    @Override
    public int getFetchSize() throws SQLException {
        return 0;
    }

    /**
     * Returns a fixed scroll-insensitive type, but absolute, first, last, previous, relative,
     * beforeFirst and afterLast all throw in this class. A subclass that lets callers scroll has
     * to override those moves itself.
     */
    @Override
    public int getType() throws SQLException {
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * Throws like every other row-change entry point, since no pending row changes can exist in a
     * read-only result set.
     */
    @Override
    public void cancelRowUpdates() throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void close() throws SQLException {
        closed = true;
    }

    @Override
    public void clearWarnings() throws SQLException {
        // Warnings are not tracked
    }

    @Override
    public void insertRow() throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Uses its own message, unlike the shared update text, because stored results do not change
     * after they are written, so there is nothing new to reload.
     */
    @Override
    public void refreshRow() throws SQLException {
        throw new ResultUnsupportedException("Results in Isight do not change after insertion into the database; therefore, this operation does not apply.");
    }

    @Override
    public void updateRow() throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public boolean rowInserted() throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Always false, so this class never signals SQL NULL. A subclass whose getters can meet
     * missing values must override this, or callers cannot tell a null from 0 or false.
     */
    @Override
    public boolean wasNull() throws SQLException {
        return false;
    }

    /**
     * The index-based primitive getters throw until a subclass overrides them. The label form
     * getByte(String) forwards here, so both forms start working once this method is overridden.
     */
    @Override
    public byte getByte(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * The requested direction is dropped, and getFetchDirection keeps returning forward whatever
     * is passed here.
     */
    @Override
    public void setFetchDirection(int direction) throws SQLException {
        // Not implemented
    }

    /**
     * The hint is dropped, and getFetchSize keeps returning 0 for any row count passed in,
     * including negative ones.
     */
    @Override
    public void setFetchSize(int rows) throws SQLException {
        // Not implemented
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Label getters take two steps: findColumn turns the label into an index, then the index
     * getter of the same type reads the value. For example getByte("speed") calls
     * findColumn("speed"); if that returns 3, the result is getByte(3). Both steps throw in this
     * class until overridden.
     */
    @Override
    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    /**
     * The same index method, getDouble(int), also feeds every getBigDecimal variant, so overriding
     * it enables decimal reads by label too.
     */
    @Override
    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    /**
     * Forwards to getInt(int). An exception from findColumn reaches the caller before any value is
     * read.
     */
    @Override
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    /**
     * Neither XML getter routes through findColumn; both throw directly, whatever a subclass does
     * with the index getters.
     */
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Forwards to getBoolean(int), which throws in this class until a subclass overrides it.
     */
    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    /**
     * Unlike most label getters, this one throws directly and skips findColumn, so overriding
     * getBytes(int) alone does not make byte arrays readable by label.
     */
    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Converts through double with BigDecimal.valueOf(double), which uses the shortest decimal
     * form of the double rather than its full binary expansion. A stored 0.1 comes back as 0.1.
     * The method only works once a subclass overrides getDouble(int), because the one in this
     * class throws.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return BigDecimal.valueOf(getDouble(columnIndex));
    }

    /**
     * Builds the value from the shortest decimal form of getDouble(columnIndex) and then calls
     * setScale(scale) rounding half up. For example, 2.5 at scale 2 gives 2.50 and 0.1 at scale 2
     * gives 0.10. A NaN or infinite double fails earlier, in BigDecimal.valueOf, with
     * NumberFormatException.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        return BigDecimal.valueOf(getDouble(columnIndex)).setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * Decimal values can be read through getDouble but never written back.
     */
    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Array columns cannot be read in either form; the label overload throws directly as well.
     */
    @Override
    public Array getArray(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Carries the general "operation not supported" text rather than the update text, but throws
     * the same exception type as the other update methods.
     */
    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Null is the JDBC way of saying there are no warnings, which matches clearWarnings having
     * nothing to clear.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    /**
     * Returns null, so code that uses getStatement to reach the statement or connection behind a
     * result set gets nothing from this class.
     */
    @Override
    public Statement getStatement() throws SQLException {
        return null;
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * The stream getters, label and index forms alike, throw directly; none of them goes through
     * findColumn.
     */
    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Forwards to getObject(int), which throws here, so generic code that reads columns as objects
     * needs that one override to work by label.
     */
    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Type maps are not supported; neither Map overload calls findColumn or getObject(int).
     */
    @Override
    public Object getObject(int columnIndex, Map map) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Forwards to getString(int); a subclass that overrides findColumn and getString(int) gets
     * string reads by label with no more code.
     */
    @Override
    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Runs a three-step chain: findColumn, then getBigDecimal(int), then getDouble(int). A column
     * holding 0.1 comes back as 0.1, not as the long binary expansion of the double.
     */
    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    /**
     * Same chain with rounding: a value of 1.005 at scale 2 becomes 1.01 with HALF_UP, because
     * valueOf first gives the decimal 1.005 and rounding then works on that decimal.
     */
    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Forwards to getDate(int), which throws until a subclass overrides it.
     */
    @Override
    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Returns whatever getDate(int) gives, so a subclass that overrides only getDate(int) also
     * serves this overload and the label overload with a calendar.
     */
    @Override
    public Date getDate(int columnIndex, Calendar calendar) throws SQLException {
        // The calendar is ignored
        return getDate(columnIndex);
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Forwards to getTime(int); the calendar overloads below end up in the same method.
     */
    @Override
    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Like the date overload, this passes straight through, so a Time result does not depend on
     * which calendar the caller supplies.
     */
    @Override
    public Time getTime(int columnIndex, Calendar calendar) throws SQLException {
        // The calendar is ignored
        return getTime(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        throw new ResultUnsupportedException("result set update not supported");
    }

    /**
     * Unlike the date and time overloads, this throws instead of falling back to
     * getTimestamp(int). A subclass that supports timestamps must override this method as well as
     * getTimestamp(int).
     */
    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar calendar) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public Object getObject(String columnLabel, Map map) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Resolves the label, then uses the date overload above, which ignores the calendar.
     */
    @Override
    public Date getDate(String columnLabel, Calendar calendar) throws SQLException {
        return getDate(findColumn(columnLabel), calendar);
    }

    @Override
    public Time getTime(String columnLabel, Calendar calendar) throws SQLException {
        return getTime(findColumn(columnLabel), calendar);
    }

    /**
     * Forwards to the throwing getTimestamp(int, Calendar), so this fails even when
     * getTimestamp(int) has been overridden.
     */
    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar calendar) throws SQLException {
        return getTimestamp(findColumn(columnLabel), calendar);
    }

    /**
     * Cursor positioning is not supported here; with next also throwing, the base class keeps no
     * row position at all.
     */
    @Override
    public boolean absolute(int row) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void afterLast() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void beforeFirst() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Row deletion fails like the other row changes, though with the general message rather than
     * the update text.
     */
    @Override
    public void deleteRow() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * The label getters above all depend on this method, so its exception surfaces from each of
     * them until a subclass maps labels to JDBC column indexes, which start at 1.
     */
    @Override
    public int findColumn(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public boolean first() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Target of getBoolean(String); boolean reads fail in both forms until this is overridden.
     */
    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public String getCursorName() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Base of every getBigDecimal variant and of getDouble(String). Overriding it enables all of
     * them, and a NaN or infinite return makes the decimal variants fail.
     */
    @Override
    public double getDouble(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Target of getObject(String). The overloads taking a Map or a Class do not call it.
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public int getRow() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Target of getString(String); a subclass usually overrides this one first.
     */
    @Override
    public String getString(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public boolean isFirst() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public boolean isLast() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public boolean last() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Throws here, so a subclass meant to be read in the usual while (next()) loop must override
     * it and keep its own row position.
     */
    @Override
    public boolean next() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public boolean previous() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Returns the value last passed to setComplete, or false if it was never called. The method
     * declares ResultException rather than SQLException.
     */
    @Override
    public boolean isComplete() throws ResultException {
        return this.complete;
    }

    /**
     * Does no checks and needs no order of calls: any caller may set or clear the flag at any
     * time, and nothing in this class reacts to the change.
     */
    public void setComplete(boolean complete) throws ResultException {
        this.complete = complete;
    }
    
    /**
     * Holdability is not reported; callers get an exception instead of one of the JDBC holdability
     * constants.
     */
    @Override
    public int getHoldability() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

        /**
         * Bridges the two exception types: getFiperMetaData is not defined in this class and may
         * throw ResultException, which is turned into a SQLException so that callers using the
         * plain JDBC method see only the standard exception.
         */
        @Override
    public ResultSetMetaData   getMetaData()	throws SQLException{
        try{
            return getFiperMetaData();
        }catch(ResultException e){
            // Builds the message through ResMgr.getMessage from this class, a numeric key and
            // English default text.
            SQLException e1 = new SQLException(ResMgr.getMessage(CLASS, 32135, "Failed to get result set meta-data."));
            // The SQLException constructor used above takes only a message, so the original
            // exception is attached here as the cause and keeps its stack trace. initCause is
            // allowed because the new exception has no cause yet.
            e1.initCause(e);
            throw e1;
        }
    }

    /**
     * National-character reads are not supported in any form, by index or by label.
     */
    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Throws rather than reporting a state, so code that checks whether the result set is closed
     * gets an exception here unless a subclass overrides it.
     */
    @Override
    public boolean isClosed() throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * The update overloads with long lengths or no length use the general message, but they throw
     * the same exception type as the older update methods.
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Blob updates from streams fail in every overload, by index or by label, with or without a
     * length.
     */
    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Clob updates from readers fail in every overload, matching the Clob getters, which also
     * throw.
     */
    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * The NClob update overloads, including the one taking an NClob object, all throw without
     * looking at their arguments.
     */
    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateNClob(int columnIndex, NClob clob) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateNClob(String columnLabel, NClob clob) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Throws instead of answering false, so generic JDBC code that probes for vendor interfaces
     * with isWrapperFor gets an exception from this class.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Unwrapping is never possible here, even to this class's own type, until a subclass overrides
     * it.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * The typed getObject throws even for types the other getters handle. It does not route to
     * getString, getDouble or getObject(int).
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }

    /**
     * Does not call findColumn; the label is ignored and the same exception is thrown.
     */
    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        throw new ResultUnsupportedException("operation not supported");
    }
    
}
