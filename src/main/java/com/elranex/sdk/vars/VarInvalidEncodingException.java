package com.elranex.sdk.vars;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 *  Exception thrown when an invalid encoding is used.
 *
 */
public class VarInvalidEncodingException extends VariableException {

    /**
     * For serialization.
     */
     static final long serialVersionUID = 1L;

    /**
     * Constructs an <code>VarInvalidEncodingException</code> with no
     * detail message.
     */
    public VarInvalidEncodingException() {
        // With no detail and no variable, getMessage() appends nothing to the base text.
        super();
    }

    /**
     * Constructs an <code>VarInvalidEncodingException</code> with the specified
     * internal exception that occured.
     */
    public VarInvalidEncodingException(Throwable internalException) {
        // Only the cause is kept; a variable can be attached later through setVariable().
        super(internalException);
    }

    /**
     * Constructs an <code>VarInvalidEncodingException</code> with the specified IStringIfc.
     *
     * @param stringIfc the IStringIfc.
     */
    public VarInvalidEncodingException(IStringIfc stringIfc) {
        super(stringIfc);
    }

    /**
     * Constructs an <code>VarInvalidEncodingException</code>
     * with the specified IStringIfc and internal exception that occured.
     *
     * @param stringIfc the IStringIfc.
     * @param internalException the internal exception that occured.
     */
    public VarInvalidEncodingException(Throwable internalException,
            IStringIfc stringIfc) {
        // The argument order is cause first, then message.
        super(internalException, stringIfc);
    }

    /**
     * Constructs an <code>VarInvalidEncodingException</code>
     * with the specified IStringIfc, internal exception that occured,
     * and variable causing the exception.
     *
     * @param stringIfc the IStringIfc.
     * @param internalException the internal exception that occured.
     * @param variable the variable that caused the exception.
     */
    public VarInvalidEncodingException(Throwable internalException,
            IStringIfc stringIfc, Variable variable) {
        // The variable is kept by VariableException so that getMessage() can append its string
        // form.
        super(internalException, stringIfc, variable);
    }

    /**
     * Constructs an <code>VarInvalidEncodingException</code>
     * with the specified IStringIfc and a variable causing the exception.
     *
     * @param stringIfc the IStringIfc.
     * @param variable the variable that caused the exception.
     */
    public VarInvalidEncodingException(IStringIfc stringIfc, Variable variable) {
        // There is no cause here; if the variable is null, no variable text is appended.
        super(stringIfc, variable);
    }
}
