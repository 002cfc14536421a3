package com.elranex.sdk.webapi.value;

import com.elranex.sdk.vars.Value;
import com.elranex.sdk.webapi.editor.WebEditor;
import com.elranex.sdk.webapi.exception.WebEditorException;

/**
 * <code>WebValueEditor</code>  intefrace defines the contract for the editors used to 
 * edit primitive variables (double, int, string(text), boolean) using web based interfaces
 *
 */
public interface WebValueEditor extends WebEditor{

    /**
     * Returns the FIPER Value object the editor is modifying
     * 
     * @return Value object
     */
    Value getValue() throws WebEditorException;
    
    /**
     * Iniitializes the editor with the given value 
     * 
     * @param value
     * @throws WebEditorException
     */
    void setValue(Value value) throws WebEditorException;
    
}
