package com.elranex.system.sdk.unit;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.unit.AbstractTemperatureStandardUnit;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;

/**
 * Common part of the temperature units: a linear map to Kelvin,
 * <code>K = (v + offset) * scale</code>.
 */
public abstract class TemperatureUnit extends AbstractTemperatureStandardUnit
{
    private static final transient Class CLASS = TemperatureUnit.class;

    /** Returns the offset added to a value of this unit before scaling to Kelvin. */
    protected abstract double offset();

    /** Returns the size of one degree of this unit in Kelvin. */
    protected abstract double scale();

    /** Converts a value of this unit to Kelvin, in place. */
    public Value toKelvin(Value v)
    {
        try {
            v.setValue((v.getAsReal() + offset()) * scale());
            return v;
        }
        catch (VariableException e) {
            throw new IllegalArgumentException(new IString(CLASS, -1,
                "Cannot convert {0} to Kelvin.", String.valueOf(v)).getMessage(), e);
        }
    }

    /** Converts a value in Kelvin to this unit, in place. */
    public Value fromKelvin(Value kelvin)
    {
        try {
            kelvin.setValue(kelvin.getAsReal() / scale() - offset());
            return kelvin;
        }
        catch (VariableException e) {
            throw new IllegalArgumentException(new IString(CLASS, -1,
                "Cannot convert {0} from Kelvin.", String.valueOf(kelvin)).getMessage(), e);
        }
    }
}
