package com.elranex.sdk.visual.datamodel;

/**
 * Abstract interface for handling SurfacePlot data
 *
 */
public interface MatrixSurfaceVisualModel
    extends GridSurfaceVisualModel
{
}
