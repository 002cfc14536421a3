package com.elranex.sdk.grid.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Subclass of RtGridException, so handlers can catch a failed grid command on its own or catch
 * every grid failure through the base type.
 */
public class RtGridCommandFailedException extends RtGridException
{

    /**
     * Keep this fixed unless the serialized form changes incompatibly. Changing it breaks
     * deserialization of existing instances.
     */
    static final long serialVersionUID = 1L;

    /**
     * Instantiates a new RtGridCommandFailedException.
     */
    public RtGridCommandFailedException()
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
    public RtGridCommandFailedException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Instantiation with a message with no cause.
     * 
     * @param viewable
     *            a message capable of being localized
     */
    public RtGridCommandFailedException(IStringIfc viewable)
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
    public RtGridCommandFailedException(Throwable cause, IStringIfc viewable)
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
    public RtGridCommandFailedException(Throwable cause, String message)
    {
        super(cause, message);
    }

    /**
     * Instantiation with a message with no cause.
     * 
     * @param message
     *            an internationalized message
     */
    public RtGridCommandFailedException(String message)
    {
        super(message);
    }

}
