package com.elranex.system.sdk.calc;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.calc.CalcException;
import com.elranex.sdk.calc.CalcListener;
import com.elranex.sdk.calc.Calculation;
import com.elranex.sdk.calc.CalculationPlugin;
import com.elranex.sdk.calc.Function;
import com.elranex.sdk.calc.Operator;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The calculation engine behind {@link Calculation}: the lexer, parser and evaluator over the
 * project's variables, the built-in functions and operators, the functions and operators of the
 * plug-ins named by <code>#import</code> lines, scan events for the editor, validation against a
 * model, and the text utilities.
 * <p>
 * Variables are looked up without regard to case; a dotted name is either a variable of that
 * name or a member path (<code>agg.member</code>). Array indexes start at 0.
 */
public class CalcImpl extends Calculation
{
    private static final transient Class CLASS = CalcImpl.class;

    /**
     * The factory that {@link Calculation#create(boolean)} loads by name.
     */
    public static class Factory implements CalcFactory
    {
        public Factory()
        {
        }

        public Calculation getCalc(boolean isExpr)
        {
            return new CalcImpl(isExpr);
        }
    }

    /**
     * The tokens, statements and errors of one text.
     */
    static final class Parsed
    {
        final String text;
        final List<CalcToken> tokens;
        final List<CalcNode.Stmt> statements;
        /** Lexical and syntax errors. */
        final List<CalcException> syntaxErrors;
        /** Syntax errors and failed imports, in text order. */
        final List<CalcException> errors;

        Parsed(String text, List<CalcToken> tokens, List<CalcNode.Stmt> statements, List<CalcException> syntaxErrors,
            List<CalcException> errors)
        {
            this.text = text;
            this.tokens = tokens;
            this.statements = statements;
            this.syntaxErrors = syntaxErrors;
            this.errors = errors;
        }
    }

    /** The variables by lower-case name, in the order they were set or created. */
    private final Map<String, Variable> variables = new LinkedHashMap<String, Variable>();

    /** The plug-in names of the #import lines. */
    private List<String> importNames = new ArrayList<String>();
    /** The offsets (start, end) of the #import lines. */
    private List<int[]> importLocs = new ArrayList<int[]>();
    /** Why each import failed, or null where it worked. */
    private List<IString> importFailures = new ArrayList<IString>();
    private List<MetaModel> plugins = Collections.emptyList();

    /** Functions by lower-case name and operators by type and symbol; null until built. */
    private Map<String, Function> functions = null;
    private Map<String, Operator> operators = null;

    private Parsed parsed = null;

    /**
     * @param isExpr Whether the calculation is an expression
     */
    protected CalcImpl(boolean isExpr)
    {
        super(isExpr);
    }

    // ------------------------------------------------------------------ text and directives

    @Override
    public void setText(String text)
    {
        super.setText(text);
        readDirectives();
        parsed = null;
    }

    /**
     * Also adds or removes the {@link Calculation#ALLOW_EXCEPTION_COMMENT} line, so that the
     * text keeps the setting.
     */
    @Override
    public void setAllowExceptionalValue(boolean isAllow)
    {
        String t = getText();
        boolean has = hasOption(t);
        if (isAllow && !has)
        {
            setText(t.length() == 0 ? ALLOW_EXCEPTION_COMMENT : ALLOW_EXCEPTION_COMMENT + "\n" + t);
        }
        else if (!isAllow && has)
        {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String line : t.split("\n", -1))
            {
                if (line.trim().equals(ALLOW_EXCEPTION_COMMENT))
                    continue;
                if (!first)
                    sb.append('\n');
                first = false;
                sb.append(line);
            }
            setText(sb.toString());
        }
        super.setAllowExceptionalValue(isAllow);
    }

    private static boolean hasOption(String t)
    {
        for (String line : t.split("\n", -1))
            if (line.trim().equals(ALLOW_EXCEPTION_COMMENT))
                return true;
        return false;
    }

    /**
     * Reads the #import and #option lines of the text.
     */
    private void readDirectives()
    {
        List<String> names = new ArrayList<String>();
        List<int[]> locs = new ArrayList<int[]>();
        boolean allow = false;
        int lineStart = 0;
        for (String line : text.split("\n", -1))
        {
            String s = line.stripLeading();
            if (s.startsWith(IMPORT_STRING))
            {
                String name = s.substring(IMPORT_STRING.length()).trim();
                if (name.length() > 0)
                {
                    names.add(name);
                    int start = lineStart + line.length() - s.length();
                    locs.add(new int[] {start, lineStart + line.stripTrailing().length()});
                }
            }
            else if (s.trim().equals(ALLOW_EXCEPTION_COMMENT))
            {
                allow = true;
            }
            lineStart += line.length() + 1;
        }
        allowOnExceptionalValue = allow;
        importLocs = locs;
        if (!names.equals(importNames))
        {
            importNames = names;
            functions = null;
            operators = null;
        }
    }

    /**
     * Builds the function and operator tables: the built-ins, then the functions and operators
     * of each imported plug-in, which override built-ins of the same name (and symbol and type).
     */
    private void ensureTables()
    {
        if (functions != null)
            return;
        Map<String, Function> f = new LinkedHashMap<String, Function>(Builtins.getFunctions());
        Map<String, Operator> o = new LinkedHashMap<String, Operator>();
        for (Operator op : Builtins.getOperators())
            o.put(opKey(op.getSymbol(), op.getType()), op);
        List<MetaModel> mms = new ArrayList<MetaModel>();
        List<IString> failures = new ArrayList<IString>();
        for (String name : importNames)
        {
            IString failure = null;
            try
            {
                MetaModel mm = MetaModelManager.instance().lookupMetaModel(name);
                if (mm == null)
                {
                    failure = new IString(CLASS, -1, "Calculation plug-in {0} was not found.", name);
                }
                else
                {
                    Object inst = mm.getRuntimeClassInstance(CalculationPlugin.class);
                    if (!(inst instanceof CalculationPlugin))
                    {
                        failure = new IString(CLASS, -1, "{0} is not a calculation plug-in.", name);
                    }
                    else
                    {
                        CalculationPlugin plugin = (CalculationPlugin) inst;
                        if (plugin.getFunctions() != null)
                            for (Function fx : plugin.getFunctions())
                                f.put(fx.getName().toLowerCase(), fx);
                        if (plugin.getOperators() != null)
                            for (Operator op : plugin.getOperators())
                                o.put(opKey(op.getSymbol(), op.getType()), op);
                        mms.add(mm);
                    }
                }
            }
            catch (MetaModelException e)
            {
                failure = new IString(CLASS, -1, "Unable to import calculation plug-in {0}: {1}", name, e.getMessage());
            }
            catch (RuntimeException e)
            {
                failure = new IString(CLASS, -1, "Unable to import calculation plug-in {0}: {1}", name, String.valueOf(e));
            }
            failures.add(failure);
        }
        functions = f;
        operators = o;
        plugins = Collections.unmodifiableList(mms);
        importFailures = failures;
        parsed = null;
    }

    private static String opKey(String symbol, Operator.OpType type)
    {
        return type.name() + ' ' + symbol;
    }

    /**
     * @return The tokens, statements and errors of the current text (cached)
     */
    Parsed parse()
    {
        ensureTables();
        if (parsed != null && parsed.text.equals(text))
            return parsed;
        LinkedHashSet<String> symbols = new LinkedHashSet<String>();
        for (Operator op : operators.values())
            symbols.add(op.getSymbol());
        CalcLexer lexer = new CalcLexer(text, symbols);
        CalcParser parser = new CalcParser(text, lexer.getTokens(), isExpressionMode, (sym, type) -> getOperator(sym, type));
        List<CalcException> syntax = new ArrayList<CalcException>(lexer.getErrors());
        syntax.addAll(parser.getErrors());
        syntax.sort((a, b) -> a.getStart() - b.getStart());
        List<CalcException> all = new ArrayList<CalcException>(syntax);
        for (int i = 0; i < importFailures.size() && i < importLocs.size(); i++)
        {
            IString failure = importFailures.get(i);
            if (failure != null)
            {
                int[] loc = importLocs.get(i);
                all.add(new CalcException(failure, text.substring(loc[0], loc[1]), loc[0], loc[1]));
            }
        }
        all.sort((a, b) -> a.getStart() - b.getStart());
        parsed = new Parsed(text, lexer.getTokens(), parser.getStatements(), syntax, all);
        return parsed;
    }

    // ------------------------------------------------------------------ variables

    @Override
    public Collection<Variable> getVariables()
    {
        return new ArrayList<Variable>(variables.values());
    }

    @Override
    public Variable getVariable(String varName)
    {
        return lookup(varName);
    }

    @Override
    public void setVariables(Collection<? extends Variable> vars)
    {
        variables.clear();
        if (vars != null)
            for (Variable v : vars)
                setVariable(v);
    }

    @Override
    public void setVariable(Variable newVar)
    {
        if (newVar != null)
            variables.put(newVar.getName().toLowerCase(), newVar);
    }

    /**
     * Finds a variable by name, ignoring case: a variable of that name, or else a member path
     * below the variable named by the longest leading part of a dotted name.
     *
     * @return The variable or null
     */
    Variable lookup(String name)
    {
        if (name == null)
            return null;
        String key = name.toLowerCase();
        Variable v = variables.get(key);
        if (v != null)
            return v;
        int dot = key.lastIndexOf('.');
        while (dot > 0)
        {
            Variable root = variables.get(key.substring(0, dot));
            if (root != null)
            {
                Variable m = root;
                for (String seg : name.substring(dot + 1).split("\\."))
                {
                    m = member(m, seg);
                    if (m == null)
                        break;
                }
                if (m != null)
                    return m;
            }
            dot = key.lastIndexOf('.', dot - 1);
        }
        return null;
    }

    /**
     * @return The member of an aggregate by name (ignoring case), or null
     */
    private static Variable member(Variable v, String name)
    {
        if (!(v instanceof AggregateVariable))
            return null;
        try
        {
            for (Variable m : ((AggregateVariable) v).getMemberList())
                if (m.getName().equalsIgnoreCase(name))
                    return m;
        }
        catch (VariableException e)
        {
            // not found
        }
        return null;
    }

    /**
     * Creates a local variable for an unknown assignment target, with the structure, type and
     * value of the value assigned. A dotted name below an existing aggregate becomes a new member.
     */
    Variable createLocal(String name, Variable value) throws VariableException, CalcException
    {
        int dot = name.lastIndexOf('.');
        if (dot > 0)
        {
            Variable parent = lookup(name.substring(0, dot));
            if (parent instanceof AggregateVariable)
            {
                Variable v = CalcVars.newLike(name.substring(dot + 1), value, Variable.MODE_LOCAL);
                ((AggregateVariable) parent).addMember(v);
                return v;
            }
        }
        Variable v = CalcVars.newLike(name, value, Variable.MODE_LOCAL);
        addLocal(name, v);
        return v;
    }

    /**
     * Adds a variable created by the calculation under the name it was written with.
     */
    void addLocal(String name, Variable v)
    {
        variables.put(name.toLowerCase(), v);
    }

    /**
     * Creates a variable for the editor. As the editor forwards the scan's createVarEvent, type
     * is the access mode (1 input, 2 output, 3 both) and units is the data-type name.
     */
    @Override
    public Variable createVar(String name, int type, int structure, String units, int[] dimensions, Component parent, Variable model)
        throws VariableException
    {
        int mode = type >= Variable.MODE_INPUT && type <= Variable.MODE_LOCAL ? type : Variable.MODE_LOCAL;
        String dataType = units != null && units.startsWith("com.elranex.datatype.") ? units : CalcVars.REAL;
        if (model instanceof AggregateVariable && ((AggregateVariable) model).hasMember(name))
            throw new VariableException(new IString(CLASS, -1, "{0} already has a member {1}.", model.getName(), name));
        Variable v;
        switch (structure)
        {
            case Variable.STRUCT_ARRAY:
            case 100:
            case 101:
                v = CalcVars.newArray(name, dataType, mode, dimensions == null ? new int[] {1} : dimensions);
                break;
            case Variable.STRUCT_AGGREGATE:
                v = CalcVars.newAggregate(name, mode);
                break;
            default:
                v = CalcVars.newScalar(name, dataType, mode);
                break;
        }
        if (model instanceof AggregateVariable)
            ((AggregateVariable) model).addMember(v);
        return v;
    }

    // ------------------------------------------------------------------ evaluation

    @Override
    public Variable evaluate() throws CalcException
    {
        return evaluate(null);
    }

    /**
     * Runs the calculation. In expression mode the value of the expression is returned (never
     * null; errors are thrown). In calculation mode each statement is run in turn and the
     * variable named <code>return</code> (or null) is returned; errors are thrown, or, with a
     * listener, passed to its errorEvent, which decides whether to go on.
     */
    @Override
    public Variable evaluate(CalcListener trace) throws CalcException
    {
        Parsed p = parse();
        CalcInterpreter interpreter = new CalcInterpreter(this, p.text, trace);
        if (isExpressionMode)
        {
            if (!p.errors.isEmpty())
                throw p.errors.get(0);
            if (p.statements.isEmpty())
                throw new CalcException(new IString(CLASS, -1, "The expression is empty."));
            return interpreter.evalExpression(p.statements.get(0));
        }

        for (CalcException e : p.errors)
        {
            if (trace == null)
                throw e;
            if (!trace.errorEvent(e))
                return null;
        }
        for (CalcNode.Stmt st : p.statements)
        {
            try
            {
                interpreter.execute(st);
            }
            catch (CalcException e)
            {
                if (trace == null)
                    throw e;
                if (!trace.errorEvent(e))
                    return null;
            }
        }
        return lookup("return");
    }

    // ------------------------------------------------------------------ scan and names

    @Override
    public void scan(boolean useVarTree, CalcListener calcListener)
    {
        Parsed p = parse();
        new CalcAnalyzer(this, p, isExpressionMode).emit(calcListener, useVarTree);
    }

    @Override
    public Collection<String> getVarNames()
    {
        return new ArrayList<String>(new CalcAnalyzer(this, parse(), isExpressionMode).getUses().keySet());
    }

    @Override
    public Collection<Variable> getInUseParameters()
    {
        List<Variable> rv = new ArrayList<Variable>();
        for (CalcAnalyzer.Use u : new CalcAnalyzer(this, parse(), isExpressionMode).getUses().values())
        {
            Variable v = lookup(u.name);
            if (v == null)
                continue;
            Variable root = VariableUtil.getRootVariable(v);
            boolean found = false;
            for (Variable r : rv)
                found |= r == root;
            if (!found)
                rv.add(root);
        }
        return rv;
    }

    /**
     * Reports syntax errors, failed imports, unknown functions and names that are not
     * parameters of the host's component (a dotted name may also start with the name of that
     * component, its parent, a child or a sibling of it) as ValidationResults whose marker is the located
     * CalcException.
     */
    @Override
    public void validate(DtModelElement host, List messages)
    {
        Parsed p = parse();
        CalcAnalyzer a = new CalcAnalyzer(this, p, isExpressionMode);
        List<CalcException> errors = new ArrayList<CalcException>(p.errors);
        errors.addAll(a.getErrors());
        for (CalcException e : errors)
            messages.add(new ValidationResult(ValidationEvent.SEVERITY_ERROR, host, e.getMessage(), e));

        DtComponent comp = null;
        try
        {
            comp = host instanceof DtComponent ? (DtComponent) host : host != null ? host.getParentComponent() : null;
        }
        catch (DtModelException e)
        {
            comp = null;
        }
        if (comp == null)
            return;
        for (CalcAnalyzer.Use u : a.getUses().values())
        {
            if (isInModel(comp, u.name))
                continue;
            CalcToken at = null;
            for (CalcToken t : p.tokens)
            {
                if (t.kind == CalcToken.Kind.NAME && t.value.equalsIgnoreCase(u.name))
                {
                    at = t;
                    break;
                }
            }
            String compName;
            try
            {
                compName = comp.getName();
            }
            catch (DtModelException e)
            {
                compName = "?";
            }
            IString msg = new IString(CLASS, -1, "{0} is not a parameter of {1}.", u.name, compName);
            CalcException ce = at != null ? new CalcException(msg, at.raw, at.start, at.end) : new CalcException(msg);
            messages.add(new ValidationResult(ValidationEvent.SEVERITY_ERROR, host, msg, ce));
        }
    }

    private static boolean isInModel(DtComponent comp, String name)
    {
        if (find(comp, name))
            return true;
        int dot = name.indexOf('.');
        if (dot <= 0)
            return false;
        String first = name.substring(0, dot);
        String rest = name.substring(dot + 1);
        DtComponent parent = parent(comp);
        return (first.equalsIgnoreCase(name(comp)) && find(comp, rest))
            || (parent != null && first.equalsIgnoreCase(name(parent)) && find(parent, rest))
            || find(child(comp, first), rest)
            || find(child(parent, first), rest);
    }

    private static String name(DtComponent comp)
    {
        try
        {
            return comp.getName();
        }
        catch (DtModelException e)
        {
            return null;
        }
    }

    private static DtComponent parent(DtComponent comp)
    {
        try
        {
            return comp.getParentComponent();
        }
        catch (DtModelException e)
        {
            return null;
        }
    }

    /**
     * @return The child component of that name, or null
     */
    private static DtComponent child(DtComponent comp, String name)
    {
        if (comp == null)
            return null;
        try
        {
            return comp.getComponent(name);
        }
        catch (DtModelException e)
        {
            return null;
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    private static boolean find(DtComponent comp, String name)
    {
        if (comp == null)
            return false;
        try
        {
            return VariableUtil.findVariable(comp, name) != null;
        }
        catch (VariableException e)
        {
            return false;
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    // ------------------------------------------------------------------ text utilities

    @Override
    public String format(boolean format) throws CalcException
    {
        if (!format)
            return getText();
        Parsed p = parse();
        if (!p.syntaxErrors.isEmpty())
            throw p.syntaxErrors.get(0);
        return CalcText.format(p.tokens);
    }

    @Override
    public boolean renameVar(String oldname, String newname)
    {
        if (oldname == null || newname == null || oldname.length() == 0 || newname.length() == 0 || oldname.equals(newname))
            return false;
        String t = CalcText.rename(text, parse().tokens, oldname, newname);
        if (t == null)
            return false;
        setText(t);
        return true;
    }

    @Override
    public List<String[]> convertToLoopCondition() throws CalcException
    {
        Parsed p = parse();
        if (!p.syntaxErrors.isEmpty())
            throw p.syntaxErrors.get(0);
        if (p.statements.size() != 1)
            throw new CalcException(new IString(CLASS, -1, "A loop condition must be a single expression."));
        return CalcText.toLoopCondition(p.text, p.statements.get(0).rhs);
    }

    // ------------------------------------------------------------------ functions, operators, plug-ins

    @Override
    public Collection<Function> getFunctions()
    {
        ensureTables();
        return new ArrayList<Function>(new LinkedHashSet<Function>(functions.values()));
    }

    @Override
    public Function getFunction(String name)
    {
        if (name == null)
            return null;
        ensureTables();
        return functions.get(name.toLowerCase());
    }

    @Override
    public Collection<Operator> getOperators()
    {
        ensureTables();
        return new ArrayList<Operator>(operators.values());
    }

    @Override
    public Operator getOperator(String symbol, Operator.OpType type)
    {
        if (symbol == null || type == null)
            return null;
        ensureTables();
        return operators.get(opKey(symbol, type));
    }

    @Override
    public List<MetaModel> getPlugins()
    {
        ensureTables();
        return plugins;
    }
}
