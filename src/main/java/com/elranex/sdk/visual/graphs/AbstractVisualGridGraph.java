/*
 * Runs per-cell setup for grid visuals, postponing it until a container exists. When setupVisualUI
 * finds no container it raises a pending flag, and setVisualContainer replays the setup once a
 * container is attached. Setup walks every cell of a VisualGridCellContainer grid and hands each
 * cell to performSetup, a hook that does nothing here.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualContainer;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGridCellContainer;

public abstract class AbstractVisualGridGraph extends AbstractVisualGraph {

    /**
     * True only while a setup request is waiting for a container, and cleared whenever the setup
     * actually runs.
     */
    private boolean callSetupOnSetContainer = false;
    
    public AbstractVisualGridGraph(DtComponent comp, String title)
        throws VisualException 
    {
        super(comp, title);
    }

    public void setVisualContainer(VisualContainer visualContainer) throws VisualException
    {
        super.setVisualContainer(visualContainer);
        if ( callSetupOnSetContainer )
        {
            // The replay uses the current visual component, not the one originally passed to
            // setupVisualUI.
            setupVisualUI(getVisualComponent());
        }
    }
    
    protected void setupVisualUI(VisualComponent visualComponent) throws VisualException 
    {
        if (visualComponent.getVisualContainer() == null) 
        {
            callSetupOnSetContainer = true;
        }
        else {
            callSetupOnSetContainer = false;
            if (visualComponent instanceof VisualGridCellContainer) {
                VisualComponent[][] grid = 
                    ((VisualGridCellContainer)visualComponent).getVisualGrid();
                for (int i = 0; i < grid.length; i ++) 
                {
                    // Every row is walked to the length of the first row; an empty grid skips both
                    // loops.
                    for (int j = 0; j < grid[0].length; j++) 
                    {
                        performSetup(grid[i][j]);
                    }
                }
            }
        }
    }

    protected void performSetup(VisualComponent visualComponent) throws VisualException
    {
        // NOOP
    }
}
