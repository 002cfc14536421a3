package com.elranex.sdk.visual.options;

/**
 * Grid Scatter2 type with only the inherited 2D options.
 */
public interface GridScatter2VisualOptions
    extends Scatter2VisualOptions
{
	// There current are no options for GridXXX visuals
    // other than the scatter2-specific options that all 
    // scatter2s support.
}
