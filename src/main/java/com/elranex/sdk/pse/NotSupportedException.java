package com.elranex.sdk.pse;

import com.elranex.common.i18n.IString;

/**
 * Indicates that the requested function is not supported.
 */
public class NotSupportedException extends PSEException {
    
    /**
     * Fixed so serialized instances stay compatible. It extends PSEException directly, so it is
     * neither a retryable nor a non-retryable exception.
     */
    static final long serialVersionUID = 1L;
    
    /**
     * Constructs an instance.
     */
    public NotSupportedException() {
    }
    
    /**
     * Constructs an instance with the specified exception.
     * @param e exception that was encountered
     */
    public NotSupportedException(Throwable e) {
        super(e);
    }
    
    /**
     * Constructs an instance with the specified message string.
     * @param message message to be displayed when exception is thrown 
     */
    public NotSupportedException(IString message) {
        super(message);
    }
}
