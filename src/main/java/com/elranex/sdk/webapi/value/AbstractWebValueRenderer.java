package com.elranex.sdk.webapi.value;

import com.elranex.common.xml.XMLHelper;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.webapi.exception.RenderingException;
import com.elranex.sdk.webapi.renderer.AbstractWebRenderer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * <code>AbstractWebValueRenderer</code>  provides common functionality for the web value renderers
 *
 */
public abstract class AbstractWebValueRenderer extends AbstractWebRenderer implements WebValueRenderer{
    
    protected Value mValue;
    protected Limit mLimit;
    
    /**
     * Id of the variable for which this value renderer is renderering.
     * If null then the variable id was not set for the renderer.
     */
    protected String mVarId = null;
    
    /*
     * (non-Javadoc)
     * @see com.elranex.sdk.webapi.renderer.AbstractWebRenderer#postProcess(java.lang.String)
     */
    protected String postProcess(String value) throws RenderingException {
        // Assumes the rendering scheme is a ValueRendererScheme; any other scheme type raises
        // ClassCastException here.
        ValueRendererScheme scheme = (ValueRendererScheme)mRenderingScheme;
        
        // A new post-processor is made per call, so generated parameter names never carry over
        // between renderings.
        ValueRenderingPostProcessor rpp = new ValueRenderingPostProcessor();
        rpp.setReadOnly(scheme.isReadOnly());
        rpp.setId(scheme.getModelElementId());
        rpp.setIndeces(scheme.getIndeces());
        rpp.setContextRoot(mRenderingScheme.getContext().getContextRoot());

        return rpp.postProcessRendering(value);
    }

    /* (non-Javadoc)
     * @see com.elranex.sdk.webapi.renderer.AbstractWebRenderer#appendContent(org.w3c.dom.Document, org.w3c.dom.Node)
     */
    protected void appendContent(Document ownerDoc, Node renderingNode) throws RenderingException {
        try{
            // top level renderer - just add this renderer's content
            Node valueNode = ownerDoc.createElement("Value");
            
            // append another node as the child of the top level
            renderingNode.appendChild(valueNode);
            
            // mValue must be set before rendering. A null value or any other failure is wrapped in
            // RenderingException by the catch below.
            String strValue = mValue.getAsString();
            
            //short single-line values are also placed in a "quickValue" attribute
            if((strValue.length() < 64) && (strValue.indexOf('\n') == -1)) {
                // For example, a 63-character single-line value gets both the attribute and the
                // text node, while a 64-character value gets only the text node.
                XMLHelper.addAttribute(ownerDoc, valueNode, "quickValue", strValue);
            }
            
            // The full text is always added as a child text node, whether or not quickValue was
            // set.
            valueNode.appendChild(ownerDoc.createTextNode(strValue));
            
        } catch(Throwable t){
            throw new RenderingException(t);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.elranex.sdk.webapi.value.WebValueRenderer#getValue()
     */
    public Value getValue() {
        return this.mValue;
    }

    /*
     * (non-Javadoc)
     * @see com.elranex.sdk.webapi.value.WebValueRenderer#setValue(com.elranex.sdk.vars.Value)
     */
    public void setValue(Value value) throws RenderingException{
        this.mValue = value;
    }

    /*
     * (non-Javadoc)
     * @see com.elranex.sdk.webapi.value.WebValueRenderer#getLimit()
     */
    public Limit getLimit() {
        return mLimit;
    }

    /*
     * (non-Javadoc)
     * @see com.elranex.sdk.webapi.value.WebValueRenderer#setLimit(com.elranex.sdk.vars.Limit)
     */
    public void setLimit(Limit limit) throws RenderingException{
        mLimit = limit;
    }
    
    /**
     * User data is attached through the current mValue and follows whatever setValue stored last.
     */
    public void setUserData(Object userData) throws RenderingException{
        setUserData(mValue, userData);
    }    
    
    public Object getUserData() throws RenderingException{
       return getUserData(mValue);
    }
    
    public String getVarId(){
    	return mVarId;
    }
    
    public void setVarId(String varId) throws RenderingException{
    	this.mVarId = varId;
    }

	
}
