package com.elranex.sdk.designdriver.plan;

import com.elranex.common.Disposable;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.Executor;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.SubflowListener;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.system.sdk.runtime.ContextImpl;
import com.elranex.system.sdk.runtime.Shared;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * An Executor used to do a design evaluation.
 * Subflows are always executed serially, and each run blocks until
 * the evaluation is complete.
 */

public abstract class DesignEvaluation implements Executor,  Disposable {

    /**
     * Counts calls to runSubflow. Its value before each increment becomes the run id, and its
     * value after becomes the run number.
     */
    private int runCnt = 0;

    /**
     * Maps each run id string to its SubflowResults. An entry exists only once evaluateDesign has
     * returned, so presence here means the run is done.
     */
    private HashMap results = new HashMap();

    /** the initial context used as the basis for all subevaluation parameters */
    private Context initialContext;

    /** a counter used to ensure unique subflow ids */
    private int nextSubflowId;

    /** list of SubflowListeners for this executor */
    private Vector subflowListenerList = new Vector();
    
    
    /**
     * disposeNow
     *
     */
    @Override
    public void disposeNow() {

    }

    /**
     * Evaluates a design for the given context.
     * @return the completion code of the evaluation
     */
    protected abstract int  evaluateDesign (Context ctxt) throws DesignDriverException;

    /***
     * This will execute the design evaluation blocking until complete.
     *
     * @see com.elranex.sdk.runtime.Executor#runSubflow(Context)
     * @param thisContext
     * @return
     * @throws RtException
     *
     */
    @Override
    public String runSubflow(Context thisContext) throws RtException {

        // runCnt++ yields the old value. The first run gets id "0", while runCnt becomes 1 and is
        // then used as its run number. A run that throws still uses up its id.
        String id = Integer.toString (runCnt++);

        /* Before executing, clone the context, so we don't append to the global one */
        try {
            // The run works on a copy, so values the evaluation writes never reach the caller's
            // context. The original is kept and stored as the input context.
            Context ctxt = (Context) thisContext.clone();
            // in this case, we assume the run number is just this executor's run cnt
            ((ContextImpl)ctxt).setRunNumber(runCnt);

            // This blocks until the evaluation finishes. Every run therefore completes inside this
            // call, which is why both waitForSubflow methods never wait.
            int errcode = evaluateDesign(ctxt);

            // The input is the caller's own context, not the clone. The output is the clone that
            // evaluateDesign filled in.
            SubflowResults subRes =  new DesignEvalResults(runCnt,id,errcode,thisContext,ctxt);
            // The result is stored before listeners are notified. A listener that looks up this id
            // therefore finds the finished result.
            results.put(id, subRes);
            fireSubflowEvent(subRes);
        }
        catch (Exception ex) {
            // Any failure, including one from clone or the ContextImpl cast, is wrapped in
            // RtException. No result is stored, so isSubFlowDone stays false for that id.
            throw new RtException(ex);
        }


        // The id is returned only after the run has completed and been recorded.
        return id;
    }

    /***
     * This will execute the design evaluation blocking until complete.
     *
     * @see com.elranex.sdk.runtime.Executor#runSubflow(Context,int)
     * @param thisContext
     * @param priority The priority of this run
     * @return runid (sequence number)
     */
    @Override
    public String runSubflow(Context thisContext, int priority) throws RtException {
        // Priority is ignored, because runs execute one at a time in the calling thread.
        return runSubflow(thisContext);
    }

    /***
     * Determines if a subflow is done.
     *
     * @see com.elranex.sdk.runtime.Executor#isSubFlowDone(String)
     * @param runId
     * @return
     * @throws RtException
     */
    @Override
    public boolean isSubFlowDone(String runId) throws RtException {

        // True exactly when a result is stored for the id. An unknown id, a failed run or a
        // discarded id all give false.
        if (results.containsKey(runId)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Add a SubflowListener to the list of SubflowListeners being
     * notified of subflow state changes by this Executor.
     *
     * @param l SubflowListener to add.
     */
    @Override
    public void addSubflowListener(SubflowListener l) {
        // A listener added twice is notified twice. Vector keeps duplicates, and remove drops only
        // the first match.
        subflowListenerList.addElement(l);
    }

    /**
     * Remove a SubflowListener from the list of SubflowListeners being
     * notified of subflow state changes by this Executor.
     *
     * @param l SubflowListener to remove.
     */
    @Override
    public void removeSubflowListener(SubflowListener l) {
        subflowListenerList.remove(l);
    }

    /**
     * fires SubflowEvent for arbitrary SubflowResults Object
     *
     */
    public void fireSubflowEvent(SubflowResults res) {
        // Be sure we have something to fire to
        if (subflowListenerList == null) {
            return;
        }

        // Listeners are notified from a copy of the list. A listener that adds or removes
        // listeners during the callback then cannot change or break this loop.
        Vector slv = null;
        //Make a snapshot of the list as it is as of this moment.

        synchronized (this) {
            slv = (Vector) subflowListenerList.clone();
        }

        for (int loop=0; loop<slv.size(); loop++)
        {
            // Each listener is called in its own try block. A Throwable from one listener is
            // swallowed, so the others still run and runSubflow does not fail.
            SubflowListener sl = (SubflowListener)slv.elementAt(loop);
            try {
                sl.subflowCompleted(res);
            }
            catch( Throwable e)
            {
                // Don't want to throw exceptions at the monitoring listeners.
            }
        }
    }

    /**
     * waits for a subflow to be done.
     *
     * @see com.elranex.sdk.runtime.Executor#waitForSubflow(String)
     * @param runId
     * @return
     * @throws RtException
     */
    @Override
    public SubflowResults waitForSubflow(String runId) throws RtException {
        // Returns at once, with no blocking. The result is null for an id that was never run,
        // failed, or was discarded.
        return ((SubflowResults) results.get(runId));
    }

    /**
     * waitForSubflow() will wait for all subflows that have been submitted
     * to runSubflow() to finish.  Runs are serial, so nothing is done here.
     *
     * @see com.elranex.sdk.runtime.Executor#waitForSubflow()
     *
     * @throws RtException
     */
    @Override
    public void waitForSubflow() throws RtException
    {
    }

    /**
     * gets the subFlow Results, returns null if the there are no results.
     *
     * @see com.elranex.sdk.runtime.Executor#getSubflowResults(String)
     * @param runId
     * @return
     * @throws RtException
     */
    @Override
    public SubflowResults getSubflowResults(String runId) throws RtException {
        // Same lookup as waitForSubflow(String). After discardSubflowResults, the result for that
        // id is null.
        return ((SubflowResults) results.get(runId));
    }

    /**
     * Get Subflow result list.
     * @return always null; not supported by this executor
     */
    @Override
    public Collection getSubflowResultsList(){
        // Callers must handle null here. This executor does not expose all results as a list.
        return null;
    }

    /**
     * removes results for a given subflow.  If no results exists, nothing is done.
     *
     * @see com.elranex.sdk.runtime.Executor#discardSubflowResults(String)
     * @param runId
     */
    @Override
    public void discardSubflowResults(String runId) {
        // Removing an absent id is a no-op. HashMap.remove alone would behave the same.
        if (results.containsKey(runId)) {
            results.remove(runId);
        }
    }

    /**
     * Does nothing, since subflows run in this same executor.
     * @param runId
     * @param prefix - a prefix does NOT need to be put in front of cloned variables
     * @param vars - VariableCollection
     * @throws RtException
     */
    @Override
    public void writeSubFlowParameters(String runId, String prefix,
        VariableCollection vars) throws RtException {
    }

    /**
     * Suspend and resume need no action. Nothing runs in the background between calls.
     */
    @Override
    public void suspendingExecution() throws RtException {
    }
    @Override
    public void resumingExecution() throws RtException {
    }


     /** set the initial context used as the basis for all subevaluation parameters */
     public void setInitialContext(Context initialContext) throws RtException {
        // This must be called before createSubflowContext, which throws RtException while the
        // initial context is null.
        this.initialContext = initialContext;
     }

     /**
     * subflow are no longer responsible for any model parameters, they need
     * to return a new context that contains any paramters needed by them and
     * their subflow.
     * @return A new, empty context which can be accessed by the subflow and
     * its children
     */
     @Override
     public Context createSubflowContext() throws RtException {
         // A null searchRoots array is passed through to Shared.createSubflowContext unchanged.
         return createSubflowContext((String []) null);

     }


  /**
     * subflow are no longer responsible for any model parameters, they need
     * to return a new context that contains any paramters needed by them and
     * their subflow.
     * @param searchRoots The list of diagram variable IDs from which to
     * search the model hierarchy for parameters which are to be included
     * in this context.
     * @return A new, empty context which can be accessed by the subflow and
     * its children
     */
     @Override
     public Context createSubflowContext(String [] searchRoots) throws RtException {
        // nextSubflowId is an int that is widened to long here. It is read and incremented under
        // the lock, so concurrent callers always get distinct ids.
        long subFlowId = 0;

        synchronized(this) {
            subFlowId = nextSubflowId++;
        }

        // The id is taken before this check. A call that throws here still uses up one subflow id.
        if (this.initialContext==null) {
            throw new RtException("Initial context is null - you must call setInitialContext before executing the plan");
        }

        // Each subflow context is built from the same initial context, together with the given
        // search roots and the id just taken.
        Context c = Shared.createSubflowContext(this.initialContext,searchRoots, subFlowId);

        return c;
     }


}
