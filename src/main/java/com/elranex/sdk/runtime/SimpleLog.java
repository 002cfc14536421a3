/*
 * Log that prints each message at or above its minimum level to standard output. Messages at level
 * 2 and above get a severity-name prefix, and the exception's stack trace follows when one is
 * given and printing is enabled. The minimum level comes from the fiper.system.loglevel system
 * property and defaults to 2.
 */
package com.elranex.sdk.runtime;

import com.elranex.common.AbstractLog;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.IStringIfc;

public class SimpleLog extends AbstractLog {

	boolean printStackTrace = true;
    
    public SimpleLog() {
        String tmp = System.getProperty("fiper.system.loglevel");
        // 2 applies when the property is absent and is also passed as the fallback to
        // getLevelFromString.
        int level = 2;
        if (tmp != null) {
            {
            	level = SysLog.getLevelFromString(tmp, 2);
        	}
        }
        
        this.setLevel(level);
    }
    
    public void setPrintStackTrace(boolean flag) {
    	this.printStackTrace = flag;
    }
    
    
    public void log(int id, Throwable e, IStringIfc sm) {
        // minLevel is inherited from AbstractLog; calls below it print nothing at all, not even
        // the stack trace.
        if (id < this.minLevel) {
            return;
        }
        
        String levelName = "";
        if (id >= 2) {
			{
				levelName = SysLog.getSeverityName(id)+": ";
	        }
        }
    
        String message;
        // The message text comes from sm first, then from the exception's localized message, then
        // a placeholder, so an exception's text is hidden whenever sm is given.
        if (sm != null) {
            message = sm.getMessage();
        } else if (e != null ){
            message = e.getLocalizedMessage();
        } else {
            message = "** EMPTY LOG MESSAGE **";
        }

        System.out.println(levelName + message);
        
        // The stack trace goes to System.out as well, so it stays in order with the message line.
        if (null !=e && printStackTrace) {
        	e.printStackTrace(System.out);
        }
                
    }

}
