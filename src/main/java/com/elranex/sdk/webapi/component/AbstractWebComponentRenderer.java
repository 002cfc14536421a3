package com.elranex.sdk.webapi.component;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.webapi.exception.RenderingException;
import com.elranex.sdk.webapi.renderer.AbstractWebRenderer;

/**
 * The class contains most of the code used by WebComponentRenderers.
 * It cannot be instantiated because it does not define any method
 * getPropertyPageNames() from the class WebComponentRenderer.
 */
public abstract class AbstractWebComponentRenderer
        extends AbstractWebRenderer
        implements WebComponentRenderer {

    /**
     * Null until setComponent is called; user data calls pass whatever component is current.
     */
    protected DtComponent mComponent;
    /**
     * Transient, so it is null after deserialization until setMetaModel is called again.
     */
    private transient MetaModel metaModel = null;

    /**
     * Implements WebComponentRenderer.getComponent().
     */
    public DtComponent getComponent()
            throws RenderingException {
        return mComponent;
    }

    /**
     * Implements WebComponentRenderer.setComponent().
     */
    public void setComponent(DtComponent component)
            throws RenderingException {
        mComponent = component;
    }

    /**
     * The method to set user data associated with mComponent.
     *
     * @param data Arbitrary user data to associate with the renderer.
     * @throws RenderingException if unable to
     *                                   serve this operation for any reason.
     */
    public void setUserData(Object data)
            throws RenderingException {
        // Data goes along with the current component, so setComponent should precede this and
        // getUserData.
        setUserData(mComponent, data);
    }

    /**
     * The method to returns user data associated with mComponent.
     *
     * @return Arbitrary user data associated with the renderer.
     * @throws RenderingException if unable to
     *                                   serve this operation for any reason.
     */
    public Object getUserData()
            throws RenderingException {
        return getUserData(mComponent);
    }

    /**
     * Components can override this method to implement
     * a post processing.
     *
     * @param renderedContent Content that has already been rendered.
     * @return String Rendered post-processed html.
     * @throws RenderingException
     */
    protected String postProcess(String renderedContent)
            throws RenderingException {
        ComponentEditorScheme scheme = (ComponentEditorScheme)mRenderingScheme;

        // A new processor per call, so the name map from one rendering never carries into the
        // next.
        ComponentRenderingPostProcessor processor = new ComponentRenderingPostProcessor();

        // Pass the context root of the web application
        processor.setContextRoot(mRenderingScheme.getContext().getContextRoot());

        return processor.postProcessRendering(renderedContent);
    }

    /**
     * Returns the MetaModel.
     *
     * @return The MetaModel object.
     */
    public MetaModel getMetaModel()
            throws MetaModelException {
        return metaModel;
    }

    /**
     * Set the MetaModel.
     *
     * @param model The MetaModel object.
     */
    public void setMetaModel(MetaModel model)
            throws MetaModelException {
        metaModel = model;
    }

}
