/*
 * Graph base whose dimension check wants exactly one entry in dimension 1 and none in any other,
 * so sizes 0, 1, 0 pass while 0, 2, 0 or 1, 1, 0 fail.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.visual.VisualException;

public abstract class Abstract1DYSingleGraph extends AbstractVisualGraph {

	public Abstract1DYSingleGraph(DtComponent component, String objDefName)
			throws VisualException {
		super(component, objDefName);
	}

	/*
	 * @see
	 * com.elranex.sdk.visual.graphs.AbstractVisualGraph#isValidDimSize(int,
	 * int)
	 */
	@Override
	protected boolean isValidDimSize(int dim, int size) {
		if (dim == 1) {
			return size == 1;
		} else {
			return size == 0;
		}
	}

	private static final transient Class CLASS = Abstract1DYSingleGraph.class;
}
