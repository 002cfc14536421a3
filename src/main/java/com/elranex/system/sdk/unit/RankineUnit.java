/*
 * Maps Rankine to Kelvin by scaling by 5/9 with no offset, so 491.67 R gives 273.15 K.
 */
package com.elranex.system.sdk.unit;

/**
 * The unit com.elranex.unit.temperature.Rankine.
 */
public class RankineUnit extends TemperatureUnit
{
    protected double offset()
    {
        return 0.0;
    }

    protected double scale()
    {
        return 5.0 / 9.0;
    }

    public String getConversionFormula()
    {
        return "K = R * 5/9";
    }
}
