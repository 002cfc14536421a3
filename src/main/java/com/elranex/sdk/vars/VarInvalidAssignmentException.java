package com.elranex.sdk.vars;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Invalid assignment violation between heterogeneous variables.
 * <br>
 */
public class VarInvalidAssignmentException extends VariableException {

    /**
     * For serialization.
     */
    static final long serialVersionUID = 1L;

    /**
     * Constructs an <code>VarInvalidAssignmentException</code> with no
     * detail message.
     */
    public VarInvalidAssignmentException() {
        // No detail and no variable, so getMessage() adds nothing to the base message.
        super();
    }

    /**
     * Constructs an <code>VarInvalidAssignmentException</code> with the specified
     * internal exception that occured.
     */
    public VarInvalidAssignmentException(Throwable internalException) {
        // No variable is attached here; setVariable() can still add one later.
        super(internalException);
    }

    /**
     * Constructs an <code>VarInvalidAssignmentException</code> with the specified IStringIfc.
     *
     * @param stringIfc the IStringIfc.
     */
    public VarInvalidAssignmentException(IStringIfc stringIfc) {
        super(stringIfc);
    }

    /**
     * Constructs an <code>VarInvalidAssignmentException</code>
     * with the specified IStringIfc and internal exception that occured.
     *
     * @param stringIfc the IStringIfc.
     * @param internalException the internal exception that occured.
     */
    public VarInvalidAssignmentException(Throwable internalException,
            IStringIfc stringIfc) {
        // The cause comes first in the argument list, ahead of the message.
        super(internalException, stringIfc);
    }

    /**
     * Constructs an <code>VarInvalidAssignmentException</code>
     * with the specified IStringIfc, internal exception that occured,
     * and variable causing the exception.
     *
     * @param stringIfc the IStringIfc.
     * @param internalException the internal exception that occured.
     * @param variable the variable that caused the exception.
     */
    public VarInvalidAssignmentException(Throwable internalException,
            IStringIfc stringIfc, Variable variable) {
        // VariableException stores the variable, and its getMessage() then appends the variable's
        // string form.
        super(internalException, stringIfc, variable);
    }

    /**
     * Constructs an <code>VarInvalidAssignmentException</code>
     * with the specified IStringIfc and a variable causing the exception.
     *
     * @param stringIfc the IStringIfc describing the exception.
     * @param variable the variable that caused the exception.
     */
    public VarInvalidAssignmentException(IStringIfc stringIfc, Variable variable) {
        // This is the same as the one above without a cause; a null variable leaves the message
        // without variable text.
        super(stringIfc, variable);
    }
}
