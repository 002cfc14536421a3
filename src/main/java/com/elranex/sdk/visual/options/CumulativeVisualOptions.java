package com.elranex.sdk.visual.options;

/** 
 * Default visual options of a cumulative view.
 *
 **/
public interface CumulativeVisualOptions
    extends FrequencyVisualOptions
{
}
