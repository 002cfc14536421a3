/*
 * Frequency visual options add nothing beyond the inherited bar graph options.
 */
package com.elranex.sdk.visual.options;

public interface FrequencyVisualOptions
    extends BarGraphVisualOptions
{
}
