package com.elranex.system.sdk.unit;

/**
 * The unit com.elranex.unit.temperature.Kelvin, the base unit of temperature.
 */
public class KelvinUnit extends TemperatureUnit
{
    protected double offset()
    {
        return 0.0;
    }

    protected double scale()
    {
        return 1.0;
    }

    public String getConversionFormula()
    {
        return "K = K";
    }
}
