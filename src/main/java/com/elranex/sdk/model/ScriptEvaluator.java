package com.elranex.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.exceptions.ScriptException;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.system.sdk.model.AbstractVariable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is the base class for the "scripting" extenders who implement the
 * abstract methods listed here to provide an environment where script-based
 * algorithms can be evaluated.
 */
public abstract class ScriptEvaluator 
{
    /** the class for logging */
    private static final transient Class CLASS = ScriptEvaluator.class;
    
    /** Regular expression pattern used to find parameter substitutions
     * in a script. 
     */
    public static final Pattern PARAM_PATTERN = Pattern.compile("\\{var ([^}]+)\\}");
    /** Substring in a Parameter substitution that appears before 
     * the parameter name.  All of this plus {@link #PARAM_RIGHT} should
     * be escaped in order to be used as the basis of a regular
     * expression.
     */
    public static final String PARAM_LEFT = "{var ";
    /** The string which follows the parameter name to form the substitution
     * tag in the script.
     */
    public static final String PARAM_RIGHT = "}";
    /** The number of characters that need to be in a variable name so we
     * leave enough room to mangle it.
     */
    public static final int PARAM_PAD_LENGTH = PARAM_LEFT.length() +
            PARAM_RIGHT.length();

    /** The AppData key used to look up how a parameter will be provided
     * to a script.
     */
    public static final String SCRIPT_APPDATA_KEY = "scriptVarType";
    /** How a parameter will be provided to a script.  Scripts will be
     * given the underlying Variable.
     */
    public static final String SCRIPT_APPDATA_VARIABLE = "variable";
    /** How a parameter will be provided to a script.  Scripts will be
     * given the Value object of scalars and arrays.
     */
    public static final String SCRIPT_APPDATA_VALUE = "value";
    /** How a parameter will be provided to a script.  Scripts will be
     * given the "plain" primitive value or Object[]-encapsulated value
     * for array Variables.
     */
    public static final String SCRIPT_APPDATA_PRIMITIVE = "primitive";
    
    // Global names for various standard read-only variables our
    // clients require access to.  The scripts access these to 
    // get access to the appropriate Job Log, etc.
    public static final String GLOBAL_JOBLOG = "jobLog";
    public static final String GLOBAL_RUNENV = "runtimeEnv";
    public static final String GLOBAL_LOCALDIR = "localDir";
    public static final String GLOBAL_GRADED_RUN = "gradedRun";
    
    /** Common classes to import automatically for most scripting languages 
     * for every script to be evaluated.  Each entry consists of the
     * fully qualified name of the class to import.  These are the
     * classes clients should most likely have access to when writing
     * a script so they don't have to use fully qualified names in their
     * scripts.
     */
    protected static final String[] COMMON_IMPORTS = 
    {
        "java.lang.Boolean",
        "java.lang.Double",
        "java.lang.Integer",
        "java.io.File",
        "com.elranex.common.i18n.IString",
        "com.elranex.sdk.designdriver.parameters.DesignVariable",
        "com.elranex.sdk.designdriver.parameters.Factor",
        "com.elranex.sdk.designdriver.parameters.Objective",
        "com.elranex.sdk.designdriver.parameters.OutputConstraint",
        "com.elranex.sdk.designdriver.parameters.RandomVariable",
        "com.elranex.sdk.designdriver.parameters.Response",
        "com.elranex.sdk.designdriver.parameters.TaguchiResponse",
        "com.elranex.sdk.designdriver.plan.DOEPlan",
        "com.elranex.sdk.designdriver.plan.MonteCarloPlan",
        "com.elranex.sdk.designdriver.plan.OptimizationPlan",
        "com.elranex.sdk.designdriver.plan.ReliabilityPlan",
        "com.elranex.sdk.designdriver.plan.SDIPlan",
        "com.elranex.sdk.designdriver.plan.SixSigmaPlan",
        "com.elranex.sdk.designdriver.plan.TaguchiPlan",
        "com.elranex.sdk.designdriver.plan.TargetSolverPlan",
        "com.elranex.sdk.log.Log",
        "com.elranex.sdk.model.DtComponent",
        "com.elranex.sdk.model.DtDesignPlan",
        "com.elranex.sdk.model.DtModelManager",
        "com.elranex.sdk.model.DtUtils",
        "com.elranex.sdk.model.exceptions.DtModelException",
        "com.elranex.sdk.vars.EsiTypes",
        "com.elranex.sdk.vars.Variable",
        "com.elranex.sdk.vars.VariableException",
        "com.elranex.sdk.vars.VariableReference",
        "com.elranex.sdk.vars.VariableUtil"
    };
    
    /** The log to be used within the ScriptEvaluator.  When <code>log</code>
     * is null, {@link SysLog#getLog()} is called each time
     * {@link #getLog()} is called.
     */
    protected Log log;
    /** The collection of parameters available to the script. */
    protected VariableCollection context;
    /** The application name used to access the AppData describing how a
     * Parameter should be substituted into a script. */
    protected String appDataApplication;
    
    /** A mapping from Parameter paths to mangled names within the
     * scripting engine.  It is keyed on the VariableCollection variable
     * path (ie. "CuboidInput.Depth").
     */
    private HashMap<String,String> paramToVariableNameMap;
    
    /** Sets a log to use for this evaluator. */
    protected void setLog(final Log log)
    {
        this.log = log; 
    }
    
    /** Returns a Log to use for logging within the ScriptEvaluator.
     * Uses the log set with {@link #setLog(Log)}, or the <code>SysLog</code>
     * if none was set. */
    public Log getLog()
    {
        // No log is cached; when none was set, SysLog.getLog() is called each time.
        return (log != null) ? log : SysLog.getLog();
    }
    
    /**
     * Evaluate a piece of code after priming the globals and parameters.
     * 
     * @param script the script we are evaluating.
     * @param globals the values of the globals to "prime the pump". 
     * @param parameters the collection of parameter variables; needed to 
     *   properly access the original variables as well as to substitute them
     *   into the script so the ScriptEvaluator can access them indirectly
     *   easily.
     * @param appDataApp the application name to use to access the 
     *   Parameter information for the script variables.
     * @throws ScriptException if there is trouble evaluating the script argument.
     */
    public final void eval(final String script, 
                                final Map<String,Object> globals,
                                final VariableCollection parameters,
                                final String appDataApp) 
        throws ScriptException
    {
        // Separate the initialization of the variables from the
        // eval() call to make generation of the script a bit easier.
        // The subclasses should only concern themselves with the 
        // evaluation of the script itself, not the conversion of
        // the script into a pure evaluation statement.
        
        // Initialize the globals before doing the parameters
        // so we can accurately substitute for all variables.
        if (null != globals)
        {
            // Globals are put before any parameter is mangled, so the clash check in
            // generateUniqueName sees them and no mangled name can hide a global. A null map puts
            // no globals.
            for (final Map.Entry<String,Object> global : globals.entrySet())
            {
                put(global.getKey(), global.getValue());
            }
        }
        // Replaces the parameter context even when parameters is null. Any later parameter
        // conversion then fails in convertParameterToScriptVariable.
        setParameters(parameters, appDataApp);
        eval(script);
    }
    
    /**
     * Evaluate a piece of code, inside a Script element, and return the 
     * resulting value. If the code contains no return statement, null is 
     * returned.
     * 
     * @param script the script we are evaluating.
     * @return the resulting value from the argument code, or null if no
     * return statement is found.
     * @throws ScriptException if there is trouble evaluating the script 
     *   argument.
     */
    public abstract Object eval(final String script) 
        throws ScriptException;
    
    /**
     * Validate a piece of code for proper syntax.
     * 
     * @param script the script we are validating.
     * @throws ScriptException if there are syntax errors, or if the parser fails
     * internally.
     */
    public abstract void validateScript(final String script) 
        throws ScriptException;
    
    /**
     * Validate a piece of code for proper syntax.
     *
     * @param script the script we are validating.
     * @param globals the values of the globals to "prime the pump"
     * @param parameters the parameters.
     * @param appDataApp the application name to use to access the
     * Parameter information for the script variables.
     * @throws ScriptException if there are syntax errors, or if the parser fails
     * internally.
     */
    public final void validateScript(final String script,
                                     final Map<String,Object> globals,
                                     final VariableCollection parameters,
                                     final String appDataApp) 
        throws ScriptException
    {
        // Separate the initialization of the variables from the
        // validateScript() call so the actual validateScript()
        // implementations only have to worry about syntax validation and
        // not conversion of globals and parameters.

        // Initialize the globals before doing the parameters
        // so we can accurately substitute for all variables.
        if (null != globals)
        {
            // Same order as eval: globals go in first so that mangled parameter names chosen later
            // avoid them.
            for (final Map.Entry<String,Object> global : globals.entrySet())
            {
                put(global.getKey(), global.getValue());
            }
        }
        setParameters(parameters, appDataApp);
        validateScript(script);
    }
    
    /**
     * Puts a value into the script.
     * 
     * @param name the name of the variable used in the script.
     * @param value the value for this variable (if any).
     */
    public abstract void put(final String name, 
                             final Object value);

    /**
     * Gets a value from the script.
     * 
     * @param name the name of the variable used in the script.
     */
    public abstract Object get(final String name);

    /** Sets the Parameters to be available for access in the Script.
     * @param context the collection of parameter variables; needed to 
     *   properly access the original variables as well as to substitute them
     *   into the script so the ScriptEvaluator can access them indirectly
     *   easily.
     * @param appDataApp the application name to use to access the 
     *   Parameter information for the script variables.
     */
    public void setParameters(final VariableCollection context,
                                final String appDataApp)
    {
        // A non-null context needs a non-empty application name to look up each parameter's script
        // type. A null context is accepted with any name and leaves no parameters available.
        if ((context != null) && 
            ((appDataApp == null) || (appDataApp.length() == 0)))
        {
            throw new IllegalArgumentException("Application name can not be " +
                "the empty string.");
        }
        appDataApplication = appDataApp;
        this.context = context;
    }
    
    /** Returns the VariableCollection used by this ScriptEvaluator to make
     * the Parameters available through the scripting engine.
     * @see #setParameters(VariableCollection, String)
     */
    public VariableCollection getParameters()
    {
        return context;
    }
    
    /**
     * Returns a String containing the specified script but with all
     * parameter substitution strings converted so the scripting 
     * engine can access the relevant variable in some fashion.
     * @return the converted expression
     */
    protected String convertParamSubstitutions(final String script)
        throws ScriptException
    {
        // Keep any old parameters from floating around and affecting the
        // conversions, since later entries (especially changes in the
        // appData) will mess up the current evaluation.  
        if (paramToVariableNameMap != null)
        {
            // The map is emptied rather than discarded. postProcessParameters and undoNameMangling
            // then see only the names from this script.
            paramToVariableNameMap.clear();
        }

        // Group 1 is everything between "{var " and the next '}', so a parameter path cannot
        // itself contain '}'.
        final Matcher matcher = PARAM_PATTERN.matcher(script);
        // A script without any tag is returned as the same string, with no copy made.
        if (!matcher.find())
        {
            return script;
        }
        
        // The find above advanced the matcher. Without the reset, the loop would start at the
        // second tag and appendReplacement would copy the first tag through unconverted.
        matcher.reset();
        
        // Attempt to make some reasonable guess as to how big the
        // ultimate script can get so we're not constantly resizing
        // and copying the guts of the StringBuffer all the time.  
        final StringBuffer convertedScript = 
            new StringBuffer(script.length() + 20);
        
        while (matcher.find())
        {
            final String paramPath = matcher.group(1);
            final String mangledName; 
            try
            {
                mangledName = convertParameterToScriptVariable(paramPath);
            }
            catch (final VariableException e)
            {
                // The column is the offset of the "{var" tag within the script. ScriptExceptions
                // thrown by the conversion pass through without a column.
                throw new ScriptException(e).setCol(matcher.start());
            }
            // Mangled names may contain '$', which Character.isJavaIdentifierPart accepts and
            // appendReplacement would read as a group reference, so the name is quoted first.
            // Example: "{var CuboidInput.Depth} * 2" becomes "______CuboidInput_Depth * 2".
            matcher.appendReplacement(convertedScript, 
                                      quoteReplacement(mangledName));
        }
        
        matcher.appendTail(convertedScript);
        
        return convertedScript.toString();
    }
    
    /** Called after evaluating a script to copy any changed primitive
     * Parameter values back into the VariableCollection.
     */
    protected void postProcessParameters()
        throws ScriptException
    {
        if ((context == null) || (paramToVariableNameMap == null) ||
            (paramToVariableNameMap.size() == 0))
        {
            // No Parameters available for the script or the Script
            // did not access any of the Parameters.  Nothing to do.
            return;
        }
        
        // Entries are visited in HashMap order. The first failure stops the loop, and parameters
        // handled before it stay assigned.
        for (final Map.Entry<String,String> paramEntry : 
             paramToVariableNameMap.entrySet())
        {
            final String paramPath = paramEntry.getKey();
            final String mangledName = paramEntry.getValue();
            try
            {
                // The parameter is looked up again by path and its script type read again, so the
                // AppData current at this point decides whether the value is copied back.
                final Variable origParam =
                    VariableUtil.findVariable(context, paramPath);

                final String paramType = getParamScriptType(origParam);
                if (SCRIPT_APPDATA_PRIMITIVE.equals(paramType))
                {
                    // Only primitive types are assigned to the 
                    // underlying Parameter value by the ScriptEvaluator.
                    final Object primitiveVal = get(mangledName);
                    setParameterFromPrimitive(origParam, paramPath,
                                              primitiveVal);
                }
            }
            catch (final VariableException e)
            {
                // Covers lookup and type errors; setParameterFromPrimitive wraps its own
                // VariableException.
                throw new ScriptException(new IString(CLASS, 88875,
                        "Unable to assign Parameter {0}: {1}", 
                        paramPath, e.getMessage()));
            }
        }
    }
    
    /** Converts the argument value (representing a path within a 
     * VariableCollection) to a valid variable in the script language
     * used by this ScriptEvaluator.
     * @return the name by which the argument parameter is to be 
     *  referred to within a script.
     */
    protected String convertParameterToScriptVariable(
                        final String paramPath)
        throws ScriptException, VariableException
    {
        if (context == null)
        {
            throw new ScriptException(new IString(CLASS, 16968,
                "No parameters are available to substitute into the Script."));
        }

        // The path is resolved on every reference, even when a mangled name is already cached. An
        // unknown path therefore fails here as a VariableException, which
        // convertParamSubstitutions reports with the tag's column.
        final Variable param = 
            VariableUtil.findVariable(context, paramPath);
        
        // Retrieve the mangled name for this parameter.
        // Allow multiple references to the same variable.
        if (paramToVariableNameMap == null)
        {
            paramToVariableNameMap = new HashMap<String,String>();
        }
        String mangledName = paramToVariableNameMap.get(paramPath);
        if (mangledName == null)
        {
            // First reference to the parameter.  Do the conversion
            // and save it for later.
            mangledName = generateUniqueName(paramPath);
            // The name is recorded before the value is converted, and the engine receives the
            // value only after the conversion succeeds.
            paramToVariableNameMap.put(paramPath, mangledName);
            final Object value;
            try
            {
                final String scriptType = getParamScriptType(param);
                if (SCRIPT_APPDATA_VARIABLE.equals(scriptType))
                {
                    value = param;
                }
                else if (SCRIPT_APPDATA_VALUE.equals(scriptType))
                {
                    value = getParameterAsValue(param, paramPath);
                }
                else if (SCRIPT_APPDATA_PRIMITIVE.equals(scriptType))
                {
                    value = getParameterAsPrimitive(param, paramPath);
                }
                else
                {
                    throw new VariableException(new IString(CLASS, 6860,
                        "Unknown type \"{0}\" for parameter \"{1}\"", 
                        scriptType, paramPath));
                }
            }
            catch (final VariableException e)
            {
                throw new ScriptException(new IString(CLASS, 10028,
                        "Unable to get value for Parameter {0}: {1}", 
                        paramPath, e.getMessage()));
            }
            
            // Binding the name here makes later generateUniqueName calls treat it as taken, unless
            // the value is null.
            put(mangledName, value);
        }
        return mangledName;
    }
    
    /** Returns the type of conversion to be used.  Allow for
     * parameter nodes to specify how they should in particular
     * be converted for use within a given extender.  Subclasses
     * can override if they are supporting new scripting methods.
     * Subclasses should call this <code>super</code> method to give
     * the appropriate default behavior.
     */
    public String getParamScriptType(final Variable param)
        throws VariableException
    {
        // With no application name or no stored AppData entry, a parameter defaults to primitive.
        // Any other stored string is returned unchanged and rejected by
        // convertParameterToScriptVariable.
        final String scriptType = appDataApplication == null
                                   ? null
                                   : param.getAppData(appDataApplication,
                                                      SCRIPT_APPDATA_KEY);
        if (scriptType == null)
        {
            return SCRIPT_APPDATA_PRIMITIVE;
        }
        return scriptType;
    }
    
    /** Returns a name unique for use in the <code>ScriptEvaluator</code>.
     * The name is prefixed with underscores and every character not
     * accepted by {@link #isVariableChar(char)} is replaced by an '_'.  
     */
    protected String generateUniqueName(final String name)
    {
        // Six leading underscores (PARAM_PAD_LENGTH is 5 + 1) come before the path, and each
        // character rejected by isVariableChar becomes '_'. Example: "CuboidInput.Depth" becomes
        // "______CuboidInput_Depth". Paths such as "a.b" and "a_b" mangle alike, and the clash
        // loop below separates them once the first one is bound.
        StringBuilder mangledName = 
            new StringBuilder(name.length() + PARAM_PAD_LENGTH);
        // Use the PARAM_PAD_LENGTH so we provide enough room in the
        // mangled name as a buffer to make a unique name.
        for (int i = 0; i < PARAM_PAD_LENGTH; i++)
        {
            mangledName.append('_');
        }
        // Handle names with an invalid character in them by "mangling"
        // the invalid character into an '_'.  
        for (int i = 0; i < name.length(); i++)
        {
            mangledName.append(
                isVariableChar(name.charAt(i)) ? name.charAt(i) : '_');
        }

        // While the name clashes with an existing script name, write
        // a hex counter into the padding after the first three
        // underscores.
        int extraNum = 0;
        // A name counts as taken only when get returns a non-null value. Globals and earlier
        // parameters must already be put into the engine for this check to see them, and a name
        // bound to null looks free.
        while (get(mangledName.toString()) != null)
        {
            extraNum++;
            final String extra = Integer.toHexString(extraNum);
            for (int digit = 0; digit < extra.length(); digit++)
            {
                // Hex digits overwrite the padding starting at index PARAM_PAD_LENGTH / 2, which
                // is 3, so the three leading underscores that undoNameMangling looks for stay
                // intact. Example: the first clash for "CuboidInput.Depth" gives
                // "___1__CuboidInput_Depth". A counter above 0xfff needs four digits and
                // overwrites the first name character.
                mangledName.setCharAt(digit + PARAM_PAD_LENGTH / 2,
                                      extra.charAt(digit));
            }
        }
        return mangledName.toString();
    }
    
    /**
     * Checks whether a character may be used in a script variable name.
     *
     * @param ch the character that is possibly part of a valid
     *     Java identifier.
     * @return whether the specified character is part of a valid
     *     Java identifier.
     */
    protected boolean isVariableChar(final char ch)
    {
        // Use javaIdentifierPart so we end up with a valid Java 
        // identifier when we're done.
        return Character.isJavaIdentifierPart(ch);
    }
    
    /** Undo the name mangling that is performed when converting
     * parameter names to a form that can be used within 
     * the scripting language.  Use during script evaluation to
     * keep the logs as readable as possible.
     */
    public String undoNameMangling(final String source)
    {
        // Return the source unchanged if no parameters were mangled or
        // if the string doesn't have three underscores in it, which
        // every mangled name has.
        if (paramToVariableNameMap == null || source.indexOf("___") < 0)
        {
            return source;
        }
        
        StringBuffer sb = new StringBuffer();
        // Matches three underscores, then three padding characters (underscores or the lowercase
        // hex digits written by generateUniqueName), then the rest of the identifier. The match is
        // greedy over identifier characters, so it must equal a stored mangled name exactly to be
        // restored. Any other match is copied unchanged.
        final Matcher m = Pattern.compile(
            "___[_a-zA-Z0-9]{3}\\p{javaJavaIdentifierPart}+").matcher(source);
        while (m.find())
        {
            final String mangle = m.group();
            String unmangledName = mangle;
            // Reverse lookup by a linear scan of the map values. The map holds one entry per
            // distinct path referenced by the last converted script.
            for (final Map.Entry<String,String> mapEntry : 
                                        paramToVariableNameMap.entrySet())
            {
                if (mangle.equals(mapEntry.getValue()))
                {
                    unmangledName = mapEntry.getKey();
                    break;
                }
            }

            m.appendReplacement(sb, ScriptEvaluator.quoteReplacement(
                unmangledName));
        }
        m.appendTail(sb);
        
        return sb.toString();
    }
    
    /** Helper method to properly "escape" a String for use in 
     * {@link Matcher#appendReplacement(StringBuffer,String)} so regular
     * expression special characters will be passed on correctly.
     */
    public static String quoteReplacement(final String subsStr)
    {
        // appendReplacement treats only '$' and '\' specially, so a string without either is
        // returned as it is.
        if ((subsStr.indexOf('$') < 0) && (subsStr.indexOf('\\') < 0))
        {
            return subsStr;
        }
        
        final StringBuilder convertedStr = new StringBuilder(subsStr);
        // Backslashes are doubled before any dollar is escaped, because the other order would
        // double the backslashes just inserted before each '$'. Each index steps by 2 to pass the
        // inserted backslash and the character it escapes. Example: "a$b\c" becomes "a\$b\\c".
        for (int backslashInd = 0;
            (backslashInd = convertedStr.indexOf("\\", backslashInd)) >= 0;
             backslashInd += 2)
        {
            convertedStr.insert(backslashInd, '\\');
        }
        for (int dollarInd = 0;
            (dollarInd = convertedStr.indexOf("$", dollarInd)) >= 0;
             dollarInd += 2)
        {
            convertedStr.insert(dollarInd, '\\');
        }
        
        return convertedStr.toString(); 
    }

    /**
     * Returns a value for the argument parameter appropriate for the
     * scripting engine ("Value" objects for scalars and arrays, etc.).  Called by 
     * {@link #convertParamSubstitutions(String)} to access/convert a parameter value.
     * @param param the Parameter to be provided as a Value
     * @param paramPath the Parameter path in a VariableCollection.
     * @exception ScriptException thrown if unable to retrieve the Value for any
     *  reason.
     * @return the Value version of the argument parameter.
     */
    private Object getParameterAsValue(final Variable param,
                                       final String paramPath)
        throws ScriptException, VariableException
    {
        final Object value;
        // Structure 1 is handled as a scalar, 2 as an array and 3 as an aggregate, as the casts
        // and messages show; aggregates have no Value form.
        switch (param.getStructure())
        {
            case Variable.STRUCT_SCALAR:
            {
                value = ((ScalarVariable)param).getValueObj();
                break;
            }
            
            case Variable.STRUCT_ARRAY:
            {
                final ArrayVariable arrayParam = (ArrayVariable)param;
                value = getArrayParameterAsValue(arrayParam, paramPath);
                break;
            }
            
            case Variable.STRUCT_AGGREGATE:
            {
                throw new VariableException(new IString(CLASS, 63802,
                    "Cannot add Aggregate \"{0}\" to script as a Value object.",
                    paramPath));
            }
            
            default:
            {
                throw new VariableException(new IString(CLASS, 87049,
                    "Unknown structure for parameter {0}: {1}",
                    paramPath, 
                    VariableUtil.getStructDesc(param.getStructure())));
            }
        }
        return value;
    }

    /**
     * Returns a "raw" value for the argument array parameter appropriate 
     * for the scripting engine (2-dimensional "Value" arrays for 2-D arrays, etc.).  
     * Called by {@link #convertParamSubstitutions(String)} to access/convert 
     * a parameter array  value.
     * @param arrayParam the array Parameter to be provided as a Value
     * @exception ScriptException thrown if unable to retrieve the Value for any
     *  reason.
     * @return the array Value version of the argument Parameter.
     */
    private Object getArrayParameterAsValue(final ArrayVariable arrayParam,
                                            final String paramPath)
        throws ScriptException, VariableException
    {
        // Have Values for the elements of the array.  Grab values for
        // each element and assemble into an array.
        final Value[] flatArray;
        final Value[][] twoDimArray;
        final Value[][][] threeDimArray;
        final Value[][][][] fourDimArray;
        // getDimSize1 takes a 1-based dimension number, while getValueObj takes 0-based indices.
        // Example: a 2 x 3 array yields Value[2][3], filled from getValueObj(0,0) through
        // getValueObj(1,2). A dimension of size zero yields an empty array.
        switch (arrayParam.getNumDims())
        {
            case 1:
            {
                flatArray = new Value[arrayParam.getDimSize1(1)];
                for (int i = 0; i < flatArray.length; i++)
            {
                flatArray[i] =
                        arrayParam.getValueObj(i);
            }
                return flatArray;
            }
            
            case 2:
            {
                twoDimArray = new Value[arrayParam.getDimSize1(1)][arrayParam.getDimSize1(2)];
                for (int i = 0; i < twoDimArray.length; i++)
            {
                    for (int j = 0; j < twoDimArray[i].length; j++)
                    {
                        twoDimArray[i][j] =
                        arrayParam.getValueObj(i,j);
            }
                }
                return twoDimArray;
            }
            
            case 3:
            {
                threeDimArray = new Value[arrayParam.getDimSize1(1)][arrayParam.getDimSize1(2)][arrayParam.getDimSize1(3)];
                for (int i = 0; i < threeDimArray.length; i++)
                {
                    for (int j = 0; j < threeDimArray[i].length; j++)
                    {
                        for (int k = 0; k < threeDimArray[i][j].length; k++)
                        {
                            threeDimArray[i][j][k] =
                                arrayParam.getValueObj(i,j,k);
                        }
                    }
                }
                return threeDimArray;
            }
            
            case 4:
            {
                fourDimArray = new Value[arrayParam.getDimSize1(1)][arrayParam.getDimSize1(2)][arrayParam.getDimSize1(3)][arrayParam.getDimSize1(4)];
                for (int i = 0; i < fourDimArray.length; i++)
                {
                    for (int j = 0; j < fourDimArray[i].length; j++)
                    {
                        for (int k = 0; k < fourDimArray[i][j].length; k++)
                        {
                            for (int l = 0; l < fourDimArray[i][j][k].length; l++)
                            {
                                fourDimArray[i][j][k][l] =
                                    arrayParam.getValueObj(i,j,k,l);
                            }
                        }
                    }
                }
                return fourDimArray;
            }
            
            default:
            {
                throw new VariableException(new IString(CLASS, 62403,
                    "Cannot process array parameter \"{0}\" " +
                    "with more than 4 dimensions in a Script.",
                    paramPath));
            }
        }
    }

    /**
     * Returns a "raw" value for the argument parameter appropriate for the
     * scripting engine (integers for IntegerVariables, etc.).  Called by 
     * {@link #convertParamSubstitutions(String)} to access/convert a parameter value.
     * @param param the Parameter to be provided as a raw value
     * @param paramPath the Parameter path in a VariableCollection.
     * @exception ScriptException thrown if unable to retrieve the raw value for any
     *  reason.
     * @return the "raw" version of the argument parameter.
     */
    protected Object getParameterAsPrimitive(final Variable param,
                                             final String paramPath)
        throws ScriptException, VariableException
    {
        final Object rawValue;
        // Structure codes are as in getParameterAsValue: a scalar gives the object held by its
        // Value, an array gives a nested Object[] array, and an aggregate is refused.
        switch (param.getStructure())
        {
            case Variable.STRUCT_SCALAR:
            {
                final ScalarVariable scalarParam = (ScalarVariable)param;
                rawValue = scalarParam.getValueObj().getAsObject();
                break;
            }
            
            case Variable.STRUCT_ARRAY:
            {
                final ArrayVariable arrayParam = (ArrayVariable)param;
                rawValue = getArrayParameterAsPrimitive(arrayParam, paramPath);
                break;
            }
            
            case Variable.STRUCT_AGGREGATE:
            {
                throw new VariableException(new IString(CLASS, 50090,
                    "Cannot add Aggregate \"{0}\" to script as a primitive.",
                    paramPath));
            }
            
            default:
            {
                throw new VariableException(new IString(CLASS, 87049,
                    "Unknown structure for parameter {0}: {1}",
                    paramPath, 
                    VariableUtil.getStructDesc(param.getStructure())));
            }
        }
        return rawValue;
    }

    /**
     * Returns a "raw" value for the argument array parameter appropriate 
     * for the scripting engine.  
     * Called by {@link #convertParamSubstitutions(String)} to access/convert 
     * a parameter array raw value.
     * @param arrayParam the array Parameter to be provided as a raw value
     * @return the "raw" version of the argument Parameter.
     */
    private Object getArrayParameterAsPrimitive(final ArrayVariable arrayParam, 
                                                final String paramPath)
        throws VariableException
    {
        // Get the value as a multi-dimensional Object[] array.
        return VariableUtil.getArrayAsArrayObject(arrayParam);
    }
    
    /** Assign a "primitive" type from the ScriptEvaluator into the
     * value for the underlying argument Parameter.  For example,
     * {@link #getArrayParameterAsPrimitive(ArrayVariable,String)} returns
     * a multi-dimensional Object;  this method assigns the Object into
     * the underlying parameter.
     * @throws <b>ScriptException</b> if not valid for assigning the 
     *  parameter for any reason.
     */
    protected void setParameterFromPrimitive(final Variable param,
                                             final String paramPath,
                                             final Object primitive)
        throws ScriptException
    {
        try
        {
            switch (param.getStructure())
            {
                case Variable.STRUCT_SCALAR:
                {
                    // A scalar cannot take an array produced by the script; it is rejected before
                    // setValue is reached.
                    if ((primitive != null) && primitive.getClass().isArray())
                    {
                        throw new ScriptException(new IString(CLASS, 59902,
                                "Cannot assign scalar Parameter {0} from array value.", paramPath));
                    }
                    final ScalarVariable scalarParam = (ScalarVariable)param;
                    scalarParam.getValueObj().setValue(primitive);
                    break;
                }
                
                case Variable.STRUCT_ARRAY:
                {
                    // The array contents are set from the nested Object[] form, the same form that
                    // getArrayAsArrayObject produces for the script.
                    VariableUtil.setArrayFromArrayObject((ArrayVariable)param, primitive);
                    break;
                }
                
                // Aggregates can't be assigned from a primitive.
                case Variable.STRUCT_AGGREGATE:
                // Structure 3 falls through to the same error, since an aggregate has no primitive
                // form.
                default:
                {
                    throw new ScriptException(new IString(CLASS, 87049,
                        "Unknown structure for parameter {0}: {1}",
                        param, 
                        VariableUtil.getStructDesc(param.getStructure())));
                }
            }
        }
        catch (final VariableException e)
        {
            throw new ScriptException(e, new IString(CLASS, 50493,
                "Error assigning Parameter {0}: {1}",
                paramPath, e.getMessage()));
        }
    }
    
    /** Retrieve a DtComponent's Parameters' script types for the given
     * application;  the map stores the Parameter paths as returned from
     * {@link VariableUtil#getVariablePathAsString(Variable)}.
     */
    public static Map<String,String> getParamScriptTypes(
        final DtComponent component, final String appName)
        throws VariableException, DtModelException
    {
        final HashMap<String,String> scriptTypesMap =
            new HashMap<String,String>();
        
        for (final DtVariable param : component.getParameterList())
        {
            final String scriptType;
            // Aggregates are always recorded as "variable" whatever their AppData says, and their
            // members are collected under dotted paths.
            if (param.getStructure() == Variable.STRUCT_AGGREGATE)
            {
                // Aggregates are passed as variables; collect the
                // types of their members as well.
                scriptType = SCRIPT_APPDATA_VARIABLE;
                getAggregateScriptTypes((DtAggregateVariable)param,
                                        component, appName, scriptTypesMap);
            }
            else
            {
                scriptType = param.getAppData(appName, SCRIPT_APPDATA_KEY);
            }
            if (scriptType != null)
            {
                // Top-level keys are the plain parameter name. Parameters without a script type
                // are left out of the map.
                scriptTypesMap.put(param.getName(), scriptType);
            }
        }
        
        return scriptTypesMap;
    }
    
    /** Collects the script types (<b>NOT</b> values) of the fields in the
     * argument Aggregate parameter.
     */
    private static void getAggregateScriptTypes(
            final AggregateVariable aggrParam, final DtComponent component,
            final String appName, final Map<String, String> typesMap)
        throws VariableException
    {
        // A member key is the aggregate's full path, then '.', then the member name, so a nested
        // aggregate gives keys such as "Outer.Inner.Field".
        final String prefix = VariableUtil.getVariablePathAsString(aggrParam) + ".";
        for (final Variable member : aggrParam.getMemberList())
        {
            final String scriptType;
            if (member.getStructure() == Variable.STRUCT_AGGREGATE)
            {
                // Aggregates are passed as variables; collect the
                // types of their members as well.
                scriptType = SCRIPT_APPDATA_VARIABLE;
                getAggregateScriptTypes((DtAggregateVariable)member,
                                        component, appName, typesMap);
            }
            else
            {
                scriptType = member.getAppData(appName, SCRIPT_APPDATA_KEY);
            }
            if (scriptType != null)
            {
                typesMap.put(prefix + member.getName(), scriptType);
            }
        }
    }
    
    /** Store the AppData for how to pass a Parameter to a ScriptEvaluator in
     * the associated VariableCollection.  Parameters that cannot be found
     * are skipped.
     * @param parameters the VariableCollection containing the Parameters.
     * @param appName the name of the application.
     * @param paramAppData Map of parameter paths to AppData values.  These values
     *  are specific to the specified application.
     * @throws DtModelException if the model cannot be accessed.
     * @throws VariableException if the AppData cannot be stored.
     */
    public static void storeScriptType(final VariableCollection parameters,
                                              final String appName,
                                              final Map<String,String> paramAppData)
        throws DtModelException, VariableException
    {
        // Each entry is written independently. A path that is not found is logged and skipped,
        // while any other VariableException or a DtModelException stops the loop.
        for (final String paramPath : paramAppData.keySet())
        {
            final String scriptType = paramAppData.get(paramPath);
            
            try
            {
                final Variable param = 
                        VariableUtil.findVariable(parameters, paramPath);
                // Only DtVariable and AbstractVariable take AppData here; a variable of any other
                // type is logged and left unchanged.
                if (param instanceof DtVariable)
                {
                    final DtVariable dtParam = (DtVariable)param;
                    dtParam.setAppData(appName, SCRIPT_APPDATA_KEY, scriptType);
                }
                else if (param instanceof AbstractVariable)
                {
                    final AbstractVariable abParam = (AbstractVariable)param;
                    abParam.setAppData(appName, SCRIPT_APPDATA_KEY, scriptType);
                }
                else
                {
                    SysLog.logDebug(new IString(CLASS, -1, 
                            "Variable {0} is of type {1} in storeScriptType.",
                        paramPath, param.getClass().toString()));
                }
            }
            catch (final VarElementNotFoundException e)
            {
                SysLog.logDebug(new IString(CLASS, -1, 
                        "storeScriptType: cannot find variable {0}",
                        paramPath));
            }
        }
    }
}
