package com.elranex.sdk.visual.options;

/**
 * Options for a value chart. This is an AbstractVisualOptions2D.
 *
 * <p> This class has no additional properties.
 */
public interface ValueVisualOptions extends AbstractVisualOptions2D
{

}
