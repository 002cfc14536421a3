/*
 * Supplies the runtime services that an approximation technique plug-in, or one of its child
 * plug-ins, asks for while it runs outside a job. The first property read builds a runtime
 * collection from the model plug-in's properties, and every later read shares that collection;
 * ApproxInitJob copies it back when hasPropertyCopies reports that it exists. startPlugins builds
 * one environment per child plug-in and starts the child in it. release ends the children in
 * reverse order, releases their environments, checks licences in and may delete the temporary
 * directory. cancel queues a cancel message here and in every child environment, and the subflow
 * calls always fail.
 */
package com.elranex.system.sdk.approximation;

import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.sdk.component.ComponentAPI;
import com.elranex.sdk.component.DefaultComponentAPI;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.runtime.ApproximationTechnique;
import com.elranex.sdk.runtime.BlackBoard;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.Executor;
import com.elranex.sdk.runtime.Plugin;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RtMissingPluginException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.RuntimeMessage;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayAggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.system.sdk.runtime.BlackBoardImpl;
import com.elranex.system.sdk.runtime.ContextImpl;
import com.elranex.system.sdk.runtime.RtVariableCollection;
import com.elranex.system.sdk.runtime.RuntimeMessages;
import com.elranex.system.sdk.runtime.StationEnvImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The runtime environment of an approximation technique plug-in (or of one of its child
 * plug-ins, such as the DOE technique of DOE sampling) while the approximation initializes or
 * is evaluated outside a job. Its properties are runtime copies of the plug-in's properties; the
 * technique writes its sampling points, coefficients and flags into them, and
 * {@link ApproxInitJob} copies them back into the model when it ends.
 */
public class ApproxRuntimeEnv extends StationEnvImpl implements RuntimeEnv
{
    private static final transient Class CLASS = ApproxRuntimeEnv.class;

    private final DtApproximation approximation;

    private final DtPlugin plugin;

    private final DtComponent component;

    private final VariableCollection parameters;

    private final String jobId;

    /**
     * Null until setJobLog is called, and getJobLog falls back to the station log while it is
     * null. ApproxInitJob passes null to the constructor and sets the initialization log before it
     * calls startPlugins, which hands this field on to the child environments.
     */
    private Log log;

    /**
     * Built once by getProperties. Null means the technique never read a property, so there is
     * nothing to copy back.
     */
    private RtVariableCollection properties;

    private ContextImpl context;

    /**
     * Child plug-ins by name, in start order. A name is added only after that child's preExecute
     * has returned.
     */
    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

    /**
     * Each entry is {runtime plug-in, station environment it was initialized with, its child
     * environment}. The list is copy-on-write, so cancel, which may be called from another thread,
     * iterates a snapshot while startPlugins adds entries or release clears them.
     */
    private final List<Object[]> startedPlugins = new CopyOnWriteArrayList<Object[]>();

    /**
     * Messages waiting for checkMessages, polled one at a time, oldest first.
     */
    private final ConcurrentLinkedQueue<RuntimeMessage> messages = new ConcurrentLinkedQueue<RuntimeMessage>();

    private File localDir;

    /**
     * True once setLocalDir has picked the directory; release then leaves that directory on disk.
     */
    private boolean localDirChosen = false;

    /**
     * Set only through setLocalDirCleanupOption. release deletes the directory unless this is
     * CLEANUP_NONE or CLEANUP_NEVER.
     */
    private int cleanupOption = CLEANUP_DEFAULT;

    private Random random;

    private BlackBoard blackBoard;

    private ComponentAPI componentAPI;

    /**
     * @param approximation the approximation
     * @param plugin the plug-in the environment is for: the technique plug-in or one of its
     *     children
     * @param parameters the parameters of the approximation's component (design or runtime
     *     variables), may be null
     * @param jobId the ID the log entries carry, may be null
     * @param log the log of the initialization, null for the station log
     * @throws DtModelException if the plug-in has no meta-model
     */
    public ApproxRuntimeEnv(DtApproximation approximation, DtPlugin plugin, VariableCollection parameters,
            String jobId, Log log) throws DtModelException
    {
        super(plugin.getMetaModel());
        this.approximation = approximation;
        this.plugin = plugin;
        // May be null. Most component-based getters below then return null, false or an empty path
        // rather than failing.
        this.component = approximation.getParentComponent();
        this.parameters = parameters;
        this.jobId = jobId;
        this.log = log;
    }

    /**
     * Sets the log that {@link #getJobLog()} returns (the log of the initialization).
     */
    public void setJobLog(Log log)
    {
        this.log = log;
    }

    /**
     * @return the plug-in this environment is for
     */
    public DtPlugin getDtPlugin()
    {
        return plugin;
    }

    /**
     * Returns the runtime properties, copied from the plug-in on first use.
     */
    public synchronized RtVariableCollection getProperties() throws VariableException
    {
        // The method is synchronized, so two threads reading at once still end up sharing one
        // collection, and changes the technique makes land in that same object.
        if (properties == null) {
            RtVariableCollection props = new RtVariableCollection();
            try {
                for (DtVariable p : plugin.getPropertyList()) {
                    // Adds one member per model property, in the plug-in's list order, each taken
                    // from getRuntimeVariable. A model read failure becomes a VariableException
                    // that names the plug-in.
                    props.addMember(p.getRuntimeVariable());
                }
            } catch (DtModelException e) {
                throw new VariableException(e, new IString(CLASS, 52101,
                    "The properties of plug-in {0} could not be read.", safeName()));
            }
            properties = props;
        }
        return properties;
    }

    /**
     * @return true once the properties were copied from the plug-in (and so may have changed)
     */
    public synchronized boolean hasPropertyCopies()
    {
        // If nothing was read, nothing can have changed, so ApproxInitJob then skips copyBack.
        return properties != null;
    }

    private String safeName()
    {
        // Used inside error messages, so it must not throw itself; "?" replaces a name that cannot
        // be read.
        try {
            return plugin.getName();
        } catch (Exception e) {
            return "?";
        }
    }

    /**
     * Instantiates the child plug-ins of the plug-in (for instance the "DOE Technique" of DOE
     * sampling), each with an environment of its own, and starts them (initialize, preExecute).
     * They are found with {@link #getPlugin(String)} under their names.
     */
    public void startPlugins() throws RtException
    {
        try {
            java.util.Iterator it = plugin.getPluginIterator();
            while (it.hasNext()) {
                DtPlugin child = (DtPlugin) it.next();
                MetaModel mm = child.getMetaModel();
                // A child with no meta-model, or whose runtime class is not a Plugin, is skipped
                // with a warning. It is neither started nor registered, so getPlugin with its name
                // throws RtMissingPluginException.
                Object o = (mm == null) ? null : mm.getRuntimeClassInstance(Plugin.class);
                if (!(o instanceof Plugin)) {
                    getJobLog().logWarn(new IString(CLASS, 52102, "Plug-in {0} has no runtime class.",
                        child.getName()));
                    continue;
                }
                Plugin p = (Plugin) o;
                // The child shares the approximation, parameters, job ID and log, but gets its own
                // properties, local directory and blackboard. Copying the registry lets it see the
                // siblings started before it: the third child sees the first two, but no later
                // sibling.
                ApproxRuntimeEnv childEnv = new ApproxRuntimeEnv(approximation, child, parameters, jobId, log);
                childEnv.plugins.putAll(plugins);
                StationEnvImpl stationEnv = new StationEnvImpl(mm);
                // initialize gets a plain station environment, while preExecute gets the child
                // environment.
                p.initialize(stationEnv);
                // Recorded before preExecute, so release still ends a child whose preExecute
                // throws, even though that child is never registered by name.
                startedPlugins.add(new Object[] { p, stationEnv, childEnv });
                p.preExecute(childEnv);
                plugins.put(child.getName(), p);
            }
        } catch (RtException e) {
            // An RtException passes through unchanged; any other failure is wrapped with the
            // plug-in's name.
            throw e;
        } catch (Exception e) {
            throw new RtException(e, new IString(CLASS, 52103,
                "The plug-ins of approximation technique {0} could not be started.", safeName()));
        }
    }

    /**
     * Ends the child plug-ins started by {@link #startPlugins()} (postExecute, destroy), checks in
     * the licences still held and removes the local directory unless it was chosen or is to be
     * kept.
     */
    public void release()
    {
        // Runs in reverse start order, so the last child started ends first. Failures in
        // postExecute or destroy are only logged as warnings, so every child is still ended.
        for (int i = startedPlugins.size() - 1; i >= 0; i--) {
            Object[] s = startedPlugins.get(i);
            Plugin p = (Plugin) s[0];
            try {
                p.postExecute((RuntimeEnv) s[2]);
            } catch (Throwable t) {
                getJobLog().logWarn(t);
            }
            try {
                p.destroy((StationEnvImpl) s[1]);
            } catch (Throwable t) {
                getJobLog().logWarn(t);
            }
            ((ApproxRuntimeEnv) s[2]).release();
        }
        // Cleared so that a second release call does not end the same children again.
        startedPlugins.clear();
        try {
            // A failed licence check-in is only logged as a warning.
            licenseCheckin();
        } catch (RtException e) {
            getJobLog().logWarn(e);
        }
        File dir;
        synchronized (this) {
            dir = localDir;
        }
        // The directory is deleted only when a path was set or created (localDir not null),
        // setLocalDir did not choose it, and the cleanup option allows deletion.
        if (dir != null && !localDirChosen && cleanupOption != CLEANUP_NONE && cleanupOption != CLEANUP_NEVER) {
            deleteTree(dir);
        }
    }

    private static void deleteTree(File f)
    {
        // Works depth first, deleting the contents before the directory, because File.delete does
        // not remove a non-empty directory. listFiles returns null for a plain file, and the
        // results of delete are ignored.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /**
     * Tells the plug-ins (through {@link #checkMessages()} and the message listeners) that the
     * initialization was cancelled.
     */
    public void cancel()
    {
        // The message is both queued for checkMessages and delivered to the listeners at once, so
        // plug-ins that poll and plug-ins that listen both learn of the cancel.
        RuntimeMessage m = new RuntimeMessages.JobCanceled(jobId, this);
        messages.add(m);
        deliverMessage(m);
        // Each child environment builds and queues its own cancel message.
        for (Object[] s : startedPlugins) {
            ((ApproxRuntimeEnv) s[2]).cancel();
        }
    }

    protected File getDefaultCommandDir()
    {
        try {
            // Returns null when the local directory cannot be made, and the error is dropped.
            return getLocalDir();
        } catch (RtException e) {
            return null;
        }
    }

    public Log getJobLog()
    {
        return (log == null) ? getStationLog() : log;
    }

    public String getWorkitemId()
    {
        return null;
    }

    public String getJobId()
    {
        return jobId;
    }

    public String getUserId() throws RtException
    {
        // Returns the user running the JVM, as Java reports it; getRequestorId returns the same
        // value.
        return System.getProperty("user.name");
    }

    public String getComponentId() throws RtException
    {
        try {
            return (component == null) ? null : component.getID();
        } catch (DtModelException e) {
            throw new RtException(e);
        }
    }

    public String getModelId() throws RtException
    {
        try {
            DtModelManager mgr = (component == null) ? null : component.getModelManager();
            return (mgr == null) ? null : mgr.getModelProperties().getModelId();
        } catch (Exception e) {
            throw new RtException(e);
        }
    }

    public String getComponentPath() throws RtException
    {
        try {
            // Walks up to the root, inserting each name in front. For example, component "Fit"
            // under "Loop" under "Root" gives "Fit", then "Loop.Fit", then "Root.Loop.Fit". With
            // no component the result is "".
            StringBuilder b = new StringBuilder();
            for (DtComponent c = component; c != null; c = c.getParentComponent()) {
                b.insert(0, (b.length() == 0) ? c.getName() : c.getName() + ".");
            }
            return b.toString();
        } catch (DtModelException e) {
            throw new RtException(e);
        }
    }

    /**
     * The default API of the approximation's component, initialized with this environment.
     */
    public synchronized ComponentAPI getComponentAPI() throws RtException
    {
        // Created once and initialized with this environment. If initialize fails, nothing is
        // stored, so the next call tries again.
        if (componentAPI == null) {
            DefaultComponentAPI api = new DefaultComponentAPI();
            try {
                api.initialize(this);
            } catch (SDKException e) {
                throw new RtException(e, new IString(CLASS, 52104,
                    "Failed to initialize the component API of approximation {0}.", approximation.getDisplayName()));
            }
            componentAPI = api;
        }
        return componentAPI;
    }

    public String getRequestorId() throws RtException
    {
        return getUserId();
    }

    /**
     * A temporary directory of its own, created on first use and removed by {@link #release()}.
     */
    public synchronized File getLocalDir() throws RtException
    {
        if (localDir == null) {
            // The name joins the approximation's ID with System.nanoTime, so two environments of
            // the same approximation are unlikely to share a directory. Only the name is chosen
            // here.
            localDir = new File(IOUtil.getLocalTempDirectory(), "approx-" + approximation.getID() + "-"
                + System.nanoTime());
        }
        // Checked on every call, so the directory is created again if setLocalDir named a new one
        // or if it was removed.
        if (!localDir.isDirectory() && !IOUtil.mkdirs(localDir)) {
            throw new RtException(new IString(CLASS, 52105, "Cannot create the directory {0}.", localDir));
        }
        return localDir;
    }

    public File getModelDir() throws RtException
    {
        try {
            DtModelManager mgr = (component == null) ? null : component.getModelManager();
            return (mgr == null) ? null : mgr.getModelDirectory();
        } catch (Exception e) {
            throw new RtException(e);
        }
    }

    public synchronized String getUniqueLocalFileName(String prefix, String extension) throws RtException
    {
        // Calls getLocalDir first, so the directory exists before a name is picked inside it.
        return uniqueFileName(getLocalDir(), prefix, extension);
    }

    public RuntimeMessage checkMessages() throws RtException
    {
        // Returns null when no message is waiting.
        return messages.poll();
    }

    public Variable getProperty(String name) throws VariableException
    {
        // Every property getter goes through getProperties, so the first read of any kind builds
        // the property collection.
        return getProperties().get(name);
    }

    public Variable getPropertyByTag(String tag) throws VariableException
    {
        return getProperties().getVariableByTag(tag);
    }

    public ScalarVariable getScalarProperty(String name) throws VariableException
    {
        return getProperties().getScalar(name);
    }

    public ScalarVariable getScalarPropertyByTag(String tag) throws VariableException
    {
        return getProperties().getScalarByTag(tag);
    }

    public ArrayVariable getArrayProperty(String name) throws VariableException
    {
        return getProperties().getArray(name);
    }

    public ArrayVariable getArrayPropertyByTag(String tag) throws VariableException
    {
        return getProperties().getArrayByTag(tag);
    }

    public AggregateVariable getAggregateProperty(String name) throws VariableException
    {
        return getProperties().getAggregate(name);
    }

    public AggregateVariable getAggregatePropertyByTag(String tag) throws VariableException
    {
        return getProperties().getAggregateByTag(tag);
    }

    public ArrayAggregateVariable getArrayAggregateProperty(String name) throws VariableException
    {
        return getProperties().getArrayAggregate(name);
    }

    public ArrayAggregateVariable getArrayAggregatePropertyByTag(String tag) throws VariableException
    {
        return getProperties().getArrayAggregateByTag(tag);
    }

    public Collection getPropertyList() throws VariableException
    {
        return getProperties().getList();
    }

    public VariableCollection getPropertyVarList() throws VariableException
    {
        return getProperties();
    }

    /**
     * Builds the association list of the approximation's component.
     */
    public AssocList buildAssocList(String name) throws VariableException
    {
        try {
            return component.buildAssocList(name);
        } catch (DtModelException e) {
            throw new VariableException(e, new IString(CLASS, 52106,
                "Failed to build the association list {0}.", name));
        }
    }

    public boolean hasProperty(String name) throws VariableException
    {
        return getProperties().has(name);
    }

    public boolean hasPropertyByTag(String tag) throws VariableException
    {
        return getProperties().hasTag(tag);
    }

    public HashMap getPluginList() throws RtException
    {
        // Returns a copy, so callers cannot change the registry.
        return new HashMap<String, Plugin>(plugins);
    }

    public Plugin getPlugin(String name) throws RtException
    {
        Plugin p = plugins.get(name);
        // An unknown name is an error, never a null result.
        if (p == null) {
            throw new RtMissingPluginException(new IString(CLASS, 52107,
                "Approximation technique {0} has no plug-in named {1}.", safeName(), name));
        }
        return p;
    }

    public ApproximationTechnique getSubflowApproxTechnique() throws RtException
    {
        try {
            // Returns the technique instance of the component's active subflow approximation, or
            // null when there is no component or no active subflow approximation.
            DtApproximation approx = (component == null) ? null : component.getActiveSubflowApproximation();
            return (approx == null) ? null : approx.getTechniqueInstance();
        } catch (DtModelException e) {
            throw new RtException(e);
        }
    }

    public synchronized void setLocalDirCleanupOption(int option) throws RtException
    {
        // Both bounds are allowed; any value outside CLEANUP_ALL to CLEANUP_NEVER is rejected, and
        // the current option stays unchanged.
        if (option < CLEANUP_ALL || option > CLEANUP_NEVER) {
            throw new RtException(new IString(CLASS, 52108, "Unknown cleanup option {0}.", option));
        }
        cleanupOption = option;
    }

    public synchronized int getLocalDirCleanupOption() throws RtException
    {
        return cleanupOption;
    }

    public synchronized void setLocalDir(File file) throws RtException
    {
        if (file == null) {
            throw new RtException(new IString(CLASS, 52109, "The local directory cannot be null."));
        }
        localDir = file;
        // The chosen directory is not created here; getLocalDir creates it on its next call, and
        // release never deletes it.
        localDirChosen = true;
    }

    public boolean hasActiveSubflowApproximations() throws RtException
    {
        try {
            return component != null && component.getActiveSubflowApproximation() != null;
        } catch (DtModelException e) {
            throw new RtException(e);
        }
    }

    public VariableCollection getSubflowParameterList() throws RtException
    {
        try {
            return component.getSubFlowParameterList();
        } catch (Exception e) {
            throw new RtException(e, new IString(CLASS, 52111,
                "Failed to read the subflow parameters of approximation {0}.", approximation.getDisplayName()));
        }
    }

    public synchronized Random getRandomGenerator()
    {
        // Created lazily and unseeded. setSeed goes through this method, so the seed applies to
        // the same instance that later calls return.
        if (random == null) {
            random = new Random();
        }
        return random;
    }

    public synchronized void setSeed(long seed)
    {
        getRandomGenerator().setSeed(seed);
    }

    public synchronized BlackBoard getBlackBoard() throws RtException
    {
        // One blackboard per environment; each child environment has its own.
        if (blackBoard == null) {
            blackBoard = new BlackBoardImpl();
        }
        return blackBoard;
    }

    /**
     * The parameters of the approximation's component.
     */
    public synchronized Context getContext()
    {
        if (context == null) {
            String name = (component == null) ? approximation.getDisplayName() : safeComponentName();
            try {
                // The context is named after the component, or after the approximation's display
                // name when there is no component. Without parameters it is an empty context. If
                // the parameters are rejected, a warning is logged and an empty context is used
                // instead.
                context = (parameters == null) ? new ContextImpl(name) : new ContextImpl(name, parameters);
            } catch (VariableException e) {
                getJobLog().logWarn(e);
                context = new ContextImpl(name);
            }
        }
        return context;
    }

    private String safeComponentName()
    {
        try {
            return component.getName();
        } catch (Exception e) {
            return "?";
        }
    }

    /**
     * An approximation that initializes outside a job has no subflow to run: its exact runs go
     * through {@link com.elranex.sdk.approximation.ApproxEnv#runExactEvaluation}.
     */
    public Context getSubflowContext() throws RtException
    {
        // All three subflow methods throw this same error.
        throw noSubflow();
    }

    public Context getSubflowContext(String[] parentScope) throws RtException
    {
        throw noSubflow();
    }

    public Executor getExecutor() throws RtException
    {
        throw noSubflow();
    }

    private RtException noSubflow()
    {
        return new RtException(new IString(CLASS, 52112,
            "Approximation {0} runs outside a job; it has no subflow executor.", approximation.getDisplayName()));
    }

    public long getRunNumber() throws RtException
    {
        // Always returns 0.
        return 0;
    }
}
