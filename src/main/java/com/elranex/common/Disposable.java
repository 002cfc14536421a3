package com.elranex.common;

/**
 * An object that holds resources (listeners, windows, threads) which its
 * owner releases explicitly once the object is no longer used.
 */
public interface Disposable {

    /**
     * Releases the resources of this object at once. The object must not
     * be used afterwards.
     */
    void disposeNow();
}
