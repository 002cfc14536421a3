package com.elranex.sdk.runtime;

import com.elranex.sdk.vars.VariableCollection;

import java.util.Collection;

/**
 * The Executor object is a separate capability available to plugins
 * that only knows about contexts, not Variables.  That way plugins that
 * are running subflows can just pass on the information they have been
 * given, do the subflow, and pass information back.
 * 
 * <P>Several subflows can be outstanding at once, so each subflow is
 * identified by a handle that is used to wait for it, query whether it
 * is done and retrieve its results.
 *
 * @exclude
 *
 */
public interface Executor {
    /**
     * Run a subflow in exact mode.
     *
     * @param context the context to run
     * @return identifier for the run
     * @throws RtException
     */
    String runSubflow(Context context) throws RtException;

    /**
     * Evaluation modes for runSubflow(Context, int). The one-argument runSubflow runs in exact
     * mode.
     */
    public static final int EVAL_EXACT         = 0;
    public static final int EVAL_NORMAL        = 1;
    public static final int EVAL_APPROX_UPDATE = 2;
    public static final int EVAL_DBRERUN       = 3;
    public static final int EVAL_APPROXIMATE   = 4;
    public static final int EVAL_DBLOOKUP      = 5;

    /**
     * Returns the subflow job id that the wait, query, result and discard methods take.
     */
    String runSubflow(Context context, int evalMode) throws RtException;

    /**
     * Listeners are added and removed by identity of the passed object.
     */
    void addSubflowListener(SubflowListener listener);

    void removeSubflowListener(SubflowListener listener);

    /**
     * Waits for one subflow by id. The no-argument form waits without naming a subflow.
     */
    SubflowResults waitForSubflow(String subflowJobId) throws RtException;

    void waitForSubflow() throws RtException;

    SubflowResults getSubflowResults(String subflowJobId) throws RtException;

    Collection  getSubflowResultsList();

    /**
     * Releases stored results for a subflow id, presumably so they can no longer be fetched.
     */
    void discardSubflowResults(String subflowJobId) throws RtException;

    void writeSubFlowParameters(String subflowJobId, String compPath, VariableCollection varCollection)
    		throws RtException;

    boolean isSubFlowDone(String subflowJobId) throws RtException;

    /**
     * This method is called by whomever created the Executor, after the
     * executor thread stops, so the executor's updates can be wrapped
     * up for interrupt.
     *
     * @throws RtException
     */
    void suspendingExecution() throws RtException;

    /**
     * This method is called by whomever created the Executor, before the
     * executor begins doing anything for a resumed interrupt, and the executor
     * has the thread.
     *
     * @throws RtException
     */
    void resumingExecution() throws RtException;

    /**
     * Create a subflow Context with a null parent scope.
     */
    Context createSubflowContext() throws RtException;

    /**
     * Create a subflow context with the given parent scope.
     */
    Context createSubflowContext(String [] parentScope)
            throws RtException;
}
