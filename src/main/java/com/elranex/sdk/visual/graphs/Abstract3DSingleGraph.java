/*
 * Graph base whose dimension check ignores the dimension index and accepts a size only when it is
 * exactly one, so 1, 1, 1 passes and any 0 or 2 fails.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.visual.VisualException;

public abstract class Abstract3DSingleGraph extends AbstractVisualGraph {

	public Abstract3DSingleGraph(DtComponent component, String objDefName)
			throws VisualException {
		super(component, objDefName);
	}
	
	/*
	 * @see com.elranex.sdk.visual.graphs.AbstractVisualGraph#isValidDimSize(int, int)
	 */
	@Override
	protected boolean isValidDimSize(int dim, int size) {
		return size == 1;
	}
	
	private static final transient Class CLASS = Abstract3DSingleGraph.class;
}
