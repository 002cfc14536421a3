package com.elranex.common.utils;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Compresses bursts of events into one call of each listener. After
 * newEvent() the listeners are called once no new event has come for the
 * minimum delay, but no later than the maximum delay after the first
 * event of the burst, so a steady stream of events still gets through.
 */
public class DelayedEventTimer {

    private static final transient Class CLASS = DelayedEventTimer.class;

    private final long minDelay;
    private final long maxDelay;
    private final List<DelayedTimerListener> listeners = new ArrayList<DelayedTimerListener>();
    private final ScheduledExecutorService executor;

    /** Time of the first and of the last event of the pending burst. */
    private long firstEvent;
    private long lastEvent;
    private boolean pending = false;

    /**
     * @param minDelay the quiet time in ms that ends a burst.
     * @param maxDelay the longest time in ms a burst is held back.
     */
    public DelayedEventTimer(int minDelay, int maxDelay) {
        this.minDelay = Math.max(0, minDelay);
        this.maxDelay = Math.max(this.minDelay, maxDelay);
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, "DelayedEventTimer");
            t.setDaemon(true);
            return t;
        });
        pool.setKeepAliveTime(Math.max(1, this.maxDelay), TimeUnit.MILLISECONDS);
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public synchronized void addDelayedTimerListener(DelayedTimerListener l) {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public synchronized void removeDelayedTimerListener(DelayedTimerListener l) {
        listeners.remove(l);
    }

    /**
     * Records an event; the listeners are called when the burst settles.
     */
    public synchronized void newEvent() {
        long now = System.currentTimeMillis();
        lastEvent = now;
        if (!pending) {
            pending = true;
            firstEvent = now;
            executor.schedule(this::check, minDelay, TimeUnit.MILLISECONDS);
        }
    }

    private void check() {
        List<DelayedTimerListener> toCall;
        synchronized (this) {
            long now = System.currentTimeMillis();
            long due = Math.min(lastEvent + minDelay, firstEvent + maxDelay);
            if (now < due) {
                executor.schedule(this::check, due - now, TimeUnit.MILLISECONDS);
                return;
            }
            pending = false;
            toCall = new ArrayList<DelayedTimerListener>(listeners);
        }
        for (final DelayedTimerListener l : toCall) {
            try {
                if (l.isSwingListener())
                    SwingUtilities.invokeLater(l::fireTimerEvent);
                else
                    l.fireTimerEvent();
            } catch (Throwable t) {
                SysLog.log(Log.ERROR, t, new IString(CLASS, -1, "Error in a delayed event listener."));
            }
        }
    }
}
