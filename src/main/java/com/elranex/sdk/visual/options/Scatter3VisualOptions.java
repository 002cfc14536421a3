package com.elranex.sdk.visual.options;

/**
 * Scatter3 extends the plain 3D options, so it has no Z-range clipping.
 */
public interface Scatter3VisualOptions
	extends AbstractVisualOptions3D
{
	// There currently are no options specific to Scatter3,
    // other than those set in the AbstractVisualOptions3D
    // interface.
}
