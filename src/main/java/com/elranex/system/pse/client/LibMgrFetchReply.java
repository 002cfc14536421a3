package com.elranex.system.pse.client;

import com.elranex.common.ChainableException;
import com.elranex.sdk.library.LibraryRecord;

import java.io.Serializable;

/**
* Data used to transfer library value object from server to client.
*/
public class LibMgrFetchReply implements Serializable 
{
	/** Force a value */
   static final long serialVersionUID = 1L;

	/**
	 * Both values are null until set; the exception field lets a failure travel back inside the
	 * reply.
	 */
	public LibraryRecord getFetchedObject () { return libData; }
    public void setFetchedObject (LibraryRecord t) { libData = t; }

	public ChainableException getException () { return exception; }
    public void setException (ChainableException e) { exception = e; }

private LibraryRecord libData;

private ChainableException exception;
}
