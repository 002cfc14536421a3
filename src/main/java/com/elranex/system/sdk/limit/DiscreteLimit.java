package com.elranex.system.sdk.limit;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.AbstractLimit;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarLimitsViolatedException;
import com.elranex.sdk.vars.VariableException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The limit com.elranex.limit.Discrete: a value must equal one of the allowed values. As
 * text the allowed values are separated by commas.
 */
public class DiscreteLimit extends AbstractLimit
{
    static final long serialVersionUID = 1L;

    private static final transient Class CLASS = DiscreteLimit.class;

    public DiscreteLimit()
    {
        category = Limit.DISCRETE;
    }

    /** Returns the allowed values separated by ", ". */
    public String getAsString() throws VariableException
    {
        StringBuilder sb = new StringBuilder();
        for (Iterator it = valueList.iterator(); it.hasNext(); ) {
            Value v = (Value)it.next();
            if (v == null)
                continue;
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(v.getAsString());
        }
        return sb.toString();
    }

    /**
     * Sets the allowed values from a comma separated text, as values of the limit's value type
     * (String when none is set).
     */
    public void setValue(String value) throws VariableException
    {
        List<String> vals = new ArrayList<String>();
        if (value != null && value.trim().length() > 0) {
            for (String s : Arrays.asList(value.split(",")))
                vals.add(s.trim());
        }
        setAllowedValues((valueType == null) ? "com.elranex.datatype.String" : valueType, vals);
    }

    /** A discrete limit is defined when it has allowed values. */
    public boolean isDefined()
    {
        return !valueList.isEmpty();
    }

    /**
     * Checks that a value is one of the allowed values: numbers are compared as numbers,
     * anything else by text.
     *
     * @throws VarLimitsViolatedException if it is not
     */
    public void verify(Value value) throws VarLimitsViolatedException, VariableException
    {
        if (!isDefined() || value == null)
            return;
        for (Iterator it = valueList.iterator(); it.hasNext(); ) {
            Value v = (Value)it.next();
            if (v == null)
                continue;
            if (v.isNumericallyRepresentable() && value.isNumericallyRepresentable()) {
                if (v.getAsReal() == value.getAsReal())
                    return;
            }
            else if (v.getAsString().equals(value.getAsString())) {
                return;
            }
        }
        throw new VarLimitsViolatedException(new IString(CLASS, -1,
            "The value {0} is not one of the allowed values {1}.", value.getAsString(), getAsString()));
    }

    /** Takes the value type and the allowed values of another discrete limit. */
    public void assignFrom(Limit other) throws VariableException
    {
        if (other == null || other.getCategory() != Limit.DISCRETE)
            throw new VariableException(new IString(CLASS, -1, "A discrete limit can only be assigned from a discrete limit."));
        try {
            ArrayList l = new ArrayList();
            for (Iterator it = other.getAllowedValueList().iterator(); it.hasNext(); ) {
                Value v = (Value)it.next();
                l.add((v == null) ? null : v.clone());
            }
            List disp = other.getAllowedValueDisplayList();
            valueType = other.getValueType();
            valueList = l;
            displayValueList = (disp == null) ? new ArrayList() : new ArrayList(disp);
        }
        catch (CloneNotSupportedException e) {
            throw new VariableException(e);
        }
    }
}
