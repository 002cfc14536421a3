/*
 * Holds one Value for a variable, plus an optional limit and the unit named by its unit type. The
 * variable registers itself as change listener of the value it currently holds, and setValueObject
 * moves that registration whenever the value is replaced. Changing the data type builds a
 * converted value and rebuilds the limit for the new type. Inside the class, "no limit" is stored
 * as null; only getLimit turns it into VariableUtil.LIMITLESS.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.Limit;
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
 * A runtime scalar variable: one value of a data type, with unit and limit.
 */
public class ScalarVariableImpl extends AbstractVariable implements ScalarVariable
{
    private static final long serialVersionUID = 1L;
    private static final transient Class CLASS = ScalarVariableImpl.class;

    protected Value value;
    protected Limit limit;

    /**
     * Creates a scalar of the data type holding a default value.
     */
    public ScalarVariableImpl(String name, String type, int role, int mode) throws VariableException
    {
        // VarSupport.createValue throws for a null type, so a scalar cannot be built without a
        // data type this way.
        this(name, type, role, mode, VarSupport.createValue(type));
    }

    /**
     * Creates a scalar holding the given value object.
     */
    public ScalarVariableImpl(String name, String type, int role, int mode, Value value)
    {
        super(name, type, role, mode);
        // Goes through setValueObject so the new variable starts out listening to its value.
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

    public void setValueObject(Value newValue)
    {
        // Detaching from the old value first keeps a replaced value from still notifying this
        // variable.
        if (value != null)
            value.removeValueChangeListener(this);
        value = newValue;
        if (value != null)
            value.addValueChangeListener(this);
    }

    public Collection<Value> getValueList() throws VariableException
    {
        List<Value> list = new ArrayList<Value>(1);
        // A one-element list; a null value would itself be the single entry.
        list.add(value);
        return list;
    }

    /**
     * Changes the data type, converting the value where it can be.
     */
    public void setType(String newType) throws VariableException
    {
        // A null type or the current type leaves value and limit untouched.
        if (newType == null || newType.equals(type))
            return;
        // The old contents are copied, falling back to the string form; if that fails too, the new
        // value keeps its default.
        Value converted = VarSupport.convertValue(value, newType);
        // The type is set only after the conversion returned, so a failing conversion leaves the
        // old type and value in place.
        type = newType;
        setValueObject(converted);
        // A fresh limit of the same limit type is built for the new value type, so the old limit
        // object is replaced, not converted.
        if (limit != null)
            limit = VarSupport.createLimit(limitType, newType);
    }

    public UnitProper getUnit() throws VariableException
    {
        // A missing or empty unit type, or one that is not a unit proper, yields the unitless
        // unit.
        return VarSupport.unitOf(unitType);
    }

    public Limit getLimit() throws VariableException
    {
        return limit == null ? VariableUtil.LIMITLESS : limit;
    }

    public void setLimitType(String newLimitType) throws VariableException
    {
        // A null or empty limit type gives a null limit, which also clears limitType.
        setLimitObject(VarSupport.createLimit(newLimitType, type), newLimitType);
    }

    public void setLimit(Limit newLimit)
    {
        // The shared LIMITLESS marker is stored as null so that getLimit and verifyLimit treat it
        // as no limit.
        if (newLimit == VariableUtil.LIMITLESS)
            newLimit = null;
        setLimitObject(newLimit, VarSupport.limitTypeOf(newLimit));
    }

    public void setLimitObject(Limit newLimit, String newLimitType)
    {
        limit = newLimit;
        // The limit type is cleared whenever the limit is, so the two never disagree.
        limitType = newLimit == null ? null : newLimitType;
    }

    public void verifyLimit() throws VariableException
    {
        // Needs a limit, a limit type and a value; limit.verify is expected to throw
        // VarLimitsViolatedException on a violation, which ValidationEngine reports.
        if (limit != null && limitType != null && value != null)
            limit.verify(value);
    }

    public void assignFrom(Variable var) throws VariableException
    {
        if (var == null || var == this)
            return;
        // Only scalars can be assigned; arrays or other structures raise
        // VarInvalidAssignmentException naming both variables.
        if (var.getStructure() != STRUCT_SCALAR)
            throw new VarInvalidAssignmentException(new IString(CLASS, -1,
                "Cannot assign {0} \"{1}\" to scalar \"{2}\".",
                VariableUtil.getStructDesc(var.getStructure()), var.getName(), name));
        // Copies into the existing value object, so its listener registration is kept; differing
        // types convert through the string form.
        VarSupport.assignValue(value, ((ScalarVariable) var).getValueObj());
        // The source's unit is adopted only when it has one; otherwise the own unit type stays.
        if (var.getUnitType() != null)
            unitType = var.getUnitType();
    }

    protected void cloneContents(AbstractVariable original) throws CloneNotSupportedException
    {
        ScalarVariableImpl o = (ScalarVariableImpl) original;
        // Cleared first because the field may still point at the original's value, and
        // setValueObject would otherwise detach a listener from it.
        value = null;
        setValueObject(o.value == null ? null : (Value) o.value.clone());
        // LIMITLESS and null are kept as they are; a limit that cannot be cloned is shared.
        limit = VarSupport.cloneLimit(o.limit);
    }
}
