/*
 * Checked error declared by every WebEditor and AbstractWebEditor method; each constructor hands
 * its optional cause and message to IException unchanged.
 */
package com.elranex.sdk.webapi.exception;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

public class WebEditorException extends IException {

    public WebEditorException() {
        super();
    }

    public WebEditorException(Throwable cause) {
        super(cause);
    }

    public WebEditorException(IStringIfc msg) {
        super(msg);
    }

    public WebEditorException(Throwable cause, IStringIfc msg) {
        super(cause, msg);
    }
}
