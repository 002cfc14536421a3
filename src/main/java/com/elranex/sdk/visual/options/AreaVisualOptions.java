package com.elranex.sdk.visual.options;

/**
 * This interface describes the default visual options of
 * an Area visual.
 **/
public interface AreaVisualOptions
    extends LineVisualOptions
{
    // There are no options that other than those which
    // LineVisualOptions specifies that may be set for
    // an Area visual.
}
