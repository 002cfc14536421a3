package com.elranex.common.gui.event;

import java.util.EventObject;

/**
 * Sent when the user changes which columns of a table are shown. The filter information is the
 * text form kept in the preferences: "name~~visible" pairs joined by "^^", for example
 * "Name~~true^^Display Name~~false^^Mode~~true".
 */
public class ColumnFilterEvent extends EventObject
{
    private final String columnFilterInfo;

    public ColumnFilterEvent(Object source, String columnFilterInfo)
    {
        super(source);
        this.columnFilterInfo = columnFilterInfo;
    }

    public String getColumnFilterInfo()
    {
        return columnFilterInfo;
    }
}
