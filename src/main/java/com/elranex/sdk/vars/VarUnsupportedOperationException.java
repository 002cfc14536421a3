package com.elranex.sdk.vars;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Invalid variable operation.
 */
public class VarUnsupportedOperationException extends VariableException {

    /**
     * For serialization.
     */
    static final long serialVersionUID = 1L;

    /**
     * Constructs an <code>VarUnsupportedOperationException</code> with no
     * detail message.
     */
    public VarUnsupportedOperationException() {
        super();
    }

    /**
     * Constructs an <code>VarUnsupportedOperationException</code> with the specified
     * internal exception that occured.
     */
    public VarUnsupportedOperationException(Throwable internalException) {
        super(internalException);
    }

    /**
     * Constructs an <code>VarUnsupportedOperationException</code> with the specified IStringIfc.
     *
     * @param stringIfc the IStringIfc.
     */
    public VarUnsupportedOperationException(IStringIfc stringIfc) {
        super(stringIfc);
    }

    /**
     * Constructs an <code>VarUnsupportedOperationException</code>
     * with the specified IStringIfc and internal exception that occured.
     *
     * @param stringIfc the IStringIfc.
     * @param internalException the internal exception that occured.
     */
    public VarUnsupportedOperationException(Throwable internalException,
            IStringIfc stringIfc) {
        super(internalException, stringIfc);
    }

    /**
     * Constructs an <code>VarUnsupportedOperationException</code>
     * with the specified IStringIfc, internal exception that occured,
     * and variable causing the exception.
     *
     * @param stringIfc the IStringIfc.
     * @param internalException the internal exception that occured.
     * @param variable the variable that caused the exception.
     */
    public VarUnsupportedOperationException(Throwable internalException,
            IStringIfc stringIfc, Variable variable) {
        super(internalException, stringIfc, variable);
    }

    /**
     * Constructs an <code>VarUnsupportedOperationException</code>
     * with the specified IStringIfc and a variable causing the exception.
     *
     * @param stringIfc the IStringIfc.
     * @param variable the variable that caused the exception.
     */
    public VarUnsupportedOperationException(IStringIfc stringIfc,
            Variable variable) {
        super(stringIfc, variable);
    }
}
