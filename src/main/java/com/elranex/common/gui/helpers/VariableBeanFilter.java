package com.elranex.common.gui.helpers;

import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.VariableContainer;
import com.elranex.desktop.sdk.gui.VariableReferenceFilter;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayAggregateVariable;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The usual filter of a VariableBean. A variable row is shown when its data type is allowed (all
 * types unless setAllowedTypes), not disallowed, numeric when only numbers are wanted, and in the
 * allowed reference list when one is set. An aggregate row is shown when one of its members is
 * shown; an aggregate with no shown member (an empty one included) only while
 * setShowEmptyAggregates(true), the default. Containers follow the same rule.
 */
public class VariableBeanFilter implements VariableReferenceFilter
{
    private static final transient Class CLASS = VariableBeanFilter.class;

    private Set<String> disAllowedTypes = new HashSet<String>();
    /**
     * Null means every type is allowed.
     */
    private Set<String> allowedTypes = null;
    /**
     * Null means every reference is allowed.
     */
    private Set<VariableReference> allowedRefs = null;
    private boolean numericOnly = false;
    private boolean showEmptyAggregates = true;

    public VariableBeanFilter()
    {
    }

    /**
     * Replaces the disallowed data types (meta-model names such as com.elranex.datatype.File);
     * null clears them.
     */
    public void setDisAllowedTypes(String[] types)
    {
        disAllowedTypes = new HashSet<String>();
        if (types != null) disAllowedTypes.addAll(Arrays.asList(types));
    }

    public void addDisAllowedType(String type)
    {
        disAllowedTypes.add(type);
    }

    public void removeDisAllowedType(String type)
    {
        disAllowedTypes.remove(type);
    }

    /**
     * Only these data types are shown; null allows all.
     */
    public void setAllowedTypes(String[] types)
    {
        allowedTypes = types == null ? null : new HashSet<String>(Arrays.asList(types));
    }

    /**
     * Only these VariableReferences (and the aggregates above them) are shown; null allows all.
     */
    public void setAllowedVariableRefs(List refs)
    {
        if (refs == null) {
            allowedRefs = null;
            return;
        }
        allowedRefs = new HashSet<VariableReference>();
        for (Object o : refs) {
            if (o instanceof VariableReference) allowedRefs.add((VariableReference)o);
        }
    }

    public void setNumericOnly(boolean numericOnly)
    {
        this.numericOnly = numericOnly;
    }

    public boolean isNumericOnly()
    {
        return numericOnly;
    }

    public void setShowEmptyAggregates(boolean show)
    {
        showEmptyAggregates = show;
    }

    public boolean isShowEmptyAggregates()
    {
        return showEmptyAggregates;
    }

    public boolean isDisplayable(VariableReference varRef, VariableContainer parent, DtComponentPath path)
    {
        if (varRef == null || varRef.getVariable() == null) return false;
        try {
            Variable var = varRef.getVariable();
            if (isAggregate(varRef)) {
                if (allowedRefs != null && allowedRefs.contains(varRef) && showEmptyAggregates) return true;
                for (VariableReference member : getMembers(varRef)) {
                    if (isDisplayable(member, parent, path)) return true;
                }
                return showEmptyAggregates && allowedRefs == null;
            }

            if (allowedRefs != null && !allowedRefs.contains(varRef)) return false;

            String type = var.getType();
            if (allowedTypes != null && !allowedTypes.contains(type)) return false;
            if (disAllowedTypes.contains(type)) return false;
            if (numericOnly && !isNumeric(varRef)) return false;
            return true;
        } catch (VariableException ex) {
            SysLog.log(Log.ERROR, ex, new IString(CLASS, -1, "Cannot read variable {0}", varRef.getVariable().getName()));
            return false;
        }
    }

    public boolean isDisplayable(VariableContainer container)
    {
        if (container == null) return false;
        if (showEmptyAggregates && allowedRefs == null) return true;
        for (Object o : container.getContainedList()) {
            if (o instanceof VariableContainer) {
                if (isDisplayable((VariableContainer)o)) return true;
            } else if (o instanceof Variable) {
                if (isDisplayable(VariableReference.create((Variable)o), container, null)) return true;
            }
        }
        return false;
    }

    /**
     * True for a reference to a Real or Integer variable (an array of them included).
     */
    protected boolean isNumeric(VariableReference varRef)
    {
        if (varRef == null || varRef.getVariable() == null) return false;
        try {
            String type = varRef.getVariable().getType();
            return EsiTypes.REAL.equals(type) || EsiTypes.INTEGER.equals(type);
        } catch (VariableException ex) {
            return false;
        }
    }

    private static boolean isAggregate(VariableReference varRef) throws VariableException
    {
        Variable v = varRef.getVariable();
        if (v instanceof AggregateVariable) return true;
        return v instanceof ArrayAggregateVariable && varRef.getIndexes() == null;
    }

    /**
     * References to the members of an aggregate, or to the elements of an array of aggregates.
     */
    private static List<VariableReference> getMembers(VariableReference varRef) throws VariableException
    {
        List<VariableReference> list = new ArrayList<VariableReference>();
        Variable v = varRef.getVariable();
        if (v instanceof ArrayAggregateVariable) {
            ArrayAggregateVariable aa = (ArrayAggregateVariable)v;
            int size = 1;
            for (int d : aa.getDimList()) size *= d;
            for (int i = 0; i < size; i++) {
                Variable element = aa.getElement(i);
                if (element instanceof AggregateVariable) {
                    for (Variable m : ((AggregateVariable)element).getMemberList()) {
                        list.add(VariableReference.create(m));
                    }
                }
            }
        } else if (v instanceof AggregateVariable) {
            for (Variable m : ((AggregateVariable)v).getMemberList()) list.add(VariableReference.create(m));
        }
        return list;
    }
}
