/*
 * Exception thrown by Version when parsing, validating or reading version components fails; the
 * constructors hand any cause and localized message to IException.
 */
package com.elranex.sdk.version;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

public class VersionException extends IException
{

    public VersionException()
    {
    }

    public VersionException(Throwable cause)
    {
        super(cause);
    }

    public VersionException(IStringIfc mess)
    {
        super(mess);
    }

    public VersionException(Throwable cause, IStringIfc mess)
    {
        super(cause, mess);
    }
}
