package com.elranex.system.sdk.runtime;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.Executor;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RtInvalidRequestException;
import com.elranex.sdk.runtime.SubflowListener;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the subflow of a driver component (its child components) for the local runtime. Each
 * run works on its own copies of the driver's and the subflow's parameters, set from the context
 * given to runSubflow, and ends before runSubflow returns; the results are kept until discarded.
 */
public class ExecutorImpl implements Executor
{
    private static final transient Class CLASS = ExecutorImpl.class;

    private final RunModel job;

    private final RuntimeEnvImpl env;

    private final List<SubflowListener> listeners = new CopyOnWriteArrayList<SubflowListener>();

    private final Map<String, SubflowResults> results = new LinkedHashMap<String, SubflowResults>();

    private ContextImpl initialContext;

    private long runCount = 0;

    private long nextSubflowId = 0;

    private int suspended = 0;

    ExecutorImpl(RunModel job, RuntimeEnvImpl env)
    {
        this.job = job;
        this.env = env;
    }

    /**
     * The context subflow contexts are made from: the runtime parameters of the driver and of
     * the components of its subflow, as they are in the driver's run.
     */
    private synchronized ContextImpl getInitialContext() throws RtException
    {
        if (initialContext == null) {
            try {
                DtComponent driver = env.getDtComponent();
                List<DtComponent> ordered = new ArrayList<DtComponent>();
                ordered.add(driver);
                for (DtComponent c : RunModel.subflowMembers(driver)) {
                    if (c != driver) {
                        ordered.add(c);
                    }
                }
                ContextImpl ctx = new ContextImpl(driver.getName());
                for (Variable v : RunModel.subflowParameters(ordered, env.getScope())) {
                    ctx.addMember(v);
                }
                ctx.setSeed(env.getContext().getSeed());
                ctx.copyMetaData(env.getContext());
                initialContext = ctx;
            } catch (Exception e) {
                throw new RtException(e, new IString(CLASS, 36101,
                    "The subflow context of {0} could not be made.", env.getWorkItem().compPath));
            }
        }
        return initialContext;
    }

    public String runSubflow(Context context) throws RtException
    {
        return runSubflow(context, EVAL_EXACT);
    }

    /**
     * Runs the subflow on the values of the context and returns the run's id once it has ended.
     */
    public String runSubflow(Context context, int evalMode) throws RtException
    {
        if (context == null) {
            throw new RtInvalidRequestException(new IString(CLASS, 36102, "A subflow needs a context."));
        }
        long runNumber;
        synchronized (this) {
            runNumber = ++runCount;
        }
        String id = env.getWorkitemId() + ".sf" + runNumber;
        SubflowResults res = job.runSubflow(env, context, evalMode, runNumber, id);
        synchronized (this) {
            results.put(id, res);
        }
        for (SubflowListener l : listeners) {
            try {
                l.subflowCompleted(res);
            } catch (Throwable t) {
                SysLog.log(Log.WARNING, t, new IString(CLASS, 36103, "A subflow listener failed on run {0}.", id));
            }
        }
        return id;
    }

    public void addSubflowListener(SubflowListener listener)
    {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSubflowListener(SubflowListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Runs end inside runSubflow, so this only returns the results.
     */
    public SubflowResults waitForSubflow(String subflowJobId) throws RtException
    {
        return getSubflowResults(subflowJobId);
    }

    /**
     * Runs end inside runSubflow, so there is nothing to wait for.
     */
    public void waitForSubflow() throws RtException
    {
    }

    public synchronized SubflowResults getSubflowResults(String subflowJobId) throws RtException
    {
        SubflowResults r = results.get(subflowJobId);
        if (r == null) {
            throw new RtInvalidRequestException(new IString(CLASS, 36104,
                "There is no subflow run {0}.", subflowJobId));
        }
        return r;
    }

    public synchronized Collection getSubflowResultsList()
    {
        return new ArrayList<SubflowResults>(results.values());
    }

    public synchronized void discardSubflowResults(String subflowJobId) throws RtException
    {
        SubflowResults r = results.remove(subflowJobId);
        if (r == null) {
            throw new RtInvalidRequestException(new IString(CLASS, 36104,
                "There is no subflow run {0}.", subflowJobId));
        }
        r.discardResultContexts();
    }

    /**
     * Stores the parameters of one component of a subflow run whose values the driver supplies
     * instead of running it.
     *
     * @param subflowJobId the subflow run
     * @param compPath the full path of the component
     * @param varCollection its parameters
     */
    public void writeSubFlowParameters(String subflowJobId, String compPath, VariableCollection varCollection)
        throws RtException
    {
        SubflowResults r = getSubflowResults(subflowJobId);
        if (varCollection == null || compPath == null) {
            throw new RtInvalidRequestException(new IString(CLASS, 36105,
                "A component path and its parameters are needed."));
        }
        job.writeSubflowParameters(env, r.getRunNumber(), EVAL_APPROXIMATE, compPath, varCollection);
    }

    public synchronized boolean isSubFlowDone(String subflowJobId) throws RtException
    {
        return results.containsKey(subflowJobId);
    }

    /**
     * The driver is about to wait for something other than its subflow.
     */
    public synchronized void suspendingExecution() throws RtException
    {
        suspended++;
        env.getJobLog().logDebug(new IString(CLASS, 36106, "{0} suspends its execution.", env.getWorkItem().compPath));
    }

    public synchronized void resumingExecution() throws RtException
    {
        if (suspended > 0) {
            suspended--;
        }
        env.getJobLog().logDebug(new IString(CLASS, 36107, "{0} resumes its execution.", env.getWorkItem().compPath));
    }

    public Context createSubflowContext() throws RtException
    {
        return createSubflowContext((String[]) null);
    }

    public Context createSubflowContext(String[] parentScope) throws RtException
    {
        long id;
        synchronized (this) {
            id = nextSubflowId++;
        }
        return Shared.createSubflowContext(getInitialContext(), parentScope, id);
    }
}
