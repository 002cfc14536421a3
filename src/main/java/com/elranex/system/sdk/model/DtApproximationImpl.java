/*
 * Holds one approximation element: a technique plug-in built lazily from a meta-model name, input
 * and output association lists, and the sampled min/max ranges. Evaluation, error analysis,
 * validation and load events are passed to an ApproximationTechnique. That instance is made on
 * demand from the plug-in, which getTechniquePlugin may build first, so most operations begin with
 * that chain. Initialization and update run through an ApproxInitJob guarded by the initializing
 * flag. Evaluation and error data are refused while the flag is set, and the job's end callback
 * records ranges and clears it. Replacing the plug-in or a list rebinds state and reports the
 * change through fireElementChanged.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.common.id.UUIDGenerator;
import com.elranex.sdk.approximation.ApproxAPI;
import com.elranex.sdk.approximation.ApproxEnv;
import com.elranex.sdk.approximation.ApproxError;
import com.elranex.sdk.approximation.ApproxInitEventListener;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.AssocEvent;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.runtime.ApproximationTechnique;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.approximation.ApproxEnvImpl;
import com.elranex.system.sdk.approximation.ApproxInitJob;
import com.elranex.system.sdk.approximation.ApproxRuntimeEnv;

import java.util.HashMap;
import java.util.List;

/**
 * An approximation (response surface) of a component or of its subflow: the technique plug-in
 * (whose properties hold the technique options and data), the input and output association lists
 * and the display name. The technique instance comes from the plug-in's meta-model.
 */
public class DtApproximationImpl extends DtModelElementImpl implements DtApproximation
{
    /**
     * Owner class passed to every IString message built here.
     */
    private static final transient Class CLASS = DtApproximationImpl.class;

    /** Name of the association list of the inputs. */
    public static final String INPUTS = "inputs";
    /** Name of the association list of the outputs. */
    public static final String OUTPUTS = "outputs";

    /** Key of {@link #getApproxErrorData()}: the values of the inputs at the error points. */
    public static final String ERROR_DATA_INPUTS = "inputs";
    /** Key of {@link #getApproxErrorData()}: the exact values of the outputs at the error points. */
    public static final String ERROR_DATA_ACTUAL = "actual";
    /** Key of {@link #getApproxErrorData()}: the approximated values of the outputs at the error points. */
    public static final String ERROR_DATA_PREDICTED = "predicted";

    /**
     * Set to a fresh UUID by the constructor, so copyApproximation gives each copy its own ID;
     * setID overrides it.
     */
    protected String id;
    protected String displayName;
    /**
     * Name used to rebuild the plug-in lazily when none is set; setTechniquePlugin keeps it equal
     * to the plug-in's type.
     */
    protected String techniqueType;
    protected DtPlugin techniquePlugin;
    /**
     * setList replaces these objects instead of changing them, so a caller holding the old list no
     * longer sees this element's lists.
     */
    protected AssocList inputs = new AssocListImpl(INPUTS);
    protected AssocList outputs = new AssocListImpl(OUTPUTS);
    protected boolean subflow;
    /**
     * Row 0 holds minima and row 1 maxima, one column per expanded input or output. Null until
     * initEnded gets data points, and again after reset.
     */
    protected double[][] inputsMinMax;
    protected double[][] outputsMinMax;
    /**
     * Transient fields are skipped by Java serialization, so after reading an instance the
     * technique is null and is rebuilt on demand, and initializing reads false.
     */
    protected transient ApproximationTechnique techniqueInstance;
    /**
     * Volatile so checkNotInitializing and isInitializing, which read it without the lock, see the
     * value last written by another thread.
     */
    protected transient volatile boolean initializing;
    /**
     * Written only under this object's monitor. It is non-null from startInitJob until the job's
     * end callback.
     */
    protected transient ApproxInitJob initJob;

    /**
     * Creates an approximation with the technique of the given plug-in meta-model (may be null).
     */
    public DtApproximationImpl(String techniqueType)
    {
        // The display name starts as the type name, which may be null.
        this.id = UUIDGenerator.getUUIDAsString();
        this.techniqueType = techniqueType;
        this.displayName = techniqueType;
    }

    public String getID()
    {
        return id;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String name) throws DtModelException
    {
        String old = displayName;
        displayName = name;
        // Null-safe comparison, so an event is fired only on a real change: "A" to "A" fires
        // nothing, while null to "A" fires.
        if (old == null ? name != null : !old.equals(name))
            fireElementChanged(DtModelEvent.CHANGED_APPROXIMATION_NAME, old, name);
    }

    /**
     * Returns the meta-model name of the technique.
     */
    public String getTechniqueType()
    {
        // Prefers the live plug-in's type without triggering lazy creation; if that lookup throws,
        // the stored name is returned instead.
        try
        {
            if (techniquePlugin != null)
                return techniquePlugin.getType();
        }
        catch (DtModelException e)
        {
            // fall back to the stored name
        }
        return techniqueType;
    }

    public boolean isSubflowApproximation() throws DtModelException
    {
        return subflow;
    }

    public void setSubflowApproximation(boolean subflow)
    {
        this.subflow = subflow;
    }

    public int compareTo(Object o)
    {
        // A non-approximation compares as equal (0). Null names on either side sort as the empty
        // string.
        if (!(o instanceof DtApproximation))
            return 0;
        String a = displayName == null ? "" : displayName;
        String b = ((DtApproximation) o).getDisplayName();
        return a.compareTo(b == null ? "" : b);
    }

    // ----------------------------------------------------------------- technique

    public DtPlugin getTechniquePlugin() throws DtModelException
    {
        // Lazy build only when no plug-in is set and a type is known; with a null type this
        // returns null. Going through setTechniquePlugin gives the new plug-in its parent,
        // attachment and change event.
        if (techniquePlugin == null && techniqueType != null)
        {
            try
            {
                MetaModel mm = MetaModelManager.instance().lookupMetaModel(techniqueType);
                setTechniquePlugin(DtModelFactory.createPlugin(mm, mm.getDisplayName()));
            }
            catch (MetaModelException e)
            {
                throw new DtModelException(e, new IString(CLASS, -1,
                    "Approximation technique \"{0}\" not found.", techniqueType));
            }
        }
        return techniquePlugin;
    }

    public void setTechniquePlugin(DtPlugin plugInfo) throws DtModelException
    {
        DtPlugin old = techniquePlugin;
        // The old plug-in leaves the model manager before the field changes. The technique
        // instance is dropped because it was configured against the old plug-in.
        if (old instanceof DtExecutableImpl)
            ((DtExecutableImpl) old).detachTree(modelManager);
        techniquePlugin = plugInfo;
        techniqueInstance = null;
        if (plugInfo != null)
        {
            plugInfo.setParent(this);
            techniqueType = plugInfo.getType();
            // The new plug-in is attached only when this element itself has a model manager.
            if (modelManager != null && plugInfo instanceof DtExecutableImpl)
                ((DtExecutableImpl) plugInfo).attachTree(modelManager);
        }
        // Fired on every call, even when old and new are the same or both null.
        fireElementChanged(0, old, plugInfo);
    }

    public void setTechniqueType(String primId, Version techVersion) throws DtModelException
    {
        try
        {
            // A null version asks for the latest one.
            MetaModel mm = MetaModelManager.instance().lookupMetaModel(primId,
                techVersion == null ? Version.LATEST : techVersion);
            DtPlugin old = techniquePlugin;
            DtPlugin plugin = DtModelFactory.createPlugin(mm, mm.getDisplayName());
            // transferData carries the old plug-in's data into the new one before the new one
            // becomes current. It is called only when there was an old plug-in and the meta-model
            // gives a runtime instance.
            ApproximationTechnique inst = (ApproximationTechnique) mm.getRuntimeClassInstance(ApproximationTechnique.class);
            if (old != null && inst != null)
                inst.transferData(old, plugin);
            // setTechniquePlugin clears techniqueInstance, so configuring and storing inst must
            // come after it; in the other order the new instance would be lost.
            setTechniquePlugin(plugin);
            if (inst != null)
                inst.configure(plugin, this, inputs, outputs);
            techniqueInstance = inst;
        }
        catch (MetaModelException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Approximation technique \"{0}\" not found.", primId));
        }
        catch (SDKException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1,
                "Cannot change the approximation technique to \"{0}\".", primId));
        }
    }

    public ApproximationTechnique getTechniqueInstance() throws DtModelException
    {
        // Cached after the first success. If the meta-model yields no runtime instance, the field
        // stays null and every later call asks again.
        if (techniqueInstance == null)
        {
            DtPlugin plugin = getTechniquePlugin();
            if (plugin == null)
                return null;
            try
            {
                techniqueInstance = (ApproximationTechnique) plugin.getMetaModel()
                    .getRuntimeClassInstance(ApproximationTechnique.class);
                if (techniqueInstance != null)
                    techniqueInstance.configure(plugin, this, inputs, outputs);
            }
            catch (MetaModelException e)
            {
                throw new DtModelException(e);
            }
            catch (SDKException e)
            {
                throw new DtModelException(e, new IString(CLASS, -1,
                    "Cannot configure the technique of approximation \"{0}\".", displayName));
            }
        }
        return techniqueInstance;
    }

    public void releaseTechniqueInstance() throws DtModelException
    {
        // The next getTechniqueInstance call rebuilds and reconfigures the instance.
        techniqueInstance = null;
    }

    public void setTechniqueInstance(ApproximationTechnique techInst) throws DtModelException
    {
        // Stored as given, without calling configure; a later setTechniquePlugin or
        // setTechniqueType replaces it.
        techniqueInstance = techInst;
    }

    // ----------------------------------------------------------------- association lists

    public AssocList getInputVariables() throws DtModelException
    {
        // Returns the live list; this element hears about changes to it only after setList or
        // modelLoaded registered it as listener, not from the constructor.
        return inputs;
    }

    public AssocList getOutputVariables() throws DtModelException
    {
        return outputs;
    }

    public AssocList getInputVariablesCopy() throws DtModelException
    {
        return copyList(inputs);
    }

    public AssocList getOutputVariablesCopy() throws DtModelException
    {
        return copyList(outputs);
    }

    private static AssocList copyList(AssocList list) throws DtModelException
    {
        try
        {
            // The cast requires the list to be an AssocListImpl; any other implementation raises
            // ClassCastException here.
            return (AssocList) ((AssocListImpl) list).clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new DtModelException(e);
        }
    }

    public void setInputVariables(AssocList assocList) throws DtModelException
    {
        setList(true, assocList);
    }

    public void setOutputVariables(AssocList assocList) throws DtModelException
    {
        setList(false, assocList);
    }

    private void setList(boolean in, AssocList list) throws DtModelException
    {
        // Builds a fresh list named after its side from clones of each parm of the given list, so
        // the caller's list and parms stay separate; a null list yields an empty one.
        AssocList old = in ? inputs : outputs;
        AssocListImpl copy = new AssocListImpl(in ? INPUTS : OUTPUTS);
        try
        {
            old.removeAssocEventListener(this);
            if (list != null)
            {
                for (com.elranex.sdk.model.AssocParm p : list.getAssocParmList())
                    copy.addAssocParm(AssocListImpl.cloneParm(p));
            }
            // The listener moves from the old list to the copy before the swap, so only the
            // current list reports changes.
            copy.addAssocEventListener(this);
        }
        catch (IException e)
        {
            throw new DtModelException(e);
        }
        catch (CloneNotSupportedException e)
        {
            throw new DtModelException(e);
        }
        if (in)
            inputs = copy;
        else
            outputs = copy;
        // The event fires after the field holds the copy, so listeners reading the list see the
        // new one.
        fireElementChanged(0, old, copy);
    }

    public void assocEvent(AssocEvent ae) throws IException
    {
        // Any change inside either association list is passed on as a generic element change
        // carrying the AssocEvent.
        fireElementChanged(0, null, ae);
    }

    // ----------------------------------------------------------------- state

    public double[][] getInputsMinMax() throws DtModelException
    {
        // The stored arrays are returned and kept as given, without copying.
        return inputsMinMax;
    }

    public double[][] getOutputsMinMax() throws DtModelException
    {
        return outputsMinMax;
    }

    public void setInputsMinMax(double[][] minMax)
    {
        inputsMinMax = minMax;
    }

    public void setOutputsMinMax(double[][] minMax)
    {
        outputsMinMax = minMax;
    }

    public void reset() throws DtModelException
    {
        // Ranges are cleared before the technique resets, even when there is no technique. The
        // environment uses the parent component's parameters, or null without one.
        inputsMinMax = null;
        outputsMinMax = null;
        ApproximationTechnique t = getTechniqueInstance();
        if (t != null)
        {
            try
            {
                t.reset(createApproxEnv(getParameters()));
            }
            catch (SDKException e)
            {
                throw new DtModelException(e);
            }
        }
    }

    public boolean isInitialized() throws DtModelException
    {
        // False without a technique; otherwise the technique decides from the environment, the
        // parameters and the plug-in's property variables.
        ApproximationTechnique t = getTechniqueInstance();
        if (t == null)
            return false;
        try
        {
            VariableCollection params = getParameters();
            return t.isInitialized(createApproxEnv(params), params, getTechniquePlugin().getPropertyVarCollection());
        }
        catch (SDKException e)
        {
            throw new DtModelException(e);
        }
    }

    public int getNumberOfInitializeRuns() throws DtModelException
    {
        ApproximationTechnique t = getTechniqueInstance();
        if (t == null)
            return 0;
        try
        {
            // The run count depends only on the plug-in and the two lists; no environment is
            // built.
            return t.getNumberOfInitializeRuns(getTechniquePlugin(), this, inputs, outputs);
        }
        catch (SDKException e)
        {
            throw new DtModelException(e);
        }
    }

    public boolean hasErrorAnalysisData() throws DtModelException
    {
        ApproximationTechnique t = getTechniqueInstance();
        if (t == null)
            return false;
        try
        {
            return t.hasErrorAnalysisData(createApproxEnv(getParameters()), getTechniquePlugin().getPropertyVarCollection());
        }
        catch (SDKException e)
        {
            throw new DtModelException(e);
        }
    }

    public boolean isInitializing() throws DtModelException
    {
        return initializing;
    }

    /**
     * Returns the parameters of the approximation's component, or null when it has none.
     */
    protected VariableCollection getParameters() throws DtModelException
    {
        // Uses getParentComponent, so the nearest component ancestor's parameters apply, not
        // necessarily the direct parent's.
        DtComponent comp = getParentComponent();
        return comp == null ? null : comp.getParameterVarCollection();
    }

    /**
     * Returns the environment the technique works in when it is called outside an
     * initialization (evaluation, checks, error data): the technique plug-in's runtime
     * environment and this approximation's inputs and outputs.
     */
    protected ApproxEnv createApproxEnv(VariableCollection variables) throws DtModelException
    {
        // The same variables go to both the runtime environment and the outer ApproxEnvImpl.
        return new ApproxEnvImpl(this, new ApproxRuntimeEnv(this, getTechniquePlugin(), variables, null, null),
            variables, null);
    }

    /**
     * Starts the "Approx Init" work on a thread of its own and returns; the listener gets the
     * progress and, at the end, {@link com.elranex.sdk.approximation.ApproxInitEvent#TYPE_INIT_DONE}.
     *
     * @param approxInitEventListener the listener, may be null
     * @param variables the parameters of the component, null for those of the model
     */
    public void initialize(ApproxInitEventListener approxInitEventListener, VariableCollection variables)
        throws DtModelException, RtException
    {
        startInitJob(approxInitEventListener, variables, ApproxInitJob.INITIALIZE);
    }

    /**
     * Updates the approximation with the given values, on a thread of its own like
     * {@link #initialize}.
     */
    public void update(ApproxInitEventListener approxInitEventListener, VariableCollection variables)
        throws DtModelException, RtException
    {
        startInitJob(approxInitEventListener, variables, ApproxInitJob.UPDATE);
    }

    private void startInitJob(ApproxInitEventListener listener, VariableCollection variables, int mode)
        throws DtModelException
    {
        // The technique is resolved first, so a missing technique fails before the flag is
        // touched; null variables mean the component's parameters.
        ApproximationTechnique t = requireTechnique();
        VariableCollection params = variables == null ? getParameters() : variables;
        // Check and set happen under one lock, so of two concurrent calls only one starts a job
        // and the other gets an exception.
        synchronized (this)
        {
            if (initializing)
                throw new DtModelException(new IString(CLASS, -1,
                    "Approximation \"{0}\" is already initializing.", displayName));
            initializing = true;
            initJob = new ApproxInitJob(this, t, listener, params, mode, new Runnable()
            {
                public void run()
                {
                    initEnded();
                }
            });
        }
        // Started outside the lock, so the monitor is not held while the job starts.
        initJob.start();
    }

    /**
     * Called by the init job when it ended: records the ranges of the sampled inputs and outputs
     * and clears the initializing state.
     */
    private void initEnded()
    {
        try
        {
            ApproximationTechnique t = getTechniqueInstance();
            // Each row of the data points is one sample: the first nIn columns are the expanded
            // inputs and the rest are outputs. For rows {1,10,5} and {3,2,7} with nIn 2,
            // inputsMinMax becomes {{1,2},{3,10}} and outputsMinMax {{5},{7}}.
            double[][] points = t == null ? null
                : t.getInitializationDataPoints(inputs, outputs, getParameters());
            if (points != null && points.length > 0)
            {
                // Uses expandArrays without parameters, unlike the error-data code.
                int nIn = inputs.expandArrays().size();
                inputsMinMax = minMax(points, 0, nIn);
                outputsMinMax = minMax(points, nIn, points[0].length);
            }
        }
        catch (Exception e)
        {
            // the ranges stay as they were
        }
        // The flag and job are cleared last, under the lock, and only then can a new
        // initialization start.
        synchronized (this)
        {
            initializing = false;
            initJob = null;
        }
    }

    /**
     * Covers columns from inclusive to to exclusive. The bounds start at MAX_VALUE and -MAX_VALUE;
     * with no points they would stay there, but the caller only calls with at least one row. A NaN
     * in a column makes both bounds NaN, since Math.min and Math.max pass NaN on.
     */
    private static double[][] minMax(double[][] points, int from, int to)
    {
        double[][] r = new double[2][to - from];
        for (int j = from; j < to; j++)
        {
            r[0][j - from] = Double.MAX_VALUE;
            r[1][j - from] = -Double.MAX_VALUE;
            for (double[] p : points)
            {
                r[0][j - from] = Math.min(r[0][j - from], p[j]);
                r[1][j - from] = Math.max(r[1][j - from], p[j]);
            }
        }
        return r;
    }

    /**
     * Cancels a running initialization; it ends with a cancelled failure.
     */
    public void cancelApproxInit() throws DtModelException
    {
        ApproxInitJob job;
        // The job is read under the lock and cancelled outside it, so the end callback clearing
        // initJob cannot turn this into a call on null; nothing happens when no job runs.
        synchronized (this)
        {
            job = initJob;
        }
        if (job != null)
            job.cancel();
    }

    private void checkNotInitializing() throws DtModelException
    {
        // Reads the volatile flag without the lock, so a job may still start right after this
        // check passes.
        if (initializing)
            throw new DtModelException(new IString(CLASS, -1,
                "Approximation \"{0}\" is initializing and cannot be evaluated now.", displayName));
    }

    public void evaluate(VariableCollection variables) throws DtModelException, RtException
    {
        try
        {
            checkNotInitializing();
            // The technique's SDKException is rethrown with the approximation's name attached.
            requireTechnique().evaluate(createApproxEnv(variables), variables);
        }
        catch (SDKException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Approximation \"{0}\" failed to evaluate.", displayName));
        }
    }

    public double[] evaluate(double[] input) throws DtModelException, RtException
    {
        try
        {
            checkNotInitializing();
            // The array form has no variables of its own, so the environment uses the component's
            // parameters.
            return requireTechnique().evaluate(createApproxEnv(getParameters()), input);
        }
        catch (SDKException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Approximation \"{0}\" failed to evaluate.", displayName));
        }
    }

    public double[] evaluateExactAnalysis(double[] input) throws DtModelException, RtException
    {
        // Gives the same result as evaluate.
        return evaluate(input);
    }

    private ApproximationTechnique requireTechnique() throws DtModelException
    {
        ApproximationTechnique t = getTechniqueInstance();
        if (t == null)
            throw new DtModelException(new IString(CLASS, -1,
                "Approximation \"{0}\" has no technique.", displayName));
        return t;
    }

    /**
     * Returns the error measures of the approximation, computed from the error analysis data
     * (the exact and the approximated value of every output at every error point). The error
     * type is the first of {@link ApproxError#ERROR_TYPES} until the caller selects another.
     */
    public ApproxError getApproxError() throws IException
    {
        // Only the exact and approximated maps are used; the inputs map is not passed on.
        HashMap data = getApproxErrorData();
        ApproxError error = new ApproxError((HashMap) data.get(ERROR_DATA_ACTUAL),
            (HashMap) data.get(ERROR_DATA_PREDICTED));
        error.setSelectedErrorType(ApproxError.ERROR_TYPES[0]);
        return error;
    }

    /**
     * Returns the error analysis data by kind ({@link #ERROR_DATA_INPUTS}, {@link #ERROR_DATA_ACTUAL},
     * {@link #ERROR_DATA_PREDICTED}), each a map from the full path name of an input or output
     * (arrays expanded) to its values, indexed by error point.
     *
     * @throws IException if the approximation has no error analysis data
     */
    public HashMap getApproxErrorData() throws IException
    {
        checkNotInitializing();
        ApproximationTechnique t = requireTechnique();
        VariableCollection params = getParameters();
        // Each value is a double[][] with one row per error point: column 0 holds the exact value
        // and column 1 the approximated one. For key y with rows {1.0,0.9} and {2.0,2.2}, actual y
        // is {1.0,2.0} and predicted y is {0.9,2.2}.
        HashMap data = t.getErrorAnalysisData(createApproxEnv(params));
        // An empty map is treated like no data.
        if (data == null || data.isEmpty())
            throw new DtModelException(new IString(CLASS, -1,
                "Approximation \"{0}\" has no error analysis data.", displayName));
        HashMap<String, double[]> actual = new HashMap<String, double[]>();
        HashMap<String, double[]> predicted = new HashMap<String, double[]>();
        for (Object o : data.entrySet())
        {
            java.util.Map.Entry e = (java.util.Map.Entry) o;
            // VariableReference keys become full path names; any other key uses String.valueOf.
            String key = e.getKey() instanceof VariableReference
                ? ((VariableReference) e.getKey()).getFullPathName() : String.valueOf(e.getKey());
            double[][] points = (double[][]) e.getValue();
            double[] a = new double[points.length];
            double[] p = new double[points.length];
            for (int i = 0; i < points.length; i++)
            {
                a[i] = points[i][0];
                p[i] = points[i][1];
            }
            actual.put(key, a);
            predicted.put(key, p);
        }
        HashMap<String, double[]> ins = new HashMap<String, double[]>();
        AssocList expanded = inputs.expandArrays(params);
        // Each row is one error point. Column j is matched by position to the j-th parm of the
        // expanded input list, so both must use the same order; null rows leave the inputs map
        // empty.
        double[][] rows = t.getErrorAnalysisDataPoints(expanded, outputs.expandArrays(params), params);
        if (rows != null)
        {
            int j = 0;
            for (AssocParm p : expanded.getAssocParmList())
            {
                double[] v = new double[rows.length];
                for (int i = 0; i < rows.length; i++)
                    v[i] = rows[i][j];
                ins.put(p.getParameterRef().getFullPathName(), v);
                j++;
            }
        }
        // Keyed by the ERROR_DATA constants, which share their text with INPUTS and OUTPUTS but
        // name the maps of this result.
        HashMap<String, HashMap<String, double[]>> result = new HashMap<String, HashMap<String, double[]>>();
        result.put(ERROR_DATA_INPUTS, ins);
        result.put(ERROR_DATA_ACTUAL, actual);
        result.put(ERROR_DATA_PREDICTED, predicted);
        return result;
    }

    public void validate(List messages) throws SDKException
    {
        try
        {
            // Without a plug-in, one message is added and nothing else is checked. Missing inputs
            // or outputs add a message but the technique still validates.
            if (getTechniquePlugin() == null)
            {
                messages.add(new com.elranex.sdk.validation.ValidationResult(3, this, new IString(CLASS, -1,
                    "Approximation \"{0}\" has no technique.", displayName)));
                return;
            }
            if (inputs.size() == 0 || outputs.size() == 0)
                messages.add(new com.elranex.sdk.validation.ValidationResult(2, this, new IString(CLASS, -1,
                    "Approximation \"{0}\" needs inputs and outputs.", displayName)));
            ApproximationTechnique t = getTechniqueInstance();
            if (t != null)
                t.validate(messages, this, inputs, outputs, getTechniquePlugin().getPropertyVarCollection());
        }
        catch (SDKException e)
        {
            // SDKException passes through unchanged; any other IException is wrapped.
            throw e;
        }
        catch (IException e)
        {
            throw new SDKException(e);
        }
    }

    public void modelLoaded(ProgressRange progress) throws SDKException
    {
        try
        {
            // Registers this element on both lists so later changes reach assocEvent, then lets
            // the technique react to the load.
            inputs.addAssocEventListener(this);
            outputs.addAssocEventListener(this);
            ApproximationTechnique t = getTechniqueInstance();
            if (t != null)
                t.modelLoaded(progress, inputs, outputs, getTechniquePlugin());
        }
        catch (SDKException e)
        {
            throw e;
        }
        catch (IException e)
        {
            throw new SDKException(e);
        }
    }

    public ApproxAPI getAPI() throws SDKException
    {
        // A new API object is built and initialized on every call.
        ApproxAPI a = new ApproxAPI();
        a.initialize(this);
        return a;
    }

    // ----------------------------------------------------------------- copies

    /**
     * Returns a deep copy with a new ID, not attached to any component.
     */
    public DtApproximation copyApproximation() throws IException
    {
        // The copy gets a new ID from the constructor and no parent, so its getParentComponent
        // returns null. The ranges are deep-copied, the plug-in is copied through DtUtils and then
        // reparented to the copy by setTechniquePlugin. setList clones the lists and registers the
        // copy as their listener.
        DtApproximationImpl c = new DtApproximationImpl(techniqueType);
        c.displayName = displayName;
        c.subflow = subflow;
        c.copyViewDataFrom(this);
        c.inputsMinMax = copy(inputsMinMax);
        c.outputsMinMax = copy(outputsMinMax);
        if (techniquePlugin != null)
            c.setTechniquePlugin(DtUtils.copyPlugin(techniquePlugin));
        c.setInputVariables(inputs);
        c.setOutputVariables(outputs);
        return c;
    }

    /**
     * Copies each row; null rows stay null.
     */
    private static double[][] copy(double[][] a)
    {
        if (a == null)
            return null;
        double[][] c = new double[a.length][];
        for (int i = 0; i < a.length; i++)
            c[i] = a[i] == null ? null : a[i].clone();
        return c;
    }

    // ----------------------------------------------------------------- model attachment

    public void attachTree(DtModelManager mgr) throws DtModelException
    {
        // Attaches this element before its plug-in; detachTree goes in the reverse order.
        attachTo(mgr);
        if (techniquePlugin instanceof DtExecutableImpl)
            ((DtExecutableImpl) techniquePlugin).attachTree(mgr);
    }

    public void detachTree(DtModelManager mgr) throws DtModelException
    {
        if (techniquePlugin instanceof DtExecutableImpl)
            ((DtExecutableImpl) techniquePlugin).detachTree(mgr);
        detachFrom(mgr);
    }

    protected void forgetModelTree(DtModelManager mgr) throws DtModelException
    {
        // Drops the manager from the listeners, clears the field and passes the same manager down
        // to the plug-in.
        if (mgr != null)
            listeners.remove(mgr);
        modelManager = null;
        if (techniquePlugin instanceof DtExecutableImpl)
            ((DtExecutableImpl) techniquePlugin).forgetModelTree(mgr);
    }

    public void setModelManager(DtModelManager mgr) throws DtModelException
    {
        // A null manager with one already set forgets the whole tree; any other value is just
        // stored, without attaching the plug-in.
        if (mgr == null && modelManager != null)
            forgetModelTree(modelManager);
        else
            modelManager = mgr;
    }

    public DtComponent getParentComponent() throws DtModelException
    {
        DtModelElement p = parent;
        // Walks up the parent chain to the first DtComponent; null when none is found.
        while (p != null && !(p instanceof DtComponent))
            p = p.getParent();
        return (DtComponent) p;
    }

    public String toString()
    {
        return "DtApproximation[" + displayName + ", " + id + "]";
    }
}
