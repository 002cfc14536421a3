/*
 * Graph base whose dimension check wants exactly one entry in dimension 0, one or more in
 * dimension 1 and none elsewhere: sizes 1, 4, 0 pass, while 2, 4, 0 fail at dimension 0.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.visual.VisualException;

public abstract class Abstract2DMultiGraph extends AbstractVisualGraph {

	public Abstract2DMultiGraph(DtComponent component, String objDefName)
			throws VisualException {
		super(component, objDefName);
	}
	
	/*
	 * @see com.elranex.sdk.visual.graphs.AbstractVisualGraph#isValidDimSize(int, int)
	 */
	@Override
	protected boolean isValidDimSize(int dim, int size) {
		if (dim == 0) {
			return size == 1;
		} else if (dim == 1) {
			return size > 0;
		} else {
			return size == 0;
		}
	}
	
	private static final transient Class CLASS = Abstract2DMultiGraph.class;
}
