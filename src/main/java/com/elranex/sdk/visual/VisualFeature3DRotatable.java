package com.elranex.sdk.visual;

/**
 * Interface describing a visualization that can have its rotation
 * queried in 3D.
 */
public interface VisualFeature3DRotatable
{
    /**
     * Each getter reports rotation about one axis and may throw VisualException.
     */
    public double getXRotation() throws VisualException;
    public double getYRotation() throws VisualException;
    public double getZRotation() throws VisualException;
}
