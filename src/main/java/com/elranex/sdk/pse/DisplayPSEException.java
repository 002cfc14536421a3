package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Used to identify PSEExceptions that usually represent some type of user error or otherwise specific 
 * situation which is not an actual engineering problem in the entire process.
 * This allows users of this subclass to display a different error message then they would
 * for generic PSEExceptions.
 *
 */
public class DisplayPSEException extends PSEException {

   /**
    * Constructor with no parameters.
    */
	public DisplayPSEException() {
	}	
	
   /**
    * Constructor with one cause parameter.
    *
    * @param cause  Cause of this exception.
    */
	public DisplayPSEException(Throwable cause) {
		// Callers can catch this type apart from PSEException to show a user-level message instead
		// of a generic failure.
		super(cause);
	}

   /**
    * Constructor with one msg parameter.
    *
    * @param msg  IStringIfc variable providing stored message to display.
    */
	public DisplayPSEException(IStringIfc msg) {
		super(msg);
	}
	
   /**
    * Constructor with one cause and one msg parameter.
    *
    * @param cause  Cause of this exception.
    * @param msg  IStringIfc variable providing stored message to display.
    */
	public DisplayPSEException(Throwable cause, IStringIfc msg) {
		super(cause, msg);
	}

	/**
	 * Constructor with all parameters.
	 *
	 * @param cause  Cause of this exception.
	 * @param msg  IStringIfc variable providing stored message to display.
	 * @param jobID  ID of the job concerned.
	 */
	public DisplayPSEException(Throwable cause, IStringIfc msg, String jobID) {
		// This is the only constructor here that forwards a job ID. Subclasses using the others
		// assign jobID themselves.
		super(cause, msg, jobID);
	}
}
