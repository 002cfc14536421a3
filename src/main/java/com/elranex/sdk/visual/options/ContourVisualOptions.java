package com.elranex.sdk.visual.options;

/**
 * Contour options type that adds nothing beyond the 3D grid options.
 */
public interface ContourVisualOptions
    extends AbstractVisualOptions3DGrid
{    
	// STILL NO OPTIONS
}
