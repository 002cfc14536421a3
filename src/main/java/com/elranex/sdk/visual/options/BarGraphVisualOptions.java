package com.elranex.sdk.visual.options;

/**
 * This interface defines API accessible by objects to set
 * visual default options.
 **/
public interface BarGraphVisualOptions
    extends AbstractVisualOptionsSpecial
{
	// NO OPTIONS
}
