package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Signals that the current user does not have permission to
 * perform the requested operation.
 */
public class PSEAuthorizationException extends PSENonRetryableException {
    
    /**
     * Role that was missing (causing this exception).  Defaults to "Unknown".
     */
    private String failingRole = "Unknown";
    
    /**
     * User that was missing (causing this exception).  Defaults to "Unknown".
     */
    private String failingUser = "Unknown";

    /**
     * Default contstructor.
     */
    public PSEAuthorizationException() {
        // Every constructor leaves both failing fields at "Unknown"; only the setters below change
        // them.
        super();
    }

    /**
     * Constructs an instance with the specified exception.
     * @param e exception that was encountered
     */
    public PSEAuthorizationException(Throwable e) {
        super(e);
    }

    /**
     * Constructs an instance with the specified string.
     * @param message message to be displayed when exception is thrown
     */
    public PSEAuthorizationException(IStringIfc message) {
        super(message);
    }

    /**
     * Constructs an instance with the specified exception and additional data.
     * @param e exception that was encountered
     * @param message message to be displayed when exception is thrown
     */
    public PSEAuthorizationException(Throwable e, IStringIfc message) {
        super(e, message);
    }
    
    /**
     * Explicitly sets the role that was missing (causing this exception).
     * @param failingRole role that was missing
     */
    public void setFailingRole(String failingRole) {
        // Null is stored as given, so the getter then returns null rather than "Unknown".
        this.failingRole = failingRole;
    }
    
    /**
     * Retrieves the role that was missing (causing this exception).
     * 
     * Returns "Unknown" if not set.
     * @return role
     */
    public String getFailingRole() {
        return this.failingRole;
    }
    
    /**
     * Explicitly sets the user that was missing (causing this exception).
     * @param failingUser user that was missing
     */
    public void setFailingUser(String failingUser) {
        // As with the role, passing null replaces the "Unknown" default with null.
        this.failingUser = failingUser;
    }
    
    /**
     * Retrieves the user that was missing (causing this exception).
     * 
     * Returns "Unknown" if not set.
     * @return user
     */
    public String getFailingUser() {
        return this.failingUser;
    }
}
