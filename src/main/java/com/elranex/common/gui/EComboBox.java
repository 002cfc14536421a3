package com.elranex.common.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * Combo box that keeps one application object per item next to the shown item. The shown item is
 * what the renderer draws (text or icon); the application data is what callers act on, for example
 * the untranslated type name behind a translated label. Items added through the plain Swing
 * methods get null application data, and removals keep both lists in step.
 */
public class EComboBox extends JComboBox<Object>
{
    /**
     * Application data in item order; always the same length as the model.
     */
    private final List<Object> appData = new ArrayList<Object>();

    public EComboBox()
    {
        super();
    }

    /**
     * Fills the combo with labels[i] shown for appData[i]. The arrays must have the same length.
     */
    public EComboBox(String[] labels, Object[] data)
    {
        super();
        for (int i = 0; i < labels.length; i++) {
            addItem(labels[i], data == null ? null : data[i]);
        }
    }

    public void addItem(Object item, Object data)
    {
        // The data goes in before the model fires, so listeners reacting to the first item added
        // already find its data.
        appData.add(data);
        super.addItem(item);
    }

    public void addItem(Object item)
    {
        addItem(item, null);
    }

    public void insertItemAt(Object item, int index, Object data)
    {
        appData.add(index, data);
        super.insertItemAt(item, index);
    }

    public void insertItemAt(Object item, int index)
    {
        insertItemAt(item, index, null);
    }

    public void removeItemAt(int index)
    {
        appData.remove(index);
        super.removeItemAt(index);
    }

    public void removeItem(Object item)
    {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemAt(i) == item || (item != null && item.equals(getItemAt(i)))) {
                removeItemAt(i);
                return;
            }
        }
    }

    public void removeAllItems()
    {
        appData.clear();
        super.removeAllItems();
    }

    /**
     * The application data of item index, or null when the index is out of range.
     */
    public Object getAppDataAt(int index)
    {
        if (index < 0 || index >= appData.size()) return null;
        return appData.get(index);
    }

    public void setAppDataAt(int index, Object data)
    {
        appData.set(index, data);
    }

    /**
     * The application data of the selected item, or null when nothing is selected.
     */
    public Object getSelectedAppData()
    {
        return getAppDataAt(getSelectedIndex());
    }

    /**
     * Selects the first item whose application data equals data (identity first, then equals).
     *
     * @return the index selected, or -1 when no item holds data; the selection is then unchanged
     */
    public int setSelectedAppData(Object data)
    {
        int index = indexOfAppData(data);
        if (index >= 0) setSelectedIndex(index);
        return index;
    }

    public int indexOfAppData(Object data)
    {
        for (int i = 0; i < appData.size(); i++) {
            Object o = appData.get(i);
            if (o == data || (o != null && o.equals(data))) return i;
        }
        return -1;
    }
}
