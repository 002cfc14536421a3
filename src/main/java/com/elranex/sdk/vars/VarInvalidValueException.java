package com.elranex.sdk.vars;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Invalid variable value.
 */
public class VarInvalidValueException extends VariableException {

    /**
     * For serialization.
     */
    static final long serialVersionUID = 1L;

    /**
     * Constructs an <code>VarInvalidValueException</code> with no
     * detail message.
     */
    public VarInvalidValueException() {
        // Nothing extra is recorded, so getMessage() returns the base message as is.
        super();
    }

    /**
     * Constructs an <code>VarInvalidValueException</code> with the specified
     * internal exception that occured.
     */
    public VarInvalidValueException(Throwable internalException) {
        // The cause is passed up without a variable; setVariable() can attach one afterwards.
        super(internalException);
    }

    /**
     * Constructs an <code>VarInvalidValueException</code> with the specified IStringIfc.
     *
     * @param stringIfc the IStringIfc.
     */
    public VarInvalidValueException(IStringIfc stringIfc) {
        super(stringIfc);
    }

    /**
     * Constructs an <code>VarInvalidValueException</code>
     * with the specified IStringIfc and internal exception that occured.
     *
     * @param stringIfc the IStringIfc.
     * @param internalException the internal exception that occured.
     */
    public VarInvalidValueException(Throwable internalException,
            IStringIfc stringIfc) {
        // The cause is taken first, then the message.
        super(internalException, stringIfc);
    }

    /**
     * Constructs an <code>VarInvalidValueException</code>
     * with the specified IStringIfc, internal exception that occured,
     * and variable causing the exception.
     *
     * @param stringIfc the IStringIfc.
     * @param internalException the internal exception that occured.
     * @param variable the variable that caused the exception.
     */
    public VarInvalidValueException(Throwable internalException,
            IStringIfc stringIfc, Variable variable) {
        // With a variable stored, getMessage() appends the variable's string form.
        super(internalException, stringIfc, variable);
    }

    /**
     * Constructs an <code>VarInvalidValueException</code>
     * with the specified IStringIfc and a variable causing the exception.
     *
     * @param stringIfc the IStringIfc.
     * @param variable the variable that caused the exception.
     */
    public VarInvalidValueException(IStringIfc stringIfc, Variable variable) {
        // This form has no cause; a null variable adds no variable text to the message.
        super(stringIfc, variable);
    }
}
