/*
 * Adds no behavior to the grid graph base; the constructor only forwards the component and title.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.visual.VisualException;

public abstract class AbstractVisualMatrixGraph
    extends AbstractVisualGridGraph
{

    public AbstractVisualMatrixGraph(DtComponent comp, String title)
        throws VisualException 
    {
        super(comp, title);
    }

}
