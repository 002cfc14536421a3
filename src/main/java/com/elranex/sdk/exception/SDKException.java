package com.elranex.sdk.exception;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * SDK fault that can occur anywhere inside of the SDK handles.
 * Each exception constructor has a String only version for the convenience of
 * writing test cases and an IString version for actual use in i18n'ed text.
 *
 *
 */
public class SDKException extends IException {
    
    /** Reference to this class. */
    private static final transient Class CLASS = SDKException.class;
    /**
     * Fixed serialization id; changing it stops previously serialized instances from
     * deserializing.
     */
    static final long serialVersionUID = 1l;

    /**
     * Default Constructor
     */
    public SDKException() {
        super();
    }

    /**
     * Constructs a message from a string and wraps it in an IString.
     * 
     * @param message String
     */

    public SDKException(String message) {
        // Plain text is wrapped with a null class and id -1 so it still travels as an IStringIfc.
        super(new IString((Class)null, -1, message));
    }

    /**
     * Constructs a SDKException wrapping another exception.
     * 
     * @param cause Throwable
     */

    public SDKException(Throwable cause) {
        // If the cause is an IException, its message is carried over by the IException
        // constructor.
        super(cause);
    }

    /**
     * Constructs a SDKException wrapping another exception with a string
     * message.
     * 
     * @param cause Throwable
     * @param message String
     */

    public SDKException(Throwable cause, String message) {
        super(cause, new IString((Class)null, -1, message));
    }

    /**
     * Constructs an SDKException with a lookup token.
     * 
     * @param message IStringIfc
     */

    public SDKException(IStringIfc message) {
        // Preferred form for user-visible text; the String forms exist for tests.
        super(message);
    }

    /**
     * Constructs an SDKException from another exception and with a lookup
     * token.
     * 
     * @param cause Throwable
     * @param message IStringIfc
     */

    public SDKException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }

}
