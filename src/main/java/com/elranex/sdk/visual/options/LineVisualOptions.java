package com.elranex.sdk.visual.options;

/**
 * This interface describes the default visual options of
 * a Line visual.
 **/
public interface LineVisualOptions
    extends AbstractVisualOptions2D
{
    /**
     * Specify the line thickness of the plot on the X axis.
     * @param lineThickness
     */
    public void setLineThickness(int lineThickness);
    
    /**
     * Retrieve the line thickness for the plot on the X axis.
     * @return lineThickness
     */
    public int getLineThickness() throws OptionNotSetException;

    /**
     * Should symbols be plotted for each parameter?
     * @param showPointSymbols
     */
    public void setShowPointSymbols(boolean showPointSymbols);
    
    /**
     * Should symbols be plotted for each parameter?
     * @return  true if they should be plotted
     */
    public boolean getShowPointSymbols() throws OptionNotSetException;
}
