package com.elranex.common.gui.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data a graph or table offers for export: a title, column names and rows of values, one value
 * per column.
 */
public class ExportDataDescriptor
{
    private String title;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<Object[]> rows = new ArrayList<Object[]>();

    public ExportDataDescriptor(String title, List<String> columnNames)
    {
        this.title = title;
        if (columnNames != null) this.columnNames.addAll(columnNames);
    }

    public String getTitle()
    {
        return title;
    }

    public List<String> getColumnNames()
    {
        return Collections.unmodifiableList(columnNames);
    }

    /**
     * Adds a row; it must have one value per column.
     */
    public void addRow(Object[] row)
    {
        if (row == null || row.length != columnNames.size()) {
            throw new IllegalArgumentException("row must have " + columnNames.size() + " values");
        }
        rows.add(row.clone());
    }

    public List<Object[]> getRows()
    {
        return Collections.unmodifiableList(rows);
    }
}
