/*
 * Holds the value being edited and routes user data through the inherited two-argument methods,
 * with that value as the first argument.
 */
package com.elranex.sdk.webapi.value;

import com.elranex.sdk.vars.Value;
import com.elranex.sdk.webapi.editor.AbstractWebEditor;
import com.elranex.sdk.webapi.exception.WebEditorException;

/**
 * <code>AbstractWebValueEditor</code>  provides common functionality for the web value editors
 *
 */
public abstract class AbstractWebValueEditor extends AbstractWebEditor implements WebValueEditor{
    
    
    protected Value mValue;  //the FIPER value
   
    /*
     * (non-Javadoc)
     * @see com.elranex.sdk.webapi.value.WebValueEditor#getValue()
     */
    public Value getValue() {
        return this.mValue;
    }

    /*
     * (non-Javadoc)
     * @see com.elranex.sdk.webapi.value.WebValueEditor#setValue(com.elranex.sdk.vars.Value)
     */
    public void setValue(Value value) throws WebEditorException{
        this.mValue = value;
    }
    
    public void setUserData(Object userData) throws WebEditorException{
        // Uses whatever value is current, so data set before setValue, or before a later setValue,
        // is tied to the value that was current then.
        setUserData(mValue, userData);
    }
    
    public Object getUserData() throws WebEditorException{
       return getUserData(mValue);
    }    

}
