package com.elranex.sdk.visual.options;

/**
 * Matrix contour type with only the inherited contour options.
 */
public interface MatrixContourVisualOptions
	extends GridContourVisualOptions
{
	// STILL NO OPTION FOR THIS OTHER THAN ABSOLUTLY
	// BASIC PARENTS.
}
