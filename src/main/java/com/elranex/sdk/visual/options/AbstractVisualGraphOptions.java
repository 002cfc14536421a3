package com.elranex.sdk.visual.options;

/**
 * This interface defines API accessible by objects to set
 * visual default options.
 **/
public interface AbstractVisualGraphOptions
    extends AbstractVisualOptions
{

    /**
     * Where to place legend
     * 
     * @param placement
     */
    public void setLegendPlacement(int placement);

    /**
     * Whether hover over should show the data
     * values for that particular data point.
     * 
     * @param hoverEventsEnabled
     */
    public void setHoverEventsEnabled(boolean hoverEventsEnabled);

    /**
     * Whether hover over should show the data
     * values for that particular data point.
     * 
     * @return hoverEventsEnabled
     */
    public boolean isHoverEventsEnabled() throws OptionNotSetException;

    /**
     * Whether hover over should highlight
     * the data point groups 
     * @param fastHighlightingEnabled
     */
    public void setFastHighlightingEnabled(boolean fastHighlightingEnabled);
    
    /**
     * Whether hover over should highlight
     * the data point groups
     * @return fastHighlightingEnabled
     */
    public boolean isFastHighlightingEnabled() throws OptionNotSetException;

    /**
     * Where to place legend
     * 
     * @return placement
     */
    public int getLegendPlacement() throws OptionNotSetException;

    /**
     * Show or hide the legend all together. If true, the legend will be shown.
     * If false, the legend will be removed from view.
     * 
     * @param show
     */
    public void setShowLegend(boolean show);

    /**
     * Should the legend be shown in the GUI?
     * 
     * @return true if the legend should be shown
     */
    public boolean getShowLegend() throws OptionNotSetException;
    
    /**
     * Show boundary lines.
     * @param bShowBoundLines
     */
    public void setShowBoundLines(boolean bShowBoundLines);
    
    /**
     * Show boundary lines.
     * @return bShowBoundLines
     */
    public boolean getShowBoundLines() throws OptionNotSetException;

    /**
     * Show parameter on x-axis.
     * 
     * @param show
     */
    public void setShowParameterOnXAxis(boolean show);
    
    /**
     * Should parameter be shown on x-axis? 
     * 
     * @return  true if it should be shown
     */
    public boolean getShowParameterOnXAxis() throws OptionNotSetException;

    /**
     * Show parameter on the y-axis.
     * 
     * @param show
     */
    public void setShowParameterOnYAxis(boolean show);
    
    /**
     * Should parameter be shown on y-axis?
     * 
     * @return  true if it should be shown
     */
    public boolean getShowParameterOnYAxis() throws OptionNotSetException;            
    
    /**
     * Can the user modify the parameters to have fully 
     * qualified names?
     * 
     * @param qualifiedNameRequired
     */
    public void setQualifiedNameRequired(boolean qualifiedNameRequired);
    
    /**
     * Can the user modify the parameters to have fully qualified
     * names?
     * 
     * @return  true if it's allowed
     */
    public boolean getQualifiedNameRequired() throws OptionNotSetException;
    
    /**
     * If we have a 2D visual that is like a history graph, should
     * we suppress the X values?
     * @param show
     */
    public void setShowValuesOnAxes(boolean show);
    
    /**
     * Should the X values be shown on a 2D visual?
     * Setting this to false will suppress the X labels.
     * @return true if the values should be shown
     */
    public boolean getShowValuesOnAxes() throws OptionNotSetException;
}
