package com.elranex.common.gui.helpers;

/**
 * Sort settings of a table, one entry per column. getSortInfo()[c] is the sort priority of
 * column c (0 unsorted, 1 first key, 2 second key, ...); getSortOrder()[c] is its direction
 * (0 ascending, 1 descending). Callers fill the arrays in place.
 */
public class SortFilterConfig
{
    public static final int ASCENDING = 0;
    public static final int DESCENDING = 1;

    private final int[] sortInfo;
    private final int[] sortOrder;

    public SortFilterConfig(int columnCount)
    {
        sortInfo = new int[Math.max(0, columnCount)];
        sortOrder = new int[Math.max(0, columnCount)];
    }

    public int[] getSortInfo()
    {
        return sortInfo;
    }

    public int[] getSortOrder()
    {
        return sortOrder;
    }

    public int getColumnCount()
    {
        return sortInfo.length;
    }

    /**
     * The columns that take part in sorting, first key first.
     */
    public int[] getSortColumns()
    {
        int count = 0;
        for (int p : sortInfo) if (p > 0) count++;
        int[] cols = new int[count];
        int n = 0;
        for (int priority = 1; n < count && priority <= sortInfo.length; priority++) {
            for (int c = 0; c < sortInfo.length; c++) {
                if (sortInfo[c] == priority) cols[n++] = c;
            }
        }
        return n == count ? cols : java.util.Arrays.copyOf(cols, n);
    }
}
