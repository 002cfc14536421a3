package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * DtModelElement provides methods for all Data Translation Modeling Elements.
 */
public interface DtModelElement {

    /**
     * Returns the parent of this element, who must be a DtModelElement. Any DtVariable or DtComponent
     * not at the root level will return its parent component, everything else will be different
     * implementations depending on modeling element type (i.e DtComponent, DtVariable). Only one
     * level of the parent is returned.
     * @return A DtModelElement object as the parent element or null if no parent exists.
     * @throws DtModelException
     */
    DtModelElement getParent() throws DtModelException;

    /**
     * Sets the parent element. Only for use in special circumstances, the usual way for setting
     * parent components is through their add() and remove() calls. Being a parent must be either
     * a DtComponent or DtVariable.
     * Cannot be used for setting a File.
     * @param parent - The DtModelElement to set as this element's parent.
     * @throws DtModelException
     */
     void setParent(DtModelElement parent) throws DtModelException;

    /**
     * Get the list of view names for of all associated data used by viewers.  This data is
     * opaque to the Data Translation data model.
     * @return String[] array of view names
     * @throws DtModelException
     */
     String[] getViewDataViewNames() throws DtModelException;

    /**
     * Get the list of keys used by the viewer for a given key name.
     * @param viewName - the viewer key's viewer name.
     * @return String[] array of key names or null if viewer name is not found.
     * @throws DtModelException
     */
    String[] getViewDataKeys(String viewName) throws DtModelException;

    /**
     * Get the data for given key by viewName.
     * @param viewName - name of viewer associated with data.
     * @param key - key name associated with data.
     * @return String data associated with the viewer name and key. Always returns
     * null if the supplied data is not found.
     * @throws DtModelException
     */
    String getViewData(String viewName, String key) throws DtModelException;

    /**
     * Set the data value for the given viewName and key name pair.  If the
     * pair already exists, the value of the data is overwritten with
     * the given data.
     * @param viewName - name of viewer associated with data.
     * @param key - key name associated with data.
     * @param data - data value to be assigned to object.
     * @throws DtModelException
     */
    void setViewData(String viewName, String key, String data) throws DtModelException;

    /**
     * Remove data value for the given viewName and key name pair.
     * @param viewName - name of viewer associated with data.
     * @param key - key name associated with data.
     * @throws DtModelException
     */
    void unsetViewData(String viewName, String key) throws DtModelException;

    /**
     * Returns the parent component if this is an element contained within an component, otherwise it
     * returns null if not.
     * @return - The parent component, null if no parent.
     * @throws DtModelException
     */
    DtComponent getParentComponent() throws DtModelException;

    /**
     * Adds a DtElementEventListener to this DtModelElement.
     * @param listener - The listener to add.
     * @throws DtModelException
     */
    void addElementEventListener(DtElementEventListener listener) throws DtModelException;

    /**
     * Removes the specified DtElementEventListener.
     * @param listener - The listener to remove.
     * @throws DtModelException
     */
    void removeElementEventListener(DtElementEventListener listener) throws DtModelException;

    /**
     * Removes the DtModelElement from its parent and removes all listeners.
     *
     * This should especially be called when you remove the last reference to a
     * model to insure that things accidentally added as a listener to it or
     * cycles of elements do not prevent the model from being garbage
     * collected.  This is similar to the origin XML close methods.
     * @throws DtModelException
     */
    void removeAllListeners() throws DtModelException;

    /**
     * Returns the DtModelManager for this object.
     * @return the DtModelManager for this object.
     */
    DtModelManager getModelManager() throws DtModelException;

    /**
     * Sets the DtModelManager for this object.
     * This is used by the serialization/deserialization, in case
     * it is partial serialization (non-copy), you break the
     * association with the previous modelManager.
     * <p>
     * Note this doesn't actually register the object in the new
     * model.
     * @param modelManager - The DtModelManager to associate with this object
     * @throws DtModelException
     */
    void setModelManager(DtModelManager modelManager) throws DtModelException;
    
    /**
     * Check whether the element is editable.
     *
     * @return true if the element can be edited, false otherwise.
     * @throws DtModelException
     */
    boolean isEditable() throws DtModelException;
}
