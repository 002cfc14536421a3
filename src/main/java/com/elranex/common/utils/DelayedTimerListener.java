package com.elranex.common.utils;

/**
 * A listener of a DelayedEventTimer.
 */
public interface DelayedTimerListener {

    /**
     * @return true to be called on the Swing event thread, false to be
     * called on the timer's own thread.
     */
    boolean isSwingListener();

    /**
     * Called once for a burst of events, after the burst has settled.
     */
    void fireTimerEvent();
}
