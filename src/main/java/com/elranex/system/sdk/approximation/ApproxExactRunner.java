package com.elranex.system.sdk.approximation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.frapi.ResultRow;
import com.elranex.sdk.frapi.WireVariable;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.pse.JobInfoValue;
import com.elranex.sdk.pse.JobLogValue;
import com.elranex.sdk.pse.PSE;
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RunInfo;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.system.sdk.frapi.LocalResultStore;
import com.elranex.system.sdk.runtime.RtVariableCollection;
import com.elranex.system.sdk.runtime.RunModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the component of an approximation exactly, once per design point, through the local
 * runtime: every point is a job ("Approx Init") of the component's model, with the point's
 * values as job inputs; the outputs are read from the job's result row.
 */
public class ApproxExactRunner
{
    private static final transient Class CLASS = ApproxExactRunner.class;

    /** Longest time one exact run may take (milliseconds), 0 for no limit. */
    public static final String PROP_RUN_TIMEOUT = "fiper.approx.exacttimeout";

    /** Reports the end of every exact run of a set. */
    public interface Monitor
    {
        /**
         * @param done the number of points run so far
         * @param total the number of points of the set
         * @param input the input values of the point
         * @param output the output values, null if the run failed
         * @param failure why the run failed, null if it succeeded
         */
        void pointDone(int done, int total, double[] input, double[] output, String failure);
    }

    private final DtApproximation approximation;

    private final DtComponent component;

    private final List<AssocParm> inputs = new ArrayList<AssocParm>();

    private final List<AssocParm> outputs = new ArrayList<AssocParm>();

    /** Top-level parameter of each input, and the path of the input below it. */
    private final List<DtVariable> inputTops = new ArrayList<DtVariable>();

    private final List<String> inputPaths = new ArrayList<String>();

    /** Variable ID and element indexes of each output. */
    private final List<String> outputIds = new ArrayList<String>();

    private final List<int[]> outputIndexes = new ArrayList<int[]>();

    private final List<String> outputNames = new ArrayList<String>();

    private byte[] model;

    private String rootName;

    private final Set<String> runningJobs = Collections.synchronizedSet(new HashSet<String>());

    private volatile boolean cancelled = false;

    /**
     * @param approximation the approximation
     * @param expandedInputs its inputs, arrays expanded into elements
     * @param expandedOutputs its outputs, arrays expanded into elements
     */
    public ApproxExactRunner(DtApproximation approximation, AssocList expandedInputs, AssocList expandedOutputs)
        throws IException
    {
        this.approximation = approximation;
        this.component = approximation.getParentComponent();
        for (Iterator<AssocParm> it = expandedInputs.iterator(); it.hasNext();) {
            AssocParm p = it.next();
            inputs.add(p);
            VariableReference ref = p.getParameterRef();
            Variable top = ref.getVariable();
            StringBuilder path = new StringBuilder(top.getName());
            while (top.getParentVariable() != null) {
                top = top.getParentVariable();
                path.insert(0, top.getName() + ".");
            }
            if (ref.getIndexes() != null) {
                path.append('[').append(ref.getIndexesAsString()).append(']');
            }
            if (!(top instanceof DtVariable)) {
                throw new IException(new IString(CLASS, 52201,
                    "Approximation input {0} is not a parameter of the model.", ref.getFullPathName()));
            }
            inputTops.add((DtVariable) top);
            inputPaths.add(path.toString());
        }
        for (Iterator<AssocParm> it = expandedOutputs.iterator(); it.hasNext();) {
            AssocParm p = it.next();
            outputs.add(p);
            VariableReference ref = p.getParameterRef();
            outputIds.add(ref.getVariable().getID());
            outputIndexes.add(ref.getIndexes());
            outputNames.add(ref.getFullPathName());
        }
    }

    /**
     * The zipped model the runs use: the model itself when the component is its root, otherwise
     * a copy of the component (same IDs) as the root of a model of its own.
     */
    private synchronized byte[] getModel() throws IException
    {
        if (model == null) {
            DtModelManager mgr = component.getModelManager();
            if (mgr != null && mgr.getRootComponent() == component) {
                model = mgr.getZippedModelXml();
            } else {
                DtComponent copy = DtModelManager.cloneComponent(component, false, true);
                model = copy.getModelManager().getZippedModelXml();
            }
            rootName = component.getName();
        }
        return model;
    }

    /**
     * Stops the runs of this runner: running jobs are cancelled, no new one starts.
     */
    public void cancel()
    {
        cancelled = true;
        PSE pse;
        try {
            pse = SysPSE.getPSE();
        } catch (Exception e) {
            return;
        }
        String[] ids;
        synchronized (runningJobs) {
            ids = runningJobs.toArray(new String[runningJobs.size()]);
        }
        for (String id : ids) {
            try {
                pse.cancelJob(id);
            } catch (Exception e) {
                // the job ended meanwhile
            }
        }
    }

    /**
     * @return true once {@link #cancel()} was called
     */
    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Runs the component at one point.
     *
     * @param x the input values, in the order of the expanded inputs
     * @param failure if not null, failure[0] receives why the run failed
     * @return the output values in the order of the expanded outputs, or null if the run failed
     * @throws IException if the runs cannot be set up at all
     */
    public double[] evaluate(double[] x, String[] failure) throws IException
    {
        if (x == null || x.length != inputs.size()) {
            throw new IException(new IString(CLASS, 52202,
                "Exact run of approximation {0} needs {1} input values, got {2}.",
                approximation.getDisplayName(), inputs.size(), (x == null) ? 0 : x.length));
        }
        String id = submit(x);
        return collect(id, failure);
    }

    /**
     * Runs the component at every point of the list.
     *
     * @param points the points (double[] each)
     * @param parallel true to run several points at a time
     * @param monitor told of every finished point, may be null
     * @return the outputs of every point (null for a failed point)
     * @throws IException if the runs cannot be set up at all
     */
    public List<double[]> evaluate(List points, boolean parallel, Monitor monitor) throws IException
    {
        int total = points.size();
        double[][] results = new double[total][];
        int width = parallel ? Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors())) : 1;
        LinkedHashMap<Integer, String> window = new LinkedHashMap<Integer, String>();
        int next = 0;
        int done = 0;
        while (done < total) {
            while (!cancelled && next < total && window.size() < width) {
                double[] x = (double[]) points.get(next);
                if (x == null || x.length != inputs.size()) {
                    window.put(next, null);
                } else {
                    window.put(next, submit(x));
                }
                next++;
            }
            if (window.isEmpty()) {
                break;
            }
            Map.Entry<Integer, String> first = window.entrySet().iterator().next();
            window.remove(first.getKey());
            String[] failure = new String[1];
            double[] y = null;
            if (first.getValue() == null) {
                failure[0] = ResMgr.getMessage(CLASS, 52203, "Wrong number of input values.");
            } else {
                y = collect(first.getValue(), failure);
            }
            results[first.getKey()] = y;
            done++;
            if (monitor != null) {
                monitor.pointDone(done, total, (double[]) points.get(first.getKey()), y, failure[0]);
            }
        }
        return new ArrayList<double[]>(Arrays.asList(results));
    }

    private String submit(double[] x) throws IException
    {
        if (cancelled) {
            return null;
        }
        PSE pse = SysPSE.getPSE();
        if (pse == null) {
            throw new IException(new IString(CLASS, 52204,
                "No runtime is available for the exact runs of approximation {0}; log on first.",
                approximation.getDisplayName()));
        }
        RunInfo ri = new RunInfo(DtApproximation.APPROX_INIT_JOBNAME, true);
        ri.setModel(getModel());
        ri.setModelName(rootName);
        Map<DtVariable, Variable> copies = new LinkedHashMap<DtVariable, Variable>();
        RtVariableCollection coll = new RtVariableCollection();
        for (DtVariable top : inputTops) {
            if (!copies.containsKey(top)) {
                Variable copy = top.getRuntimeVariable();
                copies.put(top, copy);
                coll.addMember(copy);
            }
        }
        for (int i = 0; i < x.length; i++) {
            Value v = new VariableReference(coll, inputPaths.get(i)).getValueObj();
            if (v == null) {
                throw new IException(new IString(CLASS, 52205,
                    "Approximation input {0} cannot take a value.", inputPaths.get(i)));
            }
            v.setValue(x[i]);
        }
        for (Variable copy : copies.values()) {
            ri.addJobInputVariable(copy);
        }
        JobInfoValue job = pse.createJob(ri);
        String id = job.getId();
        runningJobs.add(id);
        pse.runJob(id);
        return id;
    }

    private double[] collect(String id, String[] failure) throws IException
    {
        if (id == null) {
            if (failure != null) {
                failure[0] = ResMgr.getMessage(CLASS, 52206, "The exact runs were cancelled.");
            }
            return null;
        }
        PSE pse = SysPSE.getPSE();
        try {
            RunModel run = RunModel.getInstance(id);
            long timeout = Long.getLong(PROP_RUN_TIMEOUT, 0L).longValue();
            if (run != null && !run.waitForEnd(timeout > 0 ? timeout : Long.MAX_VALUE / 4)) {
                pse.cancelJob(id);
                run.waitForEnd(60000);
                if (failure != null) {
                    failure[0] = ResMgr.getMessage(CLASS, 52207, "The exact run did not end within {0} ms.", timeout);
                }
                return null;
            }
            JobInfoValue info = pse.getJob(id, false);
            if (info.getCc() != PSEUtils.CC_OK) {
                if (failure != null) {
                    failure[0] = describeFailure(pse, id, info.getCc());
                }
                return null;
            }
            return readOutputs(id, failure);
        } catch (InterruptedException e) {
            cancel();
            Thread.currentThread().interrupt();
            if (failure != null) {
                failure[0] = ResMgr.getMessage(CLASS, 52206, "The exact runs were cancelled.");
            }
            return null;
        } finally {
            runningJobs.remove(id);
            try {
                pse.deleteJob(id);
            } catch (Exception e) {
                // an exact run that cannot be removed stays in the job list
            }
        }
    }

    private static String describeFailure(PSE pse, String id, int cc)
    {
        StringBuilder b = new StringBuilder(ResMgr.getMessage(CLASS, 52208,
            "Exact run {0} ended with completion code {1}.", id, cc));
        try {
            for (Object o : pse.getLogsForJob(id)) {
                JobLogValue lv = (JobLogValue) o;
                if (lv.getSeverity() >= 3 && lv.getMsg() != null) {
                    b.append(' ').append(lv.getMsg().getMessage());
                }
            }
        } catch (Exception e) {
            // no log to add
        }
        return b.toString();
    }

    private double[] readOutputs(String id, String[] failure) throws IException
    {
        List<ResultRow> rows = LocalResultStore.getInstance().getRows(id, new String[] { rootName }, Boolean.FALSE);
        if (rows == null || rows.isEmpty()) {
            if (failure != null) {
                failure[0] = ResMgr.getMessage(CLASS, 52209, "Exact run {0} stored no results.", id);
            }
            return null;
        }
        List wires = rows.get(rows.size() - 1).getWireVariableList();
        double[] y = new double[outputs.size()];
        for (int i = 0; i < y.length; i++) {
            WireVariable found = null;
            for (Object o : wires) {
                WireVariable wv = (WireVariable) o;
                if (outputIds.get(i).equals(wv.getId()) && Arrays.equals(outputIndexes.get(i), wv.getIndexes())) {
                    if (found == null || wv.getMode() == Variable.MODE_OUTPUT) {
                        found = wv;
                    }
                }
            }
            if (found == null || found.getValueObj() == null) {
                if (failure != null) {
                    failure[0] = ResMgr.getMessage(CLASS, 52210, "Exact run {0} has no value for output {1}.", id,
                        outputNames.get(i));
                }
                return null;
            }
            try {
                y[i] = found.getValueObj().getAsReal();
            } catch (VariableException e) {
                if (failure != null) {
                    failure[0] = e.getMessage();
                }
                return null;
            }
        }
        return y;
    }
}
