package com.elranex.system.sdk.runtime;

import com.elranex.common.AbstractLog;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * The log of the local station: entries go to the system log.
 */
public class StationLog extends AbstractLog
{
    private static final StationLog INSTANCE = new StationLog();

    /**
     * @return the station log of this JVM
     */
    public static StationLog instance()
    {
        return INSTANCE;
    }

    private StationLog()
    {
        setLevel(DEBUG);
    }

    public void log(int level, Throwable exception, IStringIfc message)
    {
        if (level < minLevel && level != ALWAYS) {
            return;
        }
        if (message == null) {
            SysLog.log(level, exception);
        } else {
            SysLog.log(level, exception, message);
        }
    }
}
