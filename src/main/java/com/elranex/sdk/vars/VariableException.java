package com.elranex.sdk.vars;

import com.elranex.common.Util;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when an error involving a variable occurs.
 *
 */
public class VariableException extends IException {

    /**
     * The Variable.
     */
    protected Variable variable = null;

    /**
     * The name and type are used by getMessage() only when no Variable is set.
     */
    protected IStringIfc varName = null;
    protected IStringIfc varType = null;



    /**
     * For serialization.
     */
     static final long serialVersionUID = 1L;

    /**
     * Constructs a default <code>VariableException</code>
     */
    public VariableException() {
        super();
    }

    /**
     * Constructs an <code>VariableException</code> with internal exception that occured.
     * @param internalException internal exception that occured.
     */
    public VariableException(Throwable internalException) {
        super(internalException);
    }

    /**
     * Constructs an <code>VariableException</code> with the specified IStringIfc.
     *
     * @param stringIfc the IStringIfc.
     */
    public VariableException(IStringIfc stringIfc) {
        super(stringIfc);
    }

    /**
     * Constructs an <code>VariableException</code> with the specified IStringIfc.
     *
     * @param stringIfc the IStringIfc.
     * @param internalException internal exception.
     */
    public VariableException(Throwable internalException, IStringIfc stringIfc) {
        super(internalException, stringIfc);
    }

    /**
     * Constructs an <code>VariableException</code> with the specified IStringIfc and variable.
     *
     * @param internalException internal exception.
     * @param stringIfc the IStringIfc.
     * @param variable the variable.
     */
    public VariableException(Throwable internalException, IStringIfc stringIfc,
                             Variable variable) {
        // The variable is kept so getMessage() appends its string form instead of the name and
        // type.
        super(internalException, stringIfc);
        this.variable = variable;
    }

    /**
     * Constructs an <code>VariableException</code> with the specified IStringIfc and variable.
     *
     * @param stringIfc the IStringIfc.
     * @param variable the variable.
     */
    public VariableException(IStringIfc stringIfc, Variable variable) {
        super(stringIfc);
        this.variable = variable;
    }

    /**
     * Constructs an <code>VariableException</code> with the specified IStringIfc, variable name and type.
     *
     * @param internalException internal exception.
     * @param stringIfc the IStringIfc.
     * @param varName the name of variable.
     * @param varType the type of variable.
     */
    public VariableException(Throwable internalException, IStringIfc stringIfc,
                             IStringIfc varName, IStringIfc varType) {
        // The name and type are concatenated into the message through their own string form.
        super(internalException, stringIfc);
        this.varName = varName;
        this.varType = varType;
    }

    /**
     * Constructs an <code>VariableException</code> with the specified IStringIfc, variable name and type.
     *
     * @param stringIfc the IStringIfc.
     * @param varName the name of variable.
     * @param varType the type of variable.
     */
    public VariableException(IStringIfc stringIfc, IStringIfc varName, IStringIfc varType) {
        super(stringIfc);
        this.varName = varName;
        this.varType = varType;
    }

    /**
     * This appends detail to the base message. If that message is null, string concatenation makes
     * the result start with "null".
     */
    public String getMessage() {
        String message = super.getMessage();
        if (this.variable != null) {
            // While a variable is set, varName and varType are ignored.
            message += (" " + Util.toStr(this.variable));
        } else {
            // Each of the name and type is appended only when it is non-null, in that order.
            if (varName != null) {
                message += " VarName=" + varName;
            }
            if (varType != null) {
               message += " VarType=" + varType;
            }
        }
        return message;
    }

    /**
     * Setting a variable after construction changes what later getMessage() calls return.
     */
    public void setVariable(Variable variable) {
        this.variable = variable;
    }

    public Variable getVariable() {
        return this.variable;
    }
}
