/*
 * Presents one element of a DtArrayVariableImpl as a design-time scalar variable that holds no
 * value of its own. The constructor fixes the element's indexes. Nearly every getter and setter
 * forwards to the array with those indexes, so reads see, and writes change, the array's
 * per-element value, limit, unit and problem info, while name, type, role and mode follow the
 * array. Renaming and retyping always throw. clone() yields a detached DtScalarVariableImpl, and
 * getRuntimeVariable() picks the element out of the array's runtime copy.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.UnitProper;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarInvalidAssignmentException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One element of a design-time array seen as a scalar variable (what
 * {@link DtArrayVariable#getElement(int[])} returns). Reads and writes go to the array.
 */
public class DtArrayElementAsScalar extends DtVariableImpl implements DtScalarVariable
{
    private static final long serialVersionUID = 1L;
    private static final transient Class CLASS = DtArrayElementAsScalar.class;

    private final DtArrayVariableImpl array;
    /**
     * The indexes are copied on construction and never reassigned. After the array's resize drops
     * its view cache, a view kept from before the resize still addresses these same indexes in the
     * new shape.
     */
    private final int[] indexes;

    public DtArrayElementAsScalar(DtArrayVariableImpl array, int[] indexes) throws VariableException
    {
        super(VarSupport.elementName(array.getName(), indexes), array.getType(), array.getRole(), array.getMode());
        this.array = array;
        this.indexes = indexes.clone();
        // Setting the parent to the array makes parent-based lookups reach the array rather than
        // any other owner.
        this.parent = array;
        // The ID is the array's ID followed by the bracketed index string from indexesToString; it
        // stays null when the array has no ID.
        this.id = array.getID() == null ? null : array.getID() + "[" + array.indexesToString(indexes) + "]";
    }

    /**
     * Returns the indexes of the element in its array.
     */
    public int[] getIndexes()
    {
        return indexes.clone();
    }

    /**
     * Returns the array the element belongs to.
     */
    public DtArrayVariable getArrayVariable()
    {
        return array;
    }

    public int getStructure() throws VariableException
    {
        return STRUCT_SCALAR;
    }

    public String getName()
    {
        // The name is computed from the array's current name on every call rather than taken from
        // the super constructor, so renaming the array renames its element views too.
        return VarSupport.elementName(array.getName(), indexes);
    }

    public String getDisplayName()
    {
        return VarSupport.elementName(array.getDisplayName(), indexes);
    }

    public String getType() throws VariableException
    {
        return array.getType();
    }

    public int getRole() throws VariableException
    {
        return array.getRole();
    }

    public int getMode() throws VariableException
    {
        return array.getMode();
    }

    public String getDescription() throws VariableException
    {
        return array.getDescription();
    }

    public String getAppData(String appName, String paramName) throws VariableException
    {
        return array.getAppData(appName, paramName);
    }

    public boolean isSaveToDB() throws VariableException
    {
        return array.isSaveToDB();
    }

    public Variable getParentVariable() throws VariableException
    {
        return array.getParentVariable();
    }

    public DtModelElement getParent() throws DtModelException
    {
        return array;
    }

    public DtComponent getParentComponent() throws DtModelException
    {
        return array.getParentComponent();
    }

    public DtModelManager getModelManager() throws DtModelException
    {
        return array.getModelManager();
    }

    public Value getValueObj() throws VariableException
    {
        // Returns the array's own value object, so changing it changes the array element.
        return array.getValueObj(indexes);
    }

    public Collection<Value> getValueList() throws VariableException
    {
        // A scalar has exactly one value, so the list holds only that value.
        List<Value> list = new ArrayList<Value>(1);
        list.add(getValueObj());
        return list;
    }

    public Limit getLimit() throws VariableException
    {
        return array.getLimit(indexes);
    }

    public UnitProper getUnit() throws VariableException
    {
        return array.getUnit(indexes);
    }

    public String getUnitType() throws VariableException
    {
        return array.getUnitType(indexes);
    }

    public String getLimitType() throws VariableException
    {
        Limit l = array.getLimit(indexes);
        String t = VarSupport.limitTypeOf(l);
        // The element limit's own type wins; when limitTypeOf yields null for it, the array's
        // common limit type is reported instead.
        return t != null ? t : array.getLimitType();
    }

    public ProblemInfo getProblemInfo()
    {
        try
        {
            // A VariableException from the array becomes null here because this getter declares no
            // checked exception.
            return array.getProblemInfo(indexes);
        }
        catch (VariableException e)
        {
            return null;
        }
    }

    public void setProblemInfo(ProblemInfo vpInfo) throws DtModelException
    {
        try
        {
            array.setProblemInfo(indexes, vpInfo);
        }
        catch (VariableException e)
        {
            // The array reports failures as VariableException, but this method may throw only
            // DtModelException, so the exception is wrapped.
            throw new DtModelException(e);
        }
    }

    public void setUnitType(String unit) throws DtModelException, VariableException
    {
        array.setUnitType(unit, indexes);
    }

    public void setLimit(Limit limit) throws DtModelException, VariableException
    {
        array.setLimit(indexes, limit);
    }

    public void setLimitType(String limitType) throws DtModelException, VariableException
    {
        array.setLimitType(indexes, limitType);
    }

    public void setName(String newName) throws DtModelException, VariableException
    {
        // Element names are always derived from the array name plus the indexes, so only the array
        // can be renamed.
        throw new VarInvalidAssignmentException(new IString(CLASS, -1, "An array element cannot be renamed."));
    }

    public void setType(String newType) throws DtModelException, VariableException
    {
        throw new VarInvalidAssignmentException(new IString(CLASS, -1,
            "The type of an array element is the type of its array."));
    }

    public void verifyLimit() throws VariableException
    {
        // The array returns the element limit, the common limit or LIMITLESS, and the value
        // checked is the array's own element value.
        Limit l = getLimit();
        if (l != null)
            l.verify(getValueObj());
    }

    public VariableReference getReference() throws VariableException
    {
        // The reference addresses the element as the array plus indexes, not this view object.
        return VariableReference.create(array, indexes);
    }

    public VariableReference getReference(int[] idx) throws VariableException
    {
        // The view is already a single element, so idx is ignored and the element's own reference
        // is returned.
        return getReference();
    }

    public void assignFrom(Variable var) throws VariableException
    {
        if (var.getStructure() != STRUCT_SCALAR)
            throw new VarInvalidAssignmentException(new IString(CLASS, -1,
                "Cannot assign \"{0}\" to array element \"{1}\".", var.getName(), getName()));
        // Only scalars are accepted. The source value is written into the array's element value
        // object, so the array sees the change.
        VarSupport.assignValue(getValueObj(), ((ScalarVariable) var).getValueObj());
    }

    protected void cloneContents(DtVariableImpl original) throws CloneNotSupportedException
    {
        // a copy of an element view is a view of the same element
    }

    /**
     * A copy of an element is a stand-alone scalar holding the element's value.
     */
    public Object clone() throws CloneNotSupportedException
    {
        try
        {
            // The value is cloned, and the unit type, the cloned limit and the description come
            // from the element's effective settings, so the copy shares no value with the array.
            DtScalarVariableImpl copy = new DtScalarVariableImpl(getName(), getType(), getRole(), getMode(),
                (Value) getValueObj().clone());
            copy.unitType = getUnitType();
            copy.setLimitObject(VarSupport.cloneLimit(array.getLimit(indexes)), getLimitType());
            copy.description = getDescription();
            return copy;
        }
        catch (VariableException e)
        {
            throw new CloneNotSupportedException(e.getMessage());
        }
    }

    public Variable getRuntimeVariable() throws DtModelException, VariableException
    {
        // With DtArrayVariableImpl's implementation, each call builds a whole new runtime array
        // and returns one element of it.
        return ((ArrayVariableImpl) array.getRuntimeVariable()).getElement(indexes);
    }
}
