package com.elranex.sdk.pse;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Signals that the server is not in an appropriate state
 * for the call requested.
 */
public class PSEServerNotRunningException extends PSENonRetryableException {
    /** For serialization. */
    static final long serialVersionUID = 2L;

    /**
     * The ordinal of the state the server was in when the exception was thrown.
     */
    int     currState = ServerState.UNSTARTED.ordinal();

    /**
     * Accessor function.
     * Determines the current state by converting the int
     * to the ServerState enum value.
     * @return the state during the exception
     */
    public ServerState getCurrState() {
        // The ordinal is matched by a scan rather than an index, so an int outside values() yields
        // UNSTARTED instead of throwing. That int could come from a serialized form built with
        // different constants.
        ServerState retCurrState = ServerState.UNSTARTED;   // Failsafe default value

        for (ServerState currServerState : ServerState.values()) {
            if (currServerState.ordinal() == this.currState) {
                retCurrState = currServerState;
                break;
            }
        }

        return retCurrState;
    }

    public PSEServerNotRunningException(ServerState currState) {
        super();

        // Only the ordinal is kept, so reordering the ServerState constants changes what a stored
        // value means. A null currState throws NullPointerException here, after the superclass has
        // already been built.
        this.currState = currState.ordinal();
    }

    /**
     * Constructs an instance with the specified exception.
     * @param ex exception that was encountered
     */
    public PSEServerNotRunningException(Throwable ex, ServerState currState) {
        super(ex);

        this.currState = currState.ordinal();
    }

    /**
     * Constructs an instance with the specified string.
     * @param message message to be displayed when exception is thrown
     */
    public PSEServerNotRunningException(IStringIfc message, ServerState currState)
    {
        super(message);

        this.currState = currState.ordinal();
    }

    /**
     * Constructs an instance with the specified exception and string.
     * @param ex exception that was encountered
     * @param message message to be displayed when exception is thrown
     */
    public PSEServerNotRunningException(Throwable ex, IStringIfc message, ServerState currState)
    {
        super(ex, message);

        this.currState = currState.ordinal();
    }

    /**
     * Constructs an instance with
     * the specified message string, exception, and job ID.
     * @param ex exception that was encountered
     * @param message message to be displayed when exception is thrown
     * @param vars job ID associated with the exception
     */
    public PSEServerNotRunningException(
          Throwable ex, IStringIfc message, String vars, ServerState currState)
    {
        // vars is recorded as the job ID, and the server state is stored after it.
        super(ex, message, vars);

        this.currState = currState.ordinal();
    }

}
