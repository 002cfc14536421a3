/*
 * Keeps, next to the rows the generic superclass stores, its own parallel lists of row descriptors
 * and values by position, plus maps from descriptor and from row id to that position.
 * addRow(RowDescriptor, Value[]) sets pendingRow and then calls addRow(Value[], boolean), which
 * lets the superclass add the row and records the given descriptor in place of the generic one.
 * Lookups by descriptor fall back to the superclass when the descriptor is not in the map.
 * Positions are held 0-based while callers use row numbers starting at 1, and every public method
 * synchronizes on the set, so pendingRow is set and read within one call.
 */
package com.elranex.system.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.GenericFiperResultSet;
import com.elranex.sdk.frapi.RowDescriptor;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.frapi.exception.ResultRowDescriptorNotFoundException;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The result set of the runs of a job: a GenericFiperResultSet whose rows carry
 * the row descriptors of the runs (job id, work item, runtime path, completion
 * code and the row id the run got in the result store) instead of generic ones.
 */
public class JobFiperResultSet extends GenericFiperResultSet {

    private static final transient Class CLASS = JobFiperResultSet.class;

    /**
     * Kept so that clone can build a set with the same columns.
     */
    private final List columns;
    private final String runtimePath;

    /**
     * The row descriptors and values of the rows, by row position.
     */
    private final ArrayList<RowDescriptor> rows = new ArrayList<RowDescriptor>();
    private final ArrayList<Value[]> values = new ArrayList<Value[]>();
    /**
     * Keyed by descriptor equality; a second row with the same row id replaces the first in
     * rowIdMap, while both stay in rows.
     */
    private final HashMap<RowDescriptor, Integer> rowIndexMap = new HashMap<RowDescriptor, Integer>();
    private final HashMap<Long, Integer> rowIdMap = new HashMap<Long, Integer>();

    /**
     * Descriptor of the row being added by addRow(RowDescriptor, Value[]).
     */
    private transient RowDescriptor pendingRow;

    public JobFiperResultSet(List columns, String runtimePath) throws ResultException {
        super(new ArrayList(columns), runtimePath);
        this.columns = new ArrayList(columns);
        this.runtimePath = runtimePath;
    }

    /**
     * Adds the row of a run.
     * @param rd the row descriptor of the run.
     * @param rowValues one value per column, null where the run has no value.
     */
    public synchronized RowDescriptor addRow(RowDescriptor rd, Value[] rowValues) throws ResultException {
        // The finally clears pendingRow, so a later call of addRow(Value[], boolean) records the
        // generic descriptor again.
        pendingRow = rd;
        try {
            return addRow(rowValues, false);
        }
        finally {
            pendingRow = null;
        }
    }

    public synchronized RowDescriptor addRow(Value[] rowValues, boolean assignRowId) throws ResultException {
        // The superclass adds the row first; if it throws, none of the lists or maps change and
        // they stay aligned by position.
        RowDescriptor generic = super.addRow(rowValues, assignRowId);
        RowDescriptor rd = (pendingRow != null) ? pendingRow : generic;
        // The position before adding, so the first row gets 0 and is row 1 to callers.
        Integer index = new Integer(rows.size());
        rows.add(rd);
        values.add(rowValues);
        rowIndexMap.put(rd, index);
        rowIdMap.put(new Long(rd.getRowId()), index);
        return rd;
    }

    public synchronized void clear() throws ResultException {
        // All four collections are cleared with the superclass so positions stay aligned.
        super.clear();
        rows.clear();
        values.clear();
        rowIndexMap.clear();
        rowIdMap.clear();
    }

    public synchronized RowDescriptor getCurrentRowDescriptor() throws ResultException {
        int index = -1;
        try {
            // getRow gives the 1-based cursor row, 0 when the cursor is on no row, which becomes
            // -1 and the exception below.
            index = getRow() - 1;
        }
        catch (SQLException e) {
            throw new ResultException(e);
        }
        if (index < 0 || index >= rows.size()) {
            throw new ResultException(new IString(CLASS, -1,
                "Cursor is not in result set. Unable to retrieve current row descriptor."));
        }
        return rows.get(index);
    }

    public synchronized Value getValue(RowDescriptor rd, VariableDescriptor vd) throws ResultException {
        Integer index = rowIndexMap.get(rd);
        if (index == null) {
            return super.getValue(rd, vd);
        }
        // Adds 1 to turn the stored position into a row number; e.g. the third row added, at 2, is
        // read as row 3.
        return getValue(index.intValue() + 1, vd);
    }

    public synchronized Value getValue(RowDescriptor rd, int col) throws ResultException {
        Integer index = rowIndexMap.get(rd);
        if (index == null) {
            return super.getValue(rd, col);
        }
        return getValue(index.intValue() + 1, col);
    }

    public synchronized Value getValue(RowDescriptor rd, String colName) throws ResultException {
        Integer index = rowIndexMap.get(rd);
        if (index == null) {
            return super.getValue(rd, colName);
        }
        try {
            int column = findColumn(colName);
            // A column number below 1 is rejected rather than passed on.
            if (column < 1) {
                throw new ResultException(new IString(CLASS, -1,
                    "getValue(rowDesc={0},col={1}), illegal col value", rd, colName));
            }
            return getValue(index.intValue() + 1, column);
        }
        catch (SQLException e) {
            throw new ResultException(e);
        }
    }

    public synchronized RowDescriptor getRowDescriptor(int row) throws ResultException {
        // Valid rows run from 1 to the number of rows added.
        if (row < 1 || row > rows.size()) {
            throw new ResultRowDescriptorNotFoundException(new IString(CLASS, -1,
                "getRowDescriptor({0}), illegal row value", new Integer(row)));
        }
        return rows.get(row - 1);
    }

    public synchronized SortedSet<RowDescriptor> getRowDescriptors() throws ResultException {
        // A fresh TreeSet sorted by the descriptors' natural order, so descriptors comparing equal
        // appear once; the result cannot be modified.
        return Collections.unmodifiableSortedSet(new TreeSet<RowDescriptor>(rows));
    }

    public synchronized long[] getRowIdList() throws ResultException {
        long[] ids = new long[rows.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = rows.get(i).getRowId();
        }
        return ids;
    }

    public synchronized int getRowIndexWithRowId(long rowId) throws ResultException {
        Integer index = rowIdMap.get(new Long(rowId));
        // Unlike rowIdToIndex, an unknown row id gives -1 instead of an exception.
        return (index == null) ? -1 : index.intValue() + 1;
    }

    public synchronized RowDescriptor getRowDescriptorWithRowId(long rowId) throws ResultException {
        return rows.get(rowIdToIndex(rowId));
    }

    public synchronized double getDoubleValueForRowId(VariableDescriptor vd, long rowId)
            throws ResultException {
        // An unknown row id throws; a row without a value for the variable gives NaN.
        Value value = getValue(rowIdToIndex(rowId) + 1, vd);
        if (value == null) {
            return Double.NaN;
        }
        try {
            return value.getAsReal();
        }
        catch (VariableException e) {
            throw new ResultException(e);
        }
    }

    private int rowIdToIndex(long rowId) throws ResultException {
        Integer index = rowIdMap.get(new Long(rowId));
        if (index == null) {
            throw new ResultRowDescriptorNotFoundException(new IString(CLASS, -1,
                "Row id {0} not found in the result set.", new Long(rowId)));
        }
        return index.intValue();
    }

    /**
     * Returns the values of a row, one per column.
     * @param row the row, the first is 1.
     */
    public synchronized Value[] getRowValues(int row) {
        // No range check: row 0 or a row past the end throws IndexOutOfBoundsException from the
        // list.
        return values.get(row - 1);
    }

    /**
     * Returns a copy holding the same row descriptors and values.
     */
    public synchronized Object clone() {
        JobFiperResultSet copy = null;
        try {
            // Each row is replayed through addRow(RowDescriptor, Value[]), so the copy holds the
            // same descriptors, row ids and value arrays.
            copy = new JobFiperResultSet(columns, runtimePath);
            for (int i = 0; i < rows.size(); i++) {
                copy.addRow(rows.get(i), values.get(i));
            }
            copy.setComplete(isComplete());
        }
        catch (Throwable t) {
            // The error is logged and the result is null if the constructor failed, or a copy with
            // the rows added so far.
            SysLog.getLog().logError(t);
        }
        return copy;
    }

    public synchronized Object clone(boolean copyErrorTable) {
        // Either flag value gives the same copy as clone().
        return clone();
    }
}
