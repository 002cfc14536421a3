/*
 * Gives a function call its evaluated arguments, lets it create local temporary variables, and
 * maps scalar functions over array arguments. evalScalar first checks every argument's structure
 * and requires all array arguments to have identical dimensions. With no array argument it runs
 * the function once in a ScalarEnvImpl with element -1 and turns the result into a new scalar.
 * Otherwise it runs one ScalarEnvImpl per flat element index, collects the boxed results, promotes
 * their types to one, and writes all results into a new array of the common size. The function
 * reports its result through a setResult overload, which records both the Java value and its type
 * name.
 */
package com.elranex.system.sdk.calc;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.calc.CalcException;
import com.elranex.sdk.calc.FunctionEnv;
import com.elranex.sdk.calc.ScalarEnv;
import com.elranex.sdk.calc.ScalarFunction;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.util.Arrays;

/**
 * The environment a function call sees: its evaluated arguments and the means to create
 * temporary variables. {@link #evalScalar(ScalarFunction)} runs a scalar function once for
 * scalar arguments, or once per element when arguments are arrays (all arrays of one size,
 * scalars broadcast).
 */
final class FunctionEnvImpl implements FunctionEnv
{
    private static final transient Class CLASS = FunctionEnvImpl.class;

    private final String funcName;
    private final Variable[] args;

    /**
     * @param funcName The name of the function called (for messages)
     * @param args The evaluated arguments
     */
    FunctionEnvImpl(String funcName, Variable[] args)
    {
        this.funcName = funcName;
        this.args = args;
    }

    public int getNargs()
    {
        return args.length;
    }

    public BaseType getBaseType(Variable var) throws VariableException
    {
        // Decided by the type name alone, so any type other than the four base types gives OTHER.
        return CalcVars.baseType(var.getType());
    }

    public Variable getArgument(int narg) throws CalcException
    {
        // Indexes are zero-based but the message counts from one: narg 2 appears as "argument 3".
        if (narg < 0 || narg >= args.length)
            throw new CalcException(new IString(CLASS, -1, "Function {0} has no argument {1}.", funcName, Integer.valueOf(narg + 1)));
        return args[narg];
    }

    public AggregateVariable createAggregate() throws CalcException
    {
        // Every unnamed temporary gets the same TEMP_NAME, and all variables created here are
        // local.
        return createNamedAggregate(CalcVars.TEMP_NAME);
    }

    public AggregateVariable createNamedAggregate(String varName) throws CalcException
    {
        try
        {
            return CalcVars.newAggregate(varName, Variable.MODE_LOCAL);
        }
        catch (VariableException e)
        {
            // A model failure is rethrown as a CalcException naming the function.
            throw wrap(e);
        }
    }

    public ArrayVariable createArray(String typeName, int... dims) throws CalcException
    {
        return createNamedArray(typeName, CalcVars.TEMP_NAME, dims);
    }

    public ArrayVariable createNamedArray(String typeName, String varName, int... dims) throws CalcException
    {
        try
        {
            // Null dims give an empty array, and the array is sizeable, through newArray.
            return CalcVars.newArray(varName, typeName, Variable.MODE_LOCAL, dims);
        }
        catch (VariableException e)
        {
            throw wrap(e);
        }
    }

    public ScalarVariable createScalar(String typeName) throws CalcException
    {
        return createNamedScalar(typeName, CalcVars.TEMP_NAME);
    }

    public ScalarVariable createNamedScalar(String typeName, String varName) throws CalcException
    {
        try
        {
            return CalcVars.newScalar(varName, typeName, Variable.MODE_LOCAL);
        }
        catch (VariableException e)
        {
            throw wrap(e);
        }
    }

    private CalcException wrap(VariableException e)
    {
        return new CalcException(e, new IString(CLASS, -1, "Unable to create a variable for function {0}: {1}", funcName, e.getMessage()));
    }

    public Variable evalScalar(ScalarFunction func) throws CalcException
    {
        try
        {
            // Find the common size of the array arguments.
            int[] dims = null;
            // All arguments are checked before the function runs, so a size mismatch or an
            // aggregate argument fails first; [4] and [2, 2] count as different sizes even though
            // both hold four elements.
            for (Variable a : args)
            {
                int s = a.getStructure();
                if (s == Variable.STRUCT_ARRAY)
                {
                    int[] d = ((ArrayVariable) a).getDimSize();
                    if (dims == null)
                        dims = d;
                    else if (!Arrays.equals(dims, d))
                        throw new CalcException(new IString(CLASS, -1, "Array arguments to {0} are not all the same size: [{1}] and [{2}].",
                            func.getName(), VariableUtil.indexesToString(dims), VariableUtil.indexesToString(d)));
                }
                else if (s != Variable.STRUCT_SCALAR)
                {
                    // Aggregates and any other non-scalar structure are rejected.
                    throw new CalcException(new IString(CLASS, -1, "Unsupported argument structure to {0}: {1}",
                        func.getName(), VariableUtil.getStructDesc(s)));
                }
            }

            if (dims == null)
            {
                // Element -1 marks a call with scalar arguments only, since no argument is an
                // array at this point.
                ScalarEnvImpl env = new ScalarEnvImpl(func.getName(), args, -1);
                func.eval(env);
                // toScalar throws a CalcException if the function set no result.
                return env.toScalar(this);
            }

            // Each pass reads element i of every array argument and the whole of every scalar
            // argument, which broadcasts the scalars.
            int n = CalcVars.count(dims);
            Object[] results = new Object[n];
            String type = null;
            for (int i = 0; i < n; i++)
            {
                ScalarEnvImpl env = new ScalarEnvImpl(func.getName(), args, i);
                func.eval(env);
                // Results are collected first because the array's element type is known only once
                // every result's type is known.
                results[i] = env.checkedResult();
                // Results typed Integer, Real, Integer promote to Real, so the Long results are
                // stored as doubles by setJava.
                type = promote(type, env.resultType);
            }
            // The type is null only when there are no elements, as for dims [0]; an empty Real
            // array is returned then.
            ArrayVariable rv = createArray(type == null ? CalcVars.REAL : type, dims);
            String rt = rv.getType();
            for (int i = 0; i < n; i++)
                CalcVars.setJava(rv.getValueObj(i), rt, results[i]);
            return rv;
        }
        catch (VariableException e)
        {
            // A VariableException from reading or creating any variable becomes a CalcException
            // naming the function.
            throw new CalcException(e, new IString(CLASS, -1, "Unable to evaluate {0}: {1}", func.getName(), e.getMessage()));
        }
    }

    /**
     * Common type of the element results: Integer and Real give Real, anything else mixed gives
     * the first type.
     */
    private static String promote(String a, String b)
    {
        // Order matters for mixed kinds: Boolean then Real gives Boolean, Real then Boolean gives
        // Real.
        if (a == null)
            return b;
        if (a.equals(b))
            return a;
        if ((CalcVars.INTEGER.equals(a) || CalcVars.REAL.equals(a)) && (CalcVars.INTEGER.equals(b) || CalcVars.REAL.equals(b)))
            return CalcVars.REAL;
        return a;
    }

    /**
     * The environment of one scalar evaluation: the scalar arguments (or the elements at one index
     * of array arguments) and the result.
     */
    static final class ScalarEnvImpl implements ScalarEnv
    {
        private final String funcName;
        private final Variable[] args;
        /**
         * The same flat index is used for every array argument in this evaluation.
         */
        private final int element;
        private Object result = null;
        /**
         * Holds the type of the last setResult call; null means no result yet, which checkedResult
         * tests.
         */
        private String resultType = null;

        /**
         * @param element The flat element index into array arguments, or -1 for scalars only
         */
        ScalarEnvImpl(String funcName, Variable[] args, int element)
        {
            this.funcName = funcName;
            this.args = args;
            this.element = element;
        }

        public int getNargs()
        {
            return args.length;
        }

        private Variable arg(int idx) throws CalcException
        {
            if (idx < 0 || idx >= args.length)
                throw new CalcException(new IString(CLASS, -1, "Function {0} has no argument {1}.", funcName, Integer.valueOf(idx + 1)));
            return args[idx];
        }

        private Value value(int idx) throws VariableException, CalcException
        {
            Variable a = arg(idx);
            // element must be a valid flat index of the array; evalScalar passes -1 only when no
            // argument is an array.
            if (a.getStructure() == Variable.STRUCT_ARRAY)
                return ((ArrayVariable) a).getValueObj(element);
            // The cast holds for evalScalar's arguments, which were checked to be scalar or array.
            return ((ScalarVariable) a).getValueObj();
        }

        public BaseType getArgType(int idx) throws VariableException, CalcException
        {
            // The declared type of an array argument is also the type of each of its elements.
            return CalcVars.baseType(arg(idx).getType());
        }

        public ScalarVariable getScalarArg(int idx) throws VariableException, CalcException
        {
            Variable a = arg(idx);
            if (a.getStructure() != Variable.STRUCT_ARRAY)
                return (ScalarVariable) a;
            // An element of an array argument is handed over as a scalar copy.
            ScalarVariable v = CalcVars.newScalar(CalcVars.TEMP_NAME, a.getType(), Variable.MODE_LOCAL);
            // A new local scalar is created on every call, with the array's type on both sides of
            // setValue.
            CalcVars.setValue(v.getValueObj(), a.getType(), value(idx), a.getType());
            return v;
        }

        public double getAsReal(int idx) throws VariableException, CalcException
        {
            // Each getAs reads through the argument's own base type: a String argument "4" read by
            // getAsInt gives 4, while unparsable text throws a CalcException.
            return CalcVars.asReal(value(idx), getArgType(idx));
        }

        public long getAsInt(int idx) throws VariableException, CalcException
        {
            return CalcVars.asInt(value(idx), getArgType(idx));
        }

        public boolean getAsBool(int idx) throws VariableException, CalcException
        {
            return CalcVars.asBool(value(idx), getArgType(idx));
        }

        public String getAsString(int idx) throws VariableException, CalcException
        {
            return CalcVars.asString(value(idx), getArgType(idx));
        }

        public void setResult(ScalarVariable v) throws VariableException, CalcException
        {
            BaseType b = CalcVars.baseType(v.getType());
            // The value is taken out of v at once as a boxed Java value; an OTHER type is read as
            // a real and recorded as Real.
            result = CalcVars.javaValue(v.getValueObj(), b);
            resultType = CalcVars.typeName(b);
        }

        public void setResult(double v)
        {
            result = Double.valueOf(v);
            resultType = CalcVars.REAL;
        }

        public void setResult(long v)
        {
            result = Long.valueOf(v);
            resultType = CalcVars.INTEGER;
        }

        public void setResult(boolean v)
        {
            result = Boolean.valueOf(v);
            resultType = CalcVars.BOOL;
        }

        public void setResult(String v)
        {
            result = v;
            resultType = CalcVars.STRING;
        }

        public ScalarVariable createScalar(String type) throws CalcException
        {
            try
            {
                // A null type gives a Real scalar through newScalar.
                return CalcVars.newScalar(CalcVars.TEMP_NAME, type, Variable.MODE_LOCAL);
            }
            catch (VariableException e)
            {
                throw new CalcException(e, new IString(CLASS, -1, "Unable to create a variable for function {0}: {1}", funcName, e.getMessage()));
            }
        }

        Object checkedResult() throws CalcException
        {
            // resultType is tested rather than result, so setResult with a null String still
            // counts as a result.
            if (resultType == null)
                throw new CalcException(new IString(CLASS, -1, "Function {0} did not set a result.", funcName));
            return result;
        }

        ScalarVariable toScalar(FunctionEnvImpl env) throws CalcException, VariableException
        {
            Object o = checkedResult();
            // Created through the outer environment, so a failure message names the function; the
            // value is stored under the same type it was recorded with.
            ScalarVariable v = env.createScalar(resultType);
            CalcVars.setJava(v.getValueObj(), resultType, o);
            return v;
        }
    }
}
