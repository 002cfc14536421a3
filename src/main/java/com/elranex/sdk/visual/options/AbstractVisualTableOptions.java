package com.elranex.sdk.visual.options;

/**
 * This interface defines API accessible by objects to set
 * visual default options.
 **/
public interface AbstractVisualTableOptions
    extends AbstractVisualOptions
{        
    /**
     * Whether the table GUI should support the user
     * filtering the contents.  User access is accomplished
     * through GUI elements surfaced by the table header.
     * 
     * @param filterable
     */
    public void setFilterable(boolean filterable);
    
    /**
     * If the contents of the table are filterable
     * @return filterable
     */
    public boolean isFilterable() throws OptionNotSetException;

    /**
     * Whether the table GUI should support the user
     * sorting the contents.  User access is accomplished
     * through GUI elements surfaced by the table header.
     * 
     * @param sortable
     */
    public void setSortable(boolean sortable);
    
    /**
     * If the contents of the table are sortable
     * @return sortable
     */
    public boolean isSortable() throws OptionNotSetException;
    
    /**
     * Sets whether or not table titles will be displayed in the UI
     * @param showTitles true if the table titles should be displayed, false otherwise
     */
    public void setShowTitles(boolean showTitles);
    
    /**
     * Indicates whether or not table titles will be displayed in the UI
     * @return showTitles true if the table titles should be displayed, false otherwise
     */
    public boolean isShowTitles() throws OptionNotSetException;
}
