package com.elranex.sdk.visual;

/**
 * Marker interface for a visualization that can have points selected.
 */
public interface VisualFeaturePointSelect
{
}
