package com.elranex.system.sdk.approximation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.approximation.ApproxInitEventListener;
import com.elranex.sdk.approximation.ApproxUpdateInfo;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.ApproximationTechnique;
import com.elranex.sdk.runtime.RtCancelledException;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.system.sdk.runtime.StationEnvImpl;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The "Approx Init" work of an approximation outside a job, run on a thread of its own: the
 * technique plug-in is started in an {@link ApproxRuntimeEnv} holding copies of its properties,
 * samples and fits ({@code initializeApprox}, or {@code update}), runs its error analysis, and
 * is ended; then the properties are copied back into the model and the listener gets
 * {@link com.elranex.sdk.approximation.ApproxInitEvent#TYPE_INIT_DONE}.
 */
public class ApproxInitJob implements Runnable
{
    private static final transient Class CLASS = ApproxInitJob.class;

    /** Initialize the approximation: sample, fit and analyse the error. */
    public static final int INITIALIZE = 0;

    /** Update the approximation with the given variable values. */
    public static final int UPDATE = 1;

    private final DtApproximation approximation;

    private final ApproximationTechnique technique;

    private final ApproxInitEventListener listener;

    private final VariableCollection variables;

    private final int mode;

    private final Runnable onEnd;

    private volatile ApproxEnvImpl env;

    private volatile boolean cancelled = false;

    private volatile Thread thread;

    /**
     * @param approximation the approximation
     * @param technique its technique instance
     * @param listener told of progress and of the end, may be null
     * @param variables the parameters of the approximation's component
     * @param mode {@link #INITIALIZE} or {@link #UPDATE}
     * @param onEnd run when the work ended and the properties are back in the model, before the
     *     listener hears of the end; may be null
     */
    public ApproxInitJob(DtApproximation approximation, ApproximationTechnique technique,
            ApproxInitEventListener listener, VariableCollection variables, int mode, Runnable onEnd)
    {
        this.approximation = approximation;
        this.technique = technique;
        this.listener = listener;
        this.variables = variables;
        this.mode = mode;
        this.onEnd = onEnd;
    }

    /**
     * Starts the work on a new thread.
     *
     * @return the thread
     */
    public Thread start()
    {
        Thread t = new Thread(this, DtApproximation.APPROX_INIT_JOBNAME + " - " + approximation.getDisplayName());
        thread = t;
        t.start();
        return t;
    }

    /**
     * Cancels the work: the exact runs stop and the technique gets
     * {@link RtCancelledException} at its next progress report.
     */
    public void cancel()
    {
        cancelled = true;
        ApproxEnvImpl e = env;
        if (e != null) {
            e.cancel();
        }
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
        }
    }

    /**
     * @return true once {@link #cancel()} was called
     */
    public boolean isCancelled()
    {
        return cancelled;
    }

    public void run()
    {
        Throwable failure = null;
        ApproxRuntimeEnv rtEnv = null;
        ApproxEnvImpl aEnv = null;
        try {
            DtPlugin plugin = approximation.getTechniquePlugin();
            rtEnv = new ApproxRuntimeEnv(approximation, plugin, variables, DtApproximation.APPROX_INIT_JOBNAME, null);
            aEnv = new ApproxEnvImpl(approximation, rtEnv, variables, listener);
            rtEnv.setJobLog(aEnv.getInitLog());
            env = aEnv;
            if (cancelled) {
                aEnv.cancel();
            }
            aEnv.setProgress(0, ResMgr.getMessage(CLASS, 52401, "Initializing approximation {0}",
                approximation.getDisplayName()));
            failure = execute(plugin, rtEnv, aEnv);
        } catch (Throwable t) {
            failure = t;
        }
        if (rtEnv != null) {
            try {
                if (rtEnv.hasPropertyCopies()) {
                    copyBack(approximation, new ApproxUpdateInfoImpl(componentId(), approximation.getID(),
                        rtEnv.getProperties()));
                }
                technique.configure(approximation.getTechniquePlugin(), approximation,
                    approximation.getInputVariables(), approximation.getOutputVariables());
            } catch (Throwable t) {
                if (failure == null) {
                    failure = t;
                } else {
                    aEnv.getInitLog().logError(t, new IString(CLASS, 52402,
                        "The data of approximation {0} could not be put back into the model.",
                        approximation.getDisplayName()));
                }
            }
        }
        if (failure != null && aEnv != null) {
            aEnv.getInitLog().logError(failure, new IString(CLASS, 52403,
                "Initialization of approximation {0} failed.", approximation.getDisplayName()));
        }
        if (onEnd != null) {
            try {
                onEnd.run();
            } catch (Throwable t) {
                if (failure == null) {
                    failure = t;
                }
            }
        }
        ApproxInitEventImpl done = ApproxInitEventImpl.initDone(failure);
        if (aEnv != null) {
            aEnv.fire(done);
        } else if (listener != null) {
            listener.initEvent(done);
        }
    }

    /**
     * Runs the technique's life cycle; returns its failure, or null.
     */
    private Throwable execute(DtPlugin plugin, ApproxRuntimeEnv rtEnv, ApproxEnvImpl aEnv)
    {
        Throwable failure = null;
        synchronized (technique) {
            boolean started = false;
            try {
                technique.initialize(new StationEnvImpl(plugin.getMetaModel()));
                rtEnv.startPlugins();
                technique.preExecute(rtEnv);
                started = true;
                if (mode == UPDATE) {
                    technique.update(aEnv, variables);
                } else {
                    technique.initializeApprox(aEnv, variables);
                    aEnv.fire(ApproxInitEventImpl.errorAnalysisStart(ResMgr.getMessage(CLASS, 52404,
                        "Executing error analysis of approximation {0}", approximation.getDisplayName())));
                    technique.executeErrorAnalysis(aEnv, variables);
                }
                aEnv.setProgress(100, ResMgr.getMessage(CLASS, 52405, "Approximation {0} is initialized.",
                    approximation.getDisplayName()));
            } catch (Throwable t) {
                failure = (cancelled && !(t instanceof RtCancelledException))
                    ? new RtCancelledException(t, new IString(CLASS, 52406,
                        "The initialization of approximation {0} was cancelled.", approximation.getDisplayName()))
                    : t;
            } finally {
                if (started) {
                    try {
                        technique.postExecute(rtEnv);
                    } catch (Throwable t) {
                        if (failure == null) {
                            failure = t;
                        }
                    }
                }
                rtEnv.release();
                try {
                    technique.destroy(rtEnv);
                } catch (Throwable t) {
                    if (failure == null) {
                        failure = t;
                    }
                }
            }
        }
        return failure;
    }

    private String componentId()
    {
        try {
            DtComponent c = approximation.getParentComponent();
            return (c == null) ? null : c.getID();
        } catch (DtModelException e) {
            return null;
        }
    }

    /**
     * Puts the technique plug-in's properties after a run back into the approximation's plug-in:
     * the values of every property (found by ID, else by name) are copied into the model's
     * variable, so the plug-in keeps its variables, tags and listeners; a property the model's
     * plug-in lacks is added.
     *
     * @param approximation the approximation
     * @param info the update (the plug-in's properties after the run)
     */
    public static void copyBack(DtApproximation approximation, ApproxUpdateInfo info) throws IException
    {
        DtPlugin plugin = approximation.getTechniquePlugin();
        if (plugin == null) {
            throw new DtModelException(new IString(CLASS, 52407,
                "Failed to update approximation \"{0}\", it has no technique plug-in.", approximation.getDisplayName()));
        }
        List<DtVariable> existing = plugin.getPropertyList();
        for (Iterator it = info.getApproxData().getIterator(); it.hasNext();) {
            Variable v = (Variable) it.next();
            DtVariable target = null;
            for (DtVariable d : existing) {
                if (v.getID() != null && v.getID().equals(d.getID())) {
                    target = d;
                    break;
                }
            }
            for (int i = 0; target == null && i < existing.size(); i++) {
                if (existing.get(i).getName().equalsIgnoreCase(v.getName())) {
                    target = existing.get(i);
                }
            }
            if (target == null) {
                plugin.addProperty(DtModelManager.createVariable(v));
            } else {
                copyValues(v, target);
            }
        }
    }

    private static void copyValues(Variable from, Variable to) throws IException
    {
        if (from.getStructure() != to.getStructure()) {
            throw new DtModelException(new IString(CLASS, 52408,
                "Property \"{0}\" changed its structure during the run.", to.getName()));
        }
        switch (from.getStructure()) {
            case Variable.STRUCT_SCALAR:
                ((ScalarVariable) to).getValueObj().assignFrom(((ScalarVariable) from).getValueObj());
                break;
            case Variable.STRUCT_ARRAY: {
                ArrayVariable f = (ArrayVariable) from;
                ArrayVariable t = (ArrayVariable) to;
                if (!Arrays.equals(f.getDimSize(), t.getDimSize())) {
                    t.setDimSize(f.getDimSize());
                }
                for (int i = 0; i < f.getSize(); i++) {
                    int[] idx = f.mapToIndexes(i);
                    t.getValueObj(idx).assignFrom(f.getValueObj(idx));
                }
                break;
            }
            case Variable.STRUCT_AGGREGATE: {
                AggregateVariable t = (AggregateVariable) to;
                for (Object o : ((AggregateVariable) from).getMemberList()) {
                    Variable m = (Variable) o;
                    if (t.hasMember(m.getName())) {
                        copyValues(m, t.getMember(m.getName()));
                    } else if (t instanceof DtAggregateVariable) {
                        ((DtAggregateVariable) t).addMember(DtModelManager.createVariable(m));
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
