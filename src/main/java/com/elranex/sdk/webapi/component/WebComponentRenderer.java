package com.elranex.sdk.webapi.component;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.SystemExtension;
import com.elranex.sdk.webapi.exception.RenderingException;
import com.elranex.sdk.webapi.renderer.WebRenderer;

/**
 * <code>ComponentRenderer</code> defines the
 * <code>ComponentRenderer</code> that an Elranex Workffow
 * System application developer can make available to
 * application users to manage an <code>DtComponent</code>
 * via a HTML Web browser.
 */
public interface WebComponentRenderer
        extends WebRenderer, SystemExtension {

    /**
     * The server calls this method to set the definition for the
     * declared component that will be used as the initial state for
     * this editor.
     *
     * @param comp  The initial declared component state.
     * @throws  RenderingException    if unable to
     *                                serve this operation for any reason.
     */
    public void setComponent(DtComponent comp)
            throws RenderingException;

    /**
     * The server calls this method to obtain the declared
     * component from the editor after the user performed any
     * necessary changes during editing.
     *
     * @return  Edited declared component.
     * @throws  RenderingException    if unable to
     *                                serve this operation for any reason.
     *                                The returning object may contain changes.
     */
    public DtComponent getComponent()
            throws RenderingException;

    /**
     * Get a list of property page names for this component.
     */
    public String[] getPropertyPageNames()
            throws RenderingException;

}
