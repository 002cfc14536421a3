/*
 * Matrix scatter3 options add nothing beyond the inherited grid scatter3 options.
 */
package com.elranex.sdk.visual.options;

public interface MatrixScatter3VisualOptions
	extends GridScatter3VisualOptions
{
}
