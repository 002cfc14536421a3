package com.elranex.sdk.log;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * All Fiper SDK log handlers implement this interface.
 */
public interface Log
{
    /**
     * Levels rise with severity. The filters in SysLog drop a message whose level is below the
     * current level, so the numeric order here is what decides what gets logged.
     */
    int DEBUG    = 0;
    int INFO     = 1;
    int WARNING  = 2;
    int ERROR    = 3;
    int SYS_ERROR= 4;
    // treats like info, but log is always enabled
    int ALWAYS   = 100;

    /**
     * The valid range is DEBUG to ALWAYS. Values 5 to 99 fall inside it but name no level.
     */
    int MIN_LOG_LEVEL = DEBUG;
    int MAX_LOG_LEVEL = ALWAYS;

    int maxLogDataLength = 999;

    // System prop for default log level. 
    String PROP_DEFAULT_LOGLEVEL = "fiper.system.loglevel";

    /**
     * Logs the given message at the specified level
     */
    void log(int level, IStringIfc message);
    /**
     * Logs the exception at specified level
     */
    void log(int level, Throwable exception);
    /**
     * Logs the exception and message at specified level
     */
    void log(int level, Throwable exception, IStringIfc message);
    
    /**
     * Logs message with log level INFO 
     * @param message
     */
    void logInfo(IStringIfc message);

    /**
     * Logs message with log level SYS_ERROR
     * @param message
     */
    void logSysError(IStringIfc message);

    /**
     * Logs message with log level ERROR
     * @param message
     */
    void logError(IStringIfc message);

    /**
     * Logs message with log level WARNING
     * @param message
     */
    void logWarn(IStringIfc message);

    /**
     * Logs message with log level DEBUG
     * @param message
     */
    void logDebug(IStringIfc message);

	// Convenience logging methods.
	void logDebug(Throwable exception);
	void logDebug(Throwable exception, IStringIfc message);
	void logWarn(Throwable exception);
	void logWarn(Throwable exception, IStringIfc message);
	void logError(Throwable exception);
	void logError(Throwable exception, IStringIfc message);
	void logSysError(Throwable exception);
	void logSysError(Throwable exception, IStringIfc message);
	void logInfo(Throwable exception);
	void logInfo(Throwable exception, IStringIfc message);

    /**
     * Sets the logging level for filtering logged data
     */
    void setLevel(int level);
    /** 
     * Retrieves the current log level
     */
    int getLevel();

    /**
     * Plain-text overloads that match the IStringIfc methods above, level for level.
     */
    void log(int level, String text);
    void log(int level, Throwable exception, String text);
    void logInfo(String text);
    void logSysError(String text);
    void logError(String text);
    void logWarn(String text);
    void logDebug(String text);
	// Convenience logging methods.
	void logDebug(Throwable exception, String text);
	void logWarn(Throwable exception, String text);
	void logError(Throwable exception, String text);
	void logSysError(Throwable exception, String text);
	void logInfo(Throwable exception, String text);
}
