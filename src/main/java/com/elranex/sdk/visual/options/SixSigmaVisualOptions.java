package com.elranex.sdk.visual.options;

import java.awt.Color;

/**
 * Line visual with a quality level, lower and upper bound lines, and mean and std-dev lines, each
 * with its own colour setter. Every getter throws OptionNotSetException until its value is set.
 * The mean and std-dev methods have the same names as in AreaDistributionVisualOptions, but the
 * shared parent LineVisualOptions does not declare them, so code must handle the two types
 * separately.
 */
public interface SixSigmaVisualOptions
	extends LineVisualOptions
{
	/**
	 * Specify the value of the quality level.
	 * @param level
	 */
	public void setQualityLevel(double level);
	
	/**
	 * Obtain the value of the quality level.
	 * @return quality level
	 */
	public double getQualityLevel() throws OptionNotSetException;
    
    /**
     * Specify the value of the lower bound.
     * @param level
     */
    public void setLowerBound(double level);
    
    /**
     * Obtain the value of the lower bound.
     * @return lower bound
     */
    public double getLowerBound() throws OptionNotSetException;
    
    /**
     * Specify the value of the upper bound
     * @param level
     */
    public void setUpperBound(double level);
    
    /**
     * Obtain the value of the upper bound.
     * @return upperBound
     */
    public double getUpperBound() throws OptionNotSetException;
    
    /**
     * Specify the color of the lower bound.
     * @param col
     */
    public void setLowerBoundLineColor(Color col);
    
    /**
     * Obtain the color of the lower bound.
     * @return color
     */
    public Color getLowerBoundLineColor() throws OptionNotSetException;
    
    /**
     * Specify the color of the upper bound.
     * @param col
     */
    public void setUpperBoundLineColor(Color col);
    
    /**
     * Obtain the color of the upper bound.
     * @return color
     */
    public Color getUpperBoundLineColor() throws OptionNotSetException;
    
    /**
     * Specify the value of the mean.
     * @param mean
     */
    public void setMean(double mean);
    
    /**
     * Obtain the value of the mean.
     * @return mean
     */
    public double getMean() throws OptionNotSetException;

    /**
     * Specify the value of the std dev.
     * @param stdDev
     */
    public void setStandardDeviation(double stdDev);
    
    /**
     * Obtain the value of the std dev.
     * @return stdDev
     */
    public double getStandardDeviation() throws OptionNotSetException;

    /**
     * Specify the color of the mean line.
     * @param col
     */
    public void setMeanLineColor(Color col);
    
    /**
     * Obtain the color of the mean line.
     * @return color
     */
    public Color getMeanLineColor() throws OptionNotSetException;

    /**
     * Specify the color of the std dev line.
     * @param col
     */
    public void setStdDevLineColor(Color col);
    
    /**
     * Obtain the color of the std dev line.
     * @return color
     */
    public Color getStdDevLineColor() throws OptionNotSetException;
}
