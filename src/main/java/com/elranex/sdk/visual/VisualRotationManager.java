/*
 * Applies a rotation given as x, y and z values.
 */
package com.elranex.sdk.visual;

public interface VisualRotationManager {

    public void rotate(double x, double y, double z);
}
