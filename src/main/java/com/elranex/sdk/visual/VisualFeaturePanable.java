package com.elranex.sdk.visual;

/**
 * Marker interface for the pan feature of a visualization.
 */
public interface VisualFeaturePanable
{
}
