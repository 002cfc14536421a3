package com.elranex.sdk.visual.options;

/**
 * Table options are exactly the inherited filter, sort and title flags.
 */
public interface TableVisualOptions
	extends AbstractVisualTableOptions
{
	// There are no options specific to a Table visual
	// that are not already part of the
	// AbstractVisualTableOptions interface.
}
