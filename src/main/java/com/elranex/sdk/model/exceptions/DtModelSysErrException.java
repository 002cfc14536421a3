/*
 * Reports a system-level error as a DtModelException subtype; each constructor passes its optional
 * cause and localized IStringIfc message unchanged to that parent.
 */
package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Base for exceptions thrown by the SDK.
 *
 *
 */

public class DtModelSysErrException extends DtModelException {
    public DtModelSysErrException() {
        super();
    }

    public DtModelSysErrException(Throwable cause) {
        super(cause);
    }

    public DtModelSysErrException(IStringIfc message) {
        super(message);
    }

    public DtModelSysErrException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }

}
