package com.elranex.sdk.visual.options;

/**
 * Scatter2 options are exactly the inherited 2D set.
 */
public interface Scatter2VisualOptions
	extends AbstractVisualOptions2D
{
	// There current are no options specific to Scatter2,
	// other than those set in the AbstractVisualOptions2D
	// interface.
}
