package com.elranex.sdk.visual;

/**
 * Marker interface for a visualization that can have a range selected.
 */
public interface VisualFeatureRangeSelect
{
}
