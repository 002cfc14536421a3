package com.elranex.sdk.visual.options;

/**
 * Bar graph that filters data by an optional index range, value range or cumulative sum limit.
 * Each of min/max index, min/max value and sum throws OptionNotSetException until set, and the
 * matching unset method makes it unset again. When more than one range is given, getMode reports
 * which one filters: MODE_UNSET (0) means none are set, INDEX_MODE (1), VALUE_MODE (2) and
 * SUM_MODE (3) pick one. This interface declares no mode setter. The regression order is a name
 * string, while the regression terms hold one power order per independent variable.
 */
public interface ParetoVisualOptions extends BarGraphVisualOptions 
{
    /**
     * MODE_UNSET means min/max/sum values were not set, so skip them.
     */
    public static final int MODE_UNSET = 0;

    /**
     * INDEX_MODE means sort based on the index range.
     */
    public static final int INDEX_MODE = 1;
    
    /**
     * VALUE_MODE means sort based on the value range.
     */
    public static final int VALUE_MODE = 2;
    
    /**
     * SUM_MODE means sort based on the cumulative sum range.
     */
    public static final int SUM_MODE = 3;
    
    /**
     * Show the absolute value of the input data.
     * @param showAbsValues
     */
    public void setShowAbsValues(boolean showAbsValues);
    
    /**
     * Show the absolute value of the input data?
     * @return  true if absolute values are on
     */
    public boolean isShowAbsValues() throws OptionNotSetException;
    
    /**
     * Show the results from the regression run.
     * @param showRegression
     */
    public void setShowRegression(boolean showRegression);
    
    /**
     * Should the results from the regression run be shown?
     * @return true if so
     */
    public boolean isShowRegression() throws OptionNotSetException;
    
    /**
     * Return min index needed for the data selection range.
     * @return value
     */
    public int getMinIndex() throws OptionNotSetException;
    
    /**
     * Set minimum index needed for the data selection range.
     * @param value
     */
    public void setMinIndex(int value);
    
    /**
     * Unset minimum index from the data selection range.
     * 
     */
    public void unsetMinIndex();
    
    /**
     * Return max index needed for the data 
     * selection range.
     * 
     * @return value maximum
     */
    public int getMaxIndex() throws OptionNotSetException;
    
    /**
     * Set maximum index needed for the data 
     * selection range.
     * 
     * @param value
     */
    public void setMaxIndex(int value);
    
    /**
     * Unset maximum index from the data selection range.
     * 
     */
    public void unsetMaxIndex();
    
    /**
     * Return min value needed for the data selection range.
     * @return minimum value
     */
    public double getMinValue() throws OptionNotSetException;
    
    /**
     * Set minimum value needed for the data selection range.
     * @param value
     */
    public void setMinValue(double value);
    
    /**
     * Unset the minimum value needed for the data selection range.
     * 
     */
    public void unsetMinValue();
    
    /**
     * Return max value needed for the data selection range.
     * @return value (maximum) 
     */
    public double getMaxValue() throws OptionNotSetException;
    
    /**
     * Set maximum value needed for the data selection range.
     * @param value
     */
    public void setMaxValue(double value);
    
    /**
     * Unset the maximum value needed for the data selection range.
     * 
     */
    public void unsetMaxValue();
    /**
     * Return max value needed for the cumulative
     * data selection range.
     * 
     * @return value (maximum sum)
     */
    public double getSumValue() throws OptionNotSetException;
    
    /**
     * Set maximum value needed for the cumulative
     * data selection range.
     * 
     * @param value
     */
    public void setSumValue(double value);
    
    /**
     * Unset the maximum value needed for the cumulative
     * data selection range.
     * 
     */
    public void unsetSumValue();
    
    /**
     * If more than one data selection range is specified, which one
     * is used to filter the data. 
     * @return mode
     */
    public int getMode() throws OptionNotSetException;
    
    /**
     * Obtain the current order (linear, poly3) of the regression.
     * @return order
     */
    public String getRegressionOrder() throws OptionNotSetException;
    
    /**
     * If regression should run, the user can set the order.
     * @param order (linear, quadratic, poly3, logarithmic, power)
     */
    public void setRegressionOrder(String order);
    
    /**
     * If regression should run, the user can set the power order
     * for individual independent variables.
     * @return the power order of each term
     */
    public int[] getRegressionTerms() throws OptionNotSetException;
    
    /**
     * If regression should run, the user can set the power order
     * for individual independent variables (for poly visuals).
     * @param order
     */
    public void setRegressionTerms(int[] order);
}
