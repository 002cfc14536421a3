package com.elranex.sdk.vars;

import java.io.Serializable;

/**
 * Holds minimum and maximum values.  Currently, this class is mainly used to 
 * provide batch run limit overrides and Monte Carlo limit overrides.
 */
public class ValueMinMax implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /** Local copy of the minimum value */
    private Value minValue;
    
    /** Local copy of the maximum value */
    private Value maxValue;
    
    /**
     * Constructor
     */
    public ValueMinMax()
    {
    }
        
    /**
     * Constructor
     */
    public ValueMinMax(Value minValue, Value maxValue)
    {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
    
    /**
     * @return The min limit override
     */
    public Value getMinValue()
    {
        return minValue;
    }
    
    /**
     * @return The max limit override
     */
    public Value getMaxValue()
    {
        return maxValue;
    }
    
    /**
     * Set the min limit override
     */
    public void setMinValue(Value minValue)
    {
        this.minValue = minValue;
    }

    /**
     * Set the max limit override
     */
    public void setMaxValue(Value maxValue)
    {
        this.maxValue = maxValue;
    }
    
    /**
     * Return true if the value passed in falls between the min and max values.
     * 
     * @param value The value to check
     * @return True of the value passed in falls between the min and max values.
     */
    public boolean isInRange(Value value)
    {
        // A null value is treated as within range.
        if (value == null)
        {
            return true;
        }
        // A null bound leaves that side open. Both bounds are inclusive: with min 1 and max 5, the
        // values 1 and 5 pass and 0 fails.
        if(minValue != null && value.compareTo(minValue) < 0)
        {
            return false;
        }
        if(maxValue != null && value.compareTo(maxValue) > 0)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Return a String representation of this class.
     * 
     * @return a String representation of this class
     */
    public String toString()
    {
        // This gives "Min = 1 Max = 5 " with a trailing space, or an empty string when neither
        // bound is set.
        String outRet = "";
        
        // min limit
        if (minValue != null)
        {
            outRet += "Min = ";
            try
			{
            	outRet += minValue.getAsString();
			}
			catch (VariableException e)
			{
				// A failing getAsString writes this placeholder, so toString never throws
				// VariableException.
				outRet += "error getting value";
			}
            outRet += " ";
        }
        
        // max limit
        if (maxValue != null)
        {
            outRet += "Max = ";
            try
			{
				outRet += maxValue.getAsString();
			}
			catch (VariableException e)
			{
				outRet += "error getting value";
			}
            outRet += " ";
        }
        
        return outRet;
    }
    
}
