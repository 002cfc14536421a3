package com.elranex.sdk.exception;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * License fault that can occur anywhere inside of the DtModel Object Model.
 * Each exception constructor has a String only version for the convenience of
 * writing test cases and an IString version for actual use in i18n'ed text.
 * 
 */

public class DtLicenseException extends DtModelException
{

	/** Reference to this class. */
	private static final transient Class CLASS = DtLicenseException.class;
	/**
	 * Fixed serialization id; changing it stops previously serialized instances of this exception
	 * from deserializing.
	 */
	static final long serialVersionUID = 1l;

    /**
     * Default Constructor
     */
    public DtLicenseException() {
        super();
    }

    /**
     * Constructs a message from a string and wraps it in an IString.
     * 
     * @param message String
     */

    public DtLicenseException(String message) {
        // The plain text is wrapped in an IString with a null class and id -1, so it goes through
        // the same IStringIfc path as a looked-up message.
        super(new IString((Class)null, -1, message));
    }

    /**
     * Constructs a DtLicenseException wrapping another exception.
     * 
     * @param cause Throwable
     */

    public DtLicenseException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a DtLicenseException wrapping another exception with a string
     * message.
     * 
     * @param cause Throwable
     * @param message String
     */

    public DtLicenseException(Throwable cause, String message) {
        super(cause, new IString((Class)null, -1, message));
    }

    /**
     * Constructs a DtLicenseException with a lookup token.
     * 
     * @param message IStringIfc
     */

    public DtLicenseException(IStringIfc message) {
        // Use this form for real i18n text; the String forms above are for tests.
        super(message);
    }

    /**
     * Constructs a DtLicenseException from another exception and with a lookup
     * token.
     * 
     * @param cause Throwable
     * @param message IStringIfc
     */

    public DtLicenseException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }
    
}
