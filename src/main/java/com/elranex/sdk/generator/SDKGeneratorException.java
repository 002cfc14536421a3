package com.elranex.sdk.generator;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 *<code>SDKGeneratorException</code> The exception class for exceptions thrown by SDKGenerator.
 * @see com.elranex.sdk.exception.IException
 * 
 *  
 */
public class SDKGeneratorException extends IException
{
    /**
      * Constructor for use with errors that are 
     * exceptions.
     * @param cause  Source Exception or Throwable 
     * @param msg IStringIfc the displayable text for this message.
     */
    public SDKGeneratorException(Throwable cause, IStringIfc msg)
    {
        // Both constructors pass straight to IException and add no state. Callers can catch this
        // type to tell generator failures apart from other IException subclasses.
        super(cause, msg);
    }
    /**
     * Constructor for use with messages that are not 
     * exceptions, i.e. ones that have only text.
     * @param msg  IStringIfc, the displayable text for this message.
     **/
    public SDKGeneratorException(IStringIfc msg)
    {
        super(msg);
    }

}
