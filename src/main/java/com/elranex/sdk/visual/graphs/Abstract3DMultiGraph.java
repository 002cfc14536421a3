/*
 * Graph base whose dimension check wants one or more entries in dimension 2 and exactly one in
 * every other dimension, including any past 2: sizes 1, 1, 5 pass, while 1, 2, 5 fail.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.visual.VisualException;

public abstract class Abstract3DMultiGraph extends AbstractVisualGraph {

	public Abstract3DMultiGraph(DtComponent component, String objDefName)
			throws VisualException {
		super(component, objDefName);
	}
	
	/*
	 * @see com.elranex.sdk.visual.graphs.AbstractVisualGraph#isValidDimSize(int, int)
	 */
	@Override
	protected boolean isValidDimSize(int dim, int size) {
		if (dim == 2) {
			return size > 0;
		} else {
			return size == 1;
		}
	}
	
	private static final transient Class CLASS = Abstract3DMultiGraph.class;
}
