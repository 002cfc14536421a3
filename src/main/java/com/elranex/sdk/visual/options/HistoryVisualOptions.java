package com.elranex.sdk.visual.options;

/**
 * History options are exactly the 2D set, including axis bounds.
 */
public interface HistoryVisualOptions
	extends AbstractVisualOptions2D
{
	// There are no options specific to the History visual
	// that are not already part of the AbstractVisualOptions2D
	// interface.
}
