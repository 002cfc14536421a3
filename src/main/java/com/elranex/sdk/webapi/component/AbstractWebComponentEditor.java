package com.elranex.sdk.webapi.component;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.webapi.editor.AbstractWebEditor;
import com.elranex.sdk.webapi.exception.WebEditorException;

/**
 * This class defines the basic <code>WebComponentEditor</code>
 * functionality for an <code>DtComponent</code>.  All
 * <code>WebComponentEditor</code> should be derived from this class.
 */
public abstract class AbstractWebComponentEditor
        extends AbstractWebEditor
        implements WebComponentEditor {
    // Private transient Fields ----------------------
    private static final transient String sep = "..";

    /**
     * Null until setComponent is called. The same reference is handed back by getComponent, so
     * edits made through it are what the server receives.
     */
    protected DtComponent mComponent;
    /**
     * Transient, so after deserialization it is null until setMetaModel is called again.
     */
    private transient MetaModel metaModel = null;

    /**
     * The server calls this method to obtain the declared
     * component from the editor after the user performed any
     * necessary changes during editing.
     *
     * @return  Edited declared component.
     * @throws  com.elranex.sdk.webapi.exception.WebEditorException if unable to
     *                                             serve this operation for any reason.
     *                                             The returning object may contain changes.
     */
    public DtComponent getComponent()
            throws WebEditorException {
        return mComponent;
    }

    /**
     * The server calls this method to set mComponent.
     *
     * @param component  input component.
     * @throws  com.elranex.sdk.webapi.exception.WebEditorException if unable to
     *                                             serve this operation for any reason.
     */
    public void setComponent(DtComponent component)
            throws WebEditorException {
        mComponent = component;
    }

    /**
     * Method to associate arbitrary user data with the user editing
     * This would be useful if data from the client request need to be kept
     * persistent in the editor object.  This would be used to
     * keep data from the server in one call to the this editor e.g. saveEditor
     * so that it is accessible to the server during subsequent calls to this
     * editor e.g. validateEditor.
     *
     * @param data Arbitrary user data to associate with the editor.
     * @throws com.elranex.sdk.webapi.exception.WebEditorException if unable to
     *                                                              serve this operation for any reason.
     */
    public void setUserData(Object data)
            throws WebEditorException {
        // The current component is passed along with the data. setComponent should come first, and
        // getUserData must run with the same component set to find the data.
        setUserData(mComponent, data);
    }
    /**
     * Retrieve user data associated with mComponent
     * This method is complementary to the setUserData method.
     *
     * @return Arbitrary user data associated with the editor.
     * @throws com.elranex.sdk.webapi.exception.WebEditorException if unable to
     *                                                              serve this operation for any reason.
     */
    public Object getUserData()
            throws WebEditorException {
        return getUserData(mComponent);
    }

    /**
     * Returns the MetaModel.
     *
     * @return The MetaModel object.
     */
    public MetaModel getMetaModel()
            throws MetaModelException {
        // Returns null until setMetaModel has been called. Nothing here throws the declared
        // exception.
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
