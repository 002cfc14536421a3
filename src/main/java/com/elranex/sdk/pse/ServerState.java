package com.elranex.sdk.pse;

/**
 * The states of a server. The constants travel by ordinal (see ACSDescriptor and
 * PSEServerNotRunningException), so their order must not change.
 */
public enum ServerState {
    /** The server has not been started. */
    UNSTARTED,
    /** The server is starting. */
    STARTING,
    /** The server is running and accepts requests. */
    RUNNING,
    /** The server is shutting down. */
    STOPPING,
    /** The server has stopped. */
    STOPPED
}
