/*
 * Holds the client type and rendering context shared by rendering schemes, leaving parameter
 * lookup to subclasses.
 */
package com.elranex.sdk.webapi.renderer;

import com.elranex.sdk.webapi.exception.RenderingException;

public abstract class AbstractRenderingScheme
implements RenderingScheme {

    /**
     * Protected so subclasses set it directly; HttpRenderingScheme assigns CLIENT_TYPE_HTML here,
     * and the renderer picks its XSL file and MIME type from it.
     */
    protected int mClientType;
    protected RenderingContext renderingContext;
    
    public void setClientType(int clientType) throws RenderingException {
        mClientType = clientType;
    }

    public int getClientType()
    throws RenderingException {
        return mClientType;
    }

    public abstract String getParameter(String parm)
    throws RenderingException;

    public void setContext(RenderingContext context) throws RenderingException {
        this.renderingContext = context;
    }

    public RenderingContext getContext() throws RenderingException {
        return renderingContext;
    }

}
