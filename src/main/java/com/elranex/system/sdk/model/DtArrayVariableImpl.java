/*
 * Holds a design-time array variable as a flat array of Value objects indexed by linear position,
 * with dims describing the shape. Per-element overrides for limit, limit type, unit and problem
 * info live in sparse maps keyed by the same linear index and fall back to array-wide settings.
 * Values created or set here register this array as their change listener. Reads go through
 * valueAt, which bounds-checks and lazily refills empty slots; shape changes go through resize,
 * which moves values and overrides to their old index tuples, fills new slots and drops cached
 * element views. Public setters fire model events, while setValueObject, setLimitObject and
 * setElementUnitQuietly do not.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ProblemChangeEvent;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Unit;
import com.elranex.sdk.vars.UnitProper;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarArraySizeException;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.vars.VarInitException;
import com.elranex.sdk.vars.VarInvalidAssignmentException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A design-time array variable of one to several dimensions. The values are held in row-major
 * order; single elements may carry their own limit, unit and problem info.
 */
public class DtArrayVariableImpl extends DtVariableImpl implements DtArrayVariable
{
    private static final long serialVersionUID = 1L;
    private static final transient Class CLASS = DtArrayVariableImpl.class;

    /**
     * The shape holds one size per dimension. It is cloned whenever it comes in through the
     * constructor, resize or cloneContents and whenever getDimSize hands it out, and the
     * constructor and resize size values to the product of its sizes.
     */
    protected int[] dims;
    /**
     * Storage is row-major. A slot can become null after setValueObject(i, null); valueAt repairs
     * it on the next read.
     */
    protected Value[] values;
    /**
     * Only setDimSize(int[]) checks this flag. assignFrom resizes directly, and setDims and
     * mapFrom lift the flag for their call.
     */
    protected boolean sizeable = false;
    /**
     * The common limit. Null means none, and getLimit reports it as LIMITLESS.
     */
    protected Limit limit;
    /**
     * These maps hold sparse per-element overrides keyed by linear index. An absent key falls back
     * to the array-wide setting, and resize re-keys the entries for the new shape.
     */
    protected HashMap<Integer, Limit> elementLimits;
    protected HashMap<Integer, String> elementLimitTypes;
    protected HashMap<Integer, String> elementUnits;
    protected HashMap<Integer, ProblemInfo> elementProblems;
    /**
     * The cache returns the same view object for the same element. The field is transient and is
     * reset to null by resize and cloneContents, then rebuilt lazily.
     */
    protected transient HashMap<Integer, DtArrayElementAsScalar> elementViews;

    public DtArrayVariableImpl(String name, String type, int role, int mode, int[] dims) throws VariableException
    {
        super(name, type, role, mode);
        VarSupport.checkDims(dims);
        this.dims = dims.clone();
        // There is one slot per element: dims {2,3} gives 6 slots, each filled with a fresh value
        // of the array's type.
        this.values = new Value[VarSupport.size(this.dims)];
        for (int i = 0; i < values.length; i++)
            values[i] = newElementValue();
    }

    protected Value newElementValue() throws VariableException
    {
        Value v = VarSupport.createValue(type);
        // The array listens to every value it creates, so edits to an element reach it;
        // setValueObject and resize keep this registration in step.
        v.addValueChangeListener(this);
        return v;
    }

    public int getStructure() throws VariableException
    {
        return STRUCT_ARRAY;
    }

    // ----------------------------------------------------------------- values

    public Value getValueObj(int index) throws VariableException
    {
        // For 1-D arrays, the index goes through toLinear like an index tuple. For more
        // dimensions, it is taken as a linear position: with dims {2,3}, index 4 is element (1,1)
        // in row-major order.
        if (dims.length == 1)
            return valueAt(VarSupport.toLinear(dims, new int[] { index }));
        return valueAt(index);
    }

    public Value getValueObj(int index1, int index2) throws VariableException
    {
        return getValueObj(new int[] { index1, index2 });
    }

    public Value getValueObj(int index1, int index2, int index3) throws VariableException
    {
        return getValueObj(new int[] { index1, index2, index3 });
    }

    public Value getValueObj(int index1, int index2, int index3, int index4) throws VariableException
    {
        return getValueObj(new int[] { index1, index2, index3, index4 });
    }

    public Value getValueObj(int[] indexes) throws VariableException
    {
        return valueAt(VarSupport.toLinear(dims, indexes));
    }

    protected Value valueAt(int linear) throws VariableException
    {
        // Bounds are checked against the flat storage, not per dimension.
        if (linear < 0 || linear >= values.length)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Array element {0} is out of bounds of \"{1}\".", Integer.valueOf(linear), name));
        // Slots emptied by setValueObject(i, null) are refilled here, so readers never get null.
        if (values[linear] == null)
            values[linear] = newElementValue();
        return values[linear];
    }

    /**
     * Replaces the value object of one element (no event).
     */
    public void setValueObject(int linear, Value v) throws VariableException
    {
        if (linear < 0 || linear >= values.length)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Array element {0} is out of bounds of \"{1}\".", Integer.valueOf(linear), name));
        // The array detaches from the old value and attaches to the new one, so only current
        // values notify it.
        if (values[linear] != null)
            values[linear].removeValueChangeListener(this);
        values[linear] = v;
        if (v != null)
            v.addValueChangeListener(this);
    }

    public Collection<Value> getValueList() throws VariableException
    {
        List<Value> list = new ArrayList<Value>(values.length);
        // Going through valueAt fills empty slots before they are listed.
        for (int i = 0; i < values.length; i++)
            list.add(valueAt(i));
        return list;
    }

    public boolean isValueInitialized(int[] indexes) throws VariableException
    {
        return values[VarSupport.toLinear(dims, indexes)] != null;
    }

    public boolean isValueInitialized(int linearIndex) throws VariableException
    {
        // An out-of-range position answers false instead of throwing.
        return linearIndex >= 0 && linearIndex < values.length && values[linearIndex] != null;
    }

    // ----------------------------------------------------------------- dimensions

    public int getNumDims() throws VariableException
    {
        return dims.length;
    }

    @Deprecated
    public int getDim(int dimension) throws VariableException
    {
        return getDimSize1(dimension);
    }

    public int getDimSize1(int dimension) throws VariableException
    {
        // Dimensions are numbered from 1: with dims {2,3}, getDimSize1(2) returns 3.
        if (dimension < 1 || dimension > dims.length)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Array \"{0}\" has no dimension {1}.", name, Integer.valueOf(dimension)));
        return dims[dimension - 1];
    }

    @Deprecated
    public int[] getDimList() throws VariableException
    {
        return getDimSize();
    }

    public int[] getDimSize() throws VariableException
    {
        return dims.clone();
    }

    public int getSize() throws VariableException
    {
        return values.length;
    }

    public boolean isSizeable() throws VariableException
    {
        return sizeable;
    }

    public void setSizeable(boolean sizeable) throws VariableException
    {
        // No event fires when the flag doesn't change.
        if (this.sizeable == sizeable)
            return;
        this.sizeable = sizeable;
        try
        {
            // The event carries the old and new flag. A DtModelException from firing is wrapped
            // because this method declares only VariableException.
            fireElementChanged(DtModelEvent.CHANGED_ARRAYISSIZABLE, Boolean.valueOf(!sizeable), Boolean.valueOf(sizeable));
        }
        catch (DtModelException e)
        {
            throw new VariableException(e);
        }
    }

    public void setDimSize(int size) throws VariableException
    {
        // This overload works only for 1-D arrays; larger arrays need the per-dimension or
        // whole-shape overload.
        if (dims.length != 1)
            throw new VarArraySizeException(new IString(CLASS, -1,
                "Array \"{0}\" has {1} dimensions; one size is not enough.", name, Integer.valueOf(dims.length)));
        setDimSize(new int[] { size });
    }

    public void setDimSize(int dimension, int size) throws VariableException
    {
        // The method works on a copy, so dims stays untouched unless setDimSize(int[]) succeeds;
        // dimension is 1-based.
        int[] newDims = dims.clone();
        if (dimension < 1 || dimension > dims.length)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Array \"{0}\" has no dimension {1}.", name, Integer.valueOf(dimension)));
        newDims[dimension - 1] = size;
        setDimSize(newDims);
    }

    public void setDimSize(int[] newDims) throws VariableException
    {
        VarSupport.checkDims(newDims);
        // A same-shape request returns before the sizeable check, so it succeeds even on a
        // fixed-size array.
        if (java.util.Arrays.equals(dims, newDims))
            return;
        if (!sizeable)
            throw new VarArraySizeException(new IString(CLASS, -1,
                "Array \"{0}\" is not sizeable.", name), this);
        // resize replaces dims with a new array, so old still holds the previous shape for the
        // event.
        int[] old = dims;
        resize(newDims);
        try
        {
            fireElementChanged(DtModelEvent.CHANGED_ARRAYSIZE, old, newDims.clone());
        }
        catch (DtModelException e)
        {
            throw new VariableException(e);
        }
    }

    @Deprecated
    public void setDims(int[] newDims) throws DtModelException, VariableException
    {
        // The sizeable check is lifted for this one call, and finally restores the flag even when
        // resizing throws.
        boolean s = sizeable;
        sizeable = true;
        try
        {
            setDimSize(newDims);
        }
        finally
        {
            sizeable = s;
        }
    }

    /**
     * Changes the shape without checks or events; elements keep their indexes where they still exist.
     */
    public void resize(int[] newDims) throws VariableException
    {
        // Elements move by their index tuple, not their linear position. Going from {2,3} to
        // {2,2}, element (1,1) moves from linear 4 to 3, and (0,2) is dropped.
        int n = VarSupport.size(newDims);
        Value[] newValues = new Value[n];
        VarSupport.reshape(values, dims, newValues, newDims);
        // Any old value not found by identity among the new slots is dropped, so it must stop
        // notifying this array. The search compares every old slot with every new slot.
        for (int i = 0; i < values.length; i++)
        {
            boolean kept = false;
            for (int j = 0; j < n && !kept; j++)
                kept = newValues[j] == values[i];
            if (!kept && values[i] != null)
                values[i].removeValueChangeListener(this);
        }
        int[] oldDims = dims;
        dims = newDims.clone();
        values = newValues;
        // Slots added by growth get fresh, listened-to values, so no slot stays null.
        for (int i = 0; i < n; i++)
        {
            if (values[i] == null)
                values[i] = newElementValue();
        }
        // The per-element overrides are re-keyed the same way, so they stay with their element.
        elementLimits = VarSupport.reshapeMap(elementLimits, oldDims, dims);
        elementLimitTypes = VarSupport.reshapeMap(elementLimitTypes, oldDims, dims);
        elementUnits = VarSupport.reshapeMap(elementUnits, oldDims, dims);
        elementProblems = VarSupport.reshapeMap(elementProblems, oldDims, dims);
        // Cached views are keyed by the old linear positions, so the cache is dropped.
        elementViews = null;
    }

    /**
     * Returns the index strings of the elements ("0,1"), in row-major order.
     */
    public Collection<String> getNameList() throws VariableException
    {
        return VarSupport.indexNames(dims);
    }

    public int mapToLinear(int[] indexes) throws VariableException
    {
        return VarSupport.toLinear(dims, indexes);
    }

    public int[] mapToIndexes(int linearIndex) throws VariableException
    {
        return VarSupport.toIndexes(dims, linearIndex);
    }

    public String indexesToString(int[] indexes)
    {
        return VariableUtil.indexesToString(indexes);
    }

    // ----------------------------------------------------------------- elements

    public ScalarVariable getElement(int linearIndex) throws VariableException
    {
        // As in getValueObj(int), a 1-D index goes through toLinear and otherwise counts as a
        // linear position. The valueAt call bounds-checks it and fills the slot before the view is
        // made.
        if (dims.length == 1)
            return elementView(VarSupport.toLinear(dims, new int[] { linearIndex }));
        valueAt(linearIndex);
        return elementView(linearIndex);
    }

    public ScalarVariable getElement(int index1, int index2) throws VariableException
    {
        return getElement(new int[] { index1, index2 });
    }

    public ScalarVariable getElement(int index1, int index2, int index3) throws VariableException
    {
        return getElement(new int[] { index1, index2, index3 });
    }

    public ScalarVariable getElement(int index1, int index2, int index3, int index4) throws VariableException
    {
        return getElement(new int[] { index1, index2, index3, index4 });
    }

    public ScalarVariable getElement(int[] indexes) throws VariableException
    {
        return elementView(VarSupport.toLinear(dims, indexes));
    }

    protected DtArrayElementAsScalar elementView(int linear) throws VariableException
    {
        // The map is created lazily, including after deserialization, because the field is
        // transient.
        if (elementViews == null)
            elementViews = new HashMap<Integer, DtArrayElementAsScalar>();
        Integer key = Integer.valueOf(linear);
        DtArrayElementAsScalar view = elementViews.get(key);
        if (view == null)
        {
            // The view stores an index tuple, so the linear key is converted back using the
            // current shape.
            view = new DtArrayElementAsScalar(this, VarSupport.toIndexes(dims, linear));
            elementViews.put(key, view);
        }
        return view;
    }

    @Deprecated
    public Value[] getSlice(int[] indexes, int sliceDim) throws VariableException
    {
        // Null indexes start from element 0 in every dimension. The 1-based sliceDim is marked -1
        // for sliceToLinear, and an out-of-range sliceDim leaves the start untouched.
        int[] slice = indexes == null ? new int[dims.length] : indexes.clone();
        if (sliceDim >= 1 && sliceDim <= slice.length)
            slice[sliceDim - 1] = -1;
        int[] positions = VarSupport.sliceToLinear(dims, slice);
        Value[] result = new Value[positions.length];
        for (int i = 0; i < positions.length; i++)
            result[i] = valueAt(positions[i]);
        return result;
    }

    // ----------------------------------------------------------------- units

    public void setUnitType(String unit, int[] indexes) throws VariableException, DtModelException
    {
        // Null indexes address the array-wide unit.
        if (indexes == null)
        {
            setUnitType(unit);
            return;
        }
        Integer key = Integer.valueOf(VarSupport.toLinear(dims, indexes));
        if (elementUnits == null)
            elementUnits = new HashMap<Integer, String>();
        String old = elementUnits.get(key);
        // A null unit clears the override, so the element falls back to the array unit.
        if (unit == null)
            elementUnits.remove(key);
        else
            elementUnits.put(key, unit);
        // The event's new value is the index tuple, not the unit.
        fireElementChanged(DtModelEvent.CHANGED_UNITTYPE, old, indexes.clone());
    }

    public String getUnitType(int[] indexes) throws VariableException
    {
        if (indexes == null)
            return getUnitType();
        return getUnitTypeAt(VarSupport.toLinear(dims, indexes));
    }

    /**
     * The element override is returned if present, else the array-wide unit. The index is linear
     * and is not range-checked here.
     */
    public String getUnitTypeAt(int index) throws VarInitException, VariableException
    {
        if (elementUnits != null)
        {
            String u = elementUnits.get(Integer.valueOf(index));
            if (u != null)
                return u;
        }
        return getUnitType();
    }

    public UnitProper getUnit(int[] indexes) throws VariableException
    {
        return VarSupport.unitOf(getUnitType(indexes));
    }

    public Unit getUnitAt(int index) throws VarElementNotFoundException, VarInitException, VariableException
    {
        return VarSupport.unitOf(getUnitTypeAt(index));
    }

    /**
     * Sets the unit of one element without an event (used when a model is read).
     */
    public void setElementUnitQuietly(int[] indexes, String unit) throws VariableException
    {
        // Unlike setUnitType, no event fires. A null unit is stored as given and reads as no
        // override, because getUnitTypeAt falls back on null.
        if (elementUnits == null)
            elementUnits = new HashMap<Integer, String>();
        elementUnits.put(Integer.valueOf(VarSupport.toLinear(dims, indexes)), unit);
    }

    /**
     * Returns the units set on single elements (linear index -> unit type).
     */
    public Map<Integer, String> getElementUnits()
    {
        // This is the live map, and it stays null until the first element unit is set.
        return elementUnits;
    }

    // ----------------------------------------------------------------- limits

    public Limit getLimit(int[] indexes) throws VariableException
    {
        // The element override comes first, then the common limit, then LIMITLESS.
        if (indexes != null && elementLimits != null)
        {
            Limit l = elementLimits.get(Integer.valueOf(VarSupport.toLinear(dims, indexes)));
            if (l != null)
                return l;
        }
        return limit == null ? VariableUtil.LIMITLESS : limit;
    }

    /**
     * Returns the limit common to all elements.
     */
    public Limit getLimit()
    {
        return limit == null ? VariableUtil.LIMITLESS : limit;
    }

    public void setLimitType(String newLimitType) throws DtModelException, VariableException
    {
        String old = limitType;
        // Equal types, including both null, change nothing and fire no event.
        if (old == null ? newLimitType == null : old.equals(newLimitType))
            return;
        // A new common limit is built for the type and replaces any existing limit object.
        limit = VarSupport.createLimit(newLimitType, type);
        limitType = newLimitType;
        fireElementChanged(DtModelEvent.CHANGED_LIMITTYPE, old, newLimitType);
    }

    public void setLimit(Limit newLimit) throws DtModelException, VariableException
    {
        Limit old = limit;
        // LIMITLESS is stored as null, and a limit without a value type takes the array's type.
        if (newLimit == VariableUtil.LIMITLESS)
            newLimit = null;
        if (newLimit != null && newLimit.getValueType() == null)
            newLimit.setValueType(type);
        limit = newLimit;
        limitType = newLimit == null ? null : VarSupport.limitTypeOf(newLimit);
        // The event fires on every call; there is no equality check on the limit.
        fireElementChanged(DtModelEvent.CHANGED_LIMIT, old, newLimit);
    }

    /**
     * Sets the common limit and limit type without an event.
     */
    public void setLimitObject(Limit newLimit, String newLimitType)
    {
        // Unlike setLimit, this does no LIMITLESS normalization or value-type fill.
        limit = newLimit;
        limitType = newLimitType;
    }

    public void setLimit(int[] index, Limit newLimit) throws VariableException
    {
        // A null index means the common limit.
        if (index == null)
        {
            try
            {
                setLimit(newLimit);
            }
            catch (DtModelException e)
            {
                throw new VariableException(e);
            }
            return;
        }
        Integer key = Integer.valueOf(VarSupport.toLinear(dims, index));
        // LIMITLESS or null removes the element's override and its limit type, so the element
        // falls back to the common limit.
        if (newLimit == VariableUtil.LIMITLESS)
            newLimit = null;
        if (elementLimits == null)
            elementLimits = new HashMap<Integer, Limit>();
        if (elementLimitTypes == null)
            elementLimitTypes = new HashMap<Integer, String>();
        Limit old = elementLimits.get(key);
        if (newLimit == null)
        {
            elementLimits.remove(key);
            elementLimitTypes.remove(key);
        }
        else
        {
            if (newLimit.getValueType() == null)
                newLimit.setValueType(type);
            elementLimits.put(key, newLimit);
            // The element's limit type is derived from the limit, keeping both maps in step.
            elementLimitTypes.put(key, VarSupport.limitTypeOf(newLimit));
        }
        try
        {
            // The event carries the old element limit and the index tuple, not the new limit.
            fireElementChanged(DtModelEvent.CHANGED_LIMIT, old, index.clone());
        }
        catch (DtModelException e)
        {
            throw new VariableException(e);
        }
    }

    public void setLimitType(int[] index, String newLimitType) throws VariableException
    {
        // This builds a limit of the requested type and stores it through setLimit, so the
        // recorded type comes from limitTypeOf.
        setLimit(index, VarSupport.createLimit(newLimitType, type));
    }

    /**
     * Returns the limits set on single elements (linear index -> limit).
     */
    public Map<Integer, Limit> getElementLimits()
    {
        return elementLimits;
    }

    /**
     * Tells whether any limit applies to the elements.
     */
    public boolean hasElementLimits()
    {
        // The common limit counts only when a limit type is also set; setLimitObject can leave a
        // limit without a type.
        return (limit != null && limitType != null) || (elementLimits != null && !elementLimits.isEmpty());
    }

    public void verifyLimit() throws VariableException
    {
        for (int i = 0; i < values.length; i++)
        {
            // The element override comes first. The common limit applies only when limitType is
            // set, the same rule hasElementLimits uses.
            Limit l = elementLimits == null ? null : elementLimits.get(Integer.valueOf(i));
            if (l == null && limitType != null)
                l = limit;
            if (l != null)
                l.verify(valueAt(i));
        }
    }

    // ----------------------------------------------------------------- problem info

    public ProblemInfo getProblemInfo(int[] indexes) throws VariableException
    {
        // Null indexes ask for the array-level problem info. An element without its own info
        // answers null, with no fallback to the array.
        if (indexes == null)
            return getProblemInfo();
        if (elementProblems == null)
            return null;
        return elementProblems.get(Integer.valueOf(VarSupport.toLinear(dims, indexes)));
    }

    public void setProblemInfo(int[] index, ProblemInfo pinfo) throws VariableException
    {
        if (index == null)
        {
            try
            {
                setProblemInfo(pinfo);
            }
            catch (DtModelException e)
            {
                throw new VariableException(e);
            }
            return;
        }
        Integer key = Integer.valueOf(VarSupport.toLinear(dims, index));
        if (elementProblems == null)
            elementProblems = new HashMap<Integer, ProblemInfo>();
        ProblemInfo old = elementProblems.get(key);
        // The replaced info is detached from this array before it is dropped.
        if (old instanceof ProblemInfoImpl)
            ((ProblemInfoImpl) old).setOwner(null);
        if (pinfo == null)
            elementProblems.remove(key);
        else
        {
            elementProblems.put(key, pinfo);
            // The new info is pointed at this element's reference and owned by this array.
            pinfo.setVariable(getReference(index));
            if (pinfo instanceof ProblemInfoImpl)
                ((ProblemInfoImpl) pinfo).setOwner(this);
        }
        // The event fires for removal too, with UNKNOWN_ATTR as the changed attribute.
        problemChanged(new ProblemChangeEvent(getReference(index), ProblemInfo.UNKNOWN_ATTR));
    }

    /**
     * Returns the problem infos set on single elements (linear index -> problem info).
     */
    public Map<Integer, ProblemInfo> getElementProblemInfos()
    {
        return elementProblems;
    }

    // ----------------------------------------------------------------- mapping

    public boolean isArrayMapped() throws VariableException
    {
        return isMapped();
    }

    public boolean isArrayMapped(int index) throws VariableException
    {
        // The linear position is turned into an index tuple for isMapped.
        return isMapped(MAPPED_ANY, VarSupport.toIndexes(dims, index));
    }

    public void assignFrom(Variable var) throws VariableException
    {
        // Null or self-assignment is a no-op.
        if (var == null || var == this)
            return;
        if (var.getStructure() != STRUCT_ARRAY)
            throw new VarInvalidAssignmentException(new IString(CLASS, -1,
                "Cannot assign {0} \"{1}\" to array \"{2}\".",
                VariableUtil.getStructDesc(var.getStructure()), var.getName(), name));
        ArrayVariable src = (ArrayVariable) var;
        int[] srcDims = src.getDimSize();
        // A different source shape is adopted through resize, bypassing the sizeable flag, and an
        // ARRAYSIZE event fires.
        if (!java.util.Arrays.equals(srcDims, dims))
        {
            int[] old = dims;
            resize(srcDims);
            try
            {
                fireElementChanged(DtModelEvent.CHANGED_ARRAYSIZE, old, srcDims.clone());
            }
            catch (DtModelException e)
            {
                throw new VariableException(e);
            }
        }
        // The shapes now match, so each linear position maps to the same index tuple in the
        // source.
        for (int i = 0; i < values.length; i++)
            VarSupport.assignValue(valueAt(i), src.getValueObj(src.mapToIndexes(i)));
    }

    public void mapFrom(Variable source, int[] tIndexes, int[] sIndexes) throws VariableException
    {
        // A scalar source is broadcast: its single value is copied into every target position
        // selected by tIndexes.
        if (source.getStructure() == STRUCT_SCALAR)
        {
            Value v = ((ScalarVariable) source).getValueObj();
            for (int pos : VarSupport.sliceToLinear(dims, tIndexes))
                VarSupport.assignValue(valueAt(pos), v);
            return;
        }
        if (source.getStructure() != STRUCT_ARRAY)
            throw new VarInvalidAssignmentException(new IString(CLASS, -1,
                "Cannot map {0} \"{1}\" to array \"{2}\".",
                VariableUtil.getStructDesc(source.getStructure()), source.getName(), name));
        ArrayVariable src = (ArrayVariable) source;
        int[] srcPos = VarSupport.sliceToLinear(src.getDimSize(), sIndexes);
        // With no slices on either side and a differing element count, the target is reshaped. It
        // takes the source shape if the dimension counts match, else one dimension of the source
        // count, so target {4} mapped from source {2,3} becomes {6}. sizeable is lifted for that
        // call and restored in finally.
        if (tIndexes == null && sIndexes == null && srcPos.length != values.length)
        {
            boolean s = sizeable;
            sizeable = true;
            try
            {
                setDimSize(src.getDimSize().length == dims.length ? src.getDimSize() : new int[] { srcPos.length });
            }
            finally
            {
                sizeable = s;
            }
        }
        // Target positions are computed after any reshape, so they refer to the new shape.
        int[] tgtPos = VarSupport.sliceToLinear(dims, tIndexes);
        // Pairs are copied in order up to the shorter list; surplus positions on either side keep
        // their values.
        for (int i = 0; i < tgtPos.length && i < srcPos.length; i++)
            VarSupport.assignValue(valueAt(tgtPos[i]), src.getValueObj(src.mapToIndexes(srcPos[i])));
    }

    public void mapFrom(Variable var) throws VariableException
    {
        mapFrom(var, (int[]) null, (int[]) null);
    }

    public void mapFrom(Variable var, int[] map) throws VariableException
    {
        if (map == null)
        {
            mapFrom(var);
            return;
        }
        ArrayVariable src = (ArrayVariable) var;
        // map holds pairs of a target linear position and a source linear position. For example,
        // {0,5,1,4} copies source 5 to target 0 and source 4 to target 1, and a trailing odd entry
        // is ignored.
        for (int i = 0; i + 1 < map.length; i += 2)
            VarSupport.assignValue(valueAt(map[i]), src.getValueObj(src.mapToIndexes(map[i + 1])));
    }

    public void mapFrom(Variable var, int[] map, DtDataFlow slotType) throws VariableException
    {
        // slotType is not used.
        mapFrom(var, map);
    }

    // ----------------------------------------------------------------- type

    public void setType(String newType) throws DtModelException, VariableException
    {
        // A null or unchanged type is a no-op.
        if (newType == null || newType.equals(type))
            return;
        String old = type;
        Value[] converted = new Value[values.length];
        // All values are converted before anything changes, so a failing conversion leaves the
        // type and values as they were.
        for (int i = 0; i < values.length; i++)
            converted[i] = VarSupport.convertValue(values[i], newType);
        type = newType;
        typeVersion = null;
        // setValueObject moves the listener registration from each old value to its converted one.
        for (int i = 0; i < values.length; i++)
            setValueObject(i, converted[i]);
        // The common limit is rebuilt for the new value type from the stored limit type.
        if (limit != null)
            limit = VarSupport.createLimit(limitType, newType);
        fireElementChanged(DtModelEvent.CHANGED_TYPE, old, newType);
    }

    // ----------------------------------------------------------------- copies

    protected void cloneContents(DtVariableImpl original) throws CloneNotSupportedException
    {
        DtArrayVariableImpl o = (DtArrayVariableImpl) original;
        dims = o.dims.clone();
        // Values and limits are cloned, so the copy shares no value or limit object with the
        // original.
        values = VarSupport.cloneValues(o.values, this);
        limit = VarSupport.cloneLimit(o.limit);
        elementLimits = VarSupport.cloneLimits(o.elementLimits);
        elementLimitTypes = o.elementLimitTypes == null ? null : new HashMap<Integer, String>(o.elementLimitTypes);
        elementUnits = o.elementUnits == null ? null : new HashMap<Integer, String>(o.elementUnits);
        elementProblems = null;
        if (o.elementProblems != null)
        {
            elementProblems = new HashMap<Integer, ProblemInfo>();
            for (Map.Entry<Integer, ProblemInfo> e : o.elementProblems.entrySet())
            {
                // Each problem info is cloned and owned by the copy rather than by the original.
                ProblemInfo pi = (ProblemInfo) e.getValue().clone();
                if (pi instanceof ProblemInfoImpl)
                    ((ProblemInfoImpl) pi).setOwner(this);
                elementProblems.put(e.getKey(), pi);
            }
        }
        // Views cached on the original point at the original array, so the copy starts with none.
        elementViews = null;
    }

    public Variable getRuntimeVariable() throws DtModelException, VariableException
    {
        // Each call builds a new runtime array from the current state; nothing is cached.
        ArrayVariableImpl rv = new ArrayVariableImpl(name, type, role, mode, dims, false);
        copySettingsTo(rv);
        rv.setSizeableQuietly(sizeable);
        rv.setLimitObject(VarSupport.cloneLimit(limit), limitType);
        try
        {
            for (int i = 0; i < values.length; i++)
                rv.setValueObject(i, (Value) valueAt(i).clone());
            if (elementLimits != null)
            {
                for (Map.Entry<Integer, Limit> e : elementLimits.entrySet())
                    rv.setElementLimit(e.getKey().intValue(), VarSupport.cloneLimit(e.getValue()));
            }
            if (elementUnits != null)
            {
                for (Map.Entry<Integer, String> e : elementUnits.entrySet())
                    rv.setElementUnit(e.getKey().intValue(), e.getValue());
            }
            if (elementProblems != null)
            {
                for (Map.Entry<Integer, ProblemInfo> e : elementProblems.entrySet())
                    rv.setElementProblemInfo(e.getKey().intValue(), (ProblemInfo) e.getValue().clone());
            }
        }
        catch (CloneNotSupportedException e)
        {
            // A failed clone is reported as VariableException.
            throw new VariableException(e);
        }
        return rv;
    }
}
