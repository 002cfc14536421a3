package com.elranex.sdk.visual.options;

/**
 * Surface type with the same 3D grid options that contours use.
 */
public interface SurfaceVisualOptions
	extends AbstractVisualOptions3DGrid
{
	// There current are no more specific options for a Surface
    // other than the Grid specific ones all surfaces and
    // contours share.
}
