package com.elranex.sdk.visual.datamodel;

/**
 * abstract interface for adding x,y values to a z-value parallel array
 * for display of ContourPlots, and for accessing and validating
 *
 */
public interface GridContourVisualModel
    extends AbstractVisualModel3D
{
}
