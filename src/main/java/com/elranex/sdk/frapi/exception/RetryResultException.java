package com.elranex.sdk.frapi.exception;

import com.elranex.sdk.resmgr.IStringIfc;

import java.util.ArrayList;
import java.util.Collection;

/**
 * RetryResultException is sent when a failure of one or more work items in a family is detected.
 * This class may contain more than one family,iteration,workitem path. These paths
 * may not all reference the same family, but each of these paths correspond to a work
 * item failure.
 */
public class RetryResultException extends ResultException {

	static final long serialVersionUID = 1L;

	private ArrayList wiwfKeyList = new ArrayList();

	public RetryResultException(IStringIfc id) {
		super(id);
	}

	/**
	 * Keys are kept in insertion order, and duplicates and nulls are not filtered.
	 */
	public void add(String wiwfKey) {
		wiwfKeyList.add(wiwfKey);
	}

	/**
	 * Returns the live list rather than a copy, so caller changes alter this exception's keys.
	 */
	public Collection getWiWfKeyList() {
		return wiwfKeyList;
	}

}
