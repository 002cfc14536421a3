package com.elranex.sdk.model;

import java.io.Serializable;

/**
 * Extends the raw Comparable. compareTo is declared to throw ClassCastException when compared with
 * an object of another type.
 */
public interface BuildLevel extends Comparable, Serializable 
{
    /**
     * Interface fields are implicitly public static final.
     */
    long serialVersionUID = 1L;

    /**
     * @return get complete version as string
     */
    public String getVersionString();
        
    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) throws ClassCastException;
    
    /**
     * @return the major version
     */
    public int getMajorVersion();
    
    /**
     * @return the minor version
     */
    public int getMinorVersion();
    
    /**
     * @return the fix version
     */
    public int getFixVersion();
    
    /**
     * @return the build date
     */
    public String getBuildDate();
}
