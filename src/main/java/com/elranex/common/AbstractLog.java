package com.elranex.common;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Base of the log handlers. Every method of the Log interface ends in
 * {@link #log(int, Throwable, IStringIfc)}, which a subclass implements;
 * a subclass compares the level with {@link #minLevel} there.
 */
public abstract class AbstractLog implements Log {

    private static final transient Class CLASS = AbstractLog.class;

    /**
     * Messages below this level are dropped by the subclass.
     */
    protected int minLevel = WARNING;

    /**
     * Logs the exception and message at the specified level. Either of
     * them may be null.
     */
    public abstract void log(int level, Throwable exception, IStringIfc message);

    public void log(int level, IStringIfc message) {
        log(level, null, message);
    }

    public void log(int level, Throwable exception) {
        log(level, exception, (IStringIfc) null);
    }

    public void logInfo(IStringIfc message) {
        log(INFO, null, message);
    }

    public void logSysError(IStringIfc message) {
        log(SYS_ERROR, null, message);
    }

    public void logError(IStringIfc message) {
        log(ERROR, null, message);
    }

    public void logWarn(IStringIfc message) {
        log(WARNING, null, message);
    }

    public void logDebug(IStringIfc message) {
        log(DEBUG, null, message);
    }

    public void logDebug(Throwable exception) {
        log(DEBUG, exception, (IStringIfc) null);
    }

    public void logDebug(Throwable exception, IStringIfc message) {
        log(DEBUG, exception, message);
    }

    public void logWarn(Throwable exception) {
        log(WARNING, exception, (IStringIfc) null);
    }

    public void logWarn(Throwable exception, IStringIfc message) {
        log(WARNING, exception, message);
    }

    public void logError(Throwable exception) {
        log(ERROR, exception, (IStringIfc) null);
    }

    public void logError(Throwable exception, IStringIfc message) {
        log(ERROR, exception, message);
    }

    public void logSysError(Throwable exception) {
        log(SYS_ERROR, exception, (IStringIfc) null);
    }

    public void logSysError(Throwable exception, IStringIfc message) {
        log(SYS_ERROR, exception, message);
    }

    public void logInfo(Throwable exception) {
        log(INFO, exception, (IStringIfc) null);
    }

    public void logInfo(Throwable exception, IStringIfc message) {
        log(INFO, exception, message);
    }

    public void setLevel(int level) {
        minLevel = level;
    }

    public int getLevel() {
        return minLevel;
    }

    /*
     * The plain-text forms wrap the text as the single argument of a
     * "{0}" message, so the text is never read as a message pattern.
     */
    private static IStringIfc wrap(String text) {
        return (text == null ? null : new IString(CLASS, -1, "{0}", text));
    }

    public void log(int level, String text) {
        log(level, null, wrap(text));
    }

    public void log(int level, Throwable exception, String text) {
        log(level, exception, wrap(text));
    }

    public void logInfo(String text) {
        log(INFO, null, wrap(text));
    }

    public void logSysError(String text) {
        log(SYS_ERROR, null, wrap(text));
    }

    public void logError(String text) {
        log(ERROR, null, wrap(text));
    }

    public void logWarn(String text) {
        log(WARNING, null, wrap(text));
    }

    public void logDebug(String text) {
        log(DEBUG, null, wrap(text));
    }

    public void logDebug(Throwable exception, String text) {
        log(DEBUG, exception, wrap(text));
    }

    public void logWarn(Throwable exception, String text) {
        log(WARNING, exception, wrap(text));
    }

    public void logError(Throwable exception, String text) {
        log(ERROR, exception, wrap(text));
    }

    public void logSysError(Throwable exception, String text) {
        log(SYS_ERROR, exception, wrap(text));
    }

    public void logInfo(Throwable exception, String text) {
        log(INFO, exception, wrap(text));
    }
}
