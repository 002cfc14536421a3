/*
 * Builds the calculator's built-in function table and operator list on first use, and holds the
 * type and evaluation helpers they share. Plain Real math wraps a lambda in Dbl. Type-sensitive
 * functions and all operators wrap one in Scal with a Typed rule for the result type. size, dim,
 * the aggregates and the index finders read whole variables. getFunctions and getOperators each
 * build their collection once under the class lock. The static IF field is assigned by
 * getFunctions and AND and OR by getOperators, so each stays null until its getter has run once.
 */
package com.elranex.system.sdk.calc;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.calc.AbstractDoubleFunction;
import com.elranex.sdk.calc.AbstractFunction;
import com.elranex.sdk.calc.AbstractScalarFunction;
import com.elranex.sdk.calc.CalcException;
import com.elranex.sdk.calc.Function;
import com.elranex.sdk.calc.FunctionEnv;
import com.elranex.sdk.calc.FunctionEnv.BaseType;
import com.elranex.sdk.calc.Operator;
import com.elranex.sdk.calc.ScalarEnv;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The built-in functions (those that the function menus list, plus <code>modulus</code>, the
 * name the menu inserts for <code>mod</code>) and the built-in operators.
 * <p>
 * Integer arithmetic stays Integer except for <code>/</code> and <code>^</code>, which give Real;
 * <code>+</code> with a String concatenates; comparisons and logic give Bool. All operators and
 * most functions work element by element on arrays, with scalars broadcast.
 */
final class Builtins
{
    /**
     * CLASS is the key that ResMgr and IString receive for every message of this class.
     */
    private static final transient Class CLASS = Builtins.class;

    /**
     * Implemented by the built-ins whose result type follows from their argument types; the scan
     * uses it to type new variables without evaluating.
     */
    interface Typed
    {
        /**
         * @param argTypes The data-type names of the arguments
         * @return The data-type name of the result
         */
        String inferType(String[] argTypes);
    }

    /**
     * The evaluation step of a Dbl: it receives the argument values in call order, a[0] being the
     * first argument, and returns the Real result.
     */
    private interface DoubleBody
    {
        double eval(double[] a) throws CalcException;
    }

    /**
     * The evaluation step of a Scal: it reads typed arguments from the ScalarEnv and must deliver
     * its value through env.setResult.
     */
    private interface ScalarBody
    {
        void eval(ScalarEnv env) throws CalcException, VariableException;
    }

    /** A Real function of Real arguments, element by element. */
    private static final class Dbl extends AbstractDoubleFunction
    {
        /**
         * The lambda that eval delegates to; a count of 0 marks the constants and rand below.
         */
        private final DoubleBody body;

        Dbl(String name, int nargs, String desc, DoubleBody body)
        {
            super(name, nargs);
            this.description = desc;
            this.body = body;
        }

        @Override
        public double eval(double[] argumentValues) throws CalcException
        {
            return body.eval(argumentValues);
        }
    }

    /** A scalar function, element by element, whose result type follows from its arguments. */
    private static final class Scal extends AbstractScalarFunction implements Typed
    {
        /**
         * body computes the value, while typer answers inferType without evaluating; callers pass
         * NUMERIC, REAL_T, INT_T, BOOL_T or a custom lambda.
         */
        private final ScalarBody body;
        private final Typed typer;

        Scal(String name, int nargs, String desc, Typed typer, ScalarBody body)
        {
            super(name, nargs);
            this.description = desc;
            this.body = body;
            this.typer = typer;
        }

        @Override
        public void eval(ScalarEnv env) throws CalcException, VariableException
        {
            body.eval(env);
        }

        public String inferType(String[] argTypes)
        {
            return typer.inferType(argTypes);
        }
    }

    /**
     * One shared generator for rand(); each evaluation draws the next value from it, and no seed
     * is set.
     */
    private static final Random RANDOM = new Random();

    /**
     * Both stay null until the first getFunctions or getOperators call; because the getters are
     * synchronized, concurrent first callers still trigger only one build.
     */
    private static Map<String, Function> functions = null;
    private static List<Operator> operators = null;

    /** The built-in <code>if</code>; the evaluator treats it as a lazy special form. */
    static Function IF;

    private Builtins()
    {
    }

    private static String msg(String text)
    {
        // Looks the text up through ResMgr under id -1, with the English text as the default;
        // every description passes through here.
        return ResMgr.getMessage(CLASS, -1, text);
    }

    /**
     * @return The built-in functions by lower-case name (aliases included)
     */
    static synchronized Map<String, Function> getFunctions()
    {
        // Only the first call builds the map; later calls return the same unmodifiable map, so
        // callers cannot add or remove functions.
        if (functions == null)
            functions = Collections.unmodifiableMap(createFunctions());
        return functions;
    }

    /**
     * @return The built-in operators
     */
    static synchronized List<Operator> getOperators()
    {
        if (operators == null)
            operators = Collections.unmodifiableList(createOperators());
        return operators;
    }

    // ---------------------------------------------------------------- type helpers

    private static boolean isIntLike(BaseType b)
    {
        // Bool counts as integer, so Bool operands take the long arithmetic paths, and NUMERIC
        // types true + 1 as Integer.
        return b == BaseType.INT || b == BaseType.BOOLEAN;
    }

    private static boolean isIntLike(String type)
    {
        // The same rule applied to data-type names, which the Typed rules use before any value
        // exists.
        return CalcVars.INTEGER.equals(type) || CalcVars.BOOL.equals(type);
    }

    /** Integer if every argument is Integer (or Bool), else Real. */
    private static final Typed NUMERIC = types -> {
        // Examples: {Integer, Bool} gives Integer and {Integer, Real} gives Real. A String or any
        // other name also gives Real, and an empty list gives Integer.
        for (String t : types)
            if (!isIntLike(t))
                return CalcVars.REAL;
        return CalcVars.INTEGER;
    };

    /**
     * Fixed result types: REAL_T for / and ^, INT_T for round, int and fact, and BOOL_T for
     * comparisons and logic.
     */
    private static final Typed REAL_T = types -> CalcVars.REAL;
    private static final Typed INT_T = types -> CalcVars.INTEGER;
    private static final Typed BOOL_T = types -> CalcVars.BOOL;

    private static boolean bothIntLike(ScalarEnv env) throws CalcException, VariableException
    {
        // True only when both operands are Integer or Bool, which is the condition for exact long
        // arithmetic.
        return isIntLike(env.getArgType(0)) && isIntLike(env.getArgType(1));
    }

    private static CalcException divByZero(String name)
    {
        // Raised only on the integer paths of mod and %; Real division by zero yields Infinity or
        // NaN instead.
        return new CalcException(new IString(CLASS, -1, "Integer division by zero in {0}.", name));
    }

    /**
     * Compares two arguments: as strings if either is a String, else as numbers.
     */
    private static int compare(ScalarEnv env) throws CalcException, VariableException
    {
        // A String on either side makes the comparison textual through String.compareTo, which is
        // case-sensitive and orders by character code.
        BaseType a = env.getArgType(0);
        BaseType b = env.getArgType(1);
        if (a == BaseType.STRING || b == BaseType.STRING)
            return env.getAsString(0).compareTo(env.getAsString(1));
        // Two int-like values compare as longs, which keeps values above 2^53 exact where doubles
        // would round them.
        if (isIntLike(a) && isIntLike(b))
            return Long.compare(env.getAsInt(0), env.getAsInt(1));
        double x = env.getAsReal(0);
        double y = env.getAsReal(1);
        // NaN compares unequal to everything.
        if (Double.isNaN(x) || Double.isNaN(y))
            return Integer.MIN_VALUE;
        // The Integer.MIN_VALUE sentinel makes == false and != true; less and lessOrEqual test for
        // it explicitly, and greater and greaterOrEqual need no test because it is negative.
        // Double.compare also orders -0.0 below 0.0, so those two compare unequal here.
        return Double.compare(x, y);
    }

    // ---------------------------------------------------------------- functions

    private static void put(Map<String, Function> m, Function f)
    {
        // Keys are lower-cased, so lookups must use lower-case names: absSum is stored as
        // "abssum". A later function with the same lower-case name replaces the earlier entry.
        m.put(f.getName().toLowerCase(), f);
    }

    private static Map<String, Function> createFunctions()
    {
        // LinkedHashMap keeps insertion order, so iteration lists the functions in the groups
        // below: arithmetic, constants, logical, arrays, trigonometric, hyperbolic.
        Map<String, Function> m = new LinkedHashMap<String, Function>();

        // Arithmetic
        put(m, new Dbl("sqrt", 1, msg("sqrt(x) - square root"), a -> Math.sqrt(a[0])));
        put(m, new Dbl("power", 2, msg("power(x,y) - power"), a -> Math.pow(a[0], a[1])));
        put(m, new Dbl("ln", 1, msg("ln(x) - natural logarithm"), a -> Math.log(a[0])));
        put(m, new Dbl("exp", 1, msg("exp(x) - E to the power"), a -> Math.exp(a[0])));
        put(m, new Dbl("log10", 1, msg("log10(x) - log base 10"), a -> Math.log10(a[0])));
        // abs keeps integers integral: Integer -5 gives Integer 5, and Real -2.5 gives Real 2.5.
        put(m, new Scal("abs", 1, msg("abs(x) - absolute value"), NUMERIC, env -> {
            if (isIntLike(env.getArgType(0)))
                env.setResult(Math.abs(env.getAsInt(0)));
            else
                env.setResult(Math.abs(env.getAsReal(0)));
        }));
        // mod shares remainder with the % operator, so both give the same results and the same
        // zero-divisor error; one instance serves both the "mod" and "modulus" keys.
        Scal mod = new Scal("mod", 2, msg("mod(x,y) - modulus"), NUMERIC, env -> remainder(env, "mod"));
        put(m, mod);
        // The function menu inserts "modulus( , )" for mod.
        m.put("modulus", mod);
        // Math.round rounds halves upward to a long: round(2.5) gives 3 and round(-2.5) gives -2.
        put(m, new Scal("round", 1, msg("round(x) - round to integer"), INT_T, env -> env.setResult(Math.round(env.getAsReal(0)))));
        // The long cast truncates toward zero: int(-2.7) gives -2, whereas floor gives -3.
        put(m, new Scal("int", 1, msg("int(x) - truncate to integer"), INT_T, env -> {
            if (isIntLike(env.getArgType(0)))
                env.setResult(env.getAsInt(0));
            else
                env.setResult((long) env.getAsReal(0));
        }));
        put(m, new Dbl("ceil", 1, msg("ceil(x) - ceiling"), a -> Math.ceil(a[0])));
        put(m, new Dbl("floor", 1, msg("floor(x) - floor"), a -> Math.floor(a[0])));
        // angle swaps the argument order relative to atan2: angle(x,y) computes Math.atan2(y, x),
        // so angle(0,1) is pi/2 while atan2(0,1) is 0.
        put(m, new Dbl("angle", 2, msg("angle(x,y) - Converts rectangular coordinates (y, x) to polar"), a -> Math.atan2(a[1], a[0])));
        put(m, new Scal("fact", 1, msg("fact(i) - factorial"), INT_T, env -> {
            long n = env.getAsInt(0);
            if (n < 0)
                throw new CalcException(new IString(CLASS, -1, "fact({0}) is not defined for negative numbers.", Long.valueOf(n)));
            // 20! is the largest factorial that fits in a long, so up to 20 the result is exact,
            // for example fact(5) = 120.
            if (n <= 20)
            {
                long r = 1;
                for (long i = 2; i <= n; i++)
                    r *= i;
                env.setResult(r);
            }
            else
            {
                // Beyond 20 the product accumulates in a double, and the loop stops early once it
                // reaches Infinity, which happens from 171 on.
                double r = 1;
                for (long i = 2; i <= n && !Double.isInfinite(r); i++)
                    r *= i;
                env.setResult(r);
            }
        }));
        // rand takes no arguments, and each evaluation yields a fresh value in [0, 1).
        put(m, new Dbl("rand", 0, msg("rand() - random number 0..1"), a -> RANDOM.nextDouble()));

        // Constants
        put(m, new Dbl("e", 0, msg("e"), a -> Math.E));
        // Like e, these constants are zero-argument functions that return a fixed double.
        put(m, new Dbl("pi", 0, msg("pi"), a -> Math.PI));
        put(m, new Dbl("inf", 0, msg("inf - Infinity"), a -> Double.POSITIVE_INFINITY));
        put(m, new Dbl("nan", 0, msg("nan - Not A Number"), a -> Double.NaN));

        // Logical
        IF = new Scal("if", 3, msg("if(b,x,y) - conditional - if b then x else y"), types -> {
            // types[0] is the condition's type and does not affect the result; a missing branch
            // type defaults to Real. When both branches share a type it is kept, so two Strings
            // give String; otherwise NUMERIC decides, so Integer with Real gives Real.
            String a = types.length > 1 ? types[1] : CalcVars.REAL;
            String b = types.length > 2 ? types[2] : CalcVars.REAL;
            if (a.equals(b))
                return a;
            return NUMERIC.inferType(new String[] {a, b});
        }, env -> {
            // pick is the argument index of the chosen branch, 1 for true and 2 for false; other =
            // 3 - pick is the branch not taken.
            int pick = env.getAsBool(0) ? 1 : 2;
            int other = 3 - pick;
            BaseType p = env.getArgType(pick);
            // Example: if(c, 2, 3.5) gives Real 2.0 when c is true and passes 3.5 through when c
            // is false. Any other pairing, such as Integer with Bool, passes the chosen value
            // through as it is.
            BaseType o = env.getArgType(other);
            // Integer and Real branches give a Real result either way.
            if (p == BaseType.INT && o == BaseType.REAL)
                env.setResult(env.getAsReal(pick));
            else
                env.setResult(env.getScalarArg(pick));
        });
        put(m, IF);
        // true and false are zero-argument Bool functions, not literals.
        put(m, new Scal("true", 0, msg("true - logical true"), BOOL_T, env -> env.setResult(true)));
        put(m, new Scal("false", 0, msg("false - logical false"), BOOL_T, env -> env.setResult(false)));

        // Arrays
        put(m, new Size());
        put(m, new Dim());
        // Each enum constant yields one function, so adding a Kind adds a function named by its
        // fname.
        for (Aggregate.Kind k : Aggregate.Kind.values())
            put(m, new Aggregate(k));
        for (IndexOf.Kind k : IndexOf.Kind.values())
            put(m, new IndexOf(k));

        // Trigonometric
        put(m, new Dbl("sin", 1, msg("sin(x) - sine"), a -> Math.sin(a[0])));
        put(m, new Dbl("cos", 1, msg("cos(x) - cosine"), a -> Math.cos(a[0])));
        put(m, new Dbl("tan", 1, msg("tan(x) - tangent"), a -> Math.tan(a[0])));
        // The reciprocals follow IEEE division: csc(0) gives Infinity, while sec(pi/2) gives a
        // huge finite value because Math.cos(Math.PI/2) is not exactly zero.
        put(m, new Dbl("sec", 1, msg("sec(x) - secant"), a -> 1.0 / Math.cos(a[0])));
        put(m, new Dbl("csc", 1, msg("csc(x) - cosecant"), a -> 1.0 / Math.sin(a[0])));
        put(m, new Dbl("cot", 1, msg("cot(x) - cotangent"), a -> 1.0 / Math.tan(a[0])));
        put(m, new Dbl("asin", 1, msg("asin(x) - arc sine"), a -> Math.asin(a[0])));
        put(m, new Dbl("acos", 1, msg("acos(x) - arc cosine"), a -> Math.acos(a[0])));
        put(m, new Dbl("atan", 1, msg("atan(x) - arc tangent"), a -> Math.atan(a[0])));
        // atan2 keeps Math.atan2's order, with the first argument as the y coordinate: atan2(1,0)
        // is pi/2.
        put(m, new Dbl("atan2", 2, msg("atan2(x,y) - arc tangent of x/y"), a -> Math.atan2(a[0], a[1])));
        // The inverse reciprocals invert the argument first: asec(2) = acos(0.5) = pi/3.
        put(m, new Dbl("asec", 1, msg("asec(x) - arc secant"), a -> Math.acos(1.0 / a[0])));
        put(m, new Dbl("acsc", 1, msg("acsc(x) - arc cosecant"), a -> Math.asin(1.0 / a[0])));
        put(m, new Dbl("acot", 1, msg("acot(x) - arc cotangent"), a -> Math.atan(1.0 / a[0])));

        // Hyperbolic
        put(m, new Dbl("sinh", 1, msg("sinh(x) - hyperbolic sine"), a -> Math.sinh(a[0])));
        put(m, new Dbl("cosh", 1, msg("cosh(x) - hyperbolic cosine"), a -> Math.cosh(a[0])));
        put(m, new Dbl("tanh", 1, msg("tanh(x) - hyperbolic tangent"), a -> Math.tanh(a[0])));
        put(m, new Dbl("sech", 1, msg("sech(x) - hyperbolic secant"), a -> 1.0 / Math.cosh(a[0])));
        put(m, new Dbl("csch", 1, msg("csch(x) - hyperbolic cosecant"), a -> 1.0 / Math.sinh(a[0])));
        put(m, new Dbl("coth", 1, msg("coth(x) - hyperbolic cotangent"), a -> 1.0 / Math.tanh(a[0])));
        put(m, new Dbl("asinh", 1, msg("asinh(x) - hyperbolic arc sine"), a -> asinh(a[0])));
        put(m, new Dbl("acosh", 1, msg("acosh(x) - hyperbolic arc cosine"), a -> acosh(a[0])));
        put(m, new Dbl("atanh", 1, msg("atanh(x) - hyperbolic arc tangent"), a -> atanh(a[0])));
        put(m, new Dbl("asech", 1, msg("asech(x) - hyperbolic arc secant"), a -> acosh(1.0 / a[0])));
        put(m, new Dbl("acsch", 1, msg("acsch(x) - hyperbolic arc cosecant"), a -> asinh(1.0 / a[0])));
        put(m, new Dbl("acoth", 1, msg("acoth(x) - hyperbolic arc cotangent"), a -> atanh(1.0 / a[0])));
        return m;
    }

    private static double asinh(double x)
    {
        // ln(x + sqrt(x^2 + 1)), defined for every x; asinh(0) = 0.
        return Math.log(x + Math.sqrt(x * x + 1.0));
    }

    private static double acosh(double x)
    {
        // Needs x >= 1, since below that the square root of a negative yields NaN; acosh(1) = 0.
        return Math.log(x + Math.sqrt(x * x - 1.0));
    }

    private static double atanh(double x)
    {
        // Needs |x| < 1: atanh(0.5) = 0.5 ln 3, about 0.549, and x = 1 gives Infinity.
        return 0.5 * Math.log((1.0 + x) / (1.0 - x));
    }

    private static void remainder(ScalarEnv env, String name) throws CalcException, VariableException
    {
        // Integer or Bool operands use long %, whose sign follows the dividend: -7 mod 3 gives -1
        // and 7 mod -3 gives 1. Any Real operand switches to double %, so 7.5 mod 2 gives 1.5, and
        // a zero divisor yields NaN rather than an error.
        if (bothIntLike(env))
        {
            long d = env.getAsInt(1);
            if (d == 0)
                throw divByZero(name);
            env.setResult(env.getAsInt(0) % d);
        }
        else
            env.setResult(env.getAsReal(0) % env.getAsReal(1));
    }

    /**
     * size(x): the number of elements of an array (1 for a scalar, the member count of an
     * aggregate).
     */
    private static final class Size extends AbstractFunction implements Typed
    {
        Size()
        {
            super("size", 1);
            description = msg("size(arr) - number of elements in array");
            // returnType and returnStructure declare the scalar Integer result alongside
            // inferType.
            returnType = CalcVars.INTEGER;
            returnStructure = Variable.STRUCT_SCALAR;
        }

        public String inferType(String[] argTypes)
        {
            return CalcVars.INTEGER;
        }

        @Override
        public Variable eval(FunctionEnv env) throws CalcException, VariableException
        {
            Variable a = env.getArgument(0);
            long n;
            switch (a.getStructure())
            {
                // An array's count comes from CalcVars.count of its dimension sizes and an
                // aggregate counts its members; any other structure counts as 1.
                case Variable.STRUCT_ARRAY: n = CalcVars.count(((ArrayVariable) a).getDimSize()); break;
                case Variable.STRUCT_AGGREGATE: n = ((AggregateVariable) a).getMemberList().size(); break;
                default: n = 1; break;
            }
            ScalarVariable r = env.createScalar(CalcVars.INTEGER);
            r.getValueObj().setValue(n);
            return r;
        }
    }

    /**
     * dim(arr, d): the size of dimension d of an array, counting dimensions from 1.
     */
    private static final class Dim extends AbstractFunction implements Typed
    {
        Dim()
        {
            super("dim", 2);
            description = msg("dim(arr,dim) - size of one dim of array");
            returnType = CalcVars.INTEGER;
            returnStructure = Variable.STRUCT_SCALAR;
        }

        public String inferType(String[] argTypes)
        {
            return CalcVars.INTEGER;
        }

        @Override
        public Variable eval(FunctionEnv env) throws CalcException, VariableException
        {
            Variable a = env.getArgument(0);
            Variable d = env.getArgument(1);
            // The dimension number is converted by CalcVars.asInt according to its base type, so a
            // Real argument goes through that conversion.
            if (d.getStructure() != Variable.STRUCT_SCALAR)
                throw new CalcException(new IString(CLASS, -1, "The second argument of dim must be a scalar."));
            long k = CalcVars.asInt(((ScalarVariable) d).getValueObj(), env.getBaseType(d));
            // A non-array gets an empty dimension list, so dim of it always fails the range check.
            // For a 3 by 5 array, dim(a,2) gives 5 and dim(a,3) throws.
            int[] dims = a.getStructure() == Variable.STRUCT_ARRAY ? ((ArrayVariable) a).getDimSize() : new int[0];
            if (k < 1 || k > dims.length)
                throw new CalcException(new IString(CLASS, -1, "{0} has no dimension {1}.", a.getName(), Long.valueOf(k)));
            ScalarVariable r = env.createScalar(CalcVars.INTEGER);
            r.getValueObj().setValue((long) dims[(int) k - 1]);
            return r;
        }
    }

    /**
     * Collects the values of all arguments (scalars and array elements) as doubles, and whether
     * all of them are integers.
     */
    private static double[] values(FunctionEnv env, boolean[] allInt, String name) throws CalcException, VariableException
    {
        // Scalars contribute one value and arrays all their elements in flat order, so sum(2,
        // [1,3]) sees [2, 1, 3]. allInt is a one-element out parameter that ends true only if
        // every argument's base type is Integer or Bool. An aggregate argument raises an error.
        List<Double> list = new ArrayList<Double>();
        boolean ints = true;
        for (int i = 0; i < env.getNargs(); i++)
        {
            Variable a = env.getArgument(i);
            BaseType b = env.getBaseType(a);
            if (!isIntLike(b))
                ints = false;
            if (a.getStructure() == Variable.STRUCT_SCALAR)
            {
                list.add(Double.valueOf(CalcVars.asReal(((ScalarVariable) a).getValueObj(), b)));
            }
            else if (a.getStructure() == Variable.STRUCT_ARRAY)
            {
                ArrayVariable av = (ArrayVariable) a;
                int n = CalcVars.count(av.getDimSize());
                for (int k = 0; k < n; k++)
                    list.add(Double.valueOf(CalcVars.asReal(av.getValueObj(k), b)));
            }
            else
                throw new CalcException(new IString(CLASS, -1, "Function {0} takes scalars and arrays only.", name));
        }
        allInt[0] = ints;
        double[] rv = new double[list.size()];
        for (int i = 0; i < rv.length; i++)
            rv[i] = list.get(i).doubleValue();
        return rv;
    }

    private static Variable number(FunctionEnv env, double v, boolean asInt) throws CalcException, VariableException
    {
        // With asInt the double is cast to long, which truncates. The aggregates pass asInt only
        // when every input was integral, so integer sums come back exact while they stay within
        // double precision.
        ScalarVariable r = env.createScalar(asInt ? CalcVars.INTEGER : CalcVars.REAL);
        if (asInt)
            r.getValueObj().setValue((long) v);
        else
            r.getValueObj().setValue(v);
        return r;
    }

    /**
     * sum, max, min, absSum, absMax, absMin, mean and stdDev over all elements of all arguments.
     */
    private static final class Aggregate extends AbstractFunction implements Typed
    {
        enum Kind
        {
            SUM("sum", "sum(x,y,...) - sum"),
            MAX("max", "max(x,y,...) - maximum"),
            MIN("min", "min(x,y,...) - minimum"),
            ABSSUM("absSum", "absSum(x,y,...) - sum of absolute values"),
            ABSMAX("absMax", "absMax(x,y,...) - maximum absolute value"),
            ABSMIN("absMin", "absMin(x,y,...) - minimum absolute value"),
            MEAN("mean", "mean(x,y,...) - mean"),
            STDDEV("stdDev", "stdDev(x,y,...) - standard deviation");

            final String fname;
            final String desc;

            Kind(String fname, String desc)
            {
                this.fname = fname;
                this.desc = desc;
            }
        }

        private final Kind kind;

        Aggregate(Kind kind)
        {
            // Passes -1 as the argument count, unlike the fixed counts elsewhere, to go with the
            // open x,y,... signatures in the descriptions.
            super(kind.fname, -1);
            this.kind = kind;
            description = msg(kind.desc);
            returnStructure = Variable.STRUCT_SCALAR;
        }

        public String inferType(String[] argTypes)
        {
            // mean and stdDev always type as Real. The other kinds follow NUMERIC, matching eval,
            // which returns Integer exactly when allInt is set.
            if (kind == Kind.MEAN || kind == Kind.STDDEV)
                return CalcVars.REAL;
            return NUMERIC.inferType(argTypes);
        }

        @Override
        public Variable eval(FunctionEnv env) throws CalcException, VariableException
        {
            boolean[] allInt = new boolean[1];
            double[] v = values(env, allInt, getName());
            if (v.length == 0)
                throw new CalcException(new IString(CLASS, -1, "Function {0} needs at least one value.", getName()));
            // The abs kinds take absolute values up front, after which ABSSUM, ABSMAX and ABSMIN
            // share the SUM, MAX and MIN code.
            boolean abs = kind == Kind.ABSSUM || kind == Kind.ABSMAX || kind == Kind.ABSMIN;
            if (abs)
                for (int i = 0; i < v.length; i++)
                    v[i] = Math.abs(v[i]);
            double r;
            switch (kind)
            {
                case SUM:
                case ABSSUM:
                case MEAN:
                case STDDEV:
                {
                    // One pass serves sum, absSum, mean and stdDev; sum(2, [1,3]) gives Integer 6
                    // and mean of the same gives Real 2.0.
                    double s = 0;
                    for (double d : v)
                        s += d;
                    if (kind == Kind.MEAN)
                        return number(env, s / v.length, false);
                    if (kind == Kind.STDDEV)
                    {
                        // Example: for values 1 and 3 the mean is 2 and q is 2, so the result is
                        // sqrt(2/1), about 1.414.
                        double mean = s / v.length;
                        double q = 0;
                        for (double d : v)
                            q += (d - mean) * (d - mean);
                        // The sample standard deviation; a single value has none and gives 0.
                        return number(env, v.length > 1 ? Math.sqrt(q / (v.length - 1)) : 0.0, false);
                    }
                    r = s;
                    break;
                }
                case MAX:
                case ABSMAX:
                    // Starting from v[0] covers a single value; Math.max propagates NaN, so one
                    // NaN element makes the result NaN.
                    r = v[0];
                    for (double d : v)
                        r = Math.max(r, d);
                    break;
                // The default branch serves MIN and ABSMIN.
                default:
                    r = v[0];
                    for (double d : v)
                        r = Math.min(r, d);
                    break;
            }
            return number(env, r, allInt[0]);
        }
    }

    /**
     * maxIdx, minIdx, absMaxIdx and absMinIdx: the (zero-based, flat) index of the extreme element
     * of an array.
     */
    private static final class IndexOf extends AbstractFunction implements Typed
    {
        enum Kind
        {
            MAXIDX("maxIdx", "maxIdx(arr) - index of largest value", false, true),
            MINIDX("minIdx", "minIdx(arr) - index of smallest value", false, false),
            ABSMAXIDX("absMaxIdx", "absMaxIdx(arr) - index of largest absolute value", true, true),
            ABSMINIDX("absMinIdx", "absMinIdx(arr) - index of smallest absolute value", true, false);

            final String fname;
            final String desc;
            final boolean abs;
            final boolean max;

            Kind(String fname, String desc, boolean abs, boolean max)
            {
                this.fname = fname;
                this.desc = desc;
                this.abs = abs;
                this.max = max;
            }
        }

        private final Kind kind;

        IndexOf(Kind kind)
        {
            super(kind.fname, 1);
            this.kind = kind;
            description = msg(kind.desc);
            returnType = CalcVars.INTEGER;
            returnStructure = Variable.STRUCT_SCALAR;
        }

        public String inferType(String[] argTypes)
        {
            return CalcVars.INTEGER;
        }

        @Override
        public Variable eval(FunctionEnv env) throws CalcException, VariableException
        {
            // The integer flag is ignored because the result is always an index; since values
            // flattens its input, a scalar argument yields index 0.
            double[] v = values(env, new boolean[1], getName());
            if (v.length == 0)
                throw new CalcException(new IString(CLASS, -1, "Function {0} needs at least one value.", getName()));
            int best = 0;
            for (int i = 0; i < v.length; i++)
            {
                double a = kind.abs ? Math.abs(v[i]) : v[i];
                double b = kind.abs ? Math.abs(v[best]) : v[best];
                // The strict comparison keeps the first of equal extremes: maxIdx of [4,7,7] is 1,
                // and absMinIdx of [-2,5,2] is 0.
                if (kind.max ? a > b : a < b)
                    best = i;
            }
            return number(env, best, true);
        }
    }

    // ---------------------------------------------------------------- operators

    private static Operator infix(int prec, Operator.OpAssoc assoc, String symbol, Function f)
    {
        return new Operator(Operator.OpType.INFIX, assoc, prec, symbol, f, null);
    }

    private static Operator prefix(String symbol, Function f)
    {
        // Every prefix operator is right-associative at precedence 70, between the multiplicative
        // group at 60 and ^ at 80.
        return new Operator(Operator.OpType.PREFIX, Operator.OpAssoc.RIGHT, 70, symbol, f, null);
    }

    /** The built-in <code>&amp;&amp;</code> and <code>||</code> functions, evaluated lazily. */
    static Function AND;
    /**
     * Like IF, these stay null until getOperators has run once.
     */
    static Function OR;

    private static List<Operator> createOperators()
    {
        // Precedence values rise from || at 10 through the &&, equality, relational, additive and
        // multiplicative groups to ^ at 80; the members of each group share one value and
        // associate left.
        List<Operator> ops = new ArrayList<Operator>();
        final Operator.OpAssoc L = Operator.OpAssoc.LEFT;

        OR = new Scal("or", 2, msg("Logical or"), BOOL_T, env -> env.setResult(env.getAsBool(0) || env.getAsBool(1)));
        AND = new Scal("and", 2, msg("Logical and"), BOOL_T, env -> env.setResult(env.getAsBool(0) && env.getAsBool(1)));
        ops.add(infix(10, L, "||", OR));
        ops.add(infix(20, L, "&&", AND));
        ops.add(infix(30, L, "==", new Scal("equal", 2, msg("Equal to"), BOOL_T, env -> env.setResult(compare(env) == 0))));
        ops.add(infix(30, L, "!=", new Scal("notEqual", 2, msg("Not equal to"), BOOL_T, env -> env.setResult(compare(env) != 0))));
        ops.add(infix(40, L, "<", new Scal("less", 2, msg("Less than"), BOOL_T, env -> {
            int c = compare(env);
            // The explicit sentinel test keeps a NaN operand from counting as smaller, because
            // MIN_VALUE itself is negative.
            env.setResult(c != Integer.MIN_VALUE && c < 0);
        })));
        ops.add(infix(40, L, "<=", new Scal("lessOrEqual", 2, msg("Less than or equal to"), BOOL_T, env -> {
            int c = compare(env);
            env.setResult(c != Integer.MIN_VALUE && c <= 0);
        })));
        // The NaN sentinel is negative, so greater and greaterOrEqual already give false without a
        // test.
        ops.add(infix(40, L, ">", new Scal("greater", 2, msg("Greater than"), BOOL_T, env -> env.setResult(compare(env) > 0))));
        ops.add(infix(40, L, ">=", new Scal("greaterOrEqual", 2, msg("Greater than or equal to"), BOOL_T, env -> env.setResult(compare(env) >= 0))));
        ops.add(infix(50, L, "+", new Scal("add", 2, msg("Addition"), types -> {
            for (String t : types)
                if (CalcVars.STRING.equals(t))
                    return CalcVars.STRING;
            return NUMERIC.inferType(types);
        }, env -> {
            // Any String operand concatenates the string forms of both operands. Otherwise
            // integral operands add as longs, which wrap on overflow without error, and anything
            // else adds as doubles.
            if (env.getArgType(0) == BaseType.STRING || env.getArgType(1) == BaseType.STRING)
                env.setResult(env.getAsString(0) + env.getAsString(1));
            else if (bothIntLike(env))
                env.setResult(env.getAsInt(0) + env.getAsInt(1));
            else
                env.setResult(env.getAsReal(0) + env.getAsReal(1));
        })));
        ops.add(infix(50, L, "-", new Scal("subtract", 2, msg("Subtraction"), NUMERIC, env -> {
            if (bothIntLike(env))
                env.setResult(env.getAsInt(0) - env.getAsInt(1));
            else
                env.setResult(env.getAsReal(0) - env.getAsReal(1));
        })));
        // As with + and -, integral operands multiply as longs and wrap on overflow.
        ops.add(infix(60, L, "*", new Scal("multiply", 2, msg("Multiplication"), NUMERIC, env -> {
            if (bothIntLike(env))
                env.setResult(env.getAsInt(0) * env.getAsInt(1));
            else
                env.setResult(env.getAsReal(0) * env.getAsReal(1));
        })));
        // Division always uses doubles, so 7 / 2 gives 3.5 and 1 / 0 gives Infinity instead of the
        // integer division error.
        ops.add(infix(60, L, "/", new Scal("divide", 2, msg("Division"), REAL_T, env -> env.setResult(env.getAsReal(0) / env.getAsReal(1)))));
        ops.add(infix(60, L, "%", new Scal("remainder", 2, msg("Remainder"), NUMERIC, env -> remainder(env, "%"))));
        // Right associativity makes 2^3^2 mean 2^(3^2) = 512, and the result is Real even for
        // integer operands.
        ops.add(infix(80, Operator.OpAssoc.RIGHT, "^", new Scal("raise", 2, msg("Power"), REAL_T,
            env -> env.setResult(Math.pow(env.getAsReal(0), env.getAsReal(1))))));

        // Integer and Bool operands negate as longs and keep an Integer result; Real operands
        // negate as doubles.
        ops.add(prefix("-", new Scal("negate", 1, msg("Negation"), NUMERIC, env -> {
            if (isIntLike(env.getArgType(0)))
                env.setResult(-env.getAsInt(0));
            else
                env.setResult(-env.getAsReal(0));
        })));
        // The value is unchanged, but NUMERIC types a Bool operand's result as Integer.
        ops.add(prefix("+", new Scal("identity", 1, msg("Unary plus"), NUMERIC, env -> {
            if (isIntLike(env.getArgType(0)))
                env.setResult(env.getAsInt(0));
            else
                env.setResult(env.getAsReal(0));
        })));
        // Logical not always yields Bool, whatever the operand's type.
        ops.add(prefix("!", new Scal("not", 1, msg("Logical not"), BOOL_T, env -> env.setResult(!env.getAsBool(0)))));
        return ops;
    }
}
