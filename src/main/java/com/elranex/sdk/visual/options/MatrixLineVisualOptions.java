/*
 * Matrix line options add nothing beyond the inherited grid line options.
 */
package com.elranex.sdk.visual.options;

public interface MatrixLineVisualOptions
	extends GridLineVisualOptions
{
}
