/*
 * Graph base whose dimension check wants one or more entries in dimension 1 and none in any other,
 * so sizes 0, 3, 0 pass and 1, 3, 0 fail.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.visual.VisualException;

public abstract class Abstract1DYMultiGraph extends AbstractVisualGraph {

	public Abstract1DYMultiGraph(DtComponent component, String objDefName)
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
			return size > 0;
		} else {
			return size == 0;
		}
	}

	private static final transient Class CLASS = Abstract1DYMultiGraph.class;
}
