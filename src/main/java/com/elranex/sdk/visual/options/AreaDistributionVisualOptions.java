package com.elranex.sdk.visual.options;

import java.awt.Color;

/**
 * This interface describes the default visual options of an
 * Area Distribution.
 **/
public interface AreaDistributionVisualOptions
    extends AreaVisualOptions
{

    /**
     * Specify the value of the mean param.
     * @param mean
     */
    public void setMean(double mean);
    
    /**
     * Obtain the value of the mean param.
     * @return mean
     */
    public double getMean() throws OptionNotSetException;
    
    /**
     * Specify the value of the std dev param.
     * @param stdDev
     */
    public void setStandardDeviation(double stdDev);
    
    /**
     * Obtain the value of the std dev param.
     * @return stdDev
     */
    public double getStandardDeviation() throws OptionNotSetException;

    /**
     * Specify the color of the area.
     * @param color
     */
    public void setAreaColor(Color color);
    
    /**
     * Obtain the color of the area.
     * @return color
     */
    public Color getAreaColor() throws OptionNotSetException;

    /**
     * Specify the color of the mean line.
     * @param color
     */
    public void setMeanLineColor(Color color);
    
    /**
     * Obtain the color of the mean line.
     * @return color
     */
    public Color getMeanLineColor() throws OptionNotSetException;

    /**
     * Specify the color of the std dev line.
     * @param color
     */
    public void setStdDevLineColor(Color color);
    
    /**
     * Obtain the color of the std dev line.
     * @return color
     */
    public Color getStdDevLineColor() throws OptionNotSetException;

    /**
     * Set this to true if you want the parameters mean and stddev
     * auto-computed using the input data.
     * @param autoCompute
     */
    public void setAutoCompute(boolean autoCompute);
    
    /**
     * Whether the parameters mean and stddev
     * should be auto-computed using the input data.
     * @return autoCompute
     */
    public boolean isAutoCompute() throws OptionNotSetException;
    
    /**
     * Discrete distribution.
     * 
     * @return true if the distribution is discrete
     */
    public boolean isDiscrete() throws OptionNotSetException;
    
    /**
     * Must be set appropriately depending on type of distribution.
     * 
     * @param discrete (true=discrete,false=continuous)
     */
    public void setDiscrete(boolean discrete);
}
