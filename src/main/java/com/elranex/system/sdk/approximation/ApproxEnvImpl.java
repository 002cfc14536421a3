package com.elranex.system.sdk.approximation;

import com.elranex.common.AbstractLog;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.approximation.ApproxEnv;
import com.elranex.sdk.approximation.ApproxInitEvent;
import com.elranex.sdk.approximation.ApproxInitEventListener;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.pse.JobLogValue;
import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtCancelledException;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.RuntimeMessageListener;
import com.elranex.sdk.vars.VariableCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The environment an approximation technique works in while its approximation initializes,
 * updates or evaluates: the approximation's inputs and outputs, exact runs of the component
 * (through {@link ApproxExactRunner}), progress and log reporting to the
 * {@link ApproxInitEventListener} of the initialization, and data the technique keeps between
 * calls. The station services are those of the technique's runtime environment.
 */
public class ApproxEnvImpl implements ApproxEnv
{
    private static final transient Class CLASS = ApproxEnvImpl.class;

    /** Source of the log entries of an initialization. */
    public static final String LOG_SOURCE = "approximation";

    private final DtApproximation approximation;

    private final ApproxRuntimeEnv parent;

    private final VariableCollection variables;

    private final ApproxInitEventListener listener;

    private final Map<String, Object> approxData = new HashMap<String, Object>();

    private final InitLog log;

    private ApproxExactRunner runner;

    private volatile boolean cancelled = false;

    private int lastPercent = 0;

    /**
     * @param approximation the approximation
     * @param parent the runtime environment of the technique plug-in
     * @param variables the parameters of the approximation's component, may be null
     * @param listener told of progress, results and log entries, may be null
     */
    public ApproxEnvImpl(DtApproximation approximation, ApproxRuntimeEnv parent, VariableCollection variables,
            ApproxInitEventListener listener)
    {
        this.approximation = approximation;
        this.parent = parent;
        this.variables = variables;
        this.listener = listener;
        this.log = new InitLog(parent == null ? null : parent.getJobId());
    }

    /**
     * @return the log of the initialization: its entries go to the station log and, as
     *     {@link ApproxInitEvent#TYPE_LOG} events, to the listener
     */
    public Log getInitLog()
    {
        return log;
    }

    /**
     * Sends an event to the listener; a failing listener is logged.
     */
    public void fire(ApproxInitEvent event)
    {
        if (listener == null) {
            return;
        }
        try {
            listener.initEvent(event);
        } catch (Throwable t) {
            getStationLog().logWarn(t, new IString(CLASS, 52301, "An approximation initialization listener failed."));
        }
    }

    /**
     * Stops the work: running exact runs are cancelled, and the next progress report or exact
     * run throws {@link RtCancelledException}.
     */
    public void cancel()
    {
        cancelled = true;
        ApproxExactRunner r;
        synchronized (this) {
            r = runner;
        }
        if (r != null) {
            r.cancel();
        }
        if (parent != null) {
            parent.cancel();
        }
    }

    /**
     * @return true once {@link #cancel()} was called
     */
    public boolean isCancelled()
    {
        return cancelled;
    }

    private void checkCancel() throws RtCancelledException
    {
        if (cancelled) {
            throw new RtCancelledException(new IString(CLASS, 52302,
                "The initialization of approximation {0} was cancelled.", approximation.getDisplayName()));
        }
    }

    // ----------------------------------------------------------------- StationEnv

    public Log getStationLog()
    {
        return parent.getStationLog();
    }

    public int runSystemCommand(String[] args, String workingDir, StringBuffer outbuf, StringBuffer errbuf,
            String[] env, File dir, long timeout) throws RtException
    {
        return parent.runSystemCommand(args, workingDir, outbuf, errbuf, env, dir, timeout);
    }

    public int runSystemCommand(String[] args, long timeout) throws RtException
    {
        return parent.runSystemCommand(args, timeout);
    }

    public MetaModel getMetaModel()
    {
        return parent.getMetaModel();
    }

    public void addRuntimeMessageListener(RuntimeMessageListener listener)
    {
        parent.addRuntimeMessageListener(listener);
    }

    public void removeRuntimeMessageListener(RuntimeMessageListener listener)
    {
        parent.removeRuntimeMessageListener(listener);
    }

    public int getStationType()
    {
        return parent.getStationType();
    }

    // ----------------------------------------------------------------- ApproxEnv

    public AssocList getInputs() throws IException
    {
        return approximation.getInputVariables();
    }

    public AssocList getOutputs() throws IException
    {
        return approximation.getOutputVariables();
    }

    private synchronized ApproxExactRunner getRunner() throws IException
    {
        if (runner == null) {
            runner = new ApproxExactRunner(approximation, getInputs().expandArrays(variables),
                getOutputs().expandArrays(variables));
            if (cancelled) {
                runner.cancel();
            }
        }
        return runner;
    }

    /**
     * Runs the component once at the given input values.
     *
     * @return the output values, or null if the run failed (the reason is logged)
     */
    public double[] runExactEvaluation(double[] inputValues) throws IException
    {
        checkCancel();
        String[] failure = new String[1];
        double[] y = getRunner().evaluate(inputValues, failure);
        checkCancel();
        reportPoint(inputValues, y, failure[0]);
        return y;
    }

    /**
     * Runs the component at every input set of the list. The callers in this SDK pass the
     * progress range the runs cover and whether they may run in parallel:
     * {@code runExactEvaluationSet(points, progressStart, progressEnd, parallel)}.
     *
     * @param inputTable the input sets (double[] each)
     * @param model_index the progress (percent) at the start of the runs
     * @param extraOption the progress (percent) at the end of the runs
     * @param cacheElems true to run several input sets at a time
     * @return the outputs of every input set, null for a failed one
     */
    public List runExactEvaluationSet(List inputTable, final int model_index, final int extraOption,
            boolean cacheElems) throws IException
    {
        checkCancel();
        final IException[] progressFailure = new IException[1];
        List<double[]> results = getRunner().evaluate(inputTable, cacheElems, new ApproxExactRunner.Monitor() {
            public void pointDone(int done, int total, double[] input, double[] output, String failure)
            {
                reportPoint(input, output, failure);
                int percent = model_index + (int) Math.round((extraOption - model_index) * (double) done / total);
                try {
                    setProgress(percent, ResMgr.getMessage(CLASS, 52303, "Executed design point {0} of {1}",
                        done, total));
                } catch (IException e) {
                    progressFailure[0] = e;
                }
            }
        });
        checkCancel();
        if (progressFailure[0] != null) {
            throw progressFailure[0];
        }
        return results;
    }

    private void reportPoint(double[] input, double[] output, String failure)
    {
        if (failure != null) {
            log.logWarn(new IString(CLASS, 52304, "Exact run at {0} failed: {1}",
                Arrays.toString(input), failure));
        }
        List<double[][]> results = new ArrayList<double[][]>(1);
        results.add(new double[][] { input, output });
        fire(ApproxInitEventImpl.evalResults(results));
    }

    public void setProgressPercent(int percentComplete) throws IException
    {
        setProgress(percentComplete, null);
    }

    /**
     * Reports progress. A percentage below 0 keeps the last one (a message only).
     */
    public void setProgress(int percentComplete, String progressDetails) throws IException
    {
        checkCancel();
        int percent;
        synchronized (this) {
            if (percentComplete >= 0) {
                lastPercent = Math.min(100, percentComplete);
            }
            percent = lastPercent;
        }
        if (progressDetails != null) {
            getStationLog().logDebug(new IString(CLASS, 52305, "{0}: {1}", approximation.getDisplayName(),
                progressDetails));
        }
        fire(ApproxInitEventImpl.progress(percent, progressDetails));
    }

    public synchronized void setApproxData(String key, Object data) throws IException
    {
        if (data == null) {
            approxData.remove(key);
        } else {
            approxData.put(key, data);
        }
    }

    public synchronized Object getApproxData(String key) throws IException
    {
        return approxData.get(key);
    }

    public RuntimeEnv getParentRuntimeEnv() throws IException
    {
        return parent;
    }

    /**
     * The log of an initialization: every entry goes to the station log and, as a job log entry,
     * to the listener.
     */
    private class InitLog extends AbstractLog
    {
        private final String jobId;

        InitLog(String jobId)
        {
            this.jobId = jobId;
            setLevel(INFO);
        }

        public void log(int level, Throwable exception, IStringIfc message)
        {
            if (level < minLevel && level != ALWAYS) {
                return;
            }
            getStationLog().log(level, exception, message);
            int severity = (level == ALWAYS) ? INFO : level;
            JobLogValue value = new JobLogValue(jobId, null, message, new Date(), severity, exception, LOG_SOURCE);
            fire(ApproxInitEventImpl.log(value));
        }
    }
}
