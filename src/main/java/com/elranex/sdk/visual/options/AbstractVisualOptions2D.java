package com.elranex.sdk.visual.options;

/**
 * This interface defines API accessible by objects to set
 * visual default options.
 **/
public interface AbstractVisualOptions2D
    extends AbstractVisualGraphOptions
{        
    /**
     * Index into a boundary array to get the min value.
     */
    public static final int BOUND_MIN_INDEX = 0;

    /**
     * Index into a boundary array to get the max value.
     */
    public static final int BOUND_MAX_INDEX = 1;
    
    /**
     * Show grid lines.
     * @param bShowGridLines
     */
    public void setShowGridLines(boolean bShowGridLines);
    
    /**
     * 
     * @return bShowGridLines
     */
    public boolean getShowGridLines() throws OptionNotSetException;

    /**
     * Plot the 2D line on a bounding box.
     */
    public void setShowAxisBoundingBox(boolean show);
    
    /**
     * Should the line be plotted on a bounding box?
     */
    public boolean getShowAxisBoundingBox() throws OptionNotSetException;

    /**
     * Plot the X axis on a logarithmic scale.
     * @param isLogarithmic true if the X axis is logarithmic.
     */
    public void setLogarithmicXAxis(boolean isLogarithmic);
    
    /**
     * Plot the X axis on a logarithmic scale.
     * @param isLogarithmic true if the X axis is logarithmic.
     */
    public void setShowLogarithmicXAxis(boolean isLogarithmic);
    
    /**
     * Should the X axis have a logarithmic scale?
     * @return true if the X axis is logarithmic.
     */
    public boolean isShowLogarithmicXAxis() throws OptionNotSetException;
    
    /**
     * Should the X axis have a logarithmic scale?
     * @return true if the X axis is logarithmic.
     */
    public boolean isLogarithmicXAxis() throws OptionNotSetException;

    /**
     * Plot the Y axis on a logarithmic scale.
     * @param isLogarithmic true if the Y axis is logarithmic.
     */
    public void setLogarithmicYAxis(boolean isLogarithmic);
    
    /**
     * Plot the Y axis on a logarithmic scale.
     * @param isLogarithmic true if the Y axis is logarithmic.
     */
    public void setShowLogarithmicYAxis(boolean isLogarithmic);
    
    /**
     * Should the Y axis have a logarithmic scale?
     * @return true if the Y axis is logarithmic.
     */
    public boolean isShowLogarithmicYAxis() throws OptionNotSetException;
    
    /**
     * Should the Y axis have a logarithmic scale?
     * @return true if the Y axis is logarithmic.
     */
    public boolean isLogarithmicYAxis() throws OptionNotSetException;
    
    /**
     * Enable the user to adjust the bounds of the axes.
     * @param enableOptions
     */
    public void setEnableAutoScaleOptions(boolean enableOptions);
    
    /**
     * Enables the user to adjust the axes bounds?
     * @return  true if we that option is enabled in the Visual GUI
     */
    public boolean getEnableAutoScaleOptions() throws OptionNotSetException;

    /**
     * Auto scale the axes.
     * @param autoScaleAxis
     */
    public void setAutoScaleAxis(boolean autoScaleAxis);
    
    /**
     * Auto scale the axes?
     * @return true if it should be automatically scaled.
     */
    public boolean isAutoScaleAxis() throws OptionNotSetException;

    /**
     * Define the min and max bounds for the X axis.
     * @param minBound
     * @param maxBound
     */
    public void setBoundsXAxis(double minBound, double maxBound);

    /**
     * Define the min and max bounds for the X axis.
     * @return array of length 2, organized as min = bounds[BOUND_MIN_INDEX],
     *   max = bounds[BOUND_MAX_INDEX]
     */
    public double[] getBoundsXAxis() throws OptionNotSetException;

    /**
     * Define the min and max bounds for the Y axis.
     * @param minBound
     * @param maxBound
     */
    public void setBoundsYAxis(double minBound, double maxBound);
    
    /**
     * Define the min and max bounds for the Y axis.
     * @return array of length 2, organized as min = bounds[BOUND_MIN_INDEX],
     *   max = bounds[BOUND_MAX_INDEX]
     */
    public double[] getBoundsYAxis() throws OptionNotSetException;    
}
