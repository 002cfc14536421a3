/*
 * An IOException whose message comes from an IStringIfc, rendered in the default locale each time
 * it is read, with the plain IOException message used when none is given.
 */
package com.elranex.common.io;

import com.elranex.sdk.resmgr.IStringIfc;

import java.io.IOException;
import java.util.Locale;

/**
 * An IOException with an internationalized message.
 */
public class ElranexIOException extends IOException {

    static final long serialVersionUID = 1L;

    private IStringIfc istr = null;

    public ElranexIOException(IStringIfc istr) {
        this.istr = istr;
    }

    public ElranexIOException(Throwable cause, IStringIfc istr) {
        super(cause);
        this.istr = istr;
    }

    /**
     * Delegates so that getMessage and getLocalizedMessage return the same localized text.
     */
    public String getMessage() {
        return getLocalizedMessage();
    }

    public String getLocalizedMessage() {
        if (istr != null)
            return istr.getMessage(Locale.getDefault());
        // Without an IStringIfc this is the ordinary message: the cause's text when built with a
        // cause, or null.
        return super.getMessage();
    }
}
