package com.elranex.sdk.library;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * This is the ACLObjectException class.
 * It contains information about any errors occurred during ACLObject operation.
 */
public class ACLObjectException extends IException 
{
    public  ACLObjectException() {}
    public  ACLObjectException( Exception throwable) { super( throwable); }
    /**
     * The ACL setters use this form, passing a localized message with the offending value filled
     * in.
     */
    public  ACLObjectException( IStringIfc resStr) { super( resStr); }
    public  ACLObjectException( Throwable     cause, 
                                IStringIfc resStr) { super( cause, resStr); }
}
