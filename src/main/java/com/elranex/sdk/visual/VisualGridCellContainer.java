/*
 * Exposes visual components laid out as a two-dimensional grid.
 */
package com.elranex.sdk.visual;

public interface VisualGridCellContainer {
    public VisualComponent[][] getVisualGrid( ) throws VisualException;
}
