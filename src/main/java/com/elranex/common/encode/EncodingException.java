/*
 * Signals that text could not be encoded or decoded; each constructor hands a localized message,
 * and optionally the cause, to IException.
 */
package com.elranex.common.encode;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when text cannot be encoded or decoded.
 */
public class EncodingException extends IException {

    static final long serialVersionUID = 1L;

    public EncodingException(IStringIfc istr) {
        super(istr);
    }

    public EncodingException(Throwable cause, IStringIfc istr) {
        super(cause, istr);
    }
}
