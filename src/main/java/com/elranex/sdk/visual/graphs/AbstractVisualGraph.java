/*
 * Decides whether a variable may be a graph dimension by resolving its data type and accepting
 * only Real or Integer. Request descriptors report their type directly, while generic descriptors
 * are resolved by looking up their full path name in the component held by the superclass. The
 * dimension type argument plays no part in the decision.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.frapi.GenericVariableDescriptor;
import com.elranex.sdk.frapi.RequestVariableDescriptor;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.visual.AbstractVisual;
import com.elranex.sdk.visual.VisualException;

public abstract class AbstractVisualGraph
    extends AbstractVisual
{
    private static final transient Class CLASS = AbstractVisualGraph.class;
    
	public AbstractVisualGraph(DtComponent comp, String title)
		throws VisualException 
	{
		super(comp, title);
	}
	
	@Override
	protected boolean isValidDimType(int dimType, VariableDescriptor descr) 
	{
	    String type = null;
	    // Descriptors of any other kind leave type null, so the final check rejects them.
	    if (descr instanceof RequestVariableDescriptor) 
	    {
	        type = descr.getType();
	    } 
	    else if (descr instanceof GenericVariableDescriptor) 
	    {
	        try 
	        {
	            String path = descr.getVariableMetaData().getFullPathName();
	            
	            // the path may name an array slice, so we have to go and find
	            // the parent array, the one being sliced
	            int mark = path.indexOf('[');
	            // For example, a path such as "x[2:5]" is cut to "x", so the parent array's type
	            // is looked up.
	            if (mark >= 0)
	            {
	                path = path.substring(0, mark);
	            }
	            type = VariableUtil.findVariable(comp, path).getType();
	        } 
	        catch (Exception e) 
	        {
	            // Any lookup failure, including a variable that is not found, counts as an invalid
	            // dimension instead of propagating.
	            return false;
	        }
	    }
	    // Calling equals on the constants means a null type simply yields false.
	    return "com.elranex.datatype.Real".equals(type) || 
	        "com.elranex.datatype.Integer".equals(type);
	}
}
