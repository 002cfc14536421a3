/*
 * Wraps an arbitrary Java object and exposes it through the number, text and boolean accessors
 * when its class allows. Every typed setter boxes its argument and goes through setValue(Object),
 * the single place that fires a change event. store turns the object into Base64 text of its Java
 * serialization, and restore reads a new object back from that text.
 */
package com.elranex.system.sdk.datatype;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.AbstractValue;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarInvalidValueException;
import com.elranex.sdk.vars.VarUnsupportedOperationException;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.version.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * The value of the data type com.elranex.datatype.Object: any Java object. The stored form
 * is the Base64 text of the object's Java serialization (empty for null), so only
 * Serializable objects can be stored.
 */
public class ObjectValue extends AbstractValue
{
    static final long serialVersionUID = 1L;

    private static final transient Class CLASS = ObjectValue.class;

    /**
     * May be null; null is the default and stores as "".
     */
    private Object value;

    public ObjectValue()
    {
    }

    public Object getAsObject()
    {
        return value;
    }

    /** Returns the object's text, "" for null. */
    public String getAsString()
    {
        return (value == null) ? "" : value.toString();
    }

    public double getAsReal() throws VariableException
    {
        // Any Number converts, so a Long 3 gives 3.0; other objects go to the superclass
        // conversion.
        if (value instanceof Number)
            return ((Number)value).doubleValue();
        return super.getAsReal();
    }

    public long getAsInt() throws VariableException
    {
        // longValue truncates: a Double 2.7 gives 2, unlike RealValue, which rounds.
        if (value instanceof Number)
            return ((Number)value).longValue();
        return super.getAsInt();
    }

    public boolean getAsBoolean() throws VariableException
    {
        if (value instanceof Boolean)
            return ((Boolean)value).booleanValue();
        return super.getAsBoolean();
    }

    public void setValue(Object objVal) throws VariableException
    {
        // Assigning another ObjectValue takes its object rather than wrapping the ObjectValue
        // itself.
        Object v = (objVal instanceof ObjectValue) ? ((ObjectValue)objVal).value : objVal;
        // Compared by identity: setting an equal but distinct object still replaces it and fires
        // an event.
        if (v == value)
            return;
        Value old = copy();
        value = v;
        // Without a clone there is no old value to report, so the event is skipped.
        if (old != null)
            fireValueChangeEvent(old);
    }

    public void setValue(String stringVal) throws VariableException
    {
        // The cast selects the Object overload; without it this method would call itself.
        setValue((Object)stringVal);
    }

    public void setValue(double realVal) throws VariableException
    {
        setValue((Object)Double.valueOf(realVal));
    }

    public void setValue(long intVal) throws VariableException
    {
        setValue((Object)Long.valueOf(intVal));
    }

    public void setValue(boolean boolVal) throws VariableException
    {
        setValue((Object)Boolean.valueOf(boolVal));
    }

    private Value copy()
    {
        try {
            return (Value)clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String store() throws VariableException
    {
        // Null stores as "", which restore turns back into null.
        if (value == null)
            return "";
        // Checked up front so a non-Serializable object gets a clear message; an object whose
        // fields cannot be serialized still fails inside writeObject and is caught below.
        if (!(value instanceof Serializable))
            throw new VarUnsupportedOperationException(new IString(CLASS, -1,
                "An object of class {0} cannot be stored.", value.getClass().getName()));
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            // Closing flushes the object stream so bos holds every byte before encoding.
            oos.close();
            return Base64.getEncoder().encodeToString(bos.toByteArray());
        }
        catch (Exception e) {
            throw new VariableException(e, new IString(CLASS, -1,
                "Unable to store an object of class {0}.", value.getClass().getName()));
        }
    }

    public void restore(Version version, String nodeStr) throws VariableException
    {
        // Empty or blank text restores null, matching what store writes for null.
        if (nodeStr == null || nodeStr.trim().length() == 0) {
            setValue((Object)null);
            return;
        }
        try {
            // Base64 decoding errors, unknown classes and stream errors are all caught below and
            // reported as an invalid value.
            ObjectInputStream ois = new ObjectInputStream(
                new ByteArrayInputStream(Base64.getDecoder().decode(nodeStr.trim())));
            try {
                // The object read back goes through setValue, so a change event fires as for any
                // other assignment.
                setValue(ois.readObject());
            }
            finally {
                ois.close();
            }
        }
        catch (Exception e) {
            throw new VarInvalidValueException(e, new IString(CLASS, -1, "Unable to restore a stored object."));
        }
    }

    public Object[] storeBinTypes()
    {
        return new Object[] { String.class.getName() };
    }

    public void assignFrom(Value item) throws VariableException
    {
        // Other values contribute their getAsObject result, so assigning a RealValue stores a
        // Double.
        setValue(item instanceof ObjectValue ? ((ObjectValue)item).value : item.getAsObject());
    }

    public void setDefaultValue() throws VariableException
    {
        setValue((Object)null);
    }

    /** True when the object is a number. */
    public boolean isNumericallyRepresentable()
    {
        return value instanceof Number;
    }

    public int compareTo(Object o)
    {
        Object other = (o instanceof ObjectValue) ? ((ObjectValue)o).value : o;
        // Same-class Comparable objects use their natural order; anything else compares as text,
        // so a Long 10 against an Integer 9 compares "10" with "9" and sorts first.
        if (value instanceof Comparable && other != null && value.getClass() == other.getClass())
            return ((Comparable)value).compareTo(other);
        return getAsString().compareTo(String.valueOf(other == null ? "" : other));
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof ObjectValue))
            return false;
        Object other = ((ObjectValue)o).value;
        // Equality follows the wrapped objects' equals, with two nulls equal; hashCode agrees with
        // this.
        return (value == null) ? other == null : value.equals(other);
    }

    public int hashCode()
    {
        return (value == null) ? 0 : value.hashCode();
    }
}
