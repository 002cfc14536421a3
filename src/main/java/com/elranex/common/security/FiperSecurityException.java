package com.elranex.common.security;

import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when a key cannot be made or used, or data cannot be encrypted
 * or decrypted.
 */
public class FiperSecurityException extends PSEException {

    static final long serialVersionUID = 1L;

    public FiperSecurityException(IStringIfc message) {
        super(message);
    }

    public FiperSecurityException(Throwable cause, IStringIfc message) {
        super(cause, message);
    }
}
