package com.elranex.sdk.visual.options;

/**
 * Grid Scatter3 type with no 3D grid Z-range options.
 */
public interface GridScatter3VisualOptions
    extends Scatter3VisualOptions
{
	// There current are no options for GridXXX visuals
    // other than the scatter3-specific options that all 
    // scatter3s support.
}
