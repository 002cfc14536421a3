package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Exception thrown when the passed in file is not an .imx file (is not a
 * parse-able XML document). This exception is not intended for when the Object
 * is of the wrong type (that is ClassCastException).
 *
 * @see java.lang.ClassCastException
 *
 *
 */

public class DtNotAModelException extends DtModelException {
    /**
     * Meant for unreadable input, not wrong object types; every constructor forwards unchanged to
     * DtModelException.
     */
    public DtNotAModelException() {
        super();
    }

    public DtNotAModelException(Throwable cause) {
        super(cause);
    }

    public DtNotAModelException(IStringIfc message) {
        super(message);
    }

    public DtNotAModelException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }
}
