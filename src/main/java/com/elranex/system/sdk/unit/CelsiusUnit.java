/*
 * Maps Celsius to Kelvin by adding 273.15 with a scale of one, so 25 C gives 298.15 K.
 */
package com.elranex.system.sdk.unit;

/**
 * The unit com.elranex.unit.temperature.Celsius.
 */
public class CelsiusUnit extends TemperatureUnit
{
    protected double offset()
    {
        return 273.15;
    }

    protected double scale()
    {
        return 1.0;
    }

    public String getConversionFormula()
    {
        return "K = C + 273.15";
    }
}
