package com.elranex.sdk.vars;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.SystemExtension;

/**
 * Interface for all DataHandler Editor extensions.  Implement and register to add a
 * viewer/editor for handles of the FILE type.
 */
public interface DataHandlerEditor extends SystemExtension {

    /**
     * The string denoting the editor content changed property.
     */
    public static final String CONFIG_CHANGED = "EditorConfigChg";

    /**
     * Set the data handler to be viewed/edited.
     * @param type the file value type of the data handler
     * @param dataHandler the data handler, or null to clear the editor
     * @param variable the variable associated with the datahandler, or null if none.
     * @throws SDKException error occurred.
    */
    public void setDataHandler(FileValueType type, DataHandler dataHandler, Variable variable) throws SDKException;

    
    /**
     * Determine whether the content of this viewer is editable.
     * @return true if editable
     * @throws SDKException error occurred.
     */
    public boolean isContentEditable() throws SDKException;
    

    /**
     * Sets whether the content of this viewer should be editable or not.
     * This is called by the framework to indicate whether the user has permission to edit the content or not.
     * @param viewOnly true if the viewer must be made read-only
     * @throws SDKException error occurred.
     */
    public void setViewOnly(boolean viewOnly) throws SDKException;
    
    /**
     * Returns true if the content has been modified by the user.
     * @return true if the content has been modified by the user.
     * @throws SDKException error occurred.
     */
    public boolean isModified() throws SDKException;


}
