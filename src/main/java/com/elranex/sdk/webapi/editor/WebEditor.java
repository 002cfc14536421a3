/*
 * Contract for editors: setParameters applies saved parameters, and the whole user-data map can be
 * replaced or read back.
 */
package com.elranex.sdk.webapi.editor;

import com.elranex.sdk.webapi.exception.WebEditorException;

import java.util.HashMap;

public interface WebEditor {
    
    public void setParameters(HashMap savedParams) throws WebEditorException;

    public void setAllUserData(HashMap data) throws WebEditorException;

    public HashMap getAllUserData() throws WebEditorException;

}
