package com.elranex.sdk.visual.options;

/**
 * Grid contour type; MatrixContourVisualOptions extends it and adds nothing.
 */
public interface GridContourVisualOptions
	extends ContourVisualOptions
{
	// There current are no options for GridXXX visuals
    // other than the contour-specific options that all contours
    // support.
}
