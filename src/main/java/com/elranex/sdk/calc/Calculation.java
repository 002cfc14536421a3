package com.elranex.sdk.calc;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class is a complex class for dealing with performing calculations
 * on {@link com.elranex.sdk.vars.Variable classes}.  This class
 * supports both short-hand notation (like C/C++/Java), and long-form
 * (Visual Basic) syntax.
 *
 */
public abstract class Calculation
{
    private final static transient Class CLASS = Calculation.class;

    /**
     * Possible class to hold the singleton factory
     */
    private static final String FACTORY_CLASS = "com.elranex.system.sdk.calc.CalcImpl$Factory";

    /**
     * The loadable plug-in type name for Calculation plug-ins
     */
    public static final String PLUGIN_TYPE_NAME = "Calculation";

    /**
     * The string used in the text of an expression to indicate that you wish to
     * import a plugin.
     */
    public static final String IMPORT_STRING = "#import ";
    /**
     * The string used in the text of an expression to indicate that
     * the calculation is allowed to produce exceptional value.
     */
    public static final String ALLOW_EXCEPTION_COMMENT = "#option AllowExceptionalValue";

    /**
     * The factory interface
     */
    private static volatile CalcFactory factory = null;

    private static synchronized void getFactory()
    {
        // Loads FACTORY_CLASS by reflection on first use. Synchronized so that concurrent first
        // calls create only one factory. Any failure, including a class that is not a CalcFactory,
        // becomes an Error. factory then stays null, so a later call tries again.
        if (factory == null)
        {
            try
            {
                factory = (CalcFactory) Class.forName(FACTORY_CLASS).newInstance();
            }
            catch (Exception e)
            {
                throw new Error(e.toString(), e);
            }
        }
    }

    /**
     * Creates a new Calculation class of the appropriate type for JAVA use.
     *
     * @param isExpr Set to true create an expression (C/C++/Java),
     * false for a new-style calculation (Visual Basic)
     *
     * @return A new Calculation
     */
    static public Calculation create(boolean isExpr)
    {
        // The unlocked check skips the lock once the factory exists. getFactory checks again under
        // the lock.
        if (factory == null)
            getFactory();
        
        return factory.getCalc(isExpr);
    }

    /**
     * Creates a new Calculation class of the appropriate type for JAVA use.
     *
     * @param isExpr Set to true create an expression (C/C++/Java),
     * false for a new-style calculation (Visual Basic)
     * @param text The calculation script text
     * @param vars The list of variables
     * @return A new Calculation
     */
    static public Calculation create(boolean isExpr, String text, Collection<? extends Variable> vars)
    {
        // setText marks the calculation edited whenever the text differs from the initial "", so
        // clearEdited must come last. A freshly built calculation then reports not edited.
        Calculation calc = create(isExpr);
        calc.setText(text);
        calc.setVariables(vars);
        calc.clearEdited();
        return calc;
    }

    /**
     * Evaluates the new-style calculation (non-expression) in the string.
     *
     * @param text A newline-separated list of assignment statement (e.g. &lt;x = y*2+3&gt;)
     * @param values The input and output values
     * @throws CalcException An error occurred while parsing or evaluating
     */
    static public void evaluate(String text, Collection<Variable> values)
        throws CalcException
    {
        // Create a Calculation based on the string
        Calculation calc = create(false, text, values);

        // Evaluate it
        calc.evaluate();
    }

    /**
     * Evaluates the expression-style calculation in the string.
     *
     * @param text The text of the expression. Statements in
     * the expression are not allowed. The right-hand side of the text
     * (after the equals sign), if any, is compiled and evaluated using
     * the variables in <code>values</code> to create the result.
     * @param values The input values
     * @return The return value, which might be null on error
     * @throws CalcException An error occurred while parsing or evaluating
     */
    static public Variable evalExpr(String text, Collection<Variable> values)
        throws CalcException
    {
        // Create a Calculation based on the string
        Calculation calc = create(true, text, values);

        // Evaluate it
        return calc.evaluate();
    }

    /**
     * Evaluates the expression and returns the scalar value.  Note that warnings
     * are not returned.  If that is desired, use the {@link #evalExpr(String, Collection)} method.
     *
     * @param text The text of the expression. Statements in
     * the expression are not allowed. The right-hand side of the text
     * (after the equals sign), if any, is compiled and evaluated using
     * the variables in <code>values</code> to create the result.
     * @param values The input values
     * @return The return value, which might be null on error
     * @throws CalcException An error occurred while parsing or evaluating
     */
    static public Value evalScalar(String text, Collection <Variable>values) throws CalcException
    {
        // Get the result
        Variable result = evalExpr(text, values);
        if (result == null)
            return null;

        // Pull off the scalar
        try
        {
            // Any result that is not a single value is rejected. A VariableException while reading
            // is rewrapped, so callers only ever see CalcException.
            if (result.getStructure() != Variable.STRUCT_SCALAR)
                throw new CalcException(new IString(CLASS, 26133, "Expression did not return a scalar result."));

            return ((ScalarVariable) result).getValueObj();
        }
        catch (VariableException e)
        {
            throw new CalcException(e, new IString(CLASS, 46837, "Unable to access the returned value: {0}", e.getMessage()));
        }
    }

    /**
     * The text in the calculation
     */
    protected String text = "";

    /**
     * An indicator whether the calculation is
     * an expression-style calculation (C/C++/Java)
     * or a new-style calculation (Visual Basic)
     */
    protected final boolean isExpressionMode;

    /**
     * An indicator of whether the calculation was
     * edited by the user from the default value
     */
    protected boolean isEdited = false;

    /**
     * Whether the calculation is allowed to produce an exceptional value
     */
    protected boolean allowOnExceptionalValue = false;

    ///@cond INTERNAL
    /**
     * Constructor.
     *
     * @param isExprMode Set to <code>true</code> for
     * an <i>expression</i> or <code>false</code> for a <i>calculation</i>
     */
    protected Calculation(boolean isExprMode)
    {
        super();

        // Fixed for the life of the object; the mode cannot change after creation.
        isExpressionMode = isExprMode;
    }
    ///@endcond

    /**
     * Get the text of the calculation.
     *
     * @return Text of calculation
     */
    public String getText()
    {
        return text;
    }

    /**
     * Replace the calculation (recursive scripts not allowed).
     *
     * @param text The new text.
     */
    public void setText(String text)
    {
        // Null is stored as the empty string, so text is never null.
        if (text == null)
            text = "";

        // The old text is captured before the rewrite. The new, fixed text is compared with
        // surrounding whitespace ignored, so changing only leading or trailing whitespace does not
        // count as an edit. isEdited is only ever set here; clearEdited is the only thing that
        // resets it.
        String oldText = this.text;

        // Apply fixes for older calculation syntax
        this.text = fixOldCalculations(text);

        // Change of case should be considered an edit.
        if (!oldText.trim().equals(this.text.trim()))
            isEdited = true;
    }

    /**
     * Whether it is an expression (C/C++/Java)
     * or calculation (Visual Basic).
     *
     * @return <code>true</code> if it is an expression or
     * <code>false</code> if it is treated as a new-style
     * calculation.
     */
    public boolean isExpressionMode()
    {
        return isExpressionMode;
    }

    /**
     * Test if text has been edited (to avoid losing user changes).
     *
     * @return <code>true</code> if text has been edited
     */
    public boolean isEdited()
    {
        return isEdited;
    }

    /**
     * Clear the edited flag.
     */
    public void clearEdited()
    {
        isEdited = false;
    }

    /**
     * Indicate whether the condition may be met without an exception.
     *
     * @return <code>true</code> if it is okay for this condition to be
     * met with an exceptional value.
     */
    public boolean isAllowExceptionalValue()
    {
        return allowOnExceptionalValue;
    }

    /**
     * Indicate whether the condition may be met without an exception.
     *
     * @param isAllow Is Exceptional value allowable for condition
     */
    public void setAllowExceptionalValue(boolean isAllow)
    {
        allowOnExceptionalValue = isAllow;
    }
    ///@cond INTERNAL
    /**
     * Get the memory variables.
     * This includes all the input
     * variables and all the output variables.
     *
     * @return A collection of the variables.
     * The iterator will enumerate in the
     * order the variables were declared.
     */
    public abstract Collection<Variable> getVariables();

    /**
     * Get a particular variable from this
     * <code>Calculation</code>.
     *
     * @param varName The variable to fetch (not case sensitive).
     *
     * @return The <code>Variable</code> in the
     * <code>Calculation</code> that matches by name
     * <code>varName</code> or null.
     */
    public abstract Variable getVariable(String varName);

    /**
     * Set the known variables.<p>
     * Please note, this will clear
     * out any previously set variables.
     *
     * @param vars A collection of all
     * variables.
     */
    public abstract void setVariables(Collection<? extends Variable> vars);

    /**
     * Set a variable into the <code>Calculation</code> by filling
     * in the appropriate data based on the variable's type, kind, etc
     *
     * @param newVar The input (or output) newVar for the <code>Calculation</code>
     */
    public abstract void setVariable(Variable newVar);

    /**
     * Execute the script.
     *
     * @return The value of the variable named 'return' or null.
     * @throws CalcException An error occurred that would keep calculation from working properly
     */
    public abstract Variable evaluate()
        throws CalcException;

    /**
     * Execute the script.
     *
     * @param trace The trace object
     *
     * @return The value of the variable named 'return' or null
     * @exception CalcException An error occurred that would keep calculation from working properly
     */
    public abstract Variable evaluate(CalcListener trace)
        throws CalcException;

    /**
     * Get all the names used in the calculation.
     *
     * @return A collection of variable names used by the
     * calculation (always in lower-case).
     */
    public abstract Collection<String> getVarNames();

    /**
     * Get all variables that are names used in the calculation
     * or are parents of names used.  Excludes iteration variables and
     * functions.
     *
     * @return A collection of variables used by the
     * &lt;calculation or expression&gt; subject to the restrictions above.
     */
    public abstract Collection<Variable> getInUseParameters();

    /**
     * Validate the names used in the calculation for compatibility with the model.
     *
     * @param host The owner and scan point of the calculation
     * @param messages A place to put message about incompatible names
     */
    public abstract void validate(DtModelElement host, List messages);

    /**
     * Create the list of variables in use from the Calculation and optionally, the variable tree
     *
     * @param useVarTree If <code>true</code>, will recursively parse dotted name strings using the model's variable
     * tree.  If <code>false</code>, the whole dotted name string, not just the first identifier will be used as a variable.
     * @param calcListener The listener used to receive updates
     */
    public abstract void scan(boolean useVarTree, CalcListener calcListener);

    /**
     * Create a previously non-existent "temporary" variable.
     *
     * @param name The variable name
     * @param type The variable type (one of Variable.TYPE_* constants)
     * @param structure The variable kind (one of Variable.STRUCTURE_* constants)
     * @param units String representation of units like "dimensionless" (if no units, set to "").
     * @param dimensions The dimensions of matrixes (or null if not a matrix)
     * @param parent The parent component of any dialogs that need to
     * be launched
     * @param model The model to use as the parent of the variable or null
     * @return The new variable with the appropriate settings
     * @throws VariableException Name exists, dimension mismatch, etc.
     */
    public abstract Variable createVar(String name, int type, int structure, String units,
        int[] dimensions, Component parent, Variable model)
        throws VariableException;

    /**
     * Get a formatted version of the expression/calculation.
     *
     * @param format Set to <code>true</code> to get a formatted expression.
     *
     * @return A calculation or expression or iteration script
     * @exception CalcException An error occurred that would keep calculation from working properly
     */
    public abstract String format(boolean format)
        throws CalcException;

    /**
     * Rename variable in calculation.
     *
     * @param oldname The old variable name
     * @param newname The new variable name
     * @return True if names were changed
     */
    public abstract boolean renameVar(String oldname, String newname);
    ///@endcond

    /**
     * Create an editor for this calculation.
     *
     * @return The CalculationEditor
     */
    public CalculationEditor getCalculationEditor()
    {
        // Each call returns a new editor bound to this calculation.
        return new CalculationEditor(this);
    }

    /**
     * Create a standardized field that can access the user editor.
     *
     * @return The field that can be added to the java GUI
     */
    public CalculationField getCalculationField()
    {
        // Each call returns a new field bound to this calculation.
        return new CalculationField(this);
    }

    /**
     * Gets the list of calculation functions which are available for use.
     *
     * @return The list of functions (or an empty list)
     */
    public abstract Collection<Function> getFunctions();

    /**
     * Find a function with the specified name.
     *
     * @param name The function to get
     *
     * @return The function or null
     */
    public abstract Function getFunction(String name);

    /**
     * Get all of the operators that are available for use.
     *
     * @return The list of operators or an empty list
     */
    public abstract Collection<Operator> getOperators();

    /**
     * Get an operator with a particular symbol.
     *
     * @param symbol The operator to find
     * @param type The operator type (prefix, postfix, or infix)
     *
     * @return The operator or null
     */
    public abstract Operator getOperator(String symbol, Operator.OpType type);

    /**
     * Get a list of loadable plug-ins to use in creating standard scripts.
     *
     * @return The list of {@link MetaModel}s for the plug-ins currently added to the
     * calculation. If none exist, an empty list is returned.
     */
    public abstract java.util.List<MetaModel> getPlugins();

    /**
     * Puts single quotes around a variable if it needs to be quoted.
     *
     * @param name The variable name to quote
     *
     * @return The resulting variable name (the original name if no quoting was needed)
     */
    public static String quoteVarname(String name)
    {
        // name must not be empty, because charAt(0) throws on an empty string. Dots are allowed
        // after the first character, so dotted names such as "a.b" stay unquoted.
        boolean q = false;

        // Must start with an id character
        if (!Character.isUnicodeIdentifierStart(name.charAt(0)))
            q = true;

        // All other characters must be id characters or dot
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (c != '.' && !Character.isUnicodeIdentifierPart(c))
            {
                q = true;
            }
        }

        // Any single quote forces quoting so the name can be doubled and wrapped below.
        if (name.indexOf('\'') >= 0)
            q = true;

        if (!q)
            return name;

        // Embedded quotes are doubled. Example: a'b becomes 'a''b', and 2x becomes '2x'.
        if (name.indexOf('\'') >= 0)
            name = name.replace("'", "''");

        return "'" + name + "'";
    }

    /**
     * Compiled on first use and reused afterwards.
     */
    private static Pattern oldCalcPattern = null;

    /**
     * Performs calculation text fixes to avoid breaking older calculations
     *
     * @param calcText The current calculation text
     * @return The fixed calculation text
     */
    protected static String fixOldCalculations(String calcText)
    {
        /*
         * Quoted names with an index inside the quotes (like 'A[i]') are rewritten
         * so that only the name is quoted ('A'[i]).
         */
        if (oldCalcPattern == null)
        {
            // Group 1 is the name, which may be followed by nothing but the bracketed part. Group
            // 2 is the bracketed index; neither group may contain a quote.
            oldCalcPattern = Pattern.compile("'([^']+)(\\[[^']+\\])'");
        }

        // Every match in the text is rewritten. Example: x = 'A[i]' + 1 becomes x = 'A'[i] + 1,
        // while text with no quoted bracket is returned unchanged.
        return oldCalcPattern.matcher(calcText).replaceAll("'$1'$2");
    }

    /**
     * Converts the calculation into a set of parameters suitable for a Loop Monitor condition.
     *
     * @return An ordered list of arrays of strings.  Each entry in the list could be a
     * single variable (when len == 1) or an operator and two expressions (when len == 3).
     * @throws CalcException The calculation could not be converted.
     */
    public abstract List<String[]> convertToLoopCondition()
        throws CalcException;

    /**
     * Interface for factories to return calculations.
     */
    protected static interface CalcFactory
    {
        /**
         * Create a Calculation of the appropriate type.
         * @param isExpr Set to true to create an expression
         * @return A new Calculation
         */
        public Calculation getCalc(boolean isExpr);

    }
}
