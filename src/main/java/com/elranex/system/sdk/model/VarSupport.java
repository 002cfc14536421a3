package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.unit.UnitMgr;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.Unit;
import com.elranex.sdk.vars.UnitProper;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.ValueChangeListener;
import com.elranex.sdk.vars.VarArraySizeException;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.version.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers shared by the design-time (Dt) variables and the runtime variables: values, limits,
 * units, application data and the index arithmetic of arrays (row-major, the last index runs
 * fastest).
 */
final class VarSupport
{
    private static final transient Class CLASS = VarSupport.class;

    private VarSupport()
    {
    }

    /**
     * Creates an empty value object of the data type.
     */
    static Value createValue(String type) throws VariableException
    {
        if (type == null)
            throw new VariableException(new IString(CLASS, -1, "A variable needs a data type."));
        return DtUtils.createValueObject(type, Version.LATEST);
    }

    /**
     * Copies the contents of a value into another one, converting through the string form when the
     * data types differ.
     */
    static void assignValue(Value target, Value source) throws VariableException
    {
        if (source == null || target == null)
            return;
        try
        {
            target.assignFrom(source);
        }
        catch (VariableException e)
        {
            target.setValue(source.getAsString());
        }
        catch (RuntimeException e)
        {
            target.setValue(source.getAsString());
        }
    }

    /**
     * Creates a value of the new type that holds the old contents where they convert.
     */
    static Value convertValue(Value old, String newType) throws VariableException
    {
        Value v = createValue(newType);
        if (old != null)
        {
            try
            {
                assignValue(v, old);
            }
            catch (Exception e)
            {
                v.setDefaultValue();
            }
        }
        return v;
    }

    /**
     * Creates a limit of the limit meta-model for values of the data type, or null for no limit type.
     */
    static Limit createLimit(String limitType, String valueType) throws VariableException
    {
        if (limitType == null || limitType.length() == 0)
            return null;
        try
        {
            Limit limit = DtModelFactory.createLimit(limitType);
            if (limit != null && valueType != null)
                limit.setValueType(valueType);
            return limit;
        }
        catch (DtModelException e)
        {
            throw new VariableException(e, new IString(CLASS, -1, "Cannot create limit of type \"{0}\".", limitType));
        }
    }

    static Limit cloneLimit(Limit limit)
    {
        if (limit == null || limit == VariableUtil.LIMITLESS)
            return limit;
        try
        {
            return (Limit) limit.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return limit;
        }
    }

    /**
     * Copies the limits of single elements (linear index -> limit), each limit cloned; null stays
     * null.
     */
    static HashMap<Integer, Limit> cloneLimits(Map<Integer, Limit> limits)
    {
        if (limits == null)
            return null;
        HashMap<Integer, Limit> copy = new HashMap<Integer, Limit>();
        for (Map.Entry<Integer, Limit> e : limits.entrySet())
            copy.put(e.getKey(), cloneLimit(e.getValue()));
        return copy;
    }

    /**
     * Copies the values of an array, each value cloned and listened to by the new owner; elements
     * left uninitialized stay so.
     */
    static Value[] cloneValues(Value[] values, ValueChangeListener owner) throws CloneNotSupportedException
    {
        Value[] copy = new Value[values.length];
        for (int i = 0; i < copy.length; i++)
        {
            if (values[i] != null)
            {
                copy[i] = (Value) values[i].clone();
                copy[i].addValueChangeListener(owner);
            }
        }
        return copy;
    }

    /**
     * Returns the meta-model name of a limit, or null.
     */
    static String limitTypeOf(Limit limit)
    {
        if (limit == null || limit == VariableUtil.LIMITLESS)
            return null;
        try
        {
            if (limit.getMetaModel() != null)
                return limit.getMetaModel().getName();
        }
        catch (Exception e)
        {
            // no meta-model
        }
        switch (limit.getCategory())
        {
        case Limit.DISCRETE:
            return "com.elranex.limit.Discrete";
        case Limit.RANGE:
            return "com.elranex.limit.Range";
        default:
            return null;
        }
    }

    /**
     * Returns the unit of the unit type name; unitless when there is none or it is not a unit proper.
     */
    static UnitProper unitOf(String unitType)
    {
        UnitMgr mgr = UnitMgr.instance();
        if (unitType == null || unitType.length() == 0)
            return mgr.unitless();
        Unit u = mgr.getUnit(unitType);
        if (u instanceof UnitProper)
            return (UnitProper) u;
        return mgr.unitless();
    }

    // ----------------------------------------------------------------- names and members

    /**
     * Returns the tag of a variable ID, the part after the colon, or null.
     */
    static String tagOf(String id)
    {
        if (id == null)
            return null;
        int colon = id.indexOf(':');
        return colon < 0 ? null : id.substring(colon + 1);
    }

    /**
     * Orders variables by name; a missing variable or name comes first.
     */
    static int compareNames(Variable var, Variable other)
    {
        if (other == null)
            return 1;
        String a = var.getName();
        String b = other.getName();
        if (a == null)
            return b == null ? 0 : -1;
        if (b == null)
            return 1;
        return a.compareTo(b);
    }

    /**
     * Returns the member of an aggregate with the name, or null.
     */
    static <V extends Variable> V findMember(List<V> members, String memberName)
    {
        if (memberName == null)
            return null;
        for (V m : members)
        {
            if (memberName.equals(m.getName()))
                return m;
        }
        return null;
    }

    /**
     * Returns the member of an aggregate with the tag, or null.
     */
    static <V extends Variable> V findMemberByTag(List<V> members, String tag) throws VariableException
    {
        if (tag == null)
            return null;
        for (V m : members)
        {
            if (tag.equals(m.getTag()))
                return m;
        }
        return null;
    }

    /**
     * Returns the member of the aggregate when it has the structure, else throws.
     */
    static Variable checkStructure(Variable v, int structure, String aggregateName) throws VariableException
    {
        if (v.getStructure() != structure)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Member \"{0}\" of \"{1}\" is not {2}.", v.getName(), aggregateName, VariableUtil.getStructDesc(structure)));
        return v;
    }

    /**
     * Returns the names of the members, in order.
     */
    static Collection<String> memberNames(List<? extends Variable> members)
    {
        List<String> names = new ArrayList<String>(members.size());
        for (Variable m : members)
            names.add(m.getName());
        return names;
    }

    // ----------------------------------------------------------------- application data

    static String getAppData(Map<String, LinkedHashMap<String, String>> appData, String app, String key)
    {
        if (appData == null)
            return null;
        Map<String, String> m = appData.get(app);
        return m == null ? null : m.get(key);
    }

    static LinkedHashMap<String, LinkedHashMap<String, String>> setAppData(
        LinkedHashMap<String, LinkedHashMap<String, String>> appData, String app, String key, String value)
    {
        if (value == null)
        {
            if (appData != null && appData.get(app) != null)
            {
                appData.get(app).remove(key);
                if (appData.get(app).isEmpty())
                    appData.remove(app);
            }
            return appData;
        }
        if (appData == null)
            appData = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        LinkedHashMap<String, String> m = appData.get(app);
        if (m == null)
        {
            m = new LinkedHashMap<String, String>();
            appData.put(app, m);
        }
        m.put(key, value);
        return appData;
    }

    static LinkedHashMap<String, LinkedHashMap<String, String>> copyAppData(
        Map<String, LinkedHashMap<String, String>> appData)
    {
        if (appData == null)
            return null;
        LinkedHashMap<String, LinkedHashMap<String, String>> copy =
            new LinkedHashMap<String, LinkedHashMap<String, String>>();
        for (Map.Entry<String, LinkedHashMap<String, String>> e : appData.entrySet())
            copy.put(e.getKey(), new LinkedHashMap<String, String>(e.getValue()));
        return copy;
    }

    // ----------------------------------------------------------------- array index arithmetic

    static int size(int[] dims)
    {
        if (dims == null || dims.length == 0)
            return 0;
        int n = 1;
        for (int d : dims)
            n *= d;
        return n;
    }

    static int toLinear(int[] dims, int[] indexes) throws VarElementNotFoundException
    {
        if (indexes == null || dims == null || indexes.length != dims.length)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Array index [{0}] does not match the {1} dimensions of the array.",
                VariableUtil.indexesToString(indexes), Integer.valueOf(dims == null ? 0 : dims.length)));
        int linear = 0;
        for (int i = 0; i < dims.length; i++)
        {
            if (indexes[i] < 0 || indexes[i] >= dims[i])
                throw new VarElementNotFoundException(new IString(CLASS, -1,
                    "Array index [{0}] is out of bounds [{1}].",
                    VariableUtil.indexesToString(indexes), VariableUtil.indexesToString(dims)));
            linear = linear * dims[i] + indexes[i];
        }
        return linear;
    }

    static int[] toIndexes(int[] dims, int linear) throws VarElementNotFoundException
    {
        int n = size(dims);
        if (linear < 0 || linear >= n)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Array element {0} is out of bounds [{1}].", Integer.valueOf(linear), VariableUtil.indexesToString(dims)));
        int[] idx = new int[dims.length];
        for (int i = dims.length - 1; i >= 0; i--)
        {
            idx[i] = linear % dims[i];
            linear /= dims[i];
        }
        return idx;
    }

    /**
     * Returns the index strings of the elements ("0,1"), in row-major order.
     */
    static Collection<String> indexNames(int[] dims) throws VarElementNotFoundException
    {
        int n = size(dims);
        List<String> names = new ArrayList<String>(n);
        for (int i = 0; i < n; i++)
            names.add(VariableUtil.indexesToString(toIndexes(dims, i)));
        return names;
    }

    static void checkDims(int[] dims) throws VariableException
    {
        if (dims == null || dims.length == 0)
            throw new VarArraySizeException(new IString(CLASS, -1, "An array needs at least one dimension."));
        for (int d : dims)
        {
            if (d < 0)
                throw new VarArraySizeException(new IString(CLASS, -1,
                    "Invalid array size [{0}].", VariableUtil.indexesToString(dims)));
        }
    }

    /**
     * Moves the items of an array of one shape into an array of another shape, keeping the items at
     * indexes that exist in both.
     */
    static <T> void reshape(Object[] oldItems, int[] oldDims, Object[] newItems, int[] newDims)
    {
        if (oldItems == null || oldDims == null)
            return;
        int n = size(newDims);
        if (oldDims.length != newDims.length)
        {
            // dimensionality changed: keep the items in linear order
            for (int i = 0; i < n && i < oldItems.length; i++)
                newItems[i] = oldItems[i];
            return;
        }
        for (int i = 0; i < n; i++)
        {
            try
            {
                int[] idx = toIndexes(newDims, i);
                boolean inside = true;
                for (int d = 0; d < idx.length; d++)
                {
                    if (idx[d] >= oldDims[d])
                    {
                        inside = false;
                        break;
                    }
                }
                if (inside)
                    newItems[i] = oldItems[toLinear(oldDims, idx)];
            }
            catch (VarElementNotFoundException e)
            {
                // cannot happen for indexes inside both shapes
            }
        }
    }

    /**
     * Moves the entries of a map keyed by linear index from one shape to another; entries outside
     * the new shape are dropped.
     */
    static <T> HashMap<Integer, T> reshapeMap(HashMap<Integer, T> map, int[] oldDims, int[] newDims)
    {
        if (map == null || map.isEmpty())
            return map;
        HashMap<Integer, T> result = new HashMap<Integer, T>();
        for (Map.Entry<Integer, T> e : map.entrySet())
        {
            try
            {
                int[] idx = toIndexes(oldDims, e.getKey().intValue());
                if (idx.length == newDims.length)
                    result.put(Integer.valueOf(toLinear(newDims, idx)), e.getValue());
            }
            catch (VarElementNotFoundException ex)
            {
                // outside the new shape
            }
        }
        return result;
    }

    /**
     * Expands a reference to a slice (-1 entries or fewer indexes than dimensions) into the linear
     * positions it covers, in row-major order.
     */
    static int[] sliceToLinear(int[] dims, int[] slice) throws VarElementNotFoundException
    {
        int n = size(dims);
        if (slice == null)
        {
            int[] all = new int[n];
            for (int i = 0; i < n; i++)
                all[i] = i;
            return all;
        }
        int[] full = new int[dims.length];
        for (int i = 0; i < dims.length; i++)
            full[i] = i < slice.length ? slice[i] : -1;
        int count = 0;
        int[] tmp = new int[n];
        for (int i = 0; i < n; i++)
        {
            int[] idx = toIndexes(dims, i);
            boolean match = true;
            for (int d = 0; d < idx.length; d++)
            {
                if (full[d] != -1 && full[d] != idx[d])
                {
                    match = false;
                    break;
                }
            }
            if (match)
                tmp[count++] = i;
        }
        int[] result = new int[count];
        System.arraycopy(tmp, 0, result, 0, count);
        return result;
    }

    static String elementName(String arrayName, int[] indexes)
    {
        return arrayName + "[" + VariableUtil.indexesToString(indexes) + "]";
    }
}
