/*
 * Holds a double; integers and booleans convert to it directly, text is parsed by parseReal, and
 * every setter ends in setValue(double), which passes a copy of the old value to changed.
 */
package com.elranex.system.sdk.datatype;

import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;

/**
 * The value of the data type com.elranex.datatype.Real: a double.
 */
public class RealValue extends AbstractScalarValue
{
    static final long serialVersionUID = 1L;

    private double value;

    public RealValue()
    {
    }

    public RealValue(double value)
    {
        this.value = value;
    }

    public double getAsReal()
    {
        return value;
    }

    /** Returns the value rounded to the nearest integer. */
    public long getAsInt()
    {
        // Halves round up: 2.5 gives 3 and -2.5 gives -2; NaN gives 0.
        return Math.round(value);
    }

    public String getAsString()
    {
        return Double.toString(value);
    }

    /** Returns true for any value other than zero. */
    public boolean getAsBoolean()
    {
        return value != 0.0;
    }

    public Object getAsObject()
    {
        return Double.valueOf(value);
    }

    public void setValue(double realVal) throws VariableException
    {
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, so setting NaN
        // twice reports once and a change in the sign of zero counts as a change.
        if (Double.compare(realVal, value) == 0)
            return;
        Value old = copy();
        value = realVal;
        changed(old);
    }

    public void setValue(long intVal) throws VariableException
    {
        // Longs above 2^53 in magnitude may lose their lowest digits in the cast.
        setValue((double)intVal);
    }

    public void setValue(String stringVal) throws VariableException
    {
        setValue(parseReal(stringVal));
    }

    public void setValue(boolean boolVal) throws VariableException
    {
        setValue(boolVal ? 1.0 : 0.0);
    }

    protected void setFromValue(Value v) throws VariableException
    {
        // Numeric values pass their real; others are parsed from their text, which parseReal may
        // refuse.
        if (v.isNumericallyRepresentable())
            setValue(v.getAsReal());
        else
            setValue(v.getAsString());
    }

    public void setDefaultValue() throws VariableException
    {
        setValue(0.0);
    }

    public boolean isNumericallyRepresentable()
    {
        return true;
    }
}
