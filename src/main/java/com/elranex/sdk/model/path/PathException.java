package com.elranex.sdk.model.path;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * An exception due to a path error in the model
 */
public class PathException extends IException
{
	public PathException()
	{
		super();
	}

	public PathException(Throwable cause)
	{
		super(cause);
	}

	public PathException(IStringIfc msg)
	{
		super(msg);
	}

    /**
     * Wraps an underlying cause together with a localizable message.
     */
    public PathException(Throwable cause, IStringIfc msg)
    {
        super(cause, msg);
    }
}
