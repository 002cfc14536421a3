package com.elranex.common.gui.helpers;

import com.elranex.common.gui.EComboBox;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.EsiTypes;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer and editor of a table cell holding a data type name (com.elranex.datatype.Real ...):
 * it shows the short name and edits with a combo of the program's data types.
 */
public class VariableTypeRendererEditor extends DefaultCellEditor implements TableCellRenderer
{
    private static final transient Class CLASS = VariableTypeRendererEditor.class;

    private static final String[] TYPES = {EsiTypes.REAL, EsiTypes.INTEGER, EsiTypes.STRING, EsiTypes.BOOLEAN, EsiTypes.FILE};
    private static final String[] NAMES = {
        ResMgr.getMessage(CLASS, -1, "Real"),
        ResMgr.getMessage(CLASS, -1, "Integer"),
        ResMgr.getMessage(CLASS, -1, "String"),
        ResMgr.getMessage(CLASS, -1, "Boolean"),
        ResMgr.getMessage(CLASS, -1, "File")
    };

    private final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();

    public VariableTypeRendererEditor()
    {
        super(new EComboBox(NAMES, TYPES));
    }

    /**
     * The data type new variables get unless another is chosen: Real.
     */
    public static String getDefaultType()
    {
        return EsiTypes.REAL;
    }

    /**
     * Short name of a data type, the type itself when it is not one of the program's.
     */
    public static String getTypeName(String type)
    {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) return NAMES[i];
        }
        return type == null ? "" : type;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
        return renderer.getTableCellRendererComponent(table, getTypeName(value == null ? null : value.toString()),
                                                      isSelected, hasFocus, row, column);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        EComboBox combo = (EComboBox)getComponent();
        if (combo.setSelectedAppData(value) < 0) combo.setSelectedAppData(getDefaultType());
        return combo;
    }

    /**
     * The data type name chosen.
     */
    public Object getCellEditorValue()
    {
        return ((EComboBox)getComponent()).getSelectedAppData();
    }
}
