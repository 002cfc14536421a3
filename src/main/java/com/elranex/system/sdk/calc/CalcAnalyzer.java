/*
 * Works out what a parsed calculation does without running it. The constructor does all the
 * analysis, one statement at a time. It fills four shared maps: a role per name token keyed by the
 * token's start offset, a Use per variable keyed by lower-case name, the errors found, and the
 * iteration names of the current statement. Call getUses, getErrors or emit only after
 * construction; emit does no analysis of its own and only replays these maps against the token
 * list.
 */
package com.elranex.system.sdk.calc;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.calc.AbstractFunction;
import com.elranex.sdk.calc.CalcException;
import com.elranex.sdk.calc.CalcListener;
import com.elranex.sdk.calc.Function;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analyses a parsed calculation without evaluating it: which names are variables, functions,
 * constants or iteration variables; how each variable is accessed (read 1, write 2, both 3);
 * the size each array needs; and the type, structure and size of each new variable, inferred from
 * the values assigned to it. {@link #emit(CalcListener, boolean)} reports the result as scan
 * events in text order.
 */
final class CalcAnalyzer
{
    /**
     * Passed as the owning class of every IString error message built below.
     */
    private static final transient Class CLASS = CalcAnalyzer.class;

    /** The role of a name token. */
    enum Role
    {
        /**
         * IGNORED marks names that are never evaluated, such as the left side of an expression;
         * emit reports ITERATION and IGNORED names as plain VARIABLE tokens.
         */
        VARIABLE, FUNCTION, CONSTANT, ITERATION, IGNORED
    }

    /** Static type of an expression. */
    static final class Info
    {
        final String type;
        final int structure;
        final int[] dims;

        Info(String type, int structure, int[] dims)
        {
            // A null type falls back to REAL, so a function without a declared or inferred type
            // still yields a usable Info.
            this.type = type == null ? CalcVars.REAL : type;
            this.structure = structure;
            // Null when the structure is not an array or its sizes cannot be inferred.
            this.dims = dims;
        }
    }

    /** What the calculation does with one variable name. */
    static final class Use
    {
        /** The name as first written. */
        final String name;
        /** The variable that existed before the scan, or null. */
        final Variable existing;
        /**
         * firstIsWrite is fixed when the Use is created, while written turns true on any write. In
         * "x = x + 1" the right side is visited first, so x is read first and gets MODE_INOUT; in
         * "y = 2" y gets MODE_OUTPUT.
         */
        boolean firstIsWrite;
        boolean written;
        /** The type a new variable gets. */
        Info info;
        /** The size the uses need (highest constant index + 1), or null. */
        int[] neededDims;

        Use(String name, Variable existing)
        {
            this.name = name;
            this.existing = existing;
        }

        int mode()
        {
            if (firstIsWrite)
                return Variable.MODE_OUTPUT;
            return written ? Variable.MODE_INOUT : Variable.MODE_INPUT;
        }
    }

    private final CalcImpl calc;
    private final CalcImpl.Parsed parsed;
    private final boolean isExpr;
    /**
     * Keyed by start offset because tree nodes and tokens share offsets, which lets emit find a
     * token's role from t.start alone.
     */
    private final Map<Integer, Role> roles = new HashMap<Integer, Role>();
    /**
     * Insertion order is first-use order, which the fixVar loop in emit follows.
     */
    private final Map<String, Use> uses = new LinkedHashMap<String, Use>();
    private final List<CalcException> errors = new ArrayList<CalcException>();
    /** Iteration variables of the statement being analysed, with their ranges (null if unknown). */
    private final Map<String, Integer> iteration = new HashMap<String, Integer>();

    CalcAnalyzer(CalcImpl calc, CalcImpl.Parsed parsed, boolean isExpr)
    {
        this.calc = calc;
        this.parsed = parsed;
        this.isExpr = isExpr;
        // Statements are analysed in text order, so a variable written in an earlier statement
        // counts as known (through uses) in later ones.
        for (CalcNode.Stmt st : parsed.statements)
            statement(st);
    }

    /**
     * @return The uses of variables by lower-case name, in order of first use
     */
    Map<String, Use> getUses()
    {
        return uses;
    }

    /**
     * @return The errors found by the analysis (unknown functions, wrong argument counts, ...)
     */
    List<CalcException> getErrors()
    {
        return errors;
    }

    private CalcException error(CalcNode n, IString msg)
    {
        return new CalcException(msg, parsed.text.substring(n.start, n.end), n.start, n.end);
    }

    // ------------------------------------------------------------------ analysis

    private void statement(CalcNode.Stmt st)
    {
        // Iteration variables take the range of the dimensions they index, on the right-hand
        // side if they index one there, else in the target.
        iteration.clear();
        // Example: in "c[i] = a[i]" where a has sizes {5} and c is new, rhsRange maps i to 5 and
        // targetRange has no entry, so i gets range 5.
        Map<String, Integer> targetRange = new HashMap<String, Integer>();
        Map<String, Integer> rhsRange = new HashMap<String, Integer>();
        if (!isExpr)
            findIteration(st.target, targetRange);
        // findIteration must run before visit, because visit decides whether a name is an
        // iteration variable by looking in the iteration map.
        findIteration(st.rhs, rhsRange);
        for (String k : iteration.keySet())
            iteration.put(k, rhsRange.containsKey(k) ? rhsRange.get(k) : targetRange.get(k));
        // The right side is visited before the target so that reads are recorded first, which is
        // what Use.mode depends on.
        Info rhs = visit(st.rhs);
        if (st.target == null)
            return;
        if (isExpr)
        {
            // The left-hand side of an expression is not evaluated.
            markIgnored(st.target);
            return;
        }
        if (st.target instanceof CalcNode.Name)
        {
            CalcNode.Name t = (CalcNode.Name) st.target;
            roles.put(Integer.valueOf(t.start), Role.VARIABLE);
            Use u = use(t.name, true);
            // Only the first type inferred for a name is kept; an existing variable already has
            // its info from infoOf, so assignments never change its type.
            if (u.info == null)
                u.info = rhs;
            // Assigning a whole array to a new variable makes the new variable at least as large
            // as that array.
            if (u.existing == null && rhs.dims != null)
                u.neededDims = merge(u.neededDims, rhs.dims);
        }
        else
        {
            CalcNode.Index ix = (CalcNode.Index) st.target;
            // Index expressions on the target are read, so they are visited like any right-hand
            // value.
            for (CalcNode in : ix.indexes)
                visit(in);
            roles.put(Integer.valueOf(ix.base.start), Role.VARIABLE);
            Use u = use(ix.base.name, true);
            // Assigning to an element of a variable with no type yet makes it an array whose
            // elements take the right side's type.
            if (u.info == null)
                u.info = new Info(rhs.type, Variable.STRUCT_ARRAY, null);
            u.neededDims = merge(u.neededDims, needed(ix));
        }
    }

    /**
     * Gives the ignored role to the name or indexed base, but still visits the index expressions
     * so the names inside them get roles.
     */
    private void markIgnored(CalcNode n)
    {
        if (n instanceof CalcNode.Index)
        {
            roles.put(Integer.valueOf(((CalcNode.Index) n).base.start), Role.IGNORED);
            for (CalcNode in : ((CalcNode.Index) n).indexes)
                visit(in);
        }
        else
            roles.put(Integer.valueOf(n.start), Role.IGNORED);
    }

    /**
     * Records a use of a variable name.
     */
    private Use use(String name, boolean write)
    {
        // Names are matched case-insensitively. The Use keeps the spelling of the first
        // occurrence, and lookup gets the spelling passed in.
        String key = name.toLowerCase();
        Use u = uses.get(key);
        if (u == null)
        {
            u = new Use(name, calc.lookup(name));
            u.firstIsWrite = write;
            // An existing variable takes its type, structure and sizes from the variable itself
            // instead of from what is assigned.
            if (u.existing != null)
                u.info = infoOf(u.existing);
            uses.put(key, u);
        }
        if (write)
            u.written = true;
        return u;
    }

    /**
     * @return true if the name is a variable before or during the calculation
     */
    private boolean isKnown(String name)
    {
        // Names written earlier in the calculation count too, even though calc.lookup does not
        // find them yet.
        return uses.containsKey(name.toLowerCase()) || calc.lookup(name) != null;
    }

    /**
     * Walks an expression looking for index positions that hold a plain, undotted name that is not
     * a variable. Each such name becomes an iteration variable of the statement. When the indexed
     * base has known sizes, the name's range in this map is the smallest size at every position
     * where it appears.
     */
    private void findIteration(CalcNode n, Map<String, Integer> range)
    {
        if (n instanceof CalcNode.Index)
        {
            CalcNode.Index ix = (CalcNode.Index) n;
            Info base = isKnown(ix.base.name) ? known(ix.base.name) : null;
            for (int p = 0; p < ix.indexes.size(); p++)
            {
                CalcNode in = ix.indexes.get(p);
                if (in instanceof CalcNode.Name && ((CalcNode.Name) in).name.indexOf('.') < 0 && !isKnown(((CalcNode.Name) in).name))
                {
                    String key = ((CalcNode.Name) in).name.toLowerCase();
                    if (!iteration.containsKey(key))
                        iteration.put(key, null);
                    if (base != null && base.dims != null && p < base.dims.length)
                    {
                        Integer old = range.get(key);
                        // Example: in "a[i] + b[i]" with sizes {4} and {6}, i ends with range 4,
                        // so no index runs past either array.
                        range.put(key, Integer.valueOf(old == null ? base.dims[p] : Math.min(old.intValue(), base.dims[p])));
                    }
                }
                else
                    findIteration(in, range);
            }
        }
        else if (n instanceof CalcNode.Call)
        {
            for (CalcNode a : ((CalcNode.Call) n).args)
                findIteration(a, range);
        }
        else if (n instanceof CalcNode.Unary)
            findIteration(((CalcNode.Unary) n).operand, range);
        else if (n instanceof CalcNode.Binary)
        {
            findIteration(((CalcNode.Binary) n).left, range);
            findIteration(((CalcNode.Binary) n).right, range);
        }
    }

    /**
     * @return The size an indexed use needs: constant index + 1, or the iteration range
     */
    private int[] needed(CalcNode.Index ix)
    {
        // A constant integer index n needs size n + 1, so a[3] needs 4. An iteration name needs
        // its range, and any other index needs 1.
        int[] d = new int[ix.indexes.size()];
        for (int i = 0; i < d.length; i++)
        {
            CalcNode in = ix.indexes.get(i);
            if (in instanceof CalcNode.Num && ((CalcNode.Num) in).isInt)
                d[i] = (int) Math.min(Integer.MAX_VALUE - 1, ((CalcNode.Num) in).intValue) + 1;
            else if (in instanceof CalcNode.Name && iteration.get(((CalcNode.Name) in).name.toLowerCase()) != null)
                d[i] = iteration.get(((CalcNode.Name) in).name.toLowerCase()).intValue();
            else
                d[i] = 1;
        }
        return d;
    }

    /**
     * Takes the element-wise maximum when both have the same rank, e.g. {4,2} and {3,5} give
     * {4,5}. When one is null or the ranks differ, a is kept (b only if a is null). The result is
     * a fresh array, so neither input is changed.
     */
    private static int[] merge(int[] a, int[] b)
    {
        if (a == null || b == null || a.length != b.length)
            return a == null ? b : a;
        int[] r = a.clone();
        for (int i = 0; i < r.length; i++)
            r[i] = Math.max(r[i], b[i]);
        return r;
    }

    private static Info infoOf(Variable v)
    {
        try
        {
            int s = v.getStructure();
            return new Info(v.getType(), s, s == Variable.STRUCT_ARRAY ? ((ArrayVariable) v).getDimSize() : null);
        }
        catch (VariableException e)
        {
            // If the variable cannot report its structure or type, it is treated as a real scalar.
            return new Info(CalcVars.REAL, Variable.STRUCT_SCALAR, null);
        }
    }

    /**
     * Prefers the type inferred during this analysis, then the existing variable's, and otherwise
     * a real scalar.
     */
    private Info known(String name)
    {
        Use u = uses.get(name.toLowerCase());
        if (u != null && u.info != null)
            return u.info;
        Variable v = calc.lookup(name);
        return v != null ? infoOf(v) : new Info(CalcVars.REAL, Variable.STRUCT_SCALAR, null);
    }

    /**
     * Visits an expression that is read and infers its type.
     */
    private Info visit(CalcNode n)
    {
        if (n instanceof CalcNode.Num)
            return new Info(((CalcNode.Num) n).isInt ? CalcVars.INTEGER : CalcVars.REAL, Variable.STRUCT_SCALAR, null);
        if (n instanceof CalcNode.Str)
            return new Info(CalcVars.STRING, Variable.STRUCT_SCALAR, null);
        if (n instanceof CalcNode.Name)
        {
            CalcNode.Name nm = (CalcNode.Name) n;
            Integer key = Integer.valueOf(nm.start);
            // Iteration names are checked first, so they are typed as integers even if a function
            // has the same name.
            if (iteration.containsKey(nm.name.toLowerCase()))
            {
                roles.put(key, Role.ITERATION);
                return new Info(CalcVars.INTEGER, Variable.STRUCT_SCALAR, null);
            }
            if (!isKnown(nm.name))
            {
                // A name that is not a variable but names a function accepting zero arguments is
                // treated as a constant, e.g. a bare function name used without parentheses.
                Function f = calc.getFunction(nm.name);
                if (f != null && f.isValidNumArgs(0))
                {
                    roles.put(key, Role.CONSTANT);
                    return new Info(returnType(f, new String[0]), Variable.STRUCT_SCALAR, null);
                }
            }
            // Any other name is a variable read; a name that is never assigned becomes an input
            // with a real scalar type.
            roles.put(key, Role.VARIABLE);
            Use u = use(nm.name, false);
            if (u.info == null)
                u.info = new Info(CalcVars.REAL, Variable.STRUCT_SCALAR, null);
            return u.info;
        }
        if (n instanceof CalcNode.Index)
        {
            CalcNode.Index ix = (CalcNode.Index) n;
            for (CalcNode in : ix.indexes)
                visit(in);
            roles.put(Integer.valueOf(ix.base.start), Role.VARIABLE);
            Use u = use(ix.base.name, false);
            if (u.info == null)
                u.info = new Info(CalcVars.REAL, Variable.STRUCT_ARRAY, null);
            else if (u.existing != null && u.info.structure != Variable.STRUCT_ARRAY)
                errors.add(error(ix.base, new IString(CLASS, -1, "{0} is not an array.", ix.base.name)));
            u.neededDims = merge(u.neededDims, needed(ix));
            // An indexed read yields one element, so the result is a scalar of the array's element
            // type.
            return new Info(u.info.type, Variable.STRUCT_SCALAR, null);
        }
        if (n instanceof CalcNode.Call)
        {
            CalcNode.Call c = (CalcNode.Call) n;
            roles.put(Integer.valueOf(c.token.start), Role.FUNCTION);
            Info[] args = new Info[c.args.size()];
            // Arguments are visited before the function lookup, so their names get roles and uses
            // even when the function is unknown.
            for (int i = 0; i < args.length; i++)
                args[i] = visit(c.args.get(i));
            Function f = calc.getFunction(c.name);
            if (f == null)
            {
                // Built from the function-name token rather than the whole call, so the reported
                // span covers only the name.
                errors.add(new CalcException(new IString(CLASS, -1, "Unknown function {0}.", c.name), c.token.raw, c.token.start, c.token.end));
                return new Info(CalcVars.REAL, Variable.STRUCT_SCALAR, null);
            }
            if (!f.isValidNumArgs(args.length))
                errors.add(error(c, new IString(CLASS, -1, "Function {0} does not take {1} arguments.", c.name, Integer.valueOf(args.length))));
            return result(f, args);
        }
        if (n instanceof CalcNode.Unary)
        {
            CalcNode.Unary u = (CalcNode.Unary) n;
            // Operators are analysed as calls to the function they map to, so their result type
            // follows the same rules as function results.
            return result(u.op.getFunction(), new Info[] {visit(u.operand)});
        }
        // Any node kind not handled above is taken to be a Binary.
        CalcNode.Binary b = (CalcNode.Binary) n;
        return result(b.op.getFunction(), new Info[] {visit(b.left), visit(b.right)});
    }

    private static String returnType(Function f, String[] argTypes)
    {
        // Typed builtins infer their type from the argument types. AbstractFunction declares one
        // per argument count, and anything else defaults to REAL.
        if (f instanceof Builtins.Typed)
            return ((Builtins.Typed) f).inferType(argTypes);
        if (f instanceof AbstractFunction && ((AbstractFunction) f).getReturnType(argTypes.length) != null)
            return ((AbstractFunction) f).getReturnType(argTypes.length);
        return CalcVars.REAL;
    }

    /**
     * The type of a function's result: its declared (or inferred) type; its declared structure,
     * or element by element over the arguments.
     */
    private static Info result(Function f, Info[] args)
    {
        String[] types = new String[args.length];
        for (int i = 0; i < args.length; i++)
            types[i] = args[i].type;
        String type = returnType(f, types);
        // A fixed scalar or aggregate is kept. Fixed array kinds, including 2D and 3D, all become
        // STRUCT_ARRAY with unknown sizes.
        int s = f instanceof AbstractFunction ? ((AbstractFunction) f).getReturnStructure(args.length) : 0;
        switch (s)
        {
            case Variable.STRUCT_SCALAR:
            case Variable.STRUCT_AGGREGATE:
                return new Info(type, s, null);
            case Variable.STRUCT_ARRAY:
            case AbstractFunction.STRUCT_2D_ARRAY:
            case AbstractFunction.STRUCT_3D_ARRAY:
                return new Info(type, Variable.STRUCT_ARRAY, null);
            default:
                // Any other structure code is element-wise: the first array argument decides.
                // Example: a + 1 with a of sizes {5} yields an array of sizes {5}.
                for (Info a : args)
                    if (a.structure == Variable.STRUCT_ARRAY)
                        return new Info(type, Variable.STRUCT_ARRAY, a.dims);
                return new Info(type, Variable.STRUCT_SCALAR, null);
        }
    }

    // ------------------------------------------------------------------ events

    /**
     * Reports the tokens in text order, then the errors. The names of new variables are
     * UNKNOWN_VARIABLE tokens. In a strict scan (useVarTree) the first token of a new variable is
     * followed by its createVarEvent (a new member of an existing aggregate for a dotted name),
     * later ones are VARIABLE tokens, and fixVar follows for each variable that existed.
     *
     * @param listener The listener
     * @param useVarTree Whether the scan is strict and dotted names are member paths
     */
    void emit(CalcListener listener, boolean useVarTree)
    {
        // Lower-case names whose createVarEvent has fired; later tokens of those names are
        // reported as VARIABLE.
        Set<String> created = new HashSet<String>();
        List<CalcToken> tokens = parsed.tokens;
        for (int i = 0; i < tokens.size(); i++)
        {
            CalcToken t = tokens.get(i);
            CalcListener.SymType type;
            switch (t.kind)
            {
                case COMMENT: type = CalcListener.SymType.COMMENT; break;
                case IMPORT: type = CalcListener.SymType.IMPORT; break;
                case OPTION: type = CalcListener.SymType.OPTION; break;
                case INT: type = CalcListener.SymType.INT; break;
                case REAL: type = CalcListener.SymType.REAL; break;
                case STRING: type = CalcListener.SymType.STRING; break;
                case OP:
                case ASSIGN: type = CalcListener.SymType.OPERATOR; break;
                case LPAREN:
                case RPAREN:
                case LBRACKET:
                case RBRACKET:
                case COMMA:
                case SEMI: type = CalcListener.SymType.PUNCTUATION; break;
                case NAME: type = null; break;
                // Token kinds not listed are not reported at all.
                default: continue;
            }
            if (type != null)
            {
                // Each listener call returns false to stop the scan, and emit then returns at once
                // without reporting anything further.
                if (!listener.tokenEvent(type, t.start, t.end, t.raw))
                    return;
                continue;
            }

            Role role = roles.get(Integer.valueOf(t.start));
            if (role == null)
            {
                // A name in a statement that did not parse.
                boolean isCall = i + 1 < tokens.size() && tokens.get(i + 1).kind == CalcToken.Kind.LPAREN;
                role = isCall ? Role.FUNCTION : Role.IGNORED;
            }
            switch (role)
            {
                case FUNCTION:
                case CONSTANT:
                    if (!listener.tokenEvent(CalcListener.SymType.FUNCTION, t.start, t.end, t.value))
                        return;
                    break;
                case ITERATION:
                case IGNORED:
                    if (!listener.tokenEvent(CalcListener.SymType.VARIABLE, t.start, t.end, t.value))
                        return;
                    break;
                default:
                {
                    String key = t.value.toLowerCase();
                    Use u = uses.get(key);
                    // Names with no Use, existing variables and names already created are ordinary
                    // variable tokens.
                    if (u == null || u.existing != null || created.contains(key))
                    {
                        if (!listener.tokenEvent(CalcListener.SymType.VARIABLE, t.start, t.end, t.value))
                            return;
                        break;
                    }
                    if (!listener.tokenEvent(CalcListener.SymType.UNKNOWN_VARIABLE, t.start, t.end, t.value))
                        return;
                    // New variables are created by the strict scan only (the editor's Calculate
                    // and OK); until then every use of the name is unknown.
                    if (useVarTree)
                    {
                        created.add(key);
                        if (!create(listener, u, true))
                            return;
                    }
                    break;
                }
            }
        }

        for (Use u : uses.values())
        {
            // Only variables that existed before the scan are fixed, and only in a strict scan;
            // new ones were reported through createVarEvent instead.
            if (u.existing == null || !useVarTree)
                continue;
            String type;
            try
            {
                type = u.existing.getType();
            }
            catch (VariableException e)
            {
                type = null;
            }
            // The needed sizes let the listener enlarge an existing array to fit constant indexes
            // and iteration ranges.
            if (!listener.fixVar(u.existing, u.mode(), 0, type, u.neededDims))
                return;
        }

        // Parse errors and analysis errors are reported together, ordered by start offset.
        List<CalcException> all = new ArrayList<CalcException>(parsed.errors);
        all.addAll(errors);
        all.sort((a, b) -> a.getStart() - b.getStart());
        for (CalcException e : all)
            if (!listener.errorEvent(e))
                return;
    }

    /**
     * Fires createVarEvent(name, mode, structure, data type, dims, parent) for a new variable.
     */
    private boolean create(CalcListener listener, Use u, boolean useVarTree)
    {
        String name = u.name;
        Variable parent = null;
        // lastIndexOf splits off the last segment, so for "a.b.c" the parent looked up is "a.b".
        // dot > 0 excludes a name starting with a dot.
        int dot = name.lastIndexOf('.');
        if (useVarTree && dot > 0)
        {
            Variable p = calc.lookup(name.substring(0, dot));
            try
            {
                // Example: with rec an existing aggregate, "rec.total" is created as member
                // "total" of rec. If the prefix is not an aggregate, the full dotted name is used.
                if (p != null && p.getStructure() == Variable.STRUCT_AGGREGATE && p instanceof AggregateVariable)
                {
                    parent = p;
                    name = name.substring(dot + 1);
                }
            }
            catch (VariableException e)
            {
                // created as a whole name
            }
        }
        Info info = u.info != null ? u.info : new Info(CalcVars.REAL, Variable.STRUCT_SCALAR, null);
        // Array sizes combine the sizes the uses need with those inferred from assignments. For
        // instance, a[2] = 0 followed by a[5] = 1 gives {6}; with no sizes at all the array gets
        // {1}.
        int[] dims = info.structure == Variable.STRUCT_ARRAY ? merge(u.neededDims, info.dims) : null;
        if (info.structure == Variable.STRUCT_ARRAY && dims == null)
            dims = new int[] {1};
        return listener.createVarEvent(name, u.mode(), info.structure, info.type, dims, parent);
    }
}
