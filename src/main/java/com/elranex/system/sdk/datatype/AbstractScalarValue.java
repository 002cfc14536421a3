package com.elranex.system.sdk.datatype;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.AbstractValue;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarInvalidValueException;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.version.Version;

/**
 * Common part of the system's single-valued data types (Real, Integer, String, Bool): the
 * stored form is the value as plain text, and a change notifies the value change listeners
 * with a copy of the old value.
 */
public abstract class AbstractScalarValue extends AbstractValue
{
    static final long serialVersionUID = 1L;

    private static final transient Class CLASS = AbstractScalarValue.class;

    /** Returns a copy of this value, for change events. */
    protected Value copy()
    {
        try {
            return (Value)clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /** Tells the listeners that the value changed from old. */
    protected void changed(Value old) throws VariableException
    {
        if (old != null)
            fireValueChangeEvent(old);
    }

    /** Stores the value as plain text. */
    public String store() throws VariableException
    {
        return getAsString();
    }

    /** Restores the value from its plain text. */
    public void restore(Version version, String nodeStr) throws VariableException
    {
        setValue(nodeStr);
    }

    public Object[] storeBinTypes() throws VariableException
    {
        return new Object[] { String.class.getName() };
    }

    /**
     * Takes the value of another value; a value of another type is converted through its text.
     */
    public void assignFrom(Value item) throws VariableException
    {
        if (item == null)
            throw new VarInvalidValueException(new IString(CLASS, -1, "Cannot assign from a null value."));
        setValue((Object)item);
    }

    /** Sets the value from a Number, Boolean, String or Value. */
    public void setValue(Object objVal) throws VariableException
    {
        if (objVal == null)
            setDefaultValue();
        else if (objVal instanceof Double || objVal instanceof Float)
            setValue(((Number)objVal).doubleValue());
        else if (objVal instanceof Number)
            setValue(((Number)objVal).longValue());
        else if (objVal instanceof Boolean)
            setValue(((Boolean)objVal).booleanValue());
        else if (objVal instanceof Value)
            setFromValue((Value)objVal);
        else
            setValue(objVal.toString());
    }

    /** Takes the value of another value object; by default through its text. */
    protected void setFromValue(Value v) throws VariableException
    {
        setValue(v.getAsString());
    }

    public Object getAsObject() throws VariableException
    {
        return getAsString();
    }

    /** Orders numerically when both values are numbers, else by text. */
    public int compareTo(Object o)
    {
        try {
            Value v = (Value)o;
            if (isNumericallyRepresentable() && v.isNumericallyRepresentable())
                return Double.compare(getAsReal(), v.getAsReal());
            return getAsString().compareTo(v.getAsString());
        }
        catch (VariableException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    /** Values are equal when they are of the same class and hold the same text. */
    public boolean equals(Object o)
    {
        if (o == null || o.getClass() != getClass())
            return false;
        try {
            return getAsString().equals(((Value)o).getAsString());
        }
        catch (VariableException e) {
            return false;
        }
    }

    public int hashCode()
    {
        try {
            return getAsString().hashCode();
        }
        catch (VariableException e) {
            return 0;
        }
    }

    /** Parses a real number, accepting the texts of Double.toString. */
    protected static double parseReal(String s) throws VarInvalidValueException
    {
        if (s == null)
            throw new VarInvalidValueException(new IString(CLASS, -1, "A number is required."));
        String t = s.trim();
        try {
            if (t.equalsIgnoreCase("inf") || t.equalsIgnoreCase("+inf"))
                return Double.POSITIVE_INFINITY;
            if (t.equalsIgnoreCase("-inf"))
                return Double.NEGATIVE_INFINITY;
            return Double.parseDouble(t);
        }
        catch (NumberFormatException e) {
            throw new VarInvalidValueException(e, new IString(CLASS, -1, "\"{0}\" is not a number.", s));
        }
    }
}
