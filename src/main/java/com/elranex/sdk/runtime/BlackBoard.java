/*
 * Declares a store of Objects keyed by String, with check, get, add and remove, each of which can
 * throw IException.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.exception.IException;

/**
 * @exclude
 * 
 */
public interface BlackBoard {
    boolean hasEntry( String key ) throws IException;
    Object getEntry( String key ) throws IException;
    void addEntry( String key, Object entry) throws IException;
    Object removeEntry( String key ) throws IException;
}
