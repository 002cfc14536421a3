package com.elranex.sdk.webapi.renderer;

import com.elranex.sdk.webapi.exception.RenderingException;

/** For web-enabled processes, the rendering scheme controls
  * how the content is produced.
  */
public interface RenderingScheme
{
    /**
     * Values 1 to 5 select both the XSL file and the MIME type. Any other value, including the
     * default 0, selects neither.
     */
    public static final int CLIENT_TYPE_HTML = 1;
    public static final int CLIENT_TYPE_PALM = 2;
    public static final int CLIENT_TYPE_WML = 3;
    public static final int CLIENT_TYPE_HDML = 4;
    public static final int CLIENT_TYPE_POCKETPC = 5;
    
    public int getClientType()
    throws RenderingException;
    
    /* Retrieves a parameter value */
    public String getParameter(String parmName)
    throws RenderingException;

    public RenderingContext getContext()
    throws RenderingException;    
}
