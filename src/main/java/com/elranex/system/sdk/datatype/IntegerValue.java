/*
 * Holds a long and converts other forms into it: booleans as 1/0, reals rounded to the nearest
 * integer, and text parsed as a whole number. Every setter ends in setValue(long), which skips
 * unchanged values and otherwise passes a copy of the old value to changed.
 */
package com.elranex.system.sdk.datatype;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarInvalidValueException;
import com.elranex.sdk.vars.VariableException;

/**
 * The value of the data type com.elranex.datatype.Integer: a long. Real numbers are rounded
 * to the nearest integer; texts must hold a whole number.
 */
public class IntegerValue extends AbstractScalarValue
{
    static final long serialVersionUID = 1L;

    private static final transient Class CLASS = IntegerValue.class;

    private long value;

    public IntegerValue()
    {
    }

    public IntegerValue(long value)
    {
        this.value = value;
    }

    public long getAsInt()
    {
        return value;
    }

    public double getAsReal()
    {
        return value;
    }

    public String getAsString()
    {
        return Long.toString(value);
    }

    /** Returns true for any value other than zero. */
    public boolean getAsBoolean()
    {
        return value != 0;
    }

    public Object getAsObject()
    {
        return Long.valueOf(value);
    }

    public void setValue(long intVal) throws VariableException
    {
        if (intVal == value)
            return;
        Value old = copy();
        value = intVal;
        changed(old);
    }

    public void setValue(double realVal) throws VariableException
    {
        // NaN and the infinities have no integer form and are refused before any rounding.
        if (Double.isNaN(realVal) || Double.isInfinite(realVal))
            throw new VarInvalidValueException(new IString(CLASS, -1,
                "{0} is not an integer.", Double.toString(realVal)));
        // Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2; reals beyond the long range
        // clamp to Long.MIN_VALUE or Long.MAX_VALUE.
        setValue(Math.round(realVal));
    }

    public void setValue(String stringVal) throws VariableException
    {
        if (stringVal == null)
            throw new VarInvalidValueException(new IString(CLASS, -1, "An integer is required."));
        String t = stringVal.trim();
        try {
            // A leading "+" is stripped before parsing.
            setValue(Long.parseLong(t.startsWith("+") ? t.substring(1) : t));
        }
        catch (NumberFormatException e) {
            // Text that is not a plain long, such as "1e3" or "7.0", is read as a real and
            // accepted when it is whole: "1e3" gives 1000, while "2.5" is refused.
            double d = parseReal(t);
            // rint of an infinity is the infinity itself, so that case needs its own test; NaN
            // fails the first test because NaN is never equal to anything.
            if (d != Math.rint(d) || Double.isInfinite(d))
                throw new VarInvalidValueException(new IString(CLASS, -1, "\"{0}\" is not an integer.", stringVal));
            // A whole real outside the long range is clamped by the cast.
            setValue((long)d);
        }
    }

    public void setValue(boolean boolVal) throws VariableException
    {
        setValue(boolVal ? 1L : 0L);
    }

    protected void setFromValue(Value v) throws VariableException
    {
        // Integer and boolean values give their exact long; other numeric values go through the
        // real path and are rounded; the rest are parsed as text.
        if (v instanceof IntegerValue || v instanceof BoolValue)
            setValue(v.getAsInt());
        else if (v.isNumericallyRepresentable())
            setValue(v.getAsReal());
        else
            setValue(v.getAsString());
    }

    public void setDefaultValue() throws VariableException
    {
        setValue(0L);
    }

    public boolean isNumericallyRepresentable()
    {
        return true;
    }
}
