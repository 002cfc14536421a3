package com.elranex.sdk.pse;

/**
 * Thrown if user authentication fails.
 * 
 */
public class UserAuthenticationException extends PSEException {
	/**
	 * Kept fixed so serialized instances stay compatible across builds.
	 */
	static final long serialVersionUID = 1;

    /** Constructor. */
    public UserAuthenticationException() {
    }

    /** Constructor. */
    public UserAuthenticationException(Exception  cause) {
    	super(cause);
    }
}
