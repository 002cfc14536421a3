package com.elranex.sdk.visual;

/**
 * Interface describing the zoom feature of a visualization.
 */
public interface VisualFeatureZoomable
{
    /**
     * Unlike the rotation getters, these methods declare no VisualException.
     */
    public void zoomIn();
    public void zoomOut();
    public void resetZoom();
}
