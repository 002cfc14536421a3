/*
 * Stores an array variable as a flat array of Value objects beside its dimension sizes, and uses
 * VarSupport to convert between index tuples and linear positions. Setting a slot through
 * setValueObject registers this array as change listener on the new value and unregisters it from
 * the old one. Per-element limits, units and problem infos sit in sparse maps keyed by linear
 * position and fall back to the array-wide settings when absent. Resizing rebuilds the values and
 * remaps those keys together. ArrayElementAsScalar exposes one element as a scalar variable by
 * forwarding each call to the array with fixed indexes.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Limit;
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
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A runtime array variable of one to several dimensions, values in row-major order. Single
 * elements may carry their own limit, unit and problem info.
 */
public class ArrayVariableImpl extends AbstractVariable implements ArrayVariable
{
    private static final long serialVersionUID = 1L;
    /**
     * Passed as the owning class to every IString message built here, including those of the
     * nested element class.
     */
    private static final transient Class CLASS = ArrayVariableImpl.class;

    /**
     * Size of each dimension. It is never shared with callers: the constructor and setDimSize
     * store clones and the getters return clones, and both keep it in step with values.
     */
    protected int[] dims;
    /**
     * Element values by linear position. A null slot is an uninitialized element, which valueAt
     * fills on first access with a default value of the array's type.
     */
    protected Value[] values;
    /**
     * Consulted by setDimSize(int[]) only when the shape actually changes; assignFrom lifts it for
     * the duration of its own resize.
     */
    protected boolean sizeable = true;
    /**
     * Array-wide limit. Null means no limit, and the getters then report VariableUtil.LIMITLESS
     * instead of null.
     */
    protected Limit limit;
    /**
     * Sparse per-element limit overrides, created on the first put. A null map and an empty map
     * both mean there are no overrides.
     */
    protected HashMap<Integer, Limit> elementLimits;
    protected HashMap<Integer, String> elementUnits;
    protected HashMap<Integer, ProblemInfo> elementProblems;

    /**
     * Creates an array of the data type and shape, every element holding a default value.
     */
    public ArrayVariableImpl(String name, String type, int role, int mode, int[] dims) throws VariableException
    {
        this(name, type, role, mode, dims, true);
    }

    /**
     * Creates an array of the shape; with fill false the elements are left uninitialized.
     */
    public ArrayVariableImpl(String name, String type, int role, int mode, int[] dims, boolean fill)
        throws VariableException
    {
        super(name, type, role, mode);
        // The shape is validated before anything is allocated, so an invalid dims array fails the
        // constructor before any element exists.
        VarSupport.checkDims(dims);
        // The clone keeps the shape independent of the caller's array, which the caller may later
        // change.
        this.dims = dims.clone();
        this.values = new Value[VarSupport.size(this.dims)];
        if (fill)
        {
            for (int i = 0; i < values.length; i++)
                setValueObject(i, VarSupport.createValue(type));
        }
    }

    public int getStructure() throws VariableException
    {
        return STRUCT_ARRAY;
    }

    // ----------------------------------------------------------------- values

    protected Value valueAt(int linear) throws VariableException
    {
        // Linear positions run from 0 to values.length - 1. For example, with 6 elements, position
        // 6 or -1 throws VarElementNotFoundException.
        if (linear < 0 || linear >= values.length)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Array element {0} is out of bounds of \"{1}\".", Integer.valueOf(linear), name));
        // Lazy fill: a slot left null by fill=false, or cleared by setValueObject(i, null),
        // receives a fresh default here, so callers of valueAt never get null.
        if (values[linear] == null)
            setValueObject(linear, VarSupport.createValue(type));
        return values[linear];
    }

    /**
     * Replaces one slot and moves the change-listener registration from the old value to the new
     * one, so the array stops hearing from values it no longer holds. Passing null leaves the slot
     * uninitialized until the next valueAt.
     */
    public void setValueObject(int linear, Value v) throws VariableException
    {
        if (linear < 0 || linear >= values.length)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Array element {0} is out of bounds of \"{1}\".", Integer.valueOf(linear), name));
        if (values[linear] != null)
            values[linear].removeValueChangeListener(this);
        values[linear] = v;
        if (v != null)
            v.addValueChangeListener(this);
    }

    public Value getValueObj(int index) throws VariableException
    {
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

    /**
     * The tuple is converted against the current dims and then read through valueAt, so reading an
     * uninitialized element creates its default.
     */
    public Value getValueObj(int[] indexes) throws VariableException
    {
        return valueAt(VarSupport.toLinear(dims, indexes));
    }

    /**
     * Builds a fresh list through valueAt, so calling this fills every uninitialized slot as a
     * side effect.
     */
    public Collection<Value> getValueList() throws VariableException
    {
        List<Value> list = new ArrayList<Value>(values.length);
        for (int i = 0; i < values.length; i++)
            list.add(valueAt(i));
        return list;
    }

    public boolean isValueInitialized(int[] indexes) throws VariableException
    {
        // Unlike getValueObj, this reads the slot directly and never creates a default value.
        return values[VarSupport.toLinear(dims, indexes)] != null;
    }

    public boolean isValueInitialized(int linearIndex) throws VariableException
    {
        // An out-of-range linear index returns false here instead of throwing.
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

    /**
     * Dimensions are numbered from 1. For dims {4,5}, getDimSize1(2) returns 5, while 0 or 3
     * throw.
     */
    public int getDimSize1(int dimension) throws VariableException
    {
        if (dimension < 1 || dimension > dims.length)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Array \"{0}\" has no dimension {1}.", name, Integer.valueOf(dimension)));
        return dims[dimension - 1];
    }

    @Deprecated
    public int[] getDimList() throws VariableException
    {
        return dims.clone();
    }

    public int[] getDimSize() throws VariableException
    {
        return dims.clone();
    }

    public int getSize() throws VariableException
    {
        // Total element count, not the number of dimensions.
        return values.length;
    }

    public boolean isSizeable() throws VariableException
    {
        return sizeable;
    }

    public void setSizeable(boolean sizeable)
    {
        this.sizeable = sizeable;
    }

    /**
     * Package-private setter with the same effect on the flag as setSizeable.
     */
    void setSizeableQuietly(boolean sizeable)
    {
        this.sizeable = sizeable;
    }

    public void setDimSize(int size) throws VariableException
    {
        // Accepted only for one-dimensional arrays; the sizeable check happens later, in
        // setDimSize(int[]).
        if (dims.length != 1)
            throw new VarArraySizeException(new IString(CLASS, -1,
                "Array \"{0}\" has {1} dimensions; one size is not enough.", name, Integer.valueOf(dims.length)));
        setDimSize(new int[] { size });
    }

    public void setDimSize(int dimension, int size) throws VariableException
    {
        if (dimension < 1 || dimension > dims.length)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Array \"{0}\" has no dimension {1}.", name, Integer.valueOf(dimension)));
        // Only the chosen dimension changes. For dims {2,3}, setDimSize(2,5) reshapes the array to
        // {2,5}.
        int[] newDims = dims.clone();
        newDims[dimension - 1] = size;
        setDimSize(newDims);
    }

    public void setDimSize(int[] newDims) throws VariableException
    {
        VarSupport.checkDims(newDims);
        // An unchanged shape returns early, so setting the current shape on a non-sizeable array
        // is not an error.
        if (Arrays.equals(dims, newDims))
            return;
        if (!sizeable)
            throw new VarArraySizeException(new IString(CLASS, -1, "Array \"{0}\" is not sizeable.", name), this);
        int n = VarSupport.size(newDims);
        Value[] newValues = new Value[n];
        // reshape copies the old values into the new layout. Any slots it leaves null are filled
        // with defaults by the loop below.
        VarSupport.reshape(values, dims, newValues, newDims);
        // The old shape is kept because the element maps must be remapped from old to new
        // positions after dims has been replaced.
        int[] oldDims = dims;
        dims = newDims.clone();
        values = newValues;
        for (int i = 0; i < n; i++)
        {
            // New slots go through setValueObject so that the array also listens on values created
            // by the resize.
            if (values[i] == null)
                setValueObject(i, VarSupport.createValue(type));
        }
        // Map keys are linear positions, whose meaning changes with the shape, so each map is
        // remapped rather than kept as it is.
        elementLimits = VarSupport.reshapeMap(elementLimits, oldDims, dims);
        elementUnits = VarSupport.reshapeMap(elementUnits, oldDims, dims);
        elementProblems = VarSupport.reshapeMap(elementProblems, oldDims, dims);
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
        // Public conversions between an index tuple and a linear position, always for the current
        // shape.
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
        // Called for its bounds check on the linear index; it also creates a default value if the
        // slot is empty.
        valueAt(linearIndex);
        return new ArrayElementAsScalar(this, VarSupport.toIndexes(dims, linearIndex));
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
        // The converted position is discarded. Only the conversion of the indexes against dims is
        // needed here, before the view is created.
        VarSupport.toLinear(dims, indexes);
        // The view holds indexes rather than a value, so each access reads whatever value the
        // array currently has at that position.
        return new ArrayElementAsScalar(this, indexes);
    }

    @Deprecated
    public Value[] getSlice(int[] indexes, int sliceDim) throws VariableException
    {
        // A null tuple starts as all zeros. The chosen dimension is then marked with -1 before
        // VarSupport.sliceToLinear turns the tuple into linear positions.
        int[] slice = indexes == null ? new int[dims.length] : indexes.clone();
        // A sliceDim outside the range 1 to the number of dimensions leaves the tuple unmarked.
        if (sliceDim >= 1 && sliceDim <= slice.length)
            slice[sliceDim - 1] = -1;
        int[] positions = VarSupport.sliceToLinear(dims, slice);
        Value[] result = new Value[positions.length];
        for (int i = 0; i < positions.length; i++)
            result[i] = valueAt(positions[i]);
        return result;
    }

    // ----------------------------------------------------------------- units, limits, problems

    public void setUnitType(String unit, int[] indexes) throws VariableException, DtModelException
    {
        // Null indexes change the array-wide unit; otherwise only the override for one element is
        // set.
        if (indexes == null)
        {
            setUnitType(unit);
            return;
        }
        setElementUnit(VarSupport.toLinear(dims, indexes), unit);
    }

    void setElementUnit(int linear, String unit)
    {
        if (elementUnits == null)
            elementUnits = new HashMap<Integer, String>();
        // Removing the override makes getUnitTypeAt fall back to the array-wide unit.
        if (unit == null)
            elementUnits.remove(Integer.valueOf(linear));
        else
            elementUnits.put(Integer.valueOf(linear), unit);
    }

    public String getUnitType(int[] indexes) throws VariableException
    {
        if (indexes == null)
            return getUnitType();
        return getUnitTypeAt(VarSupport.toLinear(dims, indexes));
    }

    public String getUnitTypeAt(int index) throws VarInitException, VariableException
    {
        // An element unit takes precedence; otherwise the array-wide unit type is returned. The
        // index here is linear and is not range-checked.
        if (elementUnits != null && elementUnits.get(Integer.valueOf(index)) != null)
            return elementUnits.get(Integer.valueOf(index));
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

    public Limit getLimit(int[] indexes) throws VariableException
    {
        // Lookup order is the element limit, then the array-wide limit, then LIMITLESS. Null
        // indexes skip the element lookup.
        if (indexes != null && elementLimits != null)
        {
            Limit l = elementLimits.get(Integer.valueOf(VarSupport.toLinear(dims, indexes)));
            if (l != null)
                return l;
        }
        return limit == null ? VariableUtil.LIMITLESS : limit;
    }

    public Limit getLimit()
    {
        return limit == null ? VariableUtil.LIMITLESS : limit;
    }

    public void setLimitType(String newLimitType) throws VariableException
    {
        setLimitObject(VarSupport.createLimit(newLimitType, type), newLimitType);
    }

    public void setLimit(Limit newLimit)
    {
        // LIMITLESS is stored as null, so that hasElementLimits and verifyLimit treat it as no
        // limit.
        if (newLimit == VariableUtil.LIMITLESS)
            newLimit = null;
        setLimitObject(newLimit, VarSupport.limitTypeOf(newLimit));
    }

    public void setLimitObject(Limit newLimit, String newLimitType)
    {
        limit = newLimit;
        // The inherited limitType is cleared together with a null limit, which keeps the two
        // fields in step.
        limitType = newLimit == null ? null : newLimitType;
    }

    void setElementLimit(int linear, Limit l)
    {
        if (elementLimits == null)
            elementLimits = new HashMap<Integer, Limit>();
        if (l == null)
            elementLimits.remove(Integer.valueOf(linear));
        else
            elementLimits.put(Integer.valueOf(linear), l);
    }

    /**
     * Sets the limit of one element (null removes it).
     */
    public void setLimit(int[] indexes, Limit l) throws VariableException
    {
        // LIMITLESS is stored as no override, which lets the array-wide limit apply to that
        // element.
        setElementLimit(VarSupport.toLinear(dims, indexes), l == VariableUtil.LIMITLESS ? null : l);
    }

    /**
     * Tells whether any limit applies to the elements.
     */
    public boolean hasElementLimits()
    {
        // True when an array-wide limit is set together with a limit type, or when at least one
        // element override exists.
        return (limit != null && limitType != null) || (elementLimits != null && !elementLimits.isEmpty());
    }

    public void verifyLimit() throws VariableException
    {
        // Each element is checked against its own limit if it has one, otherwise against the array
        // limit when limitType is set. Elements with neither are skipped, and valueAt fills
        // uninitialized slots before they are checked.
        for (int i = 0; i < values.length; i++)
        {
            Limit l = elementLimits == null ? null : elementLimits.get(Integer.valueOf(i));
            if (l == null && limitType != null)
                l = limit;
            if (l != null)
                l.verify(valueAt(i));
        }
    }

    public ProblemInfo getProblemInfo(int[] indexes) throws VariableException
    {
        // Null indexes return the array-wide problem info. An element without its own info returns
        // null, with no fallback to the array's info.
        if (indexes == null)
            return getProblemInfo();
        if (elementProblems == null)
            return null;
        return elementProblems.get(Integer.valueOf(VarSupport.toLinear(dims, indexes)));
    }

    void setElementProblemInfo(int linear, ProblemInfo pi) throws VariableException
    {
        if (elementProblems == null)
            elementProblems = new HashMap<Integer, ProblemInfo>();
        if (pi == null)
            elementProblems.remove(Integer.valueOf(linear));
        else
        {
            elementProblems.put(Integer.valueOf(linear), pi);
            // Besides storing it, the info is pointed back at this element through a reference
            // built from the element's index tuple.
            pi.setVariable(getReference(VarSupport.toIndexes(dims, linear)));
        }
    }

    /**
     * Sets the problem info of one element (null removes it).
     */
    public void setProblemInfo(int[] indexes, ProblemInfo pi) throws VariableException
    {
        if (indexes == null)
        {
            try
            {
                setProblemInfo(pi);
            }
            catch (DtModelException e)
            {
                // The array-level setter throws DtModelException, which is wrapped to fit this
                // method's VariableException signature.
                throw new VariableException(e);
            }
            return;
        }
        setElementProblemInfo(VarSupport.toLinear(dims, indexes), pi);
    }

    // ----------------------------------------------------------------- assignment

    public void assignFrom(Variable var) throws VariableException
    {
        // Assigning null, or the array to itself, does nothing.
        if (var == null || var == this)
            return;
        if (var.getStructure() != STRUCT_ARRAY)
            throw new VarInvalidAssignmentException(new IString(CLASS, -1,
                "Cannot assign {0} \"{1}\" to array \"{2}\".",
                VariableUtil.getStructDesc(var.getStructure()), var.getName(), name));
        ArrayVariable src = (ArrayVariable) var;
        int[] srcDims = src.getDimSize();
        // On a shape mismatch, this array takes the source's shape even when it is not sizeable.
        // The flag is forced to true and restored in finally, including when setDimSize throws.
        if (!Arrays.equals(srcDims, dims))
        {
            boolean s = sizeable;
            sizeable = true;
            try
            {
                setDimSize(srcDims);
            }
            finally
            {
                sizeable = s;
            }
        }
        // Copies element by element at the same linear position. Each source position is first
        // turned into the source's own index tuple before reading.
        for (int i = 0; i < values.length; i++)
            VarSupport.assignValue(valueAt(i), src.getValueObj(src.mapToIndexes(i)));
    }

    public void mapFrom(Variable source, int[] tIndexes, int[] sIndexes) throws VariableException
    {
        // A scalar source is broadcast to every target position selected by tIndexes. An array
        // source is copied pair by pair over the positions selected on each side.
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
        // Resizing happens only for a whole-array map (both index sets null) on a sizeable array
        // whose element count differs from the source's. If the dimension counts match, the source
        // shape is copied; otherwise this array becomes one-dimensional, sized to the source's
        // element count. For example, a 2x3 source mapped onto a 2-D target gives 2x3, while onto
        // a 1-D target it gives size 6.
        if (tIndexes == null && sIndexes == null && srcPos.length != values.length && sizeable)
            setDimSize(src.getDimSize().length == dims.length ? src.getDimSize() : new int[] { srcPos.length });
        int[] tgtPos = VarSupport.sliceToLinear(dims, tIndexes);
        // Stops at the shorter position list, so surplus elements on either side are left
        // unchanged.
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
        // The map holds pairs: even entries are target linear positions and odd entries are source
        // linear positions, and a trailing unpaired entry is ignored. For example, {0,5,1,4}
        // copies source 5 into target 0 and source 4 into target 1.
        for (int i = 0; i + 1 < map.length; i += 2)
            VarSupport.assignValue(valueAt(map[i]), src.getValueObj(src.mapToIndexes(map[i + 1])));
    }

    public void mapFrom(Variable var, int[] map, DtDataFlow slotType) throws VariableException
    {
        mapFrom(var, map);
    }

    protected void cloneContents(AbstractVariable original) throws CloneNotSupportedException
    {
        ArrayVariableImpl o = (ArrayVariableImpl) original;
        dims = o.dims.clone();
        // Values, limits and element units are copied from the original, and
        // VarSupport.cloneValues receives this copy as the new owner of the values.
        values = VarSupport.cloneValues(o.values, this);
        limit = VarSupport.cloneLimit(o.limit);
        elementLimits = VarSupport.cloneLimits(o.elementLimits);
        elementUnits = o.elementUnits == null ? null : new HashMap<Integer, String>(o.elementUnits);
        // Problem infos are re-added through setElementProblemInfo, so each cloned info points at
        // this copy's element rather than the original's.
        elementProblems = null;
        if (o.elementProblems != null)
        {
            elementProblems = new HashMap<Integer, ProblemInfo>();
            for (Map.Entry<Integer, ProblemInfo> e : o.elementProblems.entrySet())
            {
                try
                {
                    setElementProblemInfo(e.getKey().intValue(), (ProblemInfo) e.getValue().clone());
                }
                catch (VariableException ex)
                {
                    // A VariableException raised while re-pointing an info is reported as
                    // CloneNotSupportedException, the only checked exception this method declares.
                    throw new CloneNotSupportedException(ex.getMessage());
                }
            }
        }
    }

    /**
     * One element of a runtime array seen as a scalar variable. Its name carries the indexes
     * ("name[1,2]"); its parent variable is the array.
     */
    public static class ArrayElementAsScalar implements ScalarVariable
    {
        private static final long serialVersionUID = 1L;

        private final ArrayVariableImpl array;
        private final int[] indexes;

        public ArrayElementAsScalar(ArrayVariableImpl array, int[] indexes)
        {
            this.array = array;
            // The indexes are cloned here and in getIndexes, so the element's position cannot be
            // changed from outside.
            this.indexes = indexes.clone();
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
        public ArrayVariable getArrayVariable()
        {
            return array;
        }

        public Value getValueObj() throws VariableException
        {
            // Reads through the array on every call, so an uninitialized slot is filled and a
            // resize is reflected.
            return array.getValueObj(indexes);
        }

        public Limit getLimit() throws VariableException
        {
            return array.getLimit(indexes);
        }

        public UnitProper getUnit() throws VariableException
        {
            return array.getUnit(indexes);
        }

        public Collection<Value> getValueList() throws VariableException
        {
            List<Value> list = new ArrayList<Value>(1);
            list.add(getValueObj());
            return list;
        }

        public Object clone() throws CloneNotSupportedException
        {
            try
            {
                // Produces a standalone ScalarVariableImpl carrying a copy of the current value,
                // unit and limit. The copy is detached from the array and is not another element
                // view.
                ScalarVariableImpl copy = new ScalarVariableImpl(getName(), getType(), getRole(), getMode(),
                    (Value) getValueObj().clone());
                copy.setUnitType(getUnitType());
                copy.setLimitObject(VarSupport.cloneLimit(getLimit()), getLimitType());
                return copy;
            }
            catch (VariableException e)
            {
                throw new CloneNotSupportedException(e.getMessage());
            }
        }

        public void assignFrom(Variable var) throws VariableException
        {
            // Only scalar sources are accepted, and the source value is assigned into this
            // element's existing Value in place.
            if (var.getStructure() != STRUCT_SCALAR)
                throw new VarInvalidAssignmentException(new IString(CLASS, -1,
                    "Cannot assign \"{0}\" to array element \"{1}\".", var.getName(), getName()));
            VarSupport.assignValue(getValueObj(), ((ScalarVariable) var).getValueObj());
        }

        public void mapFrom(Variable var) throws VariableException
        {
            // For a single element, every mapFrom variant is a plain assignFrom.
            assignFrom(var);
        }

        public void mapFrom(Variable var, int[] map) throws VariableException
        {
            assignFrom(var);
        }

        public void mapFrom(Variable var, int[] map, DtDataFlow slotType) throws VariableException
        {
            assignFrom(var);
        }

        public String getID() throws VariableException
        {
            String id = array.getID();
            // The element ID is the array ID with the index string in brackets, and it is null
            // when the array has no ID.
            return id == null ? null : id + "[" + VariableUtil.indexesToString(indexes) + "]";
        }

        public String getTag() throws VariableException
        {
            return array.getTag();
        }

        public String getName()
        {
            return VarSupport.elementName(array.getName(), indexes);
        }

        public String getDisplayName()
        {
            return VarSupport.elementName(array.getDisplayName(), indexes);
        }

        public String getNameKey()
        {
            // Upper-cases the full element name, including its index suffix.
            return getName().toUpperCase();
        }

        public String getType() throws VariableException
        {
            return array.getType();
        }

        public com.elranex.sdk.version.Version getTypeVersion() throws VariableException
        {
            return array.getTypeVersion();
        }

        public String getUnitType() throws VariableException
        {
            return array.getUnitType(indexes);
        }

        public String getLimitType() throws VariableException
        {
            // Gives the type of the element's effective limit, and falls back to the array's limit
            // type when VarSupport.limitTypeOf yields null.
            String t = VarSupport.limitTypeOf(array.getLimit(indexes));
            return t != null ? t : array.getLimitType();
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

        public Collection<String> getNameList() throws VariableException
        {
            List<String> names = new ArrayList<String>(1);
            names.add(getName());
            return names;
        }

        public int getStructure() throws VariableException
        {
            return STRUCT_SCALAR;
        }

        public Variable getParentVariable() throws VariableException
        {
            return array;
        }

        public void addVariableChangeListener(com.elranex.sdk.vars.VariableChangeListener listener)
            throws VariableException
        {
            // Listeners are registered on the array itself; the element keeps no listener list of
            // its own.
            array.addVariableChangeListener(listener);
        }

        public void removeVariableChangeListener(com.elranex.sdk.vars.VariableChangeListener listener)
            throws VariableException
        {
            array.removeVariableChangeListener(listener);
        }

        public void verifyLimit() throws VariableException
        {
            // Checks the current value against the element's effective limit, which the array
            // reports as at least LIMITLESS.
            Limit l = getLimit();
            if (l != null)
                l.verify(getValueObj());
        }

        public String getAppData(String appName, String paramName) throws VariableException
        {
            return array.getAppData(appName, paramName);
        }

        public ProblemInfo getProblemInfo()
        {
            try
            {
                return array.getProblemInfo(indexes);
            }
            catch (VariableException e)
            {
                // A failed lookup is returned as null instead of being thrown.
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
                // Wraps VariableException in DtModelException, the opposite of the wrapping done
                // by the array's setProblemInfo(int[], ProblemInfo).
                throw new DtModelException(e);
            }
        }

        public boolean isSaveToDB() throws VariableException
        {
            return array.isSaveToDB();
        }

        public VariableReference getReference() throws VariableException
        {
            return VariableReference.create(array, indexes);
        }

        public VariableReference getReference(int[] idx) throws VariableException
        {
            // The argument is ignored, and the result always names this element.
            return getReference();
        }

        public int compareTo(Variable other)
        {
            // Compares names only, index suffix included.
            return getName().compareTo(other.getName());
        }

        public com.elranex.sdk.version.Version getWrittenVersion() throws com.elranex.sdk.version.VersionException
        {
            return array.getWrittenVersion();
        }

        public void setWrittenVersion(com.elranex.sdk.version.Version version)
            throws com.elranex.sdk.version.VersionException
        {
        }

        public com.elranex.sdk.version.Version getLoadVersion() throws com.elranex.sdk.version.VersionException
        {
            return array.getLoadVersion();
        }

        public void setLoadVersion(com.elranex.sdk.version.Version version)
            throws com.elranex.sdk.version.VersionException
        {
        }

        public String toString()
        {
            return "ArrayElementAsScalar[" + getName() + "]";
        }
    }
}
