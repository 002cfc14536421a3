/*
 * Models a named attribute with a fixed type and rank, a changeable Value, and an optional display
 * name and limit. Each setValue takes a clone of the current value, changes the value in place,
 * then passes the clone to the owning AssocParmImpl. That way the owner's events carry both the
 * old and the new value. AssocParmImpl sets the owner when it adds the attribute and clears it on
 * removal. An attribute without an owner changes silently. compareTo orders by rank and then by
 * name, and clone gives an unowned deep copy.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

/**
 * An attribute of an associated parameter: a named, ranked value of a data type, with an optional
 * limit and display name.
 */
public class AttrImpl implements Attr
{
    private static final transient Class CLASS = AttrImpl.class;

    private final String name;
    private String displayName;
    private final String type;
    private final int rank;
    private Value value;
    private Limit limit;
    /** Told when the value changes (the associated parameter holding this attribute). */
    private transient AssocParmImpl owner;

    /**
     * Creates an attribute of the data type holding a default value.
     */
    public AttrImpl(String name, String type, int rank) throws IException
    {
        this.name = name;
        // A null type falls back to the String data type name, so type is never null.
        this.type = type == null ? "com.elranex.datatype.String" : type;
        this.rank = rank;
        // The starting value comes from VarSupport.createValue for the chosen type.
        this.value = VarSupport.createValue(this.type);
    }

    /**
     * Creates an attribute holding the given value.
     */
    public AttrImpl(String name, String type, Value value, int rank) throws IException
    {
        this.name = name;
        this.type = type == null ? "com.elranex.datatype.String" : type;
        this.rank = rank;
        // A given value is stored as the same object, not copied. Only a null value is replaced
        // with a fresh value for the type.
        this.value = value != null ? value : VarSupport.createValue(this.type);
    }

    void setOwner(AssocParmImpl owner)
    {
        this.owner = owner;
    }

    private void changed(Object old) throws IException
    {
        if (owner != null)
            owner.attrChanged(this, old);
    }

    public String getName() throws IException
    {
        return name;
    }

    public String getDisplayName() throws IException
    {
        // Without a display name the plain name is shown.
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) throws IException
    {
        this.displayName = displayName;
    }

    public long getAsInt() throws IException
    {
        return value.getAsInt();
    }

    public String getAsString() throws IException
    {
        return value.getAsString();
    }

    public double getAsReal() throws IException
    {
        return value.getAsReal();
    }

    public boolean getAsBoolean() throws IException
    {
        return value.getAsBoolean();
    }

    private Value copy() throws IException
    {
        try
        {
            // The clone is the old value passed to listeners. If the value cannot be cloned, the
            // old value reported is null.
            return (Value) value.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    public void setValue(String v) throws IException
    {
        Value old = copy();
        // The value object is changed in place, so anyone holding the result of getValue sees the
        // new value too.
        value.setValue(v);
        changed(old);
    }

    public void setValue(int v) throws IException
    {
        Value old = copy();
        // The int is widened to long before it is set.
        value.setValue((long) v);
        changed(old);
    }

    public void setValue(double v) throws IException
    {
        Value old = copy();
        value.setValue(v);
        changed(old);
    }

    public void setValue(boolean v) throws IException
    {
        Value old = copy();
        value.setValue(v);
        changed(old);
    }

    public void setValue(Value v) throws IException
    {
        Value old = copy();
        // Copies the content of v into the held value through VarSupport.assignValue rather than
        // storing v itself.
        VarSupport.assignValue(value, v);
        changed(old);
    }

    public Value getValue() throws IException
    {
        // Returns the live value. Changes made through it bypass changed, so the owner is not told
        // about them.
        return value;
    }

    public String getType() throws IException
    {
        return type;
    }

    public int getRank()
    {
        return rank;
    }

    /**
     * Returns the editor of the attribute's data type (from its meta-model).
     */
    public Object getEditor(Class editorType) throws IException
    {
        // Returns null when no meta-model is registered for the type name.
        MetaModel mm = MetaModelManager.instance().lookupMetaModel(type);
        return mm == null ? null : mm.getEditorClassInstance(editorType);
    }

    public void setLimit(Limit newLimit) throws IException
    {
        // Null and LIMITLESS skip the type check. Any other limit with no value type is given this
        // attribute's type, which alters the passed object. A limit of another type is refused
        // with VariableException, leaving the current limit as it was.
        if (newLimit != null && newLimit != VariableUtil.LIMITLESS)
        {
            if (newLimit.getValueType() == null)
                newLimit.setValueType(type);
            else if (!newLimit.getValueType().equals(type))
                throw new VariableException(new IString(CLASS, -1,
                    "A limit of type \"{0}\" does not fit attribute \"{1}\" of type \"{2}\".",
                    newLimit.getValueType(), name, type));
        }
        this.limit = newLimit;
    }

    public Limit getLimit() throws IException
    {
        // An unset limit reads as LIMITLESS; getLimitSetting tells unset apart from set.
        return limit == null ? VariableUtil.LIMITLESS : limit;
    }

    /**
     * Returns the limit as set, or null.
     */
    public Limit getLimitSetting()
    {
        return limit;
    }

    /**
     * Orders attributes by rank, then name.
     */
    public int compareTo(Object o)
    {
        // Anything other than an AttrImpl compares as equal.
        if (!(o instanceof AttrImpl))
            return 0;
        AttrImpl other = (AttrImpl) o;
        // Example: rank 1 against rank 3 gives -1. Two rank-2 attributes named "a" and "b" fall
        // through to name order and give a negative result.
        if (rank != other.rank)
            return rank < other.rank ? -1 : 1;
        return name.compareTo(other.name);
    }

    public Object clone() throws CloneNotSupportedException
    {
        try
        {
            // The value and the limit are cloned, not shared. The owner is left unset, so changes
            // to the copy notify no one until it is added to a parameter.
            AttrImpl c = new AttrImpl(name, type, (Value) value.clone(), rank);
            c.displayName = displayName;
            c.limit = VarSupport.cloneLimit(limit);
            return c;
        }
        catch (IException e)
        {
            // Only the message of the IException survives the conversion.
            throw new CloneNotSupportedException(e.getMessage());
        }
    }

    public String toString()
    {
        try
        {
            // If the value cannot be read as a string, only the name is shown.
            return name + "=" + value.getAsString();
        }
        catch (Exception e)
        {
            return name;
        }
    }
}
