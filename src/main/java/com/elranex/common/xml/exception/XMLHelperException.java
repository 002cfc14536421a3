package com.elranex.common.xml.exception;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown by XMLHelper when XML text cannot be parsed or written.
 */
public class XMLHelperException extends XMLException {

    static final long serialVersionUID = 1L;

    public XMLHelperException(IStringIfc istr) {
        super(istr);
    }

    public XMLHelperException(Throwable cause, IStringIfc istr) {
        super(cause, istr);
    }
}
