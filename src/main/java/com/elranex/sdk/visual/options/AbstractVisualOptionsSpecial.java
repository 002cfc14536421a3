package com.elranex.sdk.visual.options;

/**
 * This interface defines API accessible by objects to set
 * visual default options.
 **/
public interface AbstractVisualOptionsSpecial
    extends AbstractVisualGraphOptions
{        
    // There are no visual options that may be specified to
    // all visuals who do not fit into a normal grid format.
}
