/*
 * Holds one boolean and converts it to and from the other forms of a value: 1/0 as an integer,
 * 1.0/0.0 as a real, and "true"/"false" as text. Every setter funnels into setValue(boolean),
 * which takes a copy of the old value before assigning and passes it to changed, so only a real
 * change reaches changed.
 */
package com.elranex.system.sdk.datatype;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarInvalidValueException;
import com.elranex.sdk.vars.VariableException;

/**
 * The value of the data type com.elranex.datatype.Bool. As a number it is 1 or 0; any
 * number other than zero sets it true.
 */
public class BoolValue extends AbstractScalarValue
{
    static final long serialVersionUID = 1L;

    private static final transient Class CLASS = BoolValue.class;

    private boolean value;

    public BoolValue()
    {
    }

    public BoolValue(boolean value)
    {
        this.value = value;
    }

    public boolean getAsBoolean()
    {
        return value;
    }

    public long getAsInt()
    {
        return value ? 1 : 0;
    }

    public double getAsReal()
    {
        return value ? 1.0 : 0.0;
    }

    public String getAsString()
    {
        return String.valueOf(value);
    }

    public Object getAsObject()
    {
        return Boolean.valueOf(value);
    }

    public void setValue(boolean boolVal) throws VariableException
    {
        // An unchanged value returns early, so no copy is made and changed is not called.
        if (boolVal == value)
            return;
        Value old = copy();
        value = boolVal;
        changed(old);
    }

    public void setValue(long intVal) throws VariableException
    {
        setValue(intVal != 0);
    }

    public void setValue(double realVal) throws VariableException
    {
        // Any value other than 0.0 is true, including NaN, since NaN != 0.0 holds; -0.0 compares
        // equal to 0.0 and gives false.
        setValue(realVal != 0.0);
    }

    /** Accepts "true"/"false" in any case, or a number. */
    public void setValue(String stringVal) throws VariableException
    {
        // Trimming makes " TRUE " count as true; null becomes "", which then fails to parse as a
        // number and is refused.
        String t = (stringVal == null) ? "" : stringVal.trim();
        if (t.equalsIgnoreCase("true"))
            setValue(true);
        else if (t.equalsIgnoreCase("false"))
            setValue(false);
        else {
            try {
                // Numeric text goes through the same zero test: "0" and "0.0" give false, "2.5"
                // gives true.
                setValue(Double.parseDouble(t) != 0.0);
            }
            catch (NumberFormatException e) {
                // The message shows the text as passed in, not the trimmed form.
                throw new VarInvalidValueException(e, new IString(CLASS, -1, "\"{0}\" is not a boolean.", stringVal));
            }
        }
    }

    protected void setFromValue(Value v) throws VariableException
    {
        // Another BoolValue is copied directly; a numeric value is true when not zero; any other
        // value is parsed as text by setValue(String).
        if (v instanceof BoolValue)
            setValue(v.getAsBoolean());
        else if (v.isNumericallyRepresentable())
            setValue(v.getAsReal() != 0.0);
        else
            setValue(v.getAsString());
    }

    public void setDefaultValue() throws VariableException
    {
        setValue(false);
    }

    public boolean isNumericallyRepresentable()
    {
        return true;
    }
}
