package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * This is a prime Model exception that wraps some other exception.
 *
 *
 */

public class DtEncapsulateException extends DtModelException {
    public DtEncapsulateException() {
        super();
    }

    /**
     * The wrapped exception goes in as the cause; nothing here adds state beyond what
     * DtModelException keeps.
     */
    public DtEncapsulateException(Throwable cause) {
        super(cause);
    }

    public DtEncapsulateException(IStringIfc message) {
        super(message);
    }

    public DtEncapsulateException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }

}
