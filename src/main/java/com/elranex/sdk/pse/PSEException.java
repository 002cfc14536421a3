package com.elranex.sdk.pse;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * API exception thrown from object-oriented API interface calls.
 */
public class PSEException extends IException {

    static final long serialVersionUID = 1L;

    /**
     * Null until the three-argument constructor or assignJobID fills it.
     */
    protected String jobID; 	// Job id associated with exception
	
    /**
     * Default constructor.
     */
    public PSEException() {
        super();
    }

    /**
     * Constructs an instance with the specified exception.
     * @param e exception that was encountered.
     */
    public PSEException(Throwable e) {
        super(e);
    }

    /**
     * Constructs an instance with the specified string.
     * @param message message to be displayed when exception is thrown.
     */
    public PSEException(IStringIfc message) {
        super(message);
    }

    /**
     * Constructs an instance with the specified exception and string.
     * @param e exception that was encountered
     * @param message message to be displayed when exception is thrown
     */
    public PSEException(Throwable e, IStringIfc message) {
        super(e, message);
    }
	
    /**
     * Constructs an instance with the specified exception, string and
     * job ID.
     * @param e exception that was encountered
     * @param message message to be displayed when exception is thrown
     * @param vars job ID associated with the exception
     */
    public PSEException(Throwable e, IStringIfc message, String vars) {
        super(e, message);
        // Subclasses pass their own third argument through here, so vars always ends up as the job
        // ID.
        jobID = vars;
    }
 
    /**
     * Sets the job ID unless one is already set.
     */
    public void assignJobID(String id) {
        // The first assignment wins, so later calls cannot overwrite an ID already present.
        // Passing null leaves the ID unset, so a later call can still fill it.
        if (null == jobID) {
            jobID = id;
        }
    }
    
    /**
     * Returns the job ID involved in the exception
     */
    public String getJobID() {   // CS_IGNORE - API level method       
        return jobID;
    }
}
