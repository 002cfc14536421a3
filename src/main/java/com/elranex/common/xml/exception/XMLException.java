package com.elranex.common.xml.exception;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when an object cannot be stored to or restored from XML.
 */
public class XMLException extends IException {

    static final long serialVersionUID = 1L;

    public XMLException(IStringIfc istr) {
        super(istr);
    }

    public XMLException(Throwable cause, IStringIfc istr) {
        super(cause, istr);
    }
}
