package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown if a station is not found but expected to exist.
 * 
 */
public class StationNotFoundException extends PSEException {
	/**
	 * Kept fixed so instances serialized by one build still deserialize in another. Change it only
	 * when the serialized form changes.
	 */
	static final long serialVersionUID = 1;

    /** Constructor. */
    public StationNotFoundException() {
    }

    /** Constructor */
    public StationNotFoundException(Throwable cause) {
        super(cause);
    }

    /** Constructor */
	public StationNotFoundException(IStringIfc message) {
		super(message);
	}

    /** Constructor */
	public StationNotFoundException(Throwable cause, IStringIfc message) {
		super(cause, message);
	}
}
