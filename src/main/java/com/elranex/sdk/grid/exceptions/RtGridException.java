package com.elranex.sdk.grid.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.runtime.RtException;

/**
 * Base exception of the grid API. Because it is an RtException, it can be thrown from runtime
 * plugin methods such as preExecute, as AbstractGridPlugin does.
 */
public class RtGridException extends RtException
{

    /**
     * Keep this fixed unless the serialized form changes incompatibly.
     */
    static final long serialVersionUID = 1L;

    /**
     * Instantiates a new RtGridException.
     */
    public RtGridException()
    {
        // Every constructor passes its arguments unchanged to RtException.
        super();
    }

    /**
     * Instantiation by cause with default message.
     * 
     * @param cause
     *            the cause of this exception
     */
    public RtGridException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Instantiation with a message with no cause.
     * 
     * @param viewable
     *            a message capable of being localized
     */
    public RtGridException(IStringIfc viewable)
    {
        super(viewable);
    }

    /**
     * Instantiation by cause and with a message.
     * 
     * @param cause
     *            the cause of this exception
     * @param viewable
     *            a message capable of being localized
     */
    public RtGridException(Throwable cause, IStringIfc viewable)
    {
        super(cause, viewable);
    }

    /**
     * Instantiation by cause and with a message.
     * 
     * @param cause
     *            the cause of this exception
     * @param message
     *            an internationalized message
     */
    public RtGridException(Throwable cause, String message)
    {
        super(cause, message);
    }

    /**
     * Instantiation with a message with no cause.
     * 
     * @param message
     *            an internationalized message
     */
    public RtGridException(String message)
    {
        super(message);
    }

}
