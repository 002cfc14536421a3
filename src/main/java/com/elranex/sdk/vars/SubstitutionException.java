package com.elranex.sdk.vars;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * An exception that is thrown when there is a error substituting within the model.
 */
@SuppressWarnings("serial")
public class SubstitutionException extends IException
{
    /**
     * Construct SubstitutionException.
     * <p>
     */
    public SubstitutionException()
    {
        // All four constructors pass straight through to IException. SymbolicRootNotFoundException
        // extends this class and relies on them.
        super();
    }
    
    /**
     * Construct SubstitutionException.
     * <p>
     * @param t underlying throwable.
     */
    public SubstitutionException(Throwable t)
    {
        super(t);
    }
 
    /**
     * Construct SubstitutionException.
     * <p>
     * @param s message info.
     */
    public SubstitutionException(IStringIfc s)
    {
        super(s);
    }
 
    /**
     * Construct SubstitutionException.
     * <p>
     * @param t underlying throwable
     * @param s message info.
     */
    public SubstitutionException(Throwable t, IStringIfc s)
    {
        super(t, s);
    }
}
