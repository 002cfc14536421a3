/*
 * Matrix scatter2 options add nothing beyond the inherited grid scatter2 options.
 */
package com.elranex.sdk.visual.options;

public interface MatrixScatter2VisualOptions
	extends GridScatter2VisualOptions
{
}
