package com.elranex.common;

import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.IStringIfc;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The system log that SysLog loads by name until another log is set.
 * It writes each entry as one line to System.err: time, level name and
 * message, followed by the stack trace of the exception, if any.
 * <p>
 * The starting level comes from the system property
 * {@link Log#PROP_DEFAULT_LOGLEVEL} (fiper.system.loglevel), read when the
 * log is created; a missing or unknown value gives WARNING.
 */
public class DefaultSystemLog extends AbstractLog {

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public DefaultSystemLog() {
        setLevel(SysLog.getLevelFromString(System.getProperty(PROP_DEFAULT_LOGLEVEL), WARNING));
    }

    public void log(int level, Throwable exception, IStringIfc message) {
        if (level < minLevel)
            return;

        String text;
        if (message != null)
            text = message.getMessage();
        else if (exception != null)
            text = exception.getLocalizedMessage();
        else
            text = "";

        // System.err is read on every entry, so a redirected stream is honoured.
        PrintStream out = System.err;
        synchronized (out) {
            String time;
            synchronized (timeFormat) {
                time = timeFormat.format(new Date());
            }
            out.println(time + " [" + Thread.currentThread().getName() + "] "
                    + SysLog.getLevelString(level) + ": " + text);
            if (exception != null)
                exception.printStackTrace(out);
            out.flush();
        }
    }
}
