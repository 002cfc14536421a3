/*
 * Creates, reads and assigns model variables for the calculation engine. New variables come from
 * DtModelManager, each with the parameter role and the caller's mode. Every typed read or write
 * goes through baseType, which maps the four type names to a BaseType and anything else to OTHER.
 * store dispatches on the structure pair and ends in setValue for each element, which picks a
 * converter by the target's base type; setJava does the same starting from a boxed Java value.
 * Conversions round reals to integers with Math.round, treat non-zero as true, and parse strings
 * through parseReal or parseBool, which throw CalcException on bad text.
 */
package com.elranex.system.sdk.calc;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.calc.CalcException;
import com.elranex.sdk.calc.FunctionEnv.BaseType;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.util.Arrays;

/**
 * Variable helpers of the calculation engine: creating the temporary and new variables (the
 * model's variables, through {@link DtModelManager}), reading values by base type, and assigning
 * with conversion to the target's type.
 */
final class CalcVars
{
    /**
     * Owner class passed to every IString message built here.
     */
    private static final transient Class CLASS = CalcVars.class;

    /**
     * Taken from EsiTypes so that the equals tests in baseType match the model's own type strings.
     */
    static final String REAL = EsiTypes.REAL;
    static final String INTEGER = EsiTypes.INTEGER;
    static final String STRING = EsiTypes.STRING;
    static final String BOOL = EsiTypes.BOOLEAN;

    /** Name given to anonymous temporaries. */
    static final String TEMP_NAME = "temp";

    private CalcVars()
    {
    }

    /**
     * @return The base type of a data-type name
     */
    static BaseType baseType(String type)
    {
        // The match is exact and case-sensitive; a null type falls through to OTHER, because
        // REAL.equals(null) is false.
        if (REAL.equals(type))
            return BaseType.REAL;
        if (INTEGER.equals(type))
            return BaseType.INT;
        if (STRING.equals(type))
            return BaseType.STRING;
        if (BOOL.equals(type))
            return BaseType.BOOLEAN;
        return BaseType.OTHER;
    }

    /**
     * @return The data-type name of a base type (Real for OTHER)
     */
    static String typeName(BaseType b)
    {
        // Inverse of baseType for the four base types only: OTHER maps to Real, so
        // baseType(typeName(OTHER)) gives REAL, not OTHER.
        switch (b)
        {
            case INT: return INTEGER;
            case STRING: return STRING;
            case BOOLEAN: return BOOL;
            default: return REAL;
        }
    }

    static ScalarVariable newScalar(String name, String type, int mode) throws VariableException
    {
        // A null type defaults to Real.
        return DtModelManager.createScalarVariable(name, type == null ? REAL : type, Variable.ROLE_PARAMETER, mode, null, null);
    }

    /**
     * Creates an array; arrays made by a calculation are sizeable, so that assignments can grow
     * them.
     */
    static ArrayVariable newArray(String name, String type, int mode, int[] dims) throws VariableException
    {
        // Null dims give a single dimension of size zero, an empty array; given dims are cloned,
        // so the manager never receives the caller's array itself.
        DtArrayVariable a = DtModelManager.createArrayVariable(name, type == null ? REAL : type, Variable.ROLE_PARAMETER, mode, null,
            dims == null ? new int[] {0} : dims.clone());
        // store depends on this when it resizes an array target to the size of an array source.
        a.setSizeable(true);
        return a;
    }

    static AggregateVariable newAggregate(String name, int mode) throws VariableException
    {
        return DtModelManager.createAggregateVariable(name, Variable.ROLE_PARAMETER, mode);
    }

    /**
     * Creates a new variable of the structure, type and size of src, holding a copy of its values.
     */
    static Variable newLike(String name, Variable src, int mode) throws VariableException, CalcException
    {
        // Each branch first builds an empty variable of the same shape and then fills it through
        // store, so values are converted by the same rules as an assignment.
        switch (src.getStructure())
        {
            case Variable.STRUCT_SCALAR:
            {
                ScalarVariable v = newScalar(name, src.getType(), mode);
                store(v, src);
                return v;
            }
            case Variable.STRUCT_ARRAY:
            {
                ArrayVariable v = newArray(name, src.getType(), mode, ((ArrayVariable) src).getDimSize());
                store(v, src);
                return v;
            }
            case Variable.STRUCT_AGGREGATE:
            {
                AggregateVariable v = newAggregate(name, mode);
                // Members are copied recursively under their own names and with the same mode, so
                // nested aggregates are copied to any depth.
                for (Variable m : ((AggregateVariable) src).getMemberList())
                    v.addMember(newLike(m.getName(), m, mode));
                return v;
            }
            default:
                // Any structure other than scalar, array or aggregate is rejected, at any depth of
                // an aggregate.
                throw new CalcException(new IString(CLASS, -1, "Variables of structure {0} are not supported in calculations.",
                    VariableUtil.getStructDesc(src.getStructure())));
        }
    }

    /**
     * @return The dimensions of an array, or null for other structures
     */
    static int[] dims(Variable v) throws VariableException
    {
        // The instanceof test guards the cast; an ArrayVariable whose structure is reported as
        // something other than an array still yields null.
        return v instanceof ArrayVariable && v.getStructure() == Variable.STRUCT_ARRAY ? ((ArrayVariable) v).getDimSize() : null;
    }

    /**
     * @return The number of elements for the dimensions
     */
    static int count(int[] dims)
    {
        // Product of all dimensions: [3, 4] gives 12, [0] gives 0 and an empty dims array gives 1.
        int n = 1;
        for (int d : dims)
            n *= d;
        return n;
    }

    /**
     * Assigns src to target, converting to the target's type. An array target takes the size of
     * an array source; a scalar source is broadcast to every element of an array target.
     */
    static void store(Variable target, Variable src) throws VariableException, CalcException
    {
        // The structures are compared before any cast, so each cast below matches the branch it
        // sits in.
        int ts = target.getStructure();
        int ss = src.getStructure();
        if (ts == Variable.STRUCT_SCALAR && ss == Variable.STRUCT_SCALAR)
        {
            setValue(((ScalarVariable) target).getValueObj(), target.getType(), ((ScalarVariable) src).getValueObj(), src.getType());
        }
        else if (ts == Variable.STRUCT_ARRAY && ss == Variable.STRUCT_ARRAY)
        {
            ArrayVariable ta = (ArrayVariable) target;
            ArrayVariable sa = (ArrayVariable) src;
            int[] sd = sa.getDimSize();
            // On a size mismatch the target takes the source's size: a target of [2] and a source
            // of [3, 4] becomes [3, 4] and then 12 elements are copied.
            if (!Arrays.equals(ta.getDimSize(), sd))
            {
                try
                {
                    // Cloned so that the target does not share the source's dims array; a refusal
                    // from the model is rethrown as a CalcException naming the array and the
                    // requested size.
                    ta.setDimSize(sd.clone());
                }
                catch (VariableException e)
                {
                    throw new CalcException(e, new IString(CLASS, -1, "Array {0} cannot take the size [{1}]: {2}",
                        target.getName(), VariableUtil.indexesToString(sd), e.getMessage()));
                }
            }
            String tt = ta.getType();
            String st = sa.getType();
            // Elements are paired by flat index, which lines up because both arrays now have equal
            // dims.
            int n = count(sd);
            for (int i = 0; i < n; i++)
                setValue(ta.getValueObj(i), tt, sa.getValueObj(i), st);
        }
        else if (ts == Variable.STRUCT_ARRAY && ss == Variable.STRUCT_SCALAR)
        {
            ArrayVariable ta = (ArrayVariable) target;
            Value sv = ((ScalarVariable) src).getValueObj();
            String tt = ta.getType();
            String st = src.getType();
            // Broadcast keeps the target's own size: a scalar Integer 5 into a Real array of [2,
            // 2] sets all four elements to 5.0.
            int n = count(ta.getDimSize());
            for (int i = 0; i < n; i++)
                setValue(ta.getValueObj(i), tt, sv, st);
        }
        else if (ts == Variable.STRUCT_AGGREGATE && ss == Variable.STRUCT_AGGREGATE)
        {
            // Aggregates are copied by the model's assignFrom, with no per-member type conversion
            // here.
            target.assignFrom(src);
        }
        else
        {
            // Every other pair, such as an array into a scalar or an aggregate into an array, is
            // an error.
            throw new CalcException(new IString(CLASS, -1, "Cannot assign {0} {1} to {2} {3}.",
                VariableUtil.getStructDesc(ss), src.getName(), VariableUtil.getStructDesc(ts), target.getName()));
        }
    }

    /**
     * Sets tv (of type ttype) from sv (of type stype), converting between the base types.
     */
    static void setValue(Value tv, String ttype, Value sv, String stype) throws VariableException, CalcException
    {
        // The converter is chosen by the target's type, and the source's base type tells it how to
        // read sv: an Integer target with the String source "2.6" parses 2.6 and rounds it to 3.
        BaseType sb = baseType(stype);
        switch (baseType(ttype))
        {
            case REAL:
                tv.setValue(asReal(sv, sb));
                break;
            case INT:
                tv.setValue(asInt(sv, sb));
                break;
            case BOOLEAN:
                tv.setValue(asBool(sv, sb));
                break;
            case STRING:
                tv.setValue(asString(sv, sb));
                break;
            default:
                // An OTHER target takes the value as it is, with no conversion.
                tv.assignFrom(sv);
                break;
        }
    }

    /**
     * Sets tv (of type ttype) from a Java value (Long, Double, Boolean or String).
     */
    static void setJava(Value tv, String ttype, Object o) throws VariableException, CalcException
    {
        // Dispatch is on the runtime class of o; anything else, null included, goes through
        // String.valueOf, so null becomes the text "null", which parses neither as a number nor as
        // a logical value.
        BaseType tb = baseType(ttype);
        if (o instanceof Double)
        {
            double d = ((Double) o).doubleValue();
            switch (tb)
            {
                // Math.round rounds half up: 2.5 gives 3 and -2.5 gives -2.
                case INT: tv.setValue(Math.round(d)); return;
                case BOOLEAN: tv.setValue(d != 0); return;
                case STRING: tv.setValue(realToString(d)); return;
                default: tv.setValue(d); return;
            }
        }
        if (o instanceof Long)
        {
            long l = ((Long) o).longValue();
            switch (tb)
            {
                case REAL: tv.setValue((double) l); return;
                case BOOLEAN: tv.setValue(l != 0); return;
                case STRING: tv.setValue(Long.toString(l)); return;
                // Covers the INT and OTHER targets.
                default: tv.setValue(l); return;
            }
        }
        if (o instanceof Boolean)
        {
            boolean b = ((Boolean) o).booleanValue();
            switch (tb)
            {
                case REAL: tv.setValue(b ? 1.0 : 0.0); return;
                case INT: tv.setValue(b ? 1L : 0L); return;
                case STRING: tv.setValue(Boolean.toString(b)); return;
                default: tv.setValue(b); return;
            }
        }
        // For a numeric target the text is parsed as a real, and an Integer target rounds it, so
        // "7.6" gives 8.
        String s = String.valueOf(o);
        switch (tb)
        {
            case REAL: tv.setValue(parseReal(s)); return;
            case INT: tv.setValue(Math.round(parseReal(s))); return;
            case BOOLEAN: tv.setValue(parseBool(s)); return;
            default: tv.setValue(s); return;
        }
    }

    /**
     * @return The value as a Long, Double, Boolean or String, by base type
     */
    static Object javaValue(Value v, BaseType b) throws VariableException, CalcException
    {
        switch (b)
        {
            // REAL and OTHER share the default branch and are read through asReal, which reads an
            // OTHER value with getAsReal.
            case INT: return Long.valueOf(v.getAsInt());
            case BOOLEAN: return Boolean.valueOf(v.getAsBoolean());
            case STRING: return v.getAsString();
            default: return Double.valueOf(asReal(v, b));
        }
    }

    static double asReal(Value v, BaseType b) throws VariableException, CalcException
    {
        switch (b)
        {
            // Each converter switches on the source's base type b as passed, not on a type read
            // from v itself.
            case INT: return v.getAsInt();
            case BOOLEAN: return v.getAsBoolean() ? 1.0 : 0.0;
            case STRING: return parseReal(v.getAsString());
            default: return v.getAsReal();
        }
    }

    static long asInt(Value v, BaseType b) throws VariableException, CalcException
    {
        switch (b)
        {
            case INT: return v.getAsInt();
            case BOOLEAN: return v.getAsBoolean() ? 1L : 0L;
            // Text becomes an integer by way of a double: "3.5" gives 4, and "abc" throws the
            // CalcException from parseReal.
            case STRING: return Math.round(parseReal(v.getAsString()));
            default: return Math.round(v.getAsReal());
        }
    }

    static boolean asBool(Value v, BaseType b) throws VariableException, CalcException
    {
        switch (b)
        {
            case INT: return v.getAsInt() != 0;
            case BOOLEAN: return v.getAsBoolean();
            case STRING: return parseBool(v.getAsString());
            // REAL and OTHER count as true when non-zero; NaN is unequal to 0.0 and so counts as
            // true.
            default: return v.getAsReal() != 0.0;
        }
    }

    static String asString(Value v, BaseType b) throws VariableException
    {
        switch (b)
        {
            case INT: return Long.toString(v.getAsInt());
            case BOOLEAN: return Boolean.toString(v.getAsBoolean());
            // Only REAL uses realToString; OTHER is read with getAsString.
            case REAL: return realToString(v.getAsReal());
            default: return v.getAsString();
        }
    }

    /**
     * @return Integral values without a fraction ("3"), others in the shortest round-trip form
     */
    static String realToString(double d)
    {
        // Integral values below 1e15 in magnitude print without a fraction: 3.0 gives "3", 2.5
        // gives "2.5", 1e15 gives "1.0E15", and NaN and the infinities fail the test and print
        // through Double.toString.
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
            return Long.toString((long) d);
        return Double.toString(d);
    }

    static double parseReal(String s) throws CalcException
    {
        try
        {
            // Surrounding whitespace is trimmed before parsing, so " 4 " gives 4.0.
            return Double.parseDouble(s.trim());
        }
        catch (NumberFormatException e)
        {
            throw new CalcException(new IString(CLASS, -1, "\"{0}\" is not a number.", s));
        }
    }

    static boolean parseBool(String s) throws CalcException
    {
        String t = s.trim();
        // Only "true" and "false", in any case, are accepted; "1" or "yes" throws.
        if ("true".equalsIgnoreCase(t))
            return true;
        if ("false".equalsIgnoreCase(t))
            return false;
        throw new CalcException(new IString(CLASS, -1, "\"{0}\" is not a logical value.", s));
    }
}
