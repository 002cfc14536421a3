/*
 * A design-time scalar variable that owns one Value and an optional Limit and registers itself as
 * a listener on each. Both objects are only swapped through setValueObject and setLimitObject,
 * which move that registration from the old object to the new one. Type, limit and limit-type
 * changes fire model events, while setLimitObject alone stays silent. getRuntimeVariable hands out
 * a runtime scalar built from clones, so runtime edits and design-time edits stay apart.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.LimitChangeEvent;
import com.elranex.sdk.vars.LimitChangeListener;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.UnitProper;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarInvalidAssignmentException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A design-time scalar variable: one value of a data type, with unit and limit.
 */
public class DtScalarVariableImpl extends DtVariableImpl implements DtScalarVariable, LimitChangeListener
{
    private static final long serialVersionUID = 1L;
    private static final transient Class CLASS = DtScalarVariableImpl.class;

    protected Value value;
    /**
     * Null means no limit; getLimit then answers VariableUtil.LIMITLESS instead.
     */
    protected Limit limit;

    /**
     * Creates a scalar with a new (default) value of the data type.
     */
    public DtScalarVariableImpl(String name, String type, int role, int mode) throws VariableException
    {
        super(name, type, role, mode);
        setValueObject(VarSupport.createValue(type));
    }

    /**
     * Creates a scalar holding the given value object.
     */
    public DtScalarVariableImpl(String name, String type, int role, int mode, Value value)
    {
        super(name, type, role, mode);
        setValueObject(value);
    }

    public int getStructure() throws VariableException
    {
        return STRUCT_SCALAR;
    }

    public Value getValueObj() throws VariableException
    {
        return value;
    }

    /**
     * Replaces the value object (the listener moves with it).
     */
    public void setValueObject(Value newValue)
    {
        // Dropping the listener from the old value keeps a replaced value from still reporting
        // changes to this variable.
        if (value != null)
            value.removeValueChangeListener(this);
        value = newValue;
        if (value != null)
            value.addValueChangeListener(this);
    }

    public Collection<Value> getValueList() throws VariableException
    {
        List<Value> list = new ArrayList<Value>(1);
        list.add(value);
        return list;
    }

    public void setType(String newType) throws DtModelException, VariableException
    {
        // A null type or the current type is ignored, so no event is fired for it.
        if (newType == null || newType.equals(type))
            return;
        String old = type;
        // The value is converted before any field changes, so a failed conversion leaves the type,
        // value and limit as they were.
        Value converted = VarSupport.convertValue(value, newType);
        type = newType;
        typeVersion = null;
        setValueObject(converted);
        if (limit != null)
        {
            try
            {
                limit.setValueType(newType);
            }
            catch (RuntimeException e)
            {
                // A limit that rejects the new value type is replaced by a fresh limit of the same
                // limit type, built for the new type.
                setLimitObject(VarSupport.createLimit(limitType, newType), limitType);
            }
        }
        fireElementChanged(DtModelEvent.CHANGED_TYPE, old, newType);
    }

    public UnitProper getUnit() throws VariableException
    {
        return VarSupport.unitOf(unitType);
    }

    public Limit getLimit() throws VariableException
    {
        if (limit == null)
            return VariableUtil.LIMITLESS;
        return limit;
    }

    public void setLimitType(String newLimitType) throws DtModelException, VariableException
    {
        String old = limitType;
        // Null-safe comparison: going from null to null, or to an equal name, returns early
        // without an event.
        if (old == null ? newLimitType == null : old.equals(newLimitType))
            return;
        setLimitObject(VarSupport.createLimit(newLimitType, type), newLimitType);
        fireElementChanged(DtModelEvent.CHANGED_LIMITTYPE, old, newLimitType);
    }

    public void setLimit(Limit newLimit) throws DtModelException, VariableException
    {
        Limit old = limit;
        // The shared LIMITLESS marker is stored as null, so it is never registered as this
        // variable's own limit.
        if (newLimit == VariableUtil.LIMITLESS)
            newLimit = null;
        // A limit without a value type takes this variable's type.
        if (newLimit != null && newLimit.getValueType() == null)
            newLimit.setValueType(type);
        // The limit type name is taken from the limit object itself rather than passed in.
        setLimitObject(newLimit, newLimit == null ? null : VarSupport.limitTypeOf(newLimit));
        fireElementChanged(DtModelEvent.CHANGED_LIMIT, old, newLimit);
    }

    /**
     * Sets limit and limit type without an event.
     */
    public void setLimitObject(Limit newLimit, String newLimitType)
    {
        if (limit != null)
            limit.removeLimitChangeListener(this);
        limit = newLimit;
        limitType = newLimitType;
        if (limit != null)
            limit.addLimitChangeListener(this);
    }

    /**
     * In-place edits of the limit surface as a CHANGED_LIMIT event with no old value; the model
     * exception is wrapped because this callback may only throw VariableException.
     */
    public void limitChanged(LimitChangeEvent event) throws VariableException
    {
        try
        {
            fireElementChanged(DtModelEvent.CHANGED_LIMIT, null, event.getLimit());
        }
        catch (DtModelException e)
        {
            throw new VariableException(e);
        }
    }

    public void verifyLimit() throws VariableException
    {
        // Checking needs a limit object, a limit type and a value; with any of them missing
        // nothing is verified.
        if (limit != null && limitType != null && value != null)
            limit.verify(value);
    }

    public void assignFrom(Variable var) throws VariableException
    {
        if (var == null || var == this)
            return;
        if (var.getStructure() != STRUCT_SCALAR)
            throw new VarInvalidAssignmentException(new IString(CLASS, -1,
                "Cannot assign {0} \"{1}\" to scalar \"{2}\".",
                VariableUtil.getStructDesc(var.getStructure()), var.getName(), name));
        ScalarVariable src = (ScalarVariable) var;
        // Values are copied into the existing value object rather than replacing it, so this
        // variable stays registered on the same object.
        VarSupport.assignValue(value, src.getValueObj());
        String srcUnit = src.getUnitType();
        // A source without a unit type leaves this variable's unit unchanged.
        if (srcUnit != null && !srcUnit.equals(unitType))
        {
            try
            {
                setUnitType(srcUnit);
            }
            catch (DtModelException e)
            {
                throw new VariableException(e);
            }
        }
    }

    protected void cloneContents(DtVariableImpl original) throws CloneNotSupportedException
    {
        DtScalarVariableImpl o = (DtScalarVariableImpl) original;
        // Nulling both fields first makes the setters below skip listener removal on the value and
        // limit the original still owns.
        value = null;
        limit = null;
        setValueObject(o.value == null ? null : (Value) o.value.clone());
        setLimitObject(VarSupport.cloneLimit(o.limit), o.limitType);
    }

    public Variable getRuntimeVariable() throws DtModelException, VariableException
    {
        ScalarVariableImpl rv;
        try
        {
            // The runtime copy gets its own clone of the value, so later design-time edits do not
            // reach it.
            rv = new ScalarVariableImpl(name, type, role, mode, value == null ? null : (Value) value.clone());
        }
        catch (CloneNotSupportedException e)
        {
            throw new VariableException(e);
        }
        copySettingsTo(rv);
        // The limit is cloned as well and keeps its limit type name.
        rv.setLimitObject(VarSupport.cloneLimit(limit), limitType);
        return rv;
    }
}
