/*
 * Adds to the inherited rendering scheme a model element id and an optional list of indices, which
 * value renderers read when rewriting their markup. The three constructors match the parent's
 * request-based, scheme-based and standalone forms, and each one fixes the element id. The indices
 * start as null and change only through setIndeces.
 */
package com.elranex.sdk.webapi.value;

import com.elranex.sdk.webapi.exception.RenderingException;
import com.elranex.sdk.webapi.renderer.HttpRenderingScheme;
import com.elranex.sdk.webapi.renderer.MetaModelRenderingScheme;

import javax.servlet.http.HttpServletRequest;

/**
 *  Rendering scheme for the model value element renderers (text, check boxes etc).
 *  
 *
 */
public class ValueRendererScheme extends MetaModelRenderingScheme{
    
    private String modelElementId;
    /**
     * Null means no index applies. The array is stored and returned as the same reference, so a
     * caller's later changes to it show through.
     */
    private int[] indeces;
    
    public ValueRendererScheme(HttpServletRequest request, String modelElementId, boolean readOnly) throws RenderingException{
        super(request, readOnly);
        this.modelElementId = modelElementId;
    }        

    public ValueRendererScheme(HttpRenderingScheme htmlRenderingScheme, String modelElementId, boolean readOnly) throws RenderingException{
        super(htmlRenderingScheme, readOnly);
        this.modelElementId = modelElementId;
    }    
    
    public ValueRendererScheme(String modelElementId, boolean readOnly) throws RenderingException{
        super(readOnly);
        this.modelElementId = modelElementId;
    }    
    
    public String getModelElementId() throws RenderingException{
        return modelElementId;
    }

    public int[] getIndeces() throws RenderingException {
        return indeces;
    }
    
    public void setIndeces(int[] indeces) throws RenderingException {
        this.indeces = indeces;
    }

    
}
