/*
 * Matrix surface options add nothing beyond the inherited grid surface options.
 */
package com.elranex.sdk.visual.options;

public interface MatrixSurfaceVisualOptions
	extends GridSurfaceVisualOptions
{
}
