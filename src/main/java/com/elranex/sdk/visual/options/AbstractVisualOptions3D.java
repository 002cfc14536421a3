package com.elranex.sdk.visual.options;

/**
 * This interface defines API accessible by objects to set
 * visual default options.
 **/
public interface AbstractVisualOptions3D
    extends AbstractVisualGraphOptions
{        
    // This interface currently has no visual option settings
    // that apply to all 3D graphs.
}
