/*
 * Holds a text that is never null and converts it on demand: numbers through parseReal, booleans
 * only from "true" or "false". Every setter ends in setValue(String), which skips unchanged text
 * and otherwise passes a copy of the old value to changed.
 */
package com.elranex.system.sdk.datatype;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarInvalidValueException;
import com.elranex.sdk.vars.VariableException;

/**
 * The value of the data type com.elranex.datatype.String. A string is numerically
 * representable when its text is a number.
 */
public class StringValue extends AbstractScalarValue
{
    static final long serialVersionUID = 1L;

    private static final transient Class CLASS = StringValue.class;

    /**
     * Starts as "" and null is stored as "", so getAsBoolean and the other methods use it without
     * a null check.
     */
    private String value = "";

    public StringValue()
    {
    }

    public StringValue(String value)
    {
        this.value = (value == null) ? "" : value;
    }

    public String getAsString()
    {
        return value;
    }

    public double getAsReal() throws VariableException
    {
        return parseReal(value);
    }

    public long getAsInt() throws VariableException
    {
        double d = parseReal(value);
        // Rounded rather than truncated: "2.5" gives 3 and "-2.5" gives -2.
        return Math.round(d);
    }

    /** Returns true for "true" (in any case), false for "false"; other texts are refused. */
    public boolean getAsBoolean() throws VariableException
    {
        // Surrounding blanks are ignored, but numeric text such as "1" is refused here.
        String t = value.trim();
        if (t.equalsIgnoreCase("true"))
            return true;
        if (t.equalsIgnoreCase("false"))
            return false;
        throw new VarInvalidValueException(new IString(CLASS, -1, "\"{0}\" is not a boolean.", value));
    }

    public void setValue(String stringVal) throws VariableException
    {
        String v = (stringVal == null) ? "" : stringVal;
        if (v.equals(value))
            return;
        Value old = copy();
        value = v;
        changed(old);
    }

    public void setValue(double realVal) throws VariableException
    {
        // The text is whatever Double.toString gives, so 1.0 becomes "1.0" and a very large value
        // uses exponent form.
        setValue(Double.toString(realVal));
    }

    public void setValue(long intVal) throws VariableException
    {
        setValue(Long.toString(intVal));
    }

    public void setValue(boolean boolVal) throws VariableException
    {
        setValue(String.valueOf(boolVal));
    }

    public void setDefaultValue() throws VariableException
    {
        setValue("");
    }

    public boolean isNumericallyRepresentable()
    {
        try {
            // A VarInvalidValueException from parseReal means the text is not a number; the parse
            // runs again on every call.
            parseReal(value);
            return true;
        }
        catch (VarInvalidValueException e) {
            return false;
        }
    }
}
