/*
 * Exports a component path and reports the current job id.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.model.DtComponentPath;

public interface RuntimeHandler {
	void export(DtComponentPath path);
	String getCurrentJobId();
}
