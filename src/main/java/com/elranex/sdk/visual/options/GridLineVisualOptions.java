package com.elranex.sdk.visual.options;

/**
 * Grid line type with only the inherited line options.
 */
public interface GridLineVisualOptions
	extends LineVisualOptions
{
	// There current are no options for GridXXX visuals
    // other than the line-specific options that all lines
    // support.
}
