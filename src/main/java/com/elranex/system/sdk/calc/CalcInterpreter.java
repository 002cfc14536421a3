/*
 * Runs parsed calculation text against the variables of a CalcImpl, which creates one interpreter
 * per evaluation and passes it either a single expression statement or each statement in turn.
 * execute finds the statement's iteration variables, repeats assign through the recursive loop
 * once per index combination, and reports to the listener. assign and evalExpression evaluate the
 * right-hand side through eval, which dispatches on the node type and sends every function and
 * operator application through call. The iteration map is the only state shared between these
 * steps; it is filled during one statement and emptied before the next. Errors are given the
 * offsets of the node where they arose and the matching slice of text.
 */
package com.elranex.system.sdk.calc;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.calc.CalcException;
import com.elranex.sdk.calc.CalcExceptionalValueException;
import com.elranex.sdk.calc.CalcListener;
import com.elranex.sdk.calc.Function;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates parsed statements on the calculation's variables.
 * <p>
 * Assignments convert the value to the type of an existing target; an unknown target is
 * created as a local variable with the type (and size) of its value. Reading an unknown name is
 * an error, except that a bare name of a function without arguments (pi, e, true, ...) calls it.
 * A name used as an array index that is not a variable is an iteration variable: the statement
 * runs once for each index of the dimension it indexes (<code>a[i] = b[i] * 2</code>).
 */
final class CalcInterpreter
{
    private static final transient Class CLASS = CalcInterpreter.class;

    /**
     * Supplies variable lookup, local-variable creation, the function table and the
     * exceptional-value setting.
     */
    private final CalcImpl calc;
    /**
     * The whole parsed text; node offsets index into it to cut the snippets that error messages
     * show.
     */
    private final String text;
    /**
     * May be null, in which case nothing is reported.
     */
    private final CalcListener listener;
    /** The values of the iteration variables of the running statement, by lower-case name. */
    private final Map<String, Long> iteration = new HashMap<String, Long>();

    CalcInterpreter(CalcImpl calc, String text, CalcListener listener)
    {
        this.calc = calc;
        this.text = text;
        this.listener = listener;
    }

    /**
     * Gives an exception without a location the location of the node.
     */
    CalcException located(CalcException e, CalcNode n)
    {
        // An end of zero or less means no location yet. Nested calls each pass an exception
        // through located, so the innermost node sets the location and outer nodes leave it
        // unchanged.
        if (e.getEnd() <= 0 && n != null)
        {
            e.setLoc(n.start, n.end);
            if (e.getText() == null)
                e.setText(text.substring(n.start, n.end));
        }
        return e;
    }

    private CalcException error(CalcNode n, IString msg)
    {
        return new CalcException(msg, text.substring(n.start, n.end), n.start, n.end);
    }

    private CalcException error(CalcNode n, VariableException e)
    {
        // The pattern "{0}" keeps the variable layer's message exactly as it was written; the
        // location is added afterwards.
        CalcException ce = new CalcException(e, new IString(CLASS, -1, "{0}", e.getMessage()));
        return located(ce, n);
    }

    // ------------------------------------------------------------------ statements

    /**
     * Evaluates the right-hand side of an expression statement.
     *
     * @return A temporary variable holding the value (never null)
     */
    Variable evalExpression(CalcNode.Stmt st) throws CalcException
    {
        try
        {
            Variable v = eval(st.rhs);
            // A plain name yields the variable itself; the caller gets a copy.
            if (st.rhs instanceof CalcNode.Name)
                v = CalcVars.newLike(CalcVars.TEMP_NAME, v, Variable.MODE_LOCAL);
            // The check runs on the copy. It throws for a NaN or infinite Real unless the
            // calculation allows exceptional values.
            checkExceptional(v, st.rhs);
            return v;
        }
        catch (VariableException e)
        {
            throw error(st.rhs, e);
        }
        catch (CalcException e)
        {
            throw located(e, st.rhs);
        }
    }

    /**
     * Runs one assignment statement (once per combination of its iteration variables) and
     * reports it to the listener.
     */
    void execute(CalcNode.Stmt st) throws CalcException
    {
        try
        {
            String targetName = targetName(st.target);
            // This is reported before any change is made, and only when the target already exists.
            // A statement that creates a new local variable produces an assignEvent but no
            // variableModified. For an indexed target the array's name is reported.
            if (listener != null && calc.lookup(targetName) != null)
                listener.variableModified(targetName, st.start, st.end);

            List<String> names = new ArrayList<String>();
            List<Integer> ranges = new ArrayList<Integer>();
            // names and ranges are filled in parallel: ranges.get(k) is the number of values that
            // names.get(k) takes.
            findIterationVariables(st, names, ranges);

            Variable target;
            if (names.isEmpty())
                target = assign(st);
            else
                target = loop(st, names, ranges, 0);
            // Clearing is needed because the interpreter is reused for every statement. Otherwise
            // an iteration value from one statement would still shadow the same name in the next.
            // The catch blocks clear it for the same reason.
            iteration.clear();

            if (listener != null && target != null)
                listener.assignEvent(target, st.start, st.end);
        }
        catch (VariableException e)
        {
            iteration.clear();
            throw error(st, e);
        }
        catch (CalcException e)
        {
            iteration.clear();
            throw located(e, st);
        }
    }

    static String targetName(CalcNode target)
    {
        // Expects an Index or a Name node; for an Index, the name is that of its base array.
        return target instanceof CalcNode.Index ? ((CalcNode.Index) target).base.name : ((CalcNode.Name) target).name;
    }

    private Variable loop(CalcNode.Stmt st, List<String> names, List<Integer> ranges, int k)
        throws CalcException, VariableException
    {
        Variable target = null;
        // The first name is the outermost loop. With names [i, j] and ranges [2, 3], assign runs
        // six times: (0,0), (0,1), (0,2), (1,0), (1,1), (1,2).
        for (long i = 0; i < ranges.get(k).intValue(); i++)
        {
            iteration.put(names.get(k), Long.valueOf(i));
            if (k + 1 < names.size())
                target = loop(st, names, ranges, k + 1);
            else
                target = assign(st);
        }
        // A range of 0 runs no assignment. The result then falls back to the existing target,
        // which is null for an unknown one, and execute reports nothing.
        if (target == null)
            target = calc.lookup(targetName(st.target));
        return target;
    }

    /**
     * Finds the iteration variables of a statement, in order of appearance, and the number of
     * values each takes: the smallest size of the dimensions it indexes on the right-hand side,
     * or else the size of the dimension it indexes in the target.
     */
    private void findIterationVariables(CalcNode.Stmt st, List<String> names, List<Integer> ranges)
        throws VariableException, CalcException
    {
        // The target is scanned first, so its iteration variables come first in names.
        Map<String, Integer> rhsRange = new HashMap<String, Integer>();
        Map<String, Integer> targetRange = new HashMap<String, Integer>();
        collectIndexUses(st.target, names, targetRange);
        collectIndexUses(st.rhs, names, rhsRange);
        for (String n : names)
        {
            // A right-hand-side range wins over the target's. In a[i] = b[i] * 2, where a has 5
            // elements and b has 3, i takes the values 0 to 2. An unknown a is created and grows
            // to 3.
            Integer r = rhsRange.containsKey(n) ? rhsRange.get(n) : targetRange.get(n);
            // This happens when the name only indexes arrays that do not exist yet, for example
            // when both sides index unknown arrays.
            if (r == null)
                throw error(st, new IString(CLASS, -1, "The range of the iteration variable {0} is not known.", n));
            ranges.add(r);
        }
    }

    private void collectIndexUses(CalcNode n, List<String> names, Map<String, Integer> range)
        throws VariableException
    {
        if (n instanceof CalcNode.Index)
        {
            CalcNode.Index ix = (CalcNode.Index) n;
            Variable base = calc.lookup(ix.base.name);
            // An unknown base array records the name but no range for it.
            int[] dims = base != null ? CalcVars.dims(base) : null;
            for (int p = 0; p < ix.indexes.size(); p++)
            {
                CalcNode in = ix.indexes.get(p);
                // Only a bare name directly inside the brackets counts. In a[i+1] the recursion
                // reaches the Binary node, but a Name inside it is not collected, so i must also
                // appear bare elsewhere in the statement.
                if (in instanceof CalcNode.Name && isIterationName(((CalcNode.Name) in).name))
                {
                    String key = ((CalcNode.Name) in).name.toLowerCase();
                    if (!names.contains(key))
                        names.add(key);
                    if (dims != null && p < dims.length)
                    {
                        Integer old = range.get(key);
                        // Several uses keep the smallest size. With b of size 4 and c of size 3 in
                        // the right-hand side, i gets 3, so no index goes past either array.
                        range.put(key, Integer.valueOf(old == null ? dims[p] : Math.min(old.intValue(), dims[p])));
                    }
                }
                else
                    collectIndexUses(in, names, range);
            }
        }
        else if (n instanceof CalcNode.Call)
        {
            for (CalcNode a : ((CalcNode.Call) n).args)
                collectIndexUses(a, names, range);
        }
        else if (n instanceof CalcNode.Unary)
        {
            collectIndexUses(((CalcNode.Unary) n).operand, names, range);
        }
        else if (n instanceof CalcNode.Binary)
        {
            collectIndexUses(((CalcNode.Binary) n).left, names, range);
            collectIndexUses(((CalcNode.Binary) n).right, names, range);
        }
    }

    /**
     * @return true if the name, used as an index, is an iteration variable: a simple name that is
     * not a variable
     */
    private boolean isIterationName(String name)
    {
        // A dotted name is never an iteration variable, and neither is a name that resolves to a
        // variable; such names are evaluated normally as indexes.
        return name.indexOf('.') < 0 && calc.lookup(name) == null;
    }

    /**
     * Assigns the value of the right-hand side to the target once.
     *
     * @return The target variable
     */
    private Variable assign(CalcNode.Stmt st) throws CalcException, VariableException
    {
        // The right-hand side is evaluated and checked before the target is touched, so a failure
        // leaves an existing target unchanged and creates no local variable.
        Variable rhs = eval(st.rhs);
        checkExceptional(rhs, st.rhs);
        if (st.target instanceof CalcNode.Name)
        {
            CalcNode.Name t = (CalcNode.Name) st.target;
            Variable tv = calc.lookup(t.name);
            if (tv == null)
                return calc.createLocal(t.name, rhs);
            try
            {
                // store converts the value to the type of the existing target; its errors are
                // located at the whole statement.
                CalcVars.store(tv, rhs);
            }
            catch (CalcException e)
            {
                throw located(e, st);
            }
            return tv;
        }

        CalcNode.Index ix = (CalcNode.Index) st.target;
        int[] idx = evalIndexes(ix);
        // Only scalars can be stored in one element, whatever the array's type.
        if (rhs.getStructure() != Variable.STRUCT_SCALAR)
            throw error(st, new IString(CLASS, -1, "Only a single value can be assigned to an element of {0}.", ix.base.name));
        Variable tv = calc.lookup(ix.base.name);
        if (tv == null)
        {
            // A new array is made just large enough for the first index. For example, a[2][4] = x
            // creates a 3 by 5 array of x's type.
            int[] dims = new int[idx.length];
            for (int i = 0; i < idx.length; i++)
                dims[i] = idx[i] + 1;
            tv = CalcVars.newArray(ix.base.name, rhs.getType(), Variable.MODE_LOCAL, dims);
            calc.addLocal(ix.base.name, tv);
        }
        else if (tv.getStructure() != Variable.STRUCT_ARRAY)
            throw error(ix.base, new IString(CLASS, -1, "{0} is not an array.", ix.base.name));
        ArrayVariable av = (ArrayVariable) tv;
        int[] dims = av.getDimSize();
        // The number of indexes must match the array's rank exactly; no extra dimensions are
        // added.
        if (dims.length != idx.length)
            throw error(ix, new IString(CLASS, -1, "{0} has {1} dimensions, not {2}.", ix.base.name,
                Integer.valueOf(dims.length), Integer.valueOf(idx.length)));
        // Writing past the end enlarges each dimension the index reaches. With dims [3] and index
        // [5], the new size is [6]; reading past the end, in evalIndex, is an error instead.
        int[] grown = dims.clone();
        boolean grow = false;
        for (int i = 0; i < idx.length; i++)
        {
            if (idx[i] >= grown[i])
            {
                grown[i] = idx[i] + 1;
                grow = true;
            }
        }
        if (grow)
        {
            try
            {
                av.setDimSize(grown);
            }
            catch (VariableException e)
            {
                throw error(ix, new IString(CLASS, -1, "Index [{0}] is outside of {1}[{2}]: {3}", VariableUtil.indexesToString(idx),
                    ix.base.name, VariableUtil.indexesToString(dims), e.getMessage()));
            }
        }
        // The element takes the array's type, converted from the type of the right-hand side.
        CalcVars.setValue(av.getValueObj(idx), av.getType(), ((ScalarVariable) rhs).getValueObj(), rhs.getType());
        return tv;
    }

    /**
     * Throws CalcExceptionalValueException for a NaN or infinite Real value, unless the
     * calculation allows exceptional values.
     */
    private void checkExceptional(Variable v, CalcNode n) throws CalcException, VariableException
    {
        // Only Real-typed values are checked. Values of any other type, and aggregates (neither
        // scalar nor array), pass unchecked.
        if (calc.isAllowExceptionalValue() || !CalcVars.REAL.equals(v.getType()))
            return;
        if (v.getStructure() == Variable.STRUCT_SCALAR)
            checkExceptional(((ScalarVariable) v).getValueObj().getAsReal(), n);
        else if (v.getStructure() == Variable.STRUCT_ARRAY)
        {
            ArrayVariable av = (ArrayVariable) v;
            // The elements are read by flat position, from 0 to the product of the dimension
            // sizes.
            int count = CalcVars.count(av.getDimSize());
            for (int i = 0; i < count; i++)
                checkExceptional(av.getValueObj(i).getAsReal(), n);
        }
    }

    private void checkExceptional(double d, CalcNode n) throws CalcException
    {
        if (Double.isNaN(d) || Double.isInfinite(d))
            throw new CalcExceptionalValueException(d, new IString(CLASS, -1, "The calculation gives the exceptional value {0}.",
                Double.toString(d)), text.substring(n.start, n.end), n.start, n.end);
    }

    // ------------------------------------------------------------------ expressions

    /**
     * Evaluates an expression node.
     */
    Variable eval(CalcNode n) throws CalcException, VariableException
    {
        if (n instanceof CalcNode.Num)
        {
            CalcNode.Num num = (CalcNode.Num) n;
            ScalarVariable v = CalcVars.newScalar(CalcVars.TEMP_NAME, num.isInt ? CalcVars.INTEGER : CalcVars.REAL, Variable.MODE_LOCAL);
            if (num.isInt)
                v.getValueObj().setValue(num.intValue);
            else
                v.getValueObj().setValue(num.realValue);
            return v;
        }
        if (n instanceof CalcNode.Str)
        {
            ScalarVariable v = CalcVars.newScalar(CalcVars.TEMP_NAME, CalcVars.STRING, Variable.MODE_LOCAL);
            v.getValueObj().setValue(((CalcNode.Str) n).value);
            return v;
        }
        if (n instanceof CalcNode.Name)
            return evalName((CalcNode.Name) n);
        if (n instanceof CalcNode.Index)
            return evalIndex((CalcNode.Index) n);
        if (n instanceof CalcNode.Call)
            return evalCall((CalcNode.Call) n);
        if (n instanceof CalcNode.Unary)
        {
            CalcNode.Unary u = (CalcNode.Unary) n;
            // Operators are applied as functions; the symbol is passed as the name shown in
            // messages.
            return call(u.op.getFunction(), u.op.getSymbol(), new Variable[] {eval(u.operand)}, n);
        }
        CalcNode.Binary b = (CalcNode.Binary) n;
        Function f = b.op.getFunction();
        Variable left = eval(b.left);
        // The built-in && and || skip the right operand when a single left value decides.
        if ((f == Builtins.AND || f == Builtins.OR) && left.getStructure() == Variable.STRUCT_SCALAR)
        {
            boolean l = CalcVars.asBool(((ScalarVariable) left).getValueObj(), CalcVars.baseType(left.getType()));
            // The shortcut applies to OR with a true left value and to AND with a false one. For
            // example, false && x gives false without evaluating x, so x need not exist. A
            // non-scalar left value always goes through call.
            if (l == (f == Builtins.OR))
            {
                ScalarVariable v = CalcVars.newScalar(CalcVars.TEMP_NAME, CalcVars.BOOL, Variable.MODE_LOCAL);
                v.getValueObj().setValue(l);
                return v;
            }
        }
        return call(f, b.op.getSymbol(), new Variable[] {left, eval(b.right)}, n);
    }

    private Variable evalName(CalcNode.Name n) throws CalcException, VariableException
    {
        // Iteration names are stored in lower case, so the lookup ignores case like variable
        // lookup does.
        Long it = iteration.get(n.name.toLowerCase());
        if (it != null)
        {
            ScalarVariable v = CalcVars.newScalar(CalcVars.TEMP_NAME, CalcVars.INTEGER, Variable.MODE_LOCAL);
            v.getValueObj().setValue(it.longValue());
            return v;
        }
        Variable v = calc.lookup(n.name);
        if (v != null)
            return v;
        // The zero-argument function is tried only after variable lookup fails, so a variable with
        // the same name as such a function hides it.
        Function f = calc.getFunction(n.name);
        if (f != null && f.isValidNumArgs(0))
            return call(f, f.getName(), new Variable[0], n);
        throw error(n, new IString(CLASS, -1, "Variable {0} does not exist.", n.name));
    }

    private Variable evalIndex(CalcNode.Index ix) throws CalcException, VariableException
    {
        // Reading needs an existing array and indexes within its current size; the checks below
        // throw instead of growing it.
        Variable base = calc.lookup(ix.base.name);
        if (base == null)
            throw error(ix.base, new IString(CLASS, -1, "Variable {0} does not exist.", ix.base.name));
        if (base.getStructure() != Variable.STRUCT_ARRAY)
            throw error(ix.base, new IString(CLASS, -1, "{0} is not an array.", ix.base.name));
        ArrayVariable av = (ArrayVariable) base;
        int[] idx = evalIndexes(ix);
        int[] dims = av.getDimSize();
        if (dims.length != idx.length)
            throw error(ix, new IString(CLASS, -1, "{0} has {1} dimensions, not {2}.", ix.base.name,
                Integer.valueOf(dims.length), Integer.valueOf(idx.length)));
        for (int i = 0; i < idx.length; i++)
        {
            if (idx[i] >= dims[i])
                throw error(ix, new IString(CLASS, -1, "Index [{0}] is outside of {1}[{2}].", VariableUtil.indexesToString(idx),
                    ix.base.name, VariableUtil.indexesToString(dims)));
        }
        Value ev = av.getValueObj(idx);
        // The element is copied into a temporary scalar, so later writes to the array do not
        // change a value already read.
        ScalarVariable v = CalcVars.newScalar(CalcVars.TEMP_NAME, av.getType(), Variable.MODE_LOCAL);
        CalcVars.setValue(v.getValueObj(), av.getType(), ev, av.getType());
        return v;
    }

    /**
     * Evaluates the (zero-based) indexes of an array element.
     */
    private int[] evalIndexes(CalcNode.Index ix) throws CalcException, VariableException
    {
        int[] idx = new int[ix.indexes.size()];
        for (int i = 0; i < idx.length; i++)
        {
            CalcNode in = ix.indexes.get(i);
            Variable v = eval(in);
            if (v.getStructure() != Variable.STRUCT_SCALAR)
                throw error(in, new IString(CLASS, -1, "An index must be a single value."));
            Value val = ((ScalarVariable) v).getValueObj();
            // Indexes are compared as reals: 2.0 is accepted as 2, 2.5 is rejected, and negative
            // values or values above Integer.MAX_VALUE are out of range.
            double d = CalcVars.asReal(val, CalcVars.baseType(v.getType()));
            if (d != Math.rint(d))
                throw error(in, new IString(CLASS, -1, "The index {0} is not an integer.", Double.toString(d)));
            if (d < 0 || d > Integer.MAX_VALUE)
                throw error(in, new IString(CLASS, -1, "The index {0} is outside of {1}.", CalcVars.realToString(d), ix.base.name));
            idx[i] = (int) d;
        }
        return idx;
    }

    private Variable evalCall(CalcNode.Call c) throws CalcException, VariableException
    {
        Function f = calc.getFunction(c.name);
        // The error is placed on the function-name token, not on the whole call with its
        // arguments.
        if (f == null)
            throw new CalcException(new IString(CLASS, -1, "Unknown function {0}.", c.name), c.token.raw, c.token.start, c.token.end);
        if (!f.isValidNumArgs(c.args.size()))
            throw error(c, new IString(CLASS, -1, "Function {0} does not take {1} arguments.", c.name, Integer.valueOf(c.args.size())));
        // The built-in if evaluates only the branch that a single condition picks.
        if (f == Builtins.IF)
        {
            // With a scalar condition only the chosen branch is evaluated, and a plain-name branch
            // is copied so the caller cannot change the variable itself. A non-scalar condition
            // evaluates all three arguments and leaves the choice to the function.
            Variable cond = eval(c.args.get(0));
            if (cond.getStructure() == Variable.STRUCT_SCALAR)
            {
                boolean b = CalcVars.asBool(((ScalarVariable) cond).getValueObj(), CalcVars.baseType(cond.getType()));
                CalcNode branch = c.args.get(b ? 1 : 2);
                Variable v = eval(branch);
                return branch instanceof CalcNode.Name ? CalcVars.newLike(CalcVars.TEMP_NAME, v, Variable.MODE_LOCAL) : v;
            }
            return call(f, c.name, new Variable[] {cond, eval(c.args.get(1)), eval(c.args.get(2))}, c);
        }
        Variable[] args = new Variable[c.args.size()];
        // Arguments are evaluated left to right before the call, so the first failing argument
        // stops the call.
        for (int i = 0; i < args.length; i++)
            args[i] = eval(c.args.get(i));
        return call(f, c.name, args, c);
    }

    private Variable call(Function f, String name, Variable[] args, CalcNode n) throws CalcException
    {
        Variable r;
        try
        {
            // Exceptions of any kind from the function, including plug-in functions, become
            // CalcExceptions placed at the node. A null result is also treated as an error.
            r = f.eval(new FunctionEnvImpl(name, args));
        }
        catch (CalcException e)
        {
            throw located(e, n);
        }
        catch (VariableException e)
        {
            throw error(n, e);
        }
        catch (RuntimeException e)
        {
            throw error(n, new IString(CLASS, -1, "Function {0} failed: {1}", name, String.valueOf(e)));
        }
        if (r == null)
            throw error(n, new IString(CLASS, -1, "Function {0} returned no value.", name));
        return r;
    }
}
