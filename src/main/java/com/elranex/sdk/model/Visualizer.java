package com.elranex.sdk.model;

import com.elranex.sdk.visual.VisualException;

import java.util.Collection;

/**
 * Extends a Component to provide a visual representation.
 */
public interface Visualizer extends SystemExtension 
{
    /**
     * Initializes the Visualizer.
     * The component itself is passed as an argument to this initialize method.
     */
    public void initialize(DtComponent component)
        throws VisualException;

    /** Returns a collection of names (as strings) that meaningfully
     * describe this Visualizer's plugins.
     * @return a <code>Collection</code> of names (as strings) that
     *  meaningfully describe the Visualizer's plugins.
     */
    public Collection getVisualPluginTypeNameList()
        throws VisualException;

    /**
     * Returns the id of this visualization.
     *
     * @return the id identifying this visualization
     */
    public String getVisualID()
        throws VisualException;
}
