package com.elranex.sdk.log;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;

import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * SysLog is a global logger facility.  The logger can be read/set per thread,
 * or set system wide.  Until a logger is set using setLog(), the default
 * system log (com.elranex.common.DefaultSystemLog) is loaded and used.
 * Either use setLog to set a common log for all threads, or
 * use setThreadLog() to set a log for a specified thread.
 */
public class SysLog
{
    /**
     * Only static methods; never instantiated.
     */
    private SysLog()
    {
    }

    private static final transient Class CLASS = SysLog.class;

	/**
	 * Null until setLog is called or initSystemLog first loads the default. Threads that have no
	 * entry in logGroups use this log.
	 */
	private static volatile Log systemLog = null;

	// collection of thread log groups
	private static HashMap logGroups = new HashMap();
	
	// initialize a log object for the current thread
    private static synchronized Log initLog()
    {
    	// Entries are keyed by the Thread object and remain until removeThreadLog is called. A
    	// registered thread log always takes precedence over the system log.
    	Thread t = Thread.currentThread();
    	Log retLog = (Log) logGroups.get(t);
    	if( retLog != null ){
    		return retLog;
    	}
    	// no thread log, return the system log
    	return initSystemLog(); 
    }

    // loads com.elranex.common.DefaultSystemLog without direct linking
    private static synchronized Log initSystemLog()
    {
        // If loading fails, systemLog stays null and this returns null. Every later call tries the
        // load again.
        if (systemLog == null)
        {
            try
            {
                // Loaded by name so this package has no compile-time dependency on
                // com.elranex.common.
                Class clazz = Class.forName("com.elranex.common.DefaultSystemLog");
                if (clazz != null)
                    systemLog = (Log) clazz.newInstance();
                else
                    System.err.println("DefaultSystemLog class not found.");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return systemLog;
    } 

    /**
     * Gets a Log object that is associated with the current thread.
     * @return The Log for this thread, or the system log if no thread log is set.
     */
	public static Log getLog()
	{
		return initLog();
	}

    /**
     * Get the system log object.
     * @return Log object.
     */
	public static Log getSystemLog()
	{
		return initSystemLog();
	}
	
	/**
     * Sets the default system log object, to be used when no thread
     * log is found for a thread.
     * @param log  Log to assign to the entire system.
     */
	public static void setLog(Log log)
	{
		// Not synchronized. Threads that have their own thread log keep using it after this
		// change.
		systemLog = log;
	}

	/**
     * Sets the SysLog singleton's log for a specified thread.  Only
     * a single log is permitted to be set for a thread.  Setting it
     * again silently replaces the previous Log for the thread.
     * @param logger Log to assign for specified thread.
     * @param thread Thread to set for log assignment.
     */
	public static synchronized void setThreadLog(Log logger, Thread thread)
	{
		 // A null logger is stored as is. initLog then falls back to the system log for that
		 // thread, and a later removeThreadLog throws because remove returns null.
		 logGroups.put(thread, logger); 
	}	

	/**
     * Removes the SysLog object assigned to the thread _without_
     * affecting the system log.  Attempting to removed a Log that
     * is not assigned will result in a thrown IException.
     * @throws IException
     */
	public static synchronized void removeThreadLog(Thread thread)
    throws IException
	{
	   // HashMap.remove returns null both when no entry exists and when the stored value was null.
	   // Both cases throw.
	   Object obj = logGroups.remove(thread);  
		
	   if( obj == null ){
		   throw new IException(new IString(CLASS,
				   34702, "Attempted to remove thread log that was not set."));
	   }
	}
	
	/**
		 * Logs the given message at the specified level
		 */
		public static void log(int level, IStringIfc message)
		{
	        initLog().log(level, message);
		}
		
		 /**
	     * Logs message with log level DEBUG 
	     * @param message
	     */
		public static void logDebug(IStringIfc message)
		{
		    initLog().logDebug(message);
		}

    /**
     * Log a simple debug level message.  This is only logged if debug
     * logging is turned on for the specified thread.
     */
		public static void logDebug(Class clazz, String msg)
		{
			Log logger = initLog();
			
	        // The level is checked before the IString is built, so disabled debug output costs no
	        // allocation. For example, at level WARNING (2), DEBUG (0) is below it and the method
	        // returns.
	        if (Log.DEBUG < logger.getLevel())
	            return;
	        else
	            logger.logDebug( new IString(clazz, -1, "{0}", msg) );
		}

    /**
     * Log a simple debug level message.  This is only logged if debug
     * logging is turned on for the calling thread
     */
		public static void logDebug(String msg)
		{
    		if (Log.DEBUG < initLog().getLevel())
    			return;
    		else
                logDebug( new IString(CLASS, -1, "{0}", msg) );
		}

    /**
     * Log any message at the warning level.
     */
		public static void logWarn(IStringIfc message)
		{
			initLog().logWarn(message);
		}

    /**
     * Log any message at the warning level.
     */
		public static void logWarn(String msg)
		{
			if (Log.WARNING < initLog().getLevel())
				return;
			else
				logWarn( new IString(CLASS, -1, "{0}", msg) );
		}

	/**
	 * Logs message with log level ALWAYS 
	 * @param message
	 */
		public static void logAlways(IStringIfc message)
		{
		    // ALWAYS (100) is above every other level, so a threshold anywhere from DEBUG to
		    // SYS_ERROR does not filter it.
		    initLog().log(Log.ALWAYS, message);
		}

    /**
     * Logs message with log level ERROR
     * @param message
     */
		public static void logError(IStringIfc message)
		{
		    initLog().logError(message);
		}

    /**
     * Logs simple message with log level ERROR
     * @param msg
     */

		public static void logError(String msg)
		{
			if (Log.ERROR < initLog().getLevel())
				return;
			else
				logError( new IString(CLASS, -1, "{0}", msg) );
		}

    /**
     * Logs message with log level SYS_ERROR
     * @param message
     */
		public static void logSysError(IStringIfc message)
		{
		    initLog().logSysError(message);
		}

    /**
     * Logs message with log level SYS_ERROR
     * @param msg
     */
		public static void logSysError(String msg)
		{
			if (Log.SYS_ERROR < initLog().getLevel())
				return;
			else
				logSysError( new IString(CLASS, -1, "{0}", msg) );
		}

    /**
     * Logs message with log level INFO 
     * @param message
     */
		public static void logInfo(IStringIfc message)
		{
		    initLog().logInfo(message);
		}
		
		/**
		 * Logs the exception at specified level
		 */
		public static void log(int level, Throwable exception)
		{
		    initLog().log(level, exception);
		}
		
		/**
		 * Logs the exception and message at specified level
		 */
		public static void log(int level, Throwable exception, IStringIfc message)
		{
		    initLog().log(level, exception, message);
		}
		
    	/**
    	 * Logs message with specified log level 
    	 * @param msg
    	 */		
		public static void log(int level, String msg)
		{
    		// Same filter for any level. A level below MIN_LOG_LEVEL is always dropped, and ALWAYS
    		// passes unless the threshold is above 100.
    		if (level < initLog().getLevel())
    			return;
    		else
                log(level, new IString(CLASS, -1, "{0}", msg) );
		}
		
    	/**
    	 * Logs the given exception and message at the specified level
    	 */
		public static void log(int level, Throwable exc, String msg)
		{
		    if (level < initLog().getLevel())
			    return;
		    else
		        log(level, exc, new IString(CLASS, -1, "{0}", msg) );
		}

		/**
		 * Sets the severity level for filtering logged data
		 */
		public static void setLevel(int level)
		{
		    // Changes the thread log if this thread has one. Otherwise it changes the system log,
		    // which every thread without a thread log shares.
		    initLog().setLevel(level);
		}
		
		public static int getLevel()
		{
		    return initLog().getLevel();
		}

		/**
		 * Return a globalized name of the log level indicated by the parameter
		 *
		 * @param		severity a log level
		 * @return		the globalized name of the log level indicated by the parameter
		 */
		public static String getSeverityName(int severity) 
		{ 
			
			String severityName = ""; 
			// Localized label. ALWAYS uses the same message id and text as INFO, and an unknown
			// value is shown with its number.
			switch (severity) 
			{ 
				case Log.DEBUG: 
					severityName = ResMgr.getMessage(CLASS, 336, "Debug");
					break; 

				case Log.INFO: 
					severityName = ResMgr.getMessage(CLASS, 813, "Info");
					break; 

				case Log.WARNING: 
					severityName = ResMgr.getMessage(CLASS, 56646, "Warning");
					break; 

				case Log.ERROR: 
					severityName = ResMgr.getMessage(CLASS, 45191, "Error");
					break; 

				case Log.SYS_ERROR: 
					severityName = ResMgr.getMessage(CLASS, 1404, "SysError");
					break; 

				case Log.ALWAYS: 
					severityName = ResMgr.getMessage(CLASS, 813, "Info");
					break; 

				default: 
					severityName = ResMgr.getMessage(CLASS, 87883, "Unknown level {0}", new Integer(severity));
			} 

			return severityName;
		} 


    /**
     * Return a non-localized name of the log level indicated by the parameter.
     * This is for use in the log only.
     *
     * @param		severity a log level
     * @return		the name of the log level indicated 
     *                  by the parameter.
     * @see         #getLevelFromString
     */
    public static String getLevelString(int severity) 
	{
        String severityName = ""; 
        // Not localized. ALWAYS gives "Always", which getLevelFromString reads back. "Unknown"
        // matches nothing there, so it maps to the caller's default.
        switch (severity) 
		{ 
            case Log.DEBUG: 
                severityName = "Debug";
                break; 
            case Log.INFO: 
                severityName = "Info";
                break; 
            case Log.WARNING: 
                severityName = "Warning";
                break; 
            case Log.ERROR: 
                severityName = "Error";
                break; 
            case Log.SYS_ERROR: 
                severityName = "SysError";
                break; 
            case Log.ALWAYS: 
                severityName = "Always";
                break; 
            default: 
                severityName = "Unknown"; 
        } 
        return severityName;
    }

    /**
     * Returns the log level indicated by the parameter (non-localized).
     *
     * @param		levelString a log level
     * @param		defaultLevel the level returned if levelString is not recognized
     * @return		the Log level indicated by the parameter
     */
    public static int getLevelFromString(String levelString, int defaultLevel)
    {
        // Null and blank both become "", which matches no level and returns defaultLevel. Names
        // are case-insensitive and the text is trimmed. Digits must match exactly: " 2 " gives
        // WARNING, but "02" gives defaultLevel. "100" gives ALWAYS.
        String lString = (levelString == null ? "" : levelString.trim());
        int level;
        if (lString.equalsIgnoreCase("debug") || lString.equals(""+Log.DEBUG))
            level = Log.DEBUG;
        else if (lString.equalsIgnoreCase("info") || 
                lString.equals(""+Log.INFO))
            level = Log.INFO;
        else if (lString.equalsIgnoreCase("warn") || 
                lString.equalsIgnoreCase("warning") ||
                lString.equals(""+Log.WARNING))
            level = Log.WARNING;
        else if (lString.equalsIgnoreCase("error") || 
                lString.equals(""+Log.ERROR))
            level = Log.ERROR;
        else if (lString.equalsIgnoreCase("syserror") || 
                lString.equals(""+Log.SYS_ERROR))
            level = Log.SYS_ERROR;
        else if (lString.equalsIgnoreCase("always") || 
                lString.equals(""+Log.ALWAYS))
            level = Log.ALWAYS;
        else
            level = defaultLevel;

        return level;
    }

    /**
     * Return a globalized icon of the log level indicated by the parameter
     *
     * @param		severity a log level
     * @return		the globalized icon of the log level indicated by the parameter
     */
	public static ImageIcon getSeverityIcon(int severity) 
	{ 
		String iconLoc; 
		// An unknown severity returns null without looking up an icon. ALWAYS shares the info
		// icon.
		switch (severity) 
		{ 
			case Log.DEBUG: 
				iconLoc = "gui/debug.gif"; 
				break; 

			case Log.INFO: 
				iconLoc = "gui/info.gif"; 
				break; 

			case Log.WARNING: 
				iconLoc = "gui/warning.gif";
				break; 

			case Log.ERROR: 
				iconLoc = "gui/error.gif"; 
				break; 

			case Log.SYS_ERROR: 
				iconLoc = "gui/sysError.gif"; 
				break; 

			case Log.ALWAYS: 
				iconLoc = "gui/info.gif"; 
				break; 

			default: 
				return null;
		} 
		//locale independent icons for now.
		return IconMgr.getIcon(CLASS, iconLoc, true);
	} 
}
