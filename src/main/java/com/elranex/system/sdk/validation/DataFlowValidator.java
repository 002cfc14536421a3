package com.elranex.system.sdk.validation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks that the two ends of a data flow fit: the same structure, data types that convert, and
 * array slices of the same shape.
 */
public final class DataFlowValidator
{
    private static final transient Class CLASS = DataFlowValidator.class;

    /** A data type mismatch. */
    public static final int PROBLEM_TYPE = 1;
    /** A structure or shape mismatch. */
    public static final int PROBLEM_SHAPE = 2;

    private DataFlowValidator()
    {
    }

    /**
     * Returns the shape of the part of an array that the indexes select: the sizes of the whole
     * dimensions (-1 entries, or the dimensions after the indexes given); an empty shape for a
     * single element; null when an index is out of bounds.
     */
    public static int[] sliceShape(ArrayVariable var, int[] indexes) throws DtModelException
    {
        try
        {
            int[] dims = var.getDimSize();
            if (indexes == null)
                return dims;
            if (indexes.length > dims.length)
                return null;
            List<Integer> shape = new ArrayList<Integer>();
            for (int i = 0; i < dims.length; i++)
            {
                int idx = i < indexes.length ? indexes[i] : -1;
                if (idx == -1)
                    shape.add(Integer.valueOf(dims[i]));
                else if (idx < 0 || idx >= dims[i])
                    return null;
            }
            int[] result = new int[shape.size()];
            for (int i = 0; i < result.length; i++)
                result[i] = shape.get(i).intValue();
            return result;
        }
        catch (VariableException e)
        {
            throw new DtModelException(e);
        }
    }

    /**
     * Tells whether the selected parts of two arrays can be mapped onto each other: both are single
     * elements, or both have the same shape (dimensions of size one do not count).
     */
    public static boolean indecesMatch(ArrayVariable fromVar, int[] fromIndexes, ArrayVariable toVar, int[] toIndexes)
        throws DtModelException
    {
        int[] a = sliceShape(fromVar, fromIndexes);
        int[] b = sliceShape(toVar, toIndexes);
        if (a == null || b == null)
            return false;
        return java.util.Arrays.equals(squeeze(a), squeeze(b));
    }

    private static int[] squeeze(int[] shape)
    {
        int n = 0;
        for (int s : shape)
        {
            if (s != 1)
                n++;
        }
        int[] r = new int[n];
        int j = 0;
        for (int s : shape)
        {
            if (s != 1)
                r[j++] = s;
        }
        return r;
    }

    /**
     * Tells whether values of one data type can be given to a variable of another: the same type,
     * or an integer to a real.
     */
    public static boolean typesMatch(String fromType, String toType)
    {
        if (fromType == null || toType == null)
            return fromType == toType;
        if (fromType.equals(toType))
            return true;
        return EsiTypes.INTEGER.equals(fromType) && EsiTypes.REAL.equals(toType);
    }

    /**
     * Checks a data flow.
     *
     * @return the problems found, each as {kind, message}; empty when the ends fit
     */
    public static List<Object[]> check(DtDataFlow flow) throws DtModelException, VariableException
    {
        List<Object[]> problems = new ArrayList<Object[]>();
        check(flow, flow.getFrom(), flow.getFromReference().getIndexes(), flow.getTo(),
            flow.getToReference().getIndexes(), problems);
        return problems;
    }

    private static void check(DtDataFlow flow, DtVariable from, int[] fromIdx, DtVariable to, int[] toIdx,
        List<Object[]> problems) throws DtModelException, VariableException
    {
        int fs = structureOf(from, fromIdx);
        int ts = structureOf(to, toIdx);
        if (fs != ts)
        {
            problems.add(new Object[] { Integer.valueOf(PROBLEM_SHAPE), new IString(CLASS, -1,
                "Data flow from {0} to {1} joins a {2} to a {3}.", describe(from, fromIdx), describe(to, toIdx),
                VariableUtil.getStructDesc(fs), VariableUtil.getStructDesc(ts)) });
            return;
        }
        if (fs == Variable.STRUCT_AGGREGATE)
        {
            DtAggregateVariable fa = (DtAggregateVariable) from;
            DtAggregateVariable ta = (DtAggregateVariable) to;
            for (DtVariable fm : fa.getMemberList())
            {
                if (flow.isExplicitlySuppressed(fm) || flow.isImplicitlySuppressed(fm))
                    continue;
                if (!ta.hasMember(fm.getName()))
                {
                    problems.add(new Object[] { Integer.valueOf(PROBLEM_SHAPE), new IString(CLASS, -1,
                        "Data flow from {0} to {1}: member \"{2}\" has no counterpart.", describe(from, null),
                        describe(to, null), fm.getName()) });
                    continue;
                }
                DtVariable tm = ta.getDtMember(fm.getName());
                if (flow.isExplicitlySuppressed(tm) || flow.isImplicitlySuppressed(tm))
                    continue;
                check(flow, fm, null, tm, null, problems);
            }
            return;
        }
        if (!typesMatch(from.getType(), to.getType()))
            problems.add(new Object[] { Integer.valueOf(PROBLEM_TYPE), new IString(CLASS, -1,
                "Data flow from {0} ({1}) to {2} ({3}) joins different data types.", describe(from, fromIdx),
                from.getType(), describe(to, toIdx), to.getType()) });
        if (fs == Variable.STRUCT_ARRAY && from.getStructure() == Variable.STRUCT_ARRAY
            && to.getStructure() == Variable.STRUCT_ARRAY
            && !indecesMatch((ArrayVariable) from, fromIdx, (ArrayVariable) to, toIdx))
            problems.add(new Object[] { Integer.valueOf(PROBLEM_SHAPE), new IString(CLASS, -1,
                "Data flow from {0} to {1} joins arrays of different sizes.", describe(from, fromIdx),
                describe(to, toIdx)) });
    }

    /**
     * The structure seen through the indexes: an array element counts as a scalar.
     */
    private static int structureOf(DtVariable var, int[] idx) throws DtModelException, VariableException
    {
        int s = var.getStructure();
        if (s == Variable.STRUCT_ARRAY && idx != null)
        {
            int[] shape = sliceShape((ArrayVariable) var, idx);
            if (shape != null && shape.length == 0)
                return Variable.STRUCT_SCALAR;
        }
        return s;
    }

    private static String describe(DtVariable var, int[] idx)
    {
        try
        {
            String owner = var.getParentComponent() == null ? "" : var.getParentComponent().getName() + ":";
            String path = VariableUtil.getVariablePathAsString(var);
            return owner + path + (idx == null ? "" : "[" + VariableUtil.indexesToString(idx) + "]");
        }
        catch (Exception e)
        {
            return var.getName();
        }
    }
}
