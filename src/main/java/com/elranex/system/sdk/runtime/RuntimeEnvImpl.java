/*
 * Gives a running component, or one of its plug-ins, its view of a local job: identity from the
 * job and the work-item record, properties from the owner's variable collection, subflow
 * parameters resolved through the run scope, and a run directory that setLocalDir can replace. The
 * job log, component API, executor and random generator are made lazily on first request under the
 * object's lock and then reused. Messages come in through deliverMessage, wait in a queue and are
 * taken one at a time by checkMessages. getPlugin finds only plug-ins added earlier through
 * addPlugin or addPluginsFrom, and release is meant for the end of the work item.
 */
package com.elranex.system.sdk.runtime;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.component.ComponentAPI;
import com.elranex.sdk.component.DefaultComponentAPI;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtExecutable;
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

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The runtime environment of one work item of a local job, as seen by the component (or by one of
 * its plug-ins, which get an environment of their own holding the plug-in's properties).
 */
public class RuntimeEnvImpl extends StationEnvImpl implements RuntimeEnv
{
    private static final transient Class CLASS = RuntimeEnvImpl.class;

    private final RunModel job;

    private final WorkItemRecord workItem;

    private final DtComponent component;

    private final DtExecutable owner;

    private final ContextImpl context;

    private final RtVariableCollection properties;

    private final RunScope scope;

    /**
     * Root first, ending with the component; the array is kept as passed, not copied.
     */
    private final DtComponent[] path;

    /**
     * Not final because setLocalDir replaces it; after construction it is read and written only
     * under the object's lock.
     */
    private File localDir;

    /**
     * Becomes true once setLocalDir has run and is reported by isLocalDirChosen.
     */
    private boolean localDirChosen = false;

    /**
     * Starts at CLEANUP_DEFAULT and changes only through setLocalDirCleanupOption, which checks
     * the range first.
     */
    private int cleanupOption = CLEANUP_DEFAULT;

    /**
     * A lock-free queue, so deliverMessage and checkMessages need no lock on this object.
     */
    private final ConcurrentLinkedQueue<RuntimeMessage> messages = new ConcurrentLinkedQueue<RuntimeMessage>();

    /**
     * Kept in insertion order; adding a plug-in under a name already present replaces the earlier
     * one.
     */
    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

    private JobLogImpl jobLog;

    private ComponentAPI componentAPI;

    private ExecutorImpl executor;

    private Random random;

    /**
     * @param job the job
     * @param workItem the work item
     * @param component the component the work item runs
     * @param owner the component, or the plug-in this environment is for
     * @param metaModel the meta-model of the owner
     * @param context the parameters of the run
     * @param properties the runtime properties of the owner
     * @param localDir the directory of the run
     * @param scope the variables of the flow the work item runs in
     * @param path the component path, root first, ending with the component
     */
    RuntimeEnvImpl(RunModel job, WorkItemRecord workItem, DtComponent component, DtExecutable owner,
            MetaModel metaModel, ContextImpl context, RtVariableCollection properties, File localDir,
            RunScope scope, DtComponent[] path)
    {
        // The meta-model goes to the station environment; everything else is held here.
        super(metaModel);
        this.job = job;
        this.workItem = workItem;
        this.component = component;
        this.owner = owner;
        this.context = context;
        this.properties = properties;
        this.localDir = localDir;
        this.scope = scope;
        this.path = path;
    }

    RunModel getJob()
    {
        return job;
    }

    WorkItemRecord getWorkItem()
    {
        return workItem;
    }

    DtComponent getDtComponent()
    {
        return component;
    }

    RunScope getScope()
    {
        return scope;
    }

    DtComponent[] getPath()
    {
        return path;
    }

    void addPlugin(String name, Plugin plugin)
    {
        plugins.put(name, plugin);
    }

    /**
     * Gives this environment the plug-ins of the component's environment.
     */
    void addPluginsFrom(RuntimeEnvImpl other)
    {
        // Copying an environment's plug-ins into itself would add nothing, so that case is
        // skipped.
        if (other != this) {
            plugins.putAll(other.plugins);
        }
    }

    boolean isLocalDirChosen()
    {
        return localDirChosen;
    }

    /**
     * Queues the message for checkMessages and hands it to the listeners.
     */
    public void deliverMessage(RuntimeMessage message)
    {
        // Queued before the listeners run, so a listener that calls checkMessages already finds
        // this message.
        messages.add(message);
        super.deliverMessage(message);
    }

    protected File getDefaultCommandDir()
    {
        try {
            // Goes through getLocalDir, so asking for the default command directory also creates
            // the run directory; a missing or uncreatable directory yields null instead of an
            // exception.
            return getLocalDir();
        } catch (RtException e) {
            return null;
        }
    }

    public synchronized Log getJobLog()
    {
        // Made once on first use; the lock stops two threads from creating two logs for the same
        // work item.
        if (jobLog == null) {
            jobLog = new JobLogImpl(job, workItem.workItemId, workItem.compPath, job.getLogLevel());
        }
        return jobLog;
    }

    public String getWorkitemId()
    {
        return workItem.workItemId;
    }

    public String getJobId()
    {
        return job.getJobId();
    }

    public String getUserId() throws RtException
    {
        // Reads the same job user that getRequestorId returns.
        return job.getUser();
    }

    public String getComponentId() throws RtException
    {
        try {
            return component.getID();
        } catch (DtModelException e) {
            throw new RtException(e);
        }
    }

    public String getModelId() throws RtException
    {
        return job.getModelId();
    }

    public String getComponentPath() throws RtException
    {
        return workItem.compPath;
    }

    /**
     * The API class named by the component's meta-model, else {@link DefaultComponentAPI},
     * initialized with this environment.
     */
    public synchronized ComponentAPI getComponentAPI() throws RtException
    {
        if (componentAPI == null) {
            ComponentAPI api = null;
            try {
                MetaModel mm = component.getMetaModel();
                // A null meta-model, or a runtime object that is not a ComponentAPI, leaves api
                // null; any exception from the lookup is ignored. Either way the default API is
                // used.
                Object o = (mm == null) ? null : mm.getRuntimeClassInstance(ComponentAPI.class);
                if (o instanceof ComponentAPI) {
                    api = (ComponentAPI) o;
                }
            } catch (Exception e) {
                // no API class of its own: the default one
            }
            if (api == null) {
                api = new DefaultComponentAPI();
            }
            // The API is stored only after initialize succeeds, so a failed initialization is
            // tried again on the next call instead of leaving a half-initialized API cached.
            try {
                api.initialize(this);
            } catch (SDKException e) {
                throw new RtException(e, new IString(CLASS, 61201,
                    "Failed to initialize the API of component {0}.", workItem.compPath));
            }
            componentAPI = api;
        }
        return componentAPI;
    }

    public String getRequestorId() throws RtException
    {
        return job.getUser();
    }

    /**
     * The run's directory, created on first use.
     */
    public synchronized File getLocalDir() throws RtException
    {
        // A null directory stays null until setLocalDir is called; the lazy creation below needs a
        // path.
        if (localDir == null) {
            throw new RtException(new IString(CLASS, 61202, "The work item has no local directory."));
        }
        // mkdirs runs whenever the path is not a directory, so a directory removed between calls
        // is made again; if the path is a plain file, mkdirs fails and the error is thrown.
        if (!localDir.isDirectory() && !localDir.mkdirs()) {
            throw new RtException(new IString(CLASS, 61203, "Cannot create the directory {0}.", localDir));
        }
        return localDir;
    }

    /**
     * The run's directory without creating it; null if there is none.
     */
    synchronized File peekLocalDir()
    {
        return localDir;
    }

    public File getModelDir() throws RtException
    {
        return job.getModelDir();
    }

    /**
     * Returns the path of a file in the local directory that does not exist yet.
     */
    public synchronized String getUniqueLocalFileName(String prefix, String extension) throws RtException
    {
        // getLocalDir re-enters the same lock, so the directory check and the choice of name
        // happen as one step for callers of this environment.
        return uniqueFileName(getLocalDir(), prefix, extension);
    }

    public RuntimeMessage checkMessages() throws RtException
    {
        // Removes and returns the oldest queued message, or null when the queue is empty; each
        // message is handed out only once.
        return messages.poll();
    }

    public Variable getProperty(String name) throws VariableException
    {
        // The properties belong to the owner, so a plug-in's environment answers from the
        // plug-in's properties, not from the component's.
        return properties.get(name);
    }

    public Variable getPropertyByTag(String tag) throws VariableException
    {
        return properties.getVariableByTag(tag);
    }

    public ScalarVariable getScalarProperty(String name) throws VariableException
    {
        return properties.getScalar(name);
    }

    public ScalarVariable getScalarPropertyByTag(String tag) throws VariableException
    {
        return properties.getScalarByTag(tag);
    }

    public ArrayVariable getArrayProperty(String name) throws VariableException
    {
        return properties.getArray(name);
    }

    public ArrayVariable getArrayPropertyByTag(String tag) throws VariableException
    {
        return properties.getArrayByTag(tag);
    }

    public AggregateVariable getAggregateProperty(String name) throws VariableException
    {
        return properties.getAggregate(name);
    }

    public AggregateVariable getAggregatePropertyByTag(String tag) throws VariableException
    {
        return properties.getAggregateByTag(tag);
    }

    public ArrayAggregateVariable getArrayAggregateProperty(String name) throws VariableException
    {
        return properties.getArrayAggregate(name);
    }

    public ArrayAggregateVariable getArrayAggregatePropertyByTag(String tag) throws VariableException
    {
        return properties.getArrayAggregateByTag(tag);
    }

    public Collection getPropertyList() throws VariableException
    {
        return properties.getList();
    }

    public VariableCollection getPropertyVarList() throws VariableException
    {
        return properties;
    }

    /**
     * Builds the association list of the component (or plug-in) from the model.
     */
    public AssocList buildAssocList(String name) throws VariableException
    {
        try {
            // A component owner builds its own list; any other owner falls back to the work item's
            // component.
            if (owner instanceof DtComponent) {
                return ((DtComponent) owner).buildAssocList(name);
            }
            return component.buildAssocList(name);
        } catch (DtModelException e) {
            throw new VariableException(e, new IString(CLASS, 61204,
                "Failed to build the association list {0}.", name));
        }
    }

    public boolean hasProperty(String name) throws VariableException
    {
        return properties.has(name);
    }

    public boolean hasPropertyByTag(String tag) throws VariableException
    {
        return properties.hasTag(tag);
    }

    public HashMap getPluginList() throws RtException
    {
        // A new copy on each call: changes made by the caller do not reach this environment, and
        // the plug-ins' insertion order is not guaranteed in the copy.
        return new HashMap<String, Plugin>(plugins);
    }

    public Plugin getPlugin(String name) throws RtException
    {
        Plugin p = plugins.get(name);
        // An unknown name is an error rather than a null result.
        if (p == null) {
            throw new RtMissingPluginException(new IString(CLASS, 61205,
                "Component {0} has no plug-in named {1}.", workItem.compPath, name));
        }
        return p;
    }

    /**
     * The technique of the component's active subflow approximation, or null.
     */
    public ApproximationTechnique getSubflowApproxTechnique() throws RtException
    {
        try {
            DtApproximation approx = component.getActiveSubflowApproximation();
            // No active approximation gives null rather than an exception.
            return (approx == null) ? null : approx.getTechniqueInstance();
        } catch (DtModelException e) {
            throw new RtException(e);
        }
    }

    public synchronized void setLocalDirCleanupOption(int option) throws RtException
    {
        // Accepts every value from CLEANUP_ALL to CLEANUP_NEVER inclusive; a value one above
        // CLEANUP_NEVER is rejected and the old option stays.
        if (option < CLEANUP_ALL || option > CLEANUP_NEVER) {
            throw new RtException(new IString(CLASS, 61206, "Unknown cleanup option {0}.", option));
        }
        cleanupOption = option;
    }

    public synchronized int getLocalDirCleanupOption() throws RtException
    {
        return cleanupOption;
    }

    /**
     * Runs the component in the given directory. A directory chosen here is never deleted by the
     * runtime.
     */
    public synchronized void setLocalDir(File file) throws RtException
    {
        if (file == null) {
            throw new RtException(new IString(CLASS, 61207, "The local directory cannot be null."));
        }
        // The directory is not created here; getLocalDir creates it on first use. The work-item
        // record gets the absolute path, so it does not depend on the current directory.
        localDir = file;
        localDirChosen = true;
        workItem.localDir = file.getAbsolutePath();
    }

    public boolean hasActiveSubflowApproximations() throws RtException
    {
        try {
            return component.getActiveSubflowApproximation() != null;
        } catch (DtModelException e) {
            throw new RtException(e);
        }
    }

    /**
     * The runtime copies of the component's subflow parameters, with the values of this run.
     */
    public VariableCollection getSubflowParameterList() throws RtException
    {
        try {
            RtVariableCollection result = new RtVariableCollection();
            VariableCollection design = component.getSubFlowParameterList();
            // A component without subflow parameters yields an empty collection, not null.
            if (design != null) {
                for (Variable v : design.getList()) {
                    // Each value comes from the run scope, so a subflow run sees its own copy of
                    // the parameter. Any failure here, including an entry that is not a
                    // DtVariable, becomes the RtException below.
                    result.addMember(scope.getRuntimeVariable((com.elranex.sdk.model.DtVariable) v));
                }
            }
            return result;
        } catch (Exception e) {
            throw new RtException(e, new IString(CLASS, 61209,
                "Failed to read the subflow parameters of {0}.", workItem.compPath));
        }
    }

    public synchronized Random getRandomGenerator()
    {
        if (random == null) {
            // A context seed of 0 counts as unset.
            long seed = context.getSeed();
            if (seed == 0) {
                // Falls back to the job seed plus the hash of the work-item ID, so work items get
                // different but repeatable streams; for example, job seed 100 and a hash of 7 give
                // seed 107. The sum is long arithmetic, so it wraps instead of failing.
                seed = job.getSeed() + workItem.workItemId.hashCode();
            }
            random = new Random(seed);
        }
        return random;
    }

    public synchronized void setSeed(long seed)
    {
        // Creating the generator first means a seed set before first use is not later replaced by
        // the context or job seed; the context then keeps the new seed.
        getRandomGenerator().setSeed(seed);
        context.setSeed(seed);
    }

    public BlackBoard getBlackBoard() throws RtException
    {
        return job.getBlackBoard();
    }

    public Context getContext()
    {
        return context;
    }

    public Context getSubflowContext() throws RtException
    {
        // Goes through getExecutor, so asking for a subflow context also creates the executor.
        return getExecutor().createSubflowContext();
    }

    public Context getSubflowContext(String[] parentScope) throws RtException
    {
        return getExecutor().createSubflowContext(parentScope);
    }

    /**
     * The executor of the component's subflow.
     */
    public synchronized Executor getExecutor() throws RtException
    {
        if (executor == null) {
            // One executor per environment, built with this environment and reused by every later
            // call.
            executor = new ExecutorImpl(job, this);
        }
        return executor;
    }

    public long getRunNumber() throws RtException
    {
        // Comes from the context of this run, not from the run scope.
        return context.getRunNumber();
    }

    /**
     * Checks in the licences still held. Called when the work item ends.
     */
    void release()
    {
        try {
            // A failed check-in is logged as a warning, so ending the work item goes on.
            licenseCheckin();
        } catch (RtException e) {
            getJobLog().logWarn(e);
        }
    }
}
