package com.elranex.sdk.visual.datamodel;

/**
 * An abstract class for manipulating data by adding one data item at a time
 *
 */
public interface LineVisualModel
    extends AbstractVisualModel2D
{
    /**
     * Sets whether to automatically sort the data before it is added to the series.
     *
     * @param autoSort set to true for autosorting 
     */
    void setAutoSort(boolean autoSort);

    /**
     * Get whether the data should be sorted before it is added to the series.
     *
     * @return true if autosort enabled
     */
    boolean isAutoSort();
}
