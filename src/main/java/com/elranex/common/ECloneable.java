package com.elranex.common;

/**
 * A Cloneable whose clone() is public, so it can be called through the
 * interface type.
 */
public interface ECloneable extends Cloneable {

    /**
     * @return a copy of this object.
     */
    Object clone();
}
