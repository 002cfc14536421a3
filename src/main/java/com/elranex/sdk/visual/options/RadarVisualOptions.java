package com.elranex.sdk.visual.options;

/**
 * This interface defines API accessible by objects to set
 * visual default options.
 **/
public interface RadarVisualOptions
    extends AbstractVisualOptionsSpecial
{
    // There are no options this type of visual
    // that are not already part of the 
    // AbstractVisualOptionsSpecial interface.
}
