package com.elranex.sdk.webapi.renderer;

import com.elranex.sdk.webapi.exception.RenderingException;

import javax.servlet.http.HttpServletRequest;

/** Rendering scheme derivation that renders based on 
  * a HttpServletRequest.
  */
public class HttpRenderingScheme
    extends AbstractRenderingScheme {

    /**
     * Null when built with the no-argument constructor, so getParameter then fails. It is only
     * usable with a request.
     */
    private HttpServletRequest mRequest;

    public HttpRenderingScheme()
    throws RenderingException
    {
        super();
    }

    /**
     * The client type is decided from the request before the request is stored.
     */
    public HttpRenderingScheme(HttpServletRequest request)
    throws RenderingException
    {
        super();
        
        assembleFromRequest(request);
        mRequest = request;
    }


    /* Retrieves a parameter value from the associated HTTP Request
     */
    public String getParameter(String parm)
    throws RenderingException {
        return mRequest.getParameter(parm);
    }


    /* Assemble the rendering scheme from the HttpServletRequest
     * by determining the client type.
     */
    private void assembleFromRequest(HttpServletRequest request)
    throws RenderingException
    {
        // A missing request still gives HTML, so this constructor never leaves the client type at
        // 0.
        if (request == null) {
            mClientType = CLIENT_TYPE_HTML;
        } else {
            // the user agent is read but not evaluated; HTML is always rendered
            request.getHeader("user-agent");
            mClientType = RenderingScheme.CLIENT_TYPE_HTML;
        }// end if        
    }

    public HttpServletRequest getRequestObject() {
        return mRequest;
    }
}
