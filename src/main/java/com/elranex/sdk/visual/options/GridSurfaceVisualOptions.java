/*
 * Grid surface options add nothing beyond the inherited surface options.
 */
package com.elranex.sdk.visual.options;

public interface GridSurfaceVisualOptions
    extends SurfaceVisualOptions
{
}
