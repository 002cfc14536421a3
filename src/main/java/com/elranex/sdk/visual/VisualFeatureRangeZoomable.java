package com.elranex.sdk.visual;

/**
 * Marker interface for a visualization whose ranges may be zoomed in/out.
 */
public interface VisualFeatureRangeZoomable
{
}
