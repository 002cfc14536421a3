package com.elranex.sdk.webapi.component;

import com.elranex.sdk.webapi.exception.RenderingException;
import com.elranex.sdk.webapi.renderer.HttpRenderingScheme;
import com.elranex.sdk.webapi.renderer.MetaModelRenderingScheme;

import javax.servlet.http.HttpServletRequest;

/**
 * This defines the rendering scheme for a <code>WebComponentRenderer</code>
 * object.  A scheme specifies the resources/renderers to use for
 * rendering an object.
 */
public class ComponentEditorScheme
        extends MetaModelRenderingScheme {

    // Protected Fields -----------------------------
    protected int propertyPageIndex;

    /**
     * Constructor.
     *
     * @param index The property page index
     */
    public ComponentEditorScheme(int index)
            throws RenderingException {
        super(false);

        // Stored as given. Nothing checks it against the renderer's property page names.
        propertyPageIndex = index;
    }

    /**
     * Constructor.
     *
     * @param request       The request object.
     * @param connectToOrig Passed to the superclass constructor.
     * @param index         The property page index
     */
    public ComponentEditorScheme(HttpServletRequest request, boolean connectToOrig, int index)
            throws RenderingException {
        super(request, connectToOrig);

        propertyPageIndex = index;
    }

    /**
     * Builds the scheme from an existing HTTP scheme rather than a request; the page index is
     * attached the same way.
     */
    public ComponentEditorScheme(HttpRenderingScheme scheme, boolean connectToOrig, int index)
            throws RenderingException {
        super(scheme, connectToOrig);
        propertyPageIndex = index;
    }

    /**
     * Returns the property page index
     *
     * @return the property page index
     */
    public int getPropertyPageIndex() {
        return propertyPageIndex;
    }
}
