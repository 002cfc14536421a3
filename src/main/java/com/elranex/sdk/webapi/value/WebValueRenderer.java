package com.elranex.sdk.webapi.value;

import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.webapi.exception.RenderingException;
import com.elranex.sdk.webapi.renderer.WebRenderer;

/**
 * <code>WebValueRenderer</code> interface defines the contract for the renderers used to
 * render primitive variables
 *
 */
public interface WebValueRenderer extends WebRenderer {
    
    /**
     * Returns the FIPER Value object the renderer is rendering
     * 
     * @return Value object
     */
    Value getValue() throws RenderingException;
    
    /**
     * Sets the FIPER Value object  to render
     * 
     * @param value Value object
     */
    void setValue(Value value) throws RenderingException;
    
    /**
     * Returns the FIPER Limit object to be rendered with this editor
     * 
     * @return Limit object
     */
    Limit getLimit() throws RenderingException;
    
    /**
     * Sets the FIPER Limit object to be rendered with this editor
     * 
     * @param limit Limit object
     */
    void setLimit(Limit limit) throws RenderingException;
    
    /**
     * Returns the id of the variable for which value is getting rendered.
     * If the id was not set the 'null' will be returned.
     * 
     * @return - the id of the variable the value of which is being rendered.
     */
    public String getVarId() throws RenderingException; 
    
    /**
     * If the renderer has the id for the variable for which the value is getting rendered
     * this method allows to pass the variable id to the value renderer.
     * 
	 * @param varId - the id of the variable the value is related to.
	 * @throws RenderingException
	 */
	public void setVarId(String varId) throws RenderingException;
    
}
