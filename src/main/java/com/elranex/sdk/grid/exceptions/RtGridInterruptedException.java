package com.elranex.sdk.grid.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Subclass of RtGridException, so handlers can catch an interrupted grid job separately from other
 * grid failures.
 */
public class RtGridInterruptedException extends RtGridException
{

    /**
     * Keep this fixed unless the serialized form changes incompatibly.
     */
    static final long serialVersionUID = 1L;

    /**
     * Instantiates a new RtGridInterruptedException.
     */
    public RtGridInterruptedException()
    {
        // Every constructor passes its arguments unchanged to RtGridException.
        super();
    }

    /**
     * Instantiation by cause with default message.
     * 
     * @param cause
     *            the cause of this exception
     */
    public RtGridInterruptedException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Instantiation with a message with no cause.
     * 
     * @param viewable
     *            a message capable of being localized
     */
    public RtGridInterruptedException(IStringIfc viewable)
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
    public RtGridInterruptedException(Throwable cause, IStringIfc viewable)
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
    public RtGridInterruptedException(Throwable cause, String message)
    {
        super(cause, message);
    }

    /**
     * Instantiation with a message with no cause.
     * 
     * @param message
     *            an internationalized message
     */
    public RtGridInterruptedException(String message)
    {
        super(message);
    }

}
