package com.elranex.common;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when a licence feature cannot be checked out or released.
 */
public class LicenseException extends IException {

    static final long serialVersionUID = 1L;

    public LicenseException(IStringIfc istr) {
        super(istr);
    }

    public LicenseException(Throwable cause, IStringIfc istr) {
        super(cause, istr);
    }
}
