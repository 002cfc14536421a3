/*
 * Maps Fahrenheit to Kelvin as (F + 459.67) * 5/9, so 32 F gives 491.67 * 5/9 = 273.15 K.
 */
package com.elranex.system.sdk.unit;

/**
 * The unit com.elranex.unit.temperature.Fahrenheit.
 */
public class FahrenheitUnit extends TemperatureUnit
{
    protected double offset()
    {
        return 459.67;
    }

    protected double scale()
    {
        return 5.0 / 9.0;
    }

    public String getConversionFormula()
    {
        return "K = (F + 459.67) * 5/9";
    }
}
