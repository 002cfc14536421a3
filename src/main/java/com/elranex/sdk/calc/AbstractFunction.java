package com.elranex.sdk.calc;

import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

/**
 * This abstract class provides a basic implementation of the Function
 * interface (as well as provides support for deriving classes to define
 * return types).
 * 
 * Create a Function by extending class AbstractFunction.
 * To do this:
 * 1. Create a class and include clause extends AbstractFunction.
 * 2. Implement the eval() method to do whatever you want it
 * to do. eval receives a FunctionEnv object to find out any
 * information it needs to know about the current environment
 * in order to accomplish its objective.
 * 
 */
public abstract class AbstractFunction implements Function {

    /** Constant to return 2 dimensional array */
    public static final int STRUCT_2D_ARRAY = 100;

    /** Constant to return 3 dimensional array */
    public static final int STRUCT_3D_ARRAY = 101;

    private final String name;
    /**
     * A non-negative value means exactly this many arguments; a negative value means at least its
     * absolute value.
     */
    private final int nargs;
    // base description; derived classes can override with more specific
    // (API or internationalized) version
    protected String description = null;
    // default return structure (type) for this function's argument; derived
    // classes can override with more specific version
    protected int returnStructure = 0;
    // default return type for this function's return value; derived
    // classes can override with more specific version
    protected String returnType = null;
    // default argument structure (type) for this function's argument; derived
    // classes can override with more specific version
    protected int argStructure = 0;
    // default argument type for this function's argument; derived
    // classes can override with more specific version
    protected String argType = null;

    protected AbstractFunction(String name, int nargs) {
        // Names are trimmed before the check, so whitespace-only names such as "  " are rejected
        // too.
        if (name == null || name.trim().length() == 0)
            throw new IllegalArgumentException("A function must have a non-empty name.");
        this.name = name;
        this.nargs = nargs;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getNargs() {
        return nargs;
    }

    @Override
    public boolean isValidNumArgs(int asked) {
        // This implementation assumes a non-negative nargs indicates a specific number
        // of expected args and a negative value indicates that you would like as
        // many *at least* as this (val * -1)
        if (nargs >= 0)
            return nargs == asked;
        // For example, nargs -2 accepts 2 or more arguments but rejects 1.
        return (-nargs) <= asked;
    }

    /**
     * This method provides the stucture of an argument.
     *
     * @param arguments number of arguments
     * @param omittedIndex index of omitted argument
     */
    public int getArgStructure(int arguments, int omittedIndex) {
        // The base version ignores both parameters, so every argument reports the same structure.
        return argStructure;
    }

    /**
     * This method returns the dataType of the argument.
     */
    public String getArgType(int arguments, int omittedIndex) {
        return argType;
    }

    /**
     * This method provides the stucture of the function's output.
     *
     * @return the structure of the functions output variable
     */
    public int getReturnStructure(int arguments) {
        return returnStructure;
    }

    /**
     * This method provides the dataType of the function's output.
     *
     * @return the dataType of the functions output variable
     */
    public String getReturnType(int arguments) {
        return returnType;
    }

    /**
     * This method returns the Aggregate (Struct or Table) that is returned
     * when this function is an aggregate type.
     *
     * @return the aggregate to return; the base implementation returns null.
     */
    public AggregateVariable getReturnAggregate (FunctionEnv env, int args) throws
        CalcException {
        // A null return means there is no aggregate; functions that return a Struct or Table must
        // override this.
        return null;
    }

    /** Functions that provide an argument of type List should override this method
     * to return true.
     *
     * @return boolean does the function support an argument of type List?
     */
    public boolean suppressCommaInReal() {
        return false;
    }

    @Override
    public abstract Variable eval(FunctionEnv env) throws CalcException,
        VariableException;

    /**
     * Returns an abbreviated information about this function that can be
     * used in a menu.  The base implementation of this method returns the
     * description (prefixed with name and prototype if it has no " - "),
     * cut to 50 characters, or the name and prototype if there is no description.
     */
    public String getMenuForm () {
        String str;
        // Null and whitespace-only descriptions both fall back to the name plus the prototype.
        if (getDescription() != null &&
            !getDescription().trim().equals("")) {
            // A cut result is 53 characters long: the first 50 characters plus "...".
            str = getDescription();
            // A " - " at index 0 does not count, so the name and prototype are still prepended.
            if (!(str.indexOf(" - ") > 0))
                str = getName() + getPrototype() + " - " + str;

            // Finally, ensure this string is not too long for
            // our menu list.
            if (str.length() > 50)
                return str.substring(0, 50) + "...";
            return str;
        } else
            return getName() + getPrototype();
    }

    /**
     * This method returns the prototype for this function so you have some
     * idea about how to use it
     *
     * @return the string signature of this function
     */
    public String getPrototype() {
        // This uses the absolute count, so "at least 2" (nargs -2) shows "( , )"; counts above 3
        // show "( )", the same as one argument.
        switch (Math.abs(getNargs())) {
            case 3:
                return "( , , )";
            case 2:
                return "( , )";
            case 1:
                return "( )";
            case 0:
                return "()";
            default:
                return "( )";
        }
    }

}
