package com.elranex.sdk.vars;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * an exception that is thrown when there is a error substituting a symbolic
 * root wihtin the model.
 */
@SuppressWarnings("serial")
public class SymbolicRootNotFoundException extends SubstitutionException
{
    /**
     * This starts as an empty string, but every constructor overwrites it with its argument, which
     * may be null. getSymbolicRoot covers that case.
     */
    private String symbolicRoot = ""; //$NON-NLS-1$

    /**
     * Construct SymbolicRootNotFoundException.
     * <p>
     */
    public SymbolicRootNotFoundException(String symbolicRoot)
    {
        // There is no explicit super call, so the no-argument SubstitutionException constructor
        // runs and no cause or message is set.
        this.symbolicRoot = symbolicRoot;
    }

    /**
     * Construct SymbolicRootNotFoundException.
     * <p>
     * @param t underlying throwable.
     */
    public SymbolicRootNotFoundException(String symbolicRoot, Throwable t)
    {
        super(t);
        this.symbolicRoot = symbolicRoot;
    }

    /**
     * Construct SymbolicRootNotFoundException.
     * <p>
     * @param s message info.
     */
    public SymbolicRootNotFoundException(String symbolicRoot, IStringIfc s)
    {
        super(s);
        this.symbolicRoot = symbolicRoot;
    }

    /**
     * @param t underlying throwable
     * @param s message info.
     */
    public SymbolicRootNotFoundException(String symbolicRoot, Throwable t, IStringIfc s)
    {
        super(t, s);
        this.symbolicRoot = symbolicRoot;
    }

    /**
     * Set the symbolic root that caused the error.
     * 
     * @param symbolicRoot the symbolic root to set
     */
    public void setSymbolicRoot(String symbolicRoot)
    {
        // A null value is accepted here; getSymbolicRoot reports it as an empty string.
        this.symbolicRoot = symbolicRoot;
    }

    /**
     * Get the symbolic root that caused the error.
     * 
     * @return the symbolic root that caused the error (empty string means no 
     *         symbolic root has been set)
     */
    public String getSymbolicRoot()
    {
        // Null is mapped to "" so callers never receive null. An empty result therefore means that
        // no root was set.
        return (this.symbolicRoot != null) ? this.symbolicRoot :  ""; //$NON-NLS-1$
    }
}
