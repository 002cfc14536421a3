package com.elranex.sdk.visual.datamodel;

/**
 * abstract interface for adding x,y values to a z-value parallel array
 * for display of SurfacePlots, and for accessing and validating
 *
 */
public interface GridSurfaceVisualModel
    extends AbstractVisualModel3D
{
}
