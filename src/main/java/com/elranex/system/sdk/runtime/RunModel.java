package com.elranex.system.sdk.runtime;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.calc.Calculation;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DataFlowVariableReference;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ModelLoadOptions;
import com.elranex.sdk.model.ModelProperties;
import com.elranex.sdk.model.Script;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.sdk.pse.JobLogValue;
import com.elranex.sdk.pse.JobStateException;
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.runtime.Component;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.Executor;
import com.elranex.sdk.runtime.JobMonitorEvent;
import com.elranex.sdk.runtime.JobMonitorListener;
import com.elranex.sdk.runtime.JobViewData;
import com.elranex.sdk.runtime.Plugin;
import com.elranex.sdk.runtime.RtCancelledException;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RtMissingPluginException;
import com.elranex.sdk.runtime.RtTimeoutException;
import com.elranex.sdk.runtime.RunInfo;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.RuntimeMessage;
import com.elranex.sdk.runtime.WorkItemSummary;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.frapi.LocalResultStore;
import com.elranex.system.station.CompManager;
import com.elranex.system.station.CompRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One job of the local runtime and the engine that runs it in this JVM.
 * <p>
 * A job loads its model from the RunInfo, sets the job inputs on the root component's parameters
 * and runs the root as the first work item. A process component (Task, ...) runs its children
 * along its control flow: a child starts when every control flow into it has been decided and at
 * least one was taken (a flow with a condition is taken when the condition holds); before a child
 * runs, the data flows into its parameters are mapped, and after it ran, the data flows from it
 * into the process's parameters. Any other component runs its runtime class from the meta-model
 * on a runtime thread of its own ({@link CompRunner}), in a directory of its own; a driver runs
 * its subflow (its children, as a process) through {@link Executor#runSubflow(Context)}.
 * <p>
 * Every ended work item writes one row (its parameters) to the {@link LocalResultStore}, every
 * subflow run one subflow row. State changes, log entries and the final work item summary go to
 * the job's {@link JobMonitorListener}s.
 */
public class RunModel
{
    private static final transient Class CLASS = RunModel.class;

    /** Prefix of the ids of local jobs. */
    public static final String JOB_ID_PREFIX = "LOCAL_";

    /** Property naming the directory that holds the directories of local jobs. */
    public static final String PROP_JOBS_DIR = "fiper.localjobs.dir";

    private static final Map<String, RunModel> jobs = new LinkedHashMap<String, RunModel>();

    private static final AtomicInteger nextJobNumber = new AtomicInteger(1);

    // --------------------------------------------------------------------------------------
    // job data

    private final String jobId;

    private final Date created = new Date();

    private RunInfo runInfo;

    private String jobName;

    private String description = "";

    private String user;

    private int status = PSEUtils.JOB_STATUS_CREATED;

    private int cc = PSEUtils.CC_NONE;

    private Date started;

    private Date ended;

    private String modelId;

    private String modelName;

    private Version modelVersion;

    private byte[] zippedModel;

    private int logLevel = Log.WARNING;

    private long seed;

    private String submissionHost;

    private String rerunJobId;

    private ImportInfoValueImpl importInfo;

    private Date purgeDate;

    private JobViewData jobViewData;

    private List acl;

    private int exactLookupMode = -1;

    private int exactLookupIgnoreFiles = 0;

    private boolean dbWriteEnabled = true;

    private File jobDir;

    private File modelDir;

    private final List<JobLogValue> logs = new ArrayList<JobLogValue>();

    private final Map<String, WorkItemRecord> workItems = new LinkedHashMap<String, WorkItemRecord>();

    /** Subflow runs by driver component path: each entry {cc, evalType}. */
    private final Map<String, List<int[]>> subflowRuns = new HashMap<String, List<int[]>>();

    private final List<JobMonitorListener> listeners = new CopyOnWriteArrayList<JobMonitorListener>();

    private final BlackBoardImpl blackBoard = new BlackBoardImpl();

    // --------------------------------------------------------------------------------------
    // engine state

    private volatile boolean cancelRequested = false;

    private boolean paused = false;

    private final Object pauseLock = new Object();

    private final Set<RuntimeEnvImpl> runningEnvs = Collections.synchronizedSet(new HashSet<RuntimeEnvImpl>());

    private final Set<CompRunner> runningRunners = Collections.synchronizedSet(new HashSet<CompRunner>());

    private Thread jobThread;

    private DtModelManager model;

    private final AtomicLong nextWorkItem = new AtomicLong(1);

    /** Number of runs so far of every component path. */
    private final Map<String, Integer> pathRuns = new HashMap<String, Integer>();

    private JobLogImpl jobLog;

    // --------------------------------------------------------------------------------------
    // registry

    /**
     * Returns the job with the given id, or null if this JVM knows no such local job.
     *
     * @param jobId the job id
     * @return the job, or null
     */
    public static RunModel getInstance(String jobId)
    {
        synchronized (jobs) {
            return jobs.get(jobId);
        }
    }

    /**
     * @return every local job of this JVM, oldest first
     */
    public static List<RunModel> getAll()
    {
        synchronized (jobs) {
            return new ArrayList<RunModel>(jobs.values());
        }
    }

    /**
     * Creates a new local job with a fresh id and registers it.
     *
     * @param user the owner of the job
     * @param prefix the start of the id, e.g. JOB_ID_PREFIX
     * @return the job
     */
    static RunModel create(String user, String prefix)
    {
        RunModel rm;
        synchronized (jobs) {
            String id;
            // an id whose directory is left from an earlier program run is skipped, so a new
            // job never finds another job's files
            do {
                id = prefix + nextJobNumber.getAndIncrement();
            } while (jobs.containsKey(id) || new File(getJobsRoot(), id).exists());
            rm = new RunModel(id, user);
            jobs.put(id, rm);
        }
        return rm;
    }

    /**
     * Forgets a job.
     */
    static void remove(String jobId)
    {
        synchronized (jobs) {
            jobs.remove(jobId);
        }
    }

    /**
     * The directory under which local jobs keep their files: the property fiper.localjobs.dir,
     * else .elranex/jobs in the user's home directory.
     */
    static File getJobsRoot()
    {
        String dir = System.getProperty(PROP_JOBS_DIR);
        if (dir != null && dir.length() > 0) {
            return new File(dir);
        }
        return new File(new File(System.getProperty("user.home"), ".elranex"), "jobs");
    }

    private RunModel(String jobId, String user)
    {
        this.jobId = jobId;
        this.user = user;
        this.jobName = jobId;
        this.jobDir = new File(getJobsRoot(), jobId);
        this.jobLog = new JobLogImpl(this, null, null, logLevel);
    }

    // --------------------------------------------------------------------------------------
    // accessors

    public String getJobId()
    {
        return jobId;
    }

    /**
     * @return true if the runs of this job are written to the result store
     */
    public boolean isDBWriteEnabled()
    {
        return dbWriteEnabled;
    }

    public synchronized String getUser()
    {
        return user;
    }

    public synchronized String getJobName()
    {
        return jobName;
    }

    synchronized void setJobName(String name)
    {
        this.jobName = name;
    }

    synchronized String getDescription()
    {
        return description;
    }

    public synchronized int getStatus()
    {
        return status;
    }

    public synchronized int getCc()
    {
        return cc;
    }

    synchronized Date getStarted()
    {
        return started;
    }

    synchronized Date getEnded()
    {
        return ended;
    }

    synchronized Date getCreated()
    {
        return created;
    }

    public synchronized String getModelId()
    {
        return modelId;
    }

    public synchronized String getModelName()
    {
        return modelName;
    }

    public synchronized Version getModelVersion()
    {
        return modelVersion;
    }

    synchronized byte[] getZippedModel()
    {
        return zippedModel;
    }

    public synchronized int getLogLevel()
    {
        return logLevel;
    }

    synchronized long getSeed()
    {
        return seed;
    }

    synchronized String getSubmissionHost()
    {
        return submissionHost;
    }

    synchronized String getRerunJobId()
    {
        return rerunJobId;
    }

    synchronized ImportInfoValueImpl getImportInfo()
    {
        return importInfo;
    }

    synchronized Date getPurgeDate()
    {
        return purgeDate;
    }

    synchronized JobViewData getJobViewData()
    {
        return jobViewData;
    }

    synchronized void setJobViewData(JobViewData data)
    {
        this.jobViewData = data;
    }

    synchronized List getJobACL()
    {
        return acl;
    }

    synchronized void setJobACL(List acl)
    {
        this.acl = acl;
    }

    synchronized int getExactLookupMode()
    {
        return exactLookupMode;
    }

    synchronized int getExactLookupIgnoreFiles()
    {
        return exactLookupIgnoreFiles;
    }

    File getJobDir()
    {
        return jobDir;
    }

    BlackBoardImpl getBlackBoard()
    {
        return blackBoard;
    }

    synchronized File getModelDir()
    {
        if (modelDir != null) {
            return modelDir;
        }
        return jobDir;
    }

    /**
     * @return the job's log: entries of the job itself, not of a work item
     */
    public Log getJobLog()
    {
        return jobLog;
    }

    // --------------------------------------------------------------------------------------
    // configuration

    /**
     * Takes the settings of a RunInfo: name, model, log level, seed, owner and so on.
     */
    synchronized void configure(RunInfo ri)
    {
        this.runInfo = ri;
        if (ri.getJobName() != null) {
            jobName = ri.getJobName();
        }
        logLevel = ri.getLogLevel();
        jobLog.setLevel(logLevel);
        if (ri.isUseFixedSeed()) {
            seed = ri.getSeedValue();
        }
        submissionHost = ri.getSubmissionHost();
        rerunJobId = ri.getParentJobId();
        acl = ri.getJobACL();
        exactLookupMode = ri.getExactLookupMode();
        exactLookupIgnoreFiles = ri.getExactLookupIgnoreFiles();
        dbWriteEnabled = ri.isJobDbWriteEnabled();
        if (ri.getModel() != null) {
            zippedModel = ri.getModel();
        }
        if (ri.getModelDir() != null) {
            modelDir = ri.getModelDir();
        }
        if (ri.getJobOwnerValue() != null && ri.getJobOwnerValue().getUser() != null) {
            user = ri.getJobOwnerValue().getUser();
        }
        if (ri.getModelName() != null && modelName == null) {
            modelName = ri.getModelName();
            modelVersion = ri.getModelVer();
        }
    }

    /**
     * Fills the job from an imported archive.
     */
    synchronized void restore(String name, String desc, String owner, int status, int cc, Date started,
            Date ended, String modelId, String modelName, Version modelVersion, byte[] zippedModel, int logLevel,
            long seed, String host, String rerunJobId, ImportInfoValueImpl importInfo)
    {
        this.jobName = name;
        this.description = (desc == null) ? "" : desc;
        if (owner != null) {
            this.user = owner;
        }
        this.status = status;
        this.cc = cc;
        this.started = started;
        this.ended = ended;
        this.modelId = modelId;
        this.modelName = modelName;
        this.modelVersion = modelVersion;
        this.zippedModel = zippedModel;
        this.logLevel = logLevel;
        this.seed = seed;
        this.submissionHost = host;
        this.rerunJobId = rerunJobId;
        this.importInfo = importInfo;
    }

    synchronized void setStatusValue(int status)
    {
        this.status = status;
    }

    // --------------------------------------------------------------------------------------
    // listeners, log, work items

    void addListener(JobMonitorListener l)
    {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    void removeListener(JobMonitorListener l)
    {
        listeners.remove(l);
    }

    private void fire(JobMonitorEvent event)
    {
        for (JobMonitorListener l : listeners) {
            try {
                l.jobEvent(event);
            } catch (Throwable t) {
                SysLog.log(Log.WARNING, t, new IString(CLASS, 45101, "A job monitor listener of job {0} failed.", jobId));
            }
        }
    }

    /**
     * Keeps a log entry with the job and sends it to the monitors.
     */
    void addLog(JobLogValue value)
    {
        synchronized (logs) {
            logs.add(value);
        }
        fire(new JobMonitorEvent(jobId, value.getWorkItemID(), value));
    }

    /**
     * Adds log entries read from an archive, without sending them.
     */
    void addLogs(Collection<JobLogValue> values)
    {
        synchronized (logs) {
            logs.addAll(values);
        }
    }

    /**
     * @return a copy of the job's log entries in the order they were written
     */
    List<JobLogValue> getLogs()
    {
        synchronized (logs) {
            return new ArrayList<JobLogValue>(logs);
        }
    }

    /**
     * @return copies of the work items in the order they were created
     */
    List<WorkItemRecord> getWorkItems()
    {
        List<WorkItemRecord> result = new ArrayList<WorkItemRecord>();
        synchronized (workItems) {
            for (WorkItemRecord wi : workItems.values()) {
                result.add(wi.copy());
            }
        }
        return result;
    }

    /**
     * Adds work items read from an archive.
     */
    void addWorkItems(Collection<WorkItemRecord> items)
    {
        synchronized (workItems) {
            for (WorkItemRecord wi : items) {
                wi.jobID = jobId;
                workItems.put(wi.workItemId, wi);
            }
        }
    }

    /**
     * @return a copy of the subflow runs by driver path
     */
    Map<String, List<int[]>> getSubflowRuns()
    {
        synchronized (subflowRuns) {
            Map<String, List<int[]>> copy = new HashMap<String, List<int[]>>();
            for (Map.Entry<String, List<int[]>> e : subflowRuns.entrySet()) {
                copy.put(e.getKey(), new ArrayList<int[]>(e.getValue()));
            }
            return copy;
        }
    }

    void addSubflowRuns(Map<String, List<int[]>> runs)
    {
        synchronized (subflowRuns) {
            subflowRuns.putAll(runs);
        }
    }

    /**
     * @return the work item summary of the job as it is now
     */
    public WorkItemSummary getWorkItemSummary()
    {
        return new WorkItemSummaryImpl(jobId, getWorkItems(), getSubflowRuns(), getLogs());
    }

    // --------------------------------------------------------------------------------------
    // job control

    /**
     * Starts the job on a thread of its own.
     *
     * @throws JobStateException if the job was started before
     */
    synchronized void start() throws JobStateException
    {
        if (status != PSEUtils.JOB_STATUS_CREATED) {
            throw new JobStateException(new IString(CLASS, 45102,
                "Job {0} cannot be run: it is {1}.", jobId, PSEUtils.jobStatusName(status)));
        }
        if (runInfo == null) {
            throw new JobStateException(new IString(CLASS, 45103,
                "Job {0} cannot be run: it has no run information.", jobId));
        }
        status = PSEUtils.JOB_STATUS_QUEUED;
        jobThread = new Thread(new Runnable() {
            public void run()
            {
                runJob();
            }
        }, "LocalJob-" + jobId);
        jobThread.setDaemon(true);
        fire(new JobMonitorEvent(jobId, null, modelName, status));
        jobThread.start();
    }

    /**
     * Waits for the job to end.
     *
     * @param timeoutMs time limit in milliseconds, 0 for none
     * @return true if the job has ended
     */
    public boolean waitForEnd(long timeoutMs) throws InterruptedException
    {
        Thread t;
        synchronized (this) {
            t = jobThread;
        }
        if (t != null) {
            t.join(timeoutMs);
        }
        return getStatus() == PSEUtils.JOB_STATUS_DONE;
    }

    /**
     * Cancels the job: no further work item starts, running work items are told and interrupted.
     * A job that never ran ends at once.
     *
     * @throws JobStateException if the job has already ended
     */
    void cancel() throws JobStateException
    {
        boolean endNow = false;
        synchronized (this) {
            if (status == PSEUtils.JOB_STATUS_DONE || status == PSEUtils.JOB_STATUS_IMPORTING) {
                throw new JobStateException(new IString(CLASS, 45104,
                    "Job {0} cannot be cancelled: it is {1}.", jobId, PSEUtils.jobStatusName(status)));
            }
            cancelRequested = true;
            if (status == PSEUtils.JOB_STATUS_CREATED) {
                endNow = true;
                status = PSEUtils.JOB_STATUS_DONE;
                cc = PSEUtils.CC_CANCELLED;
                ended = new Date();
            } else {
                status = PSEUtils.JOB_STATUS_STOPPING;
            }
        }
        if (endNow) {
            jobLog.logInfo(new IString(CLASS, 45105, "Job {0} was cancelled before it ran.", jobId));
            fire(new JobMonitorEvent(jobId, null, modelName, PSEUtils.JOB_STATUS_DONE, PSEUtils.CC_CANCELLED, 0L, false));
            return;
        }
        jobLog.logInfo(new IString(CLASS, 45106, "Job {0} is being cancelled.", jobId));
        fire(new JobMonitorEvent(jobId, null, modelName, PSEUtils.JOB_STATUS_STOPPING));
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
        List<RuntimeEnvImpl> envs;
        synchronized (runningEnvs) {
            envs = new ArrayList<RuntimeEnvImpl>(runningEnvs);
        }
        for (RuntimeEnvImpl env : envs) {
            env.deliverMessage(new RuntimeMessages.JobCanceled(jobId, env));
        }
        List<CompRunner> runners;
        synchronized (runningRunners) {
            runners = new ArrayList<CompRunner>(runningRunners);
        }
        for (CompRunner r : runners) {
            r.interrupt();
        }
    }

    /**
     * Pauses the job: running work items are told and go on; no further work item starts until
     * the job is resumed.
     *
     * @throws JobStateException if the job is not running
     */
    void pause() throws JobStateException
    {
        synchronized (this) {
            if (status != PSEUtils.JOB_STATUS_RUNNING && status != PSEUtils.JOB_STATUS_QUEUED) {
                throw new JobStateException(new IString(CLASS, 45107,
                    "Job {0} cannot be paused: it is {1}.", jobId, PSEUtils.jobStatusName(status)));
            }
            status = PSEUtils.JOB_STATUS_PAUSED;
        }
        synchronized (pauseLock) {
            paused = true;
        }
        jobLog.logInfo(new IString(CLASS, 45108, "Job {0} paused.", jobId));
        fire(new JobMonitorEvent(jobId, null, modelName, PSEUtils.JOB_STATUS_PAUSED));
        broadcast(new RuntimeMessages.JobPaused(jobId));
    }

    /**
     * Resumes a paused job.
     *
     * @throws JobStateException if the job is not paused
     */
    void resume() throws JobStateException
    {
        synchronized (this) {
            if (status != PSEUtils.JOB_STATUS_PAUSED) {
                throw new JobStateException(new IString(CLASS, 45109,
                    "Job {0} cannot be resumed: it is {1}.", jobId, PSEUtils.jobStatusName(status)));
            }
            status = PSEUtils.JOB_STATUS_RUNNING;
        }
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
        jobLog.logInfo(new IString(CLASS, 45110, "Job {0} resumed.", jobId));
        fire(new JobMonitorEvent(jobId, null, modelName, PSEUtils.JOB_STATUS_RUNNING));
        broadcast(new RuntimeMessages.JobResumed(jobId));
    }

    public boolean isCancelRequested()
    {
        return cancelRequested;
    }

    private void broadcast(RuntimeMessage message)
    {
        List<RuntimeEnvImpl> envs;
        synchronized (runningEnvs) {
            envs = new ArrayList<RuntimeEnvImpl>(runningEnvs);
        }
        for (RuntimeEnvImpl env : envs) {
            env.deliverMessage(message);
        }
    }

    /**
     * Waits while the job is paused. Returns false if the job was cancelled.
     */
    private boolean waitWhilePaused()
    {
        synchronized (pauseLock) {
            while (paused && !cancelRequested) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    if (cancelRequested) {
                        break;
                    }
                }
            }
        }
        return !cancelRequested;
    }

    /**
     * @return the work items running now
     */
    List<WorkItemRecord> getRunningWorkItems()
    {
        List<WorkItemRecord> result = new ArrayList<WorkItemRecord>();
        for (WorkItemRecord wi : getWorkItems()) {
            if (wi.status == PSEUtils.WI_STATE_STARTED) {
                result.add(wi);
            }
        }
        return result;
    }

    // --------------------------------------------------------------------------------------
    // the run

    /**
     * The body of the job's thread.
     */
    private void runJob()
    {
        synchronized (this) {
            // a job cancelled while queued stays stopping; its root work item ends at once
            if (!cancelRequested) {
                status = paused ? PSEUtils.JOB_STATUS_PAUSED : PSEUtils.JOB_STATUS_RUNNING;
            }
            started = new Date();
        }
        fire(new JobMonitorEvent(jobId, null, modelName, getStatus()));
        jobLog.logInfo(new IString(CLASS, 45111, "Job {0} started.", jobId));
        int result = PSEUtils.CC_SYSERROR;
        LocalResultStore store = null;
        try {
            // the store hears of every job, so that result requests learn when it ends; its rows
            // are kept in the job's directory only when they are written at all
            store = LocalResultStore.getInstance();
            store.startJob(jobId, dbWriteEnabled ? jobDir : null);
        } catch (Throwable t) {
            jobLog.logWarn(t, new IString(CLASS, 45112, "The results of job {0} cannot be stored.", jobId));
            store = null;
        }
        try {
            loadModel();
            if (runInfo.isJobPausedOnSubmission()) {
                try {
                    pause();
                } catch (JobStateException e) {
                    // the job is being cancelled
                }
            }
            RunScope scope = new RunScope();
            applyInputs(scope);
            DtComponent root = model.getRootComponent();
            result = runWorkItem(root, new DtComponent[] { root }, scope, null);
        } catch (Throwable t) {
            jobLog.logSysError(t, new IString(CLASS, 45113, "Job {0} failed.", jobId));
            result = PSEUtils.CC_SYSERROR;
        }
        if (cancelRequested && result != PSEUtils.CC_SYSERROR) {
            result = PSEUtils.CC_CANCELLED;
        }
        long duration;
        synchronized (this) {
            status = PSEUtils.JOB_STATUS_DONE;
            cc = result;
            ended = new Date();
            duration = ended.getTime() - started.getTime();
        }
        synchronized (pauseLock) {
            paused = false;
        }
        jobLog.logInfo(new IString(CLASS, 45114, "Job {0} ended: {1}.", jobId, PSEUtils.jobCcName(result)));
        if (store != null) {
            try {
                store.endJob(jobId);
            } catch (Throwable t) {
                jobLog.logWarn(t, new IString(CLASS, 45115, "The results of job {0} could not be closed.", jobId));
            }
        }
        broadcast(new RuntimeMessages.JobEnded(jobId, result));
        fire(new JobMonitorEvent(jobId, null, modelName, PSEUtils.JOB_STATUS_DONE, result, duration, false));
        fire(new JobMonitorEvent(jobId, PSEUtils.JOB_STATUS_DONE, result, getWorkItemSummary()));
        DtModelManager m = model;
        model = null;
        if (m != null) {
            try {
                m.closeModel();
            } catch (Throwable t) {
                // the job has ended anyway
            }
        }
    }

    /**
     * Loads the job's model: from the RunInfo's bytes, else from the library.
     */
    private void loadModel() throws Exception
    {
        RunInfo ri = runInfo;
        DtModelManager m;
        if (ri.getModel() != null) {
            ModelLoadOptions options = null;
            try {
                options = DtModelManager.createModelLoadOptions();
                options.setJobId(jobId);
            } catch (Throwable t) {
                options = null;
            }
            m = (options == null) ? DtModelManager.createModel(ri.getModel())
                : DtModelManager.createModel(ri.getModel(), options);
        } else if (ri.getModelLibraryLocation() != null) {
            m = DtModelManager.createModel(ri.getModelLibraryLocation(), ri.getModelLibraryVersion());
        } else {
            throw new RtException(new IString(CLASS, 45116, "Job {0} has no model.", jobId));
        }
        ModelProperties mp = m.getModelProperties();
        synchronized (this) {
            model = m;
            if (mp != null) {
                modelId = mp.getModelId();
                modelName = mp.getModelName();
                modelVersion = mp.getModelVersion();
                if (!ri.isUseFixedSeed()) {
                    seed = (mp.getModelSeedValue() != 0) ? mp.getModelSeedValue() : System.nanoTime();
                }
            }
            if (zippedModel == null) {
                zippedModel = m.getZippedModelXml();
            }
            if (modelDir == null && m.getModelDirectory() != null) {
                modelDir = m.getModelDirectory();
            }
        }
        jobLog.logDebug(new IString(CLASS, 45117, "Model {0} loaded.", modelName));
    }

    /**
     * Sets the job inputs on the root component's parameters, matched by ID, else by name.
     */
    private void applyInputs(RunScope scope) throws Exception
    {
        VariableCollection inputs = runInfo.getJobInputList();
        if (inputs == null) {
            return;
        }
        DtComponent root = model.getRootComponent();
        List<DtVariable> params = root.getParameterList();
        for (Variable in : inputs.getList()) {
            DtVariable target = null;
            for (DtVariable p : params) {
                if (in.getID() != null && in.getID().equals(p.getID())) {
                    target = p;
                    break;
                }
            }
            if (target == null) {
                for (DtVariable p : params) {
                    if (p.getName().equalsIgnoreCase(in.getName())) {
                        target = p;
                        break;
                    }
                }
            }
            if (target == null) {
                jobLog.logWarn(new IString(CLASS, 45118,
                    "Job input {0} matches no parameter of {1}; it is ignored.", in.getName(), root.getName()));
                continue;
            }
            copyValue(scope.getRuntimeVariable(target), in);
        }
    }

    /**
     * Runs one component as one work item.
     *
     * @param comp the component
     * @param path the component path, root first, ending with comp
     * @param scope the variables of the flow
     * @param parent the work item of the process or driver running this one, null for the root
     * @return the completion code
     */
    int runWorkItem(DtComponent comp, DtComponent[] path, RunScope scope, WorkItemRecord parent)
    {
        if (!waitWhilePaused()) {
            return PSEUtils.CC_CANCELLED;
        }
        WorkItemRecord wi;
        try {
            wi = newWorkItem(comp, path, scope, parent);
        } catch (Exception e) {
            jobLog.logSysError(e, new IString(CLASS, 45119, "A work item could not be created."));
            return PSEUtils.CC_SYSERROR;
        }
        Log wiLog = new JobLogImpl(this, wi.workItemId, wi.compPath, logLevel);
        int result;
        List<Variable> inputs = null;
        try {
            inputs = snapshot(comp, scope);
            boolean process = isProcess(comp);
            if (process) {
                result = runProcess(comp, path, scope, wi, wiLog);
            } else {
                result = runComponent(comp, path, scope, wi, wiLog);
            }
        } catch (Throwable t) {
            wiLog.logSysError(t, new IString(CLASS, 45120, "Component {0} failed.", wi.compPath));
            result = PSEUtils.CC_SYSERROR;
        }
        if (cancelRequested && result != PSEUtils.CC_OK) {
            result = PSEUtils.CC_CANCELLED;
        }
        finishWorkItem(wi, result);
        writeRow(comp, scope, wi, result, inputs, false, wiLog);
        return result;
    }

    /**
     * True for a component the runtime runs itself: one whose meta-model names no Component
     * runtime class and that is a process component or has children. A process component with a
     * runtime class of its own (a driver) runs that class, which runs the children as its
     * subflow.
     */
    private static boolean isProcess(DtComponent comp)
    {
        if (hasRuntimeClass(comp)) {
            return false;
        }
        try {
            if (comp.isProcessComponent()) {
                return true;
            }
        } catch (Throwable t) {
            // decided by the children
        }
        try {
            return !comp.getComponentList().isEmpty();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * True if the component's meta-model names a Component runtime class.
     */
    private static boolean hasRuntimeClass(DtComponent comp)
    {
        try {
            MetaModel mm = comp.getMetaModel();
            Map rt = (mm == null) ? null : mm.getRunTimeClassList();
            return rt != null && rt.get(Component.class.getName()) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    private WorkItemRecord newWorkItem(DtComponent comp, DtComponent[] path, RunScope scope, WorkItemRecord parent)
        throws DtModelException
    {
        String id = jobId + ".wi" + nextWorkItem.getAndIncrement();
        String compPath = pathString(path);
        MetaModel mm = comp.getMetaModel();
        String version = null;
        try {
            version = (comp.getTypeVersion() == null) ? null : comp.getTypeVersion().toString();
        } catch (Throwable t) {
            // no version
        }
        WorkItemRecord wi = new WorkItemRecord(jobId, id, comp.getType(), version, comp.getID(), compPath,
            comp.getName(), scope.getEvalType());
        wi.parentWorkItemId = (parent == null) ? null : parent.workItemId;
        wi.subflow = scope.isSubflow();
        wi.runNumber = scope.getRunNumber();
        wi.dispatchTarget = LocalPSE.LOCAL_STATION_NAME;
        String[] names = new String[path.length];
        for (int i = 0; i < path.length; i++) {
            names[i] = path[i].getName();
        }
        long[] iterations = new long[path.length];
        if (parent != null && parent.pathIterations != null) {
            System.arraycopy(parent.pathIterations, 0, iterations, 0,
                Math.min(parent.pathIterations.length, path.length - 1));
        }
        iterations[path.length - 1] = scope.getRunNumber();
        wi.pathNames = names;
        wi.pathIterations = iterations;
        wi.status = PSEUtils.WI_STATE_STARTED;
        wi.dispatchDate = new Date();
        synchronized (workItems) {
            workItems.put(id, wi);
        }
        synchronized (pathRuns) {
            Integer n = pathRuns.get(compPath);
            pathRuns.put(compPath, (n == null) ? 1 : n + 1);
        }
        fire(new JobMonitorEvent(jobId, id, compPath, PSEUtils.WI_STATE_STARTED, 0, 0L));
        return wi;
    }

    private void finishWorkItem(WorkItemRecord wi, int result)
    {
        synchronized (wi) {
            wi.status = PSEUtils.WI_STATE_DONE;
            wi.cc = result;
            wi.endDate = new Date();
            wi.executeDuration = wi.endDate.getTime() - wi.dispatchDate.getTime();
        }
        fire(new JobMonitorEvent(jobId, wi.workItemId, wi.compPath, PSEUtils.WI_STATE_DONE, result,
            wi.executeDuration));
    }

    /**
     * Copies of the component's parameters as they are now.
     */
    private static List<Variable> snapshot(DtComponent comp, RunScope scope) throws Exception
    {
        List<Variable> result = new ArrayList<Variable>();
        for (DtVariable p : comp.getParameterList()) {
            result.add((Variable) scope.getRuntimeVariable(p).clone());
        }
        return result;
    }

    /**
     * The runtime parameters of the component (the scope's variables themselves).
     */
    private static List<Variable> runtimeParameters(DtComponent comp, RunScope scope) throws Exception
    {
        List<Variable> result = new ArrayList<Variable>();
        for (DtVariable p : comp.getParameterList()) {
            result.add(scope.getRuntimeVariable(p));
        }
        return result;
    }

    private void writeRow(DtComponent comp, RunScope scope, WorkItemRecord wi, int result, List<Variable> inputs,
            boolean subflowRow, Log wiLog)
    {
        List<Variable> after;
        try {
            after = snapshot(comp, scope);
        } catch (Throwable t) {
            after = new ArrayList<Variable>();
        }
        wi.numValues = countValues(after);
        if (!dbWriteEnabled) {
            return;
        }
        try {
            RuntimePathDescriptor rpd = new RuntimePathDescriptor(wi.pathNames, wi.pathIterations);
            LocalResultStore.getInstance().addRun(jobId, modelId, modelName, rpd, wi.workItemId, scope.getEvalType(),
                result, subflowRow, inputs, after);
        } catch (Throwable t) {
            wiLog.logWarn(t, new IString(CLASS, 45121, "The results of {0} could not be stored.", wi.compPath));
        }
    }

    private static long countValues(Collection<Variable> vars)
    {
        long n = 0;
        for (Variable v : vars) {
            try {
                if (v instanceof ArrayVariable) {
                    n += ((ArrayVariable) v).getSize();
                } else if (v instanceof AggregateVariable) {
                    n += countValues(new ArrayList<Variable>(((AggregateVariable) v).getValueList()));
                } else {
                    n++;
                }
            } catch (VariableException e) {
                n++;
            }
        }
        return n;
    }

    static String pathString(DtComponent[] path) throws DtModelException
    {
        return new DtComponentPath(path).getPathAsString();
    }

    /**
     * Runs a process component: its prologue script, its children along the control flow and its
     * epilogue script.
     */
    private int runProcess(DtComponent comp, DtComponent[] path, RunScope scope, WorkItemRecord wi, Log wiLog)
        throws Exception
    {
        wiLog.logDebug(new IString(CLASS, 45122, "Process {0} started.", wi.compPath));
        if (!runScript(comp.getPrologue(), comp, scope, null, wiLog)) {
            return PSEUtils.CC_FAILED;
        }
        int result = runFlow(comp, path, scope, wi, wiLog);
        if (result == PSEUtils.CC_OK && !runScript(comp.getEpilogue(), comp, scope, null, wiLog)) {
            result = PSEUtils.CC_FAILED;
        }
        return result;
    }

    /**
     * Runs a prologue or epilogue script on the component's parameters in the scope; a failure is
     * logged and gives false.
     */
    private boolean runScript(Script script, DtComponent comp, RunScope scope, RuntimeEnv env, Log log)
    {
        try {
            CompRunner.evalScript(script, env, log, new RtVariableCollection(runtimeParameters(comp, scope)));
            return true;
        } catch (Exception e) {
            log.logError(e, new IString(CLASS, 45140, "A script of {0} failed: {1}", safeName(comp), e.getMessage()));
            return false;
        }
    }

    /**
     * Runs the children of a container (a process, or a driver's subflow) along its control flow.
     *
     * @return 10 if every child that ran succeeded, else the completion code of the first failure
     */
    int runFlow(DtComponent container, DtComponent[] containerPath, RunScope scope, WorkItemRecord containerWi,
            Log log) throws Exception
    {
        List<DtComponent> children = container.getComponentList();
        if (children == null || children.isEmpty()) {
            return PSEUtils.CC_OK;
        }
        List<DtControlFlow> flows = container.getControlFlowList();
        LinkedList<DtComponent> ready = new LinkedList<DtComponent>();
        Map<DtComponent, Integer> remaining = new IdentityHashMap<DtComponent, Integer>();
        Map<DtComponent, Boolean> taken = new IdentityHashMap<DtComponent, Boolean>();
        Map<DtComponent, List<DtControlFlow>> outgoing = new IdentityHashMap<DtComponent, List<DtControlFlow>>();
        Set<DtComponent> members = Collections.newSetFromMap(new IdentityHashMap<DtComponent, Boolean>());
        members.addAll(children);

        if (flows == null || flows.isEmpty()) {
            ready.addAll(children);
        } else {
            List<DtComponent> starts = new ArrayList<DtComponent>();
            for (DtControlFlow f : flows) {
                DtComponent from = f.getFrom();
                DtComponent to = f.getTo();
                if (to != null && members.contains(to)) {
                    Integer n = remaining.get(to);
                    remaining.put(to, (n == null) ? 1 : n + 1);
                }
                if (from == null || !members.contains(from)) {
                    if (to != null && members.contains(to)) {
                        starts.add(to);
                    }
                } else {
                    List<DtControlFlow> out = outgoing.get(from);
                    if (out == null) {
                        out = new ArrayList<DtControlFlow>();
                        outgoing.put(from, out);
                    }
                    out.add(f);
                }
            }
            if (starts.isEmpty()) {
                // no start link: the children no flow leads to begin
                for (DtComponent c : children) {
                    if (!remaining.containsKey(c)) {
                        ready.add(c);
                    }
                }
            } else {
                for (DtComponent s : starts) {
                    resolve(s, true, remaining, taken, outgoing, ready, members);
                }
            }
        }

        int result = PSEUtils.CC_OK;
        Set<DtComponent> done = Collections.newSetFromMap(new IdentityHashMap<DtComponent, Boolean>());
        while (!ready.isEmpty()) {
            DtComponent child = ready.removeFirst();
            if (done.contains(child)) {
                continue;
            }
            if (cancelRequested) {
                result = PSEUtils.CC_CANCELLED;
                break;
            }
            done.add(child);
            applyDataFlowsInto(container, child, scope, log);
            DtComponent[] childPath = new DtComponent[containerPath.length + 1];
            System.arraycopy(containerPath, 0, childPath, 0, containerPath.length);
            childPath[containerPath.length] = child;
            int childCc = runWorkItem(child, childPath, scope, containerWi);
            applyDataFlowsFrom(container, child, scope, log);
            if (childCc != PSEUtils.CC_OK) {
                result = childCc;
                break;
            }
            List<DtControlFlow> out = outgoing.get(child);
            if (out != null) {
                for (DtControlFlow f : out) {
                    boolean isTaken = evalCondition(f, container, child, scope, log);
                    DtComponent to = f.getTo();
                    if (to != null && members.contains(to)) {
                        resolve(to, isTaken, remaining, taken, outgoing, ready, members);
                    }
                }
            }
        }
        return result;
    }

    /**
     * One control flow into a component has been decided. When all have been, the component is
     * ready if any was taken; otherwise it is skipped and the flows out of it are decided as not
     * taken.
     */
    private static void resolve(DtComponent target, boolean isTaken, Map<DtComponent, Integer> remaining,
            Map<DtComponent, Boolean> taken, Map<DtComponent, List<DtControlFlow>> outgoing,
            LinkedList<DtComponent> ready, Set<DtComponent> members) throws DtModelException
    {
        Integer n = remaining.get(target);
        int left = (n == null) ? 0 : n - 1;
        remaining.put(target, left);
        if (isTaken) {
            taken.put(target, Boolean.TRUE);
        }
        if (left > 0) {
            return;
        }
        if (Boolean.TRUE.equals(taken.get(target))) {
            ready.add(target);
        } else {
            List<DtControlFlow> out = outgoing.get(target);
            if (out != null) {
                for (DtControlFlow f : out) {
                    DtComponent to = f.getTo();
                    if (to != null && members.contains(to)) {
                        resolve(to, false, remaining, taken, outgoing, ready, members);
                    }
                }
            }
        }
    }

    /**
     * Evaluates the condition of a control flow with the parameters of the container and of the
     * component the flow leaves. A flow without a condition is always taken; a condition that
     * cannot be evaluated is logged and not taken.
     */
    private boolean evalCondition(DtControlFlow f, DtComponent container, DtComponent from, RunScope scope, Log log)
    {
        String condition;
        try {
            condition = f.getCondition();
        } catch (DtModelException e) {
            condition = null;
        }
        if (condition == null || condition.trim().length() == 0) {
            return true;
        }
        try {
            List<Variable> vars = new ArrayList<Variable>();
            vars.addAll(runtimeParameters(container, scope));
            vars.addAll(runtimeParameters(from, scope));
            Value v = Calculation.evalScalar(condition, vars);
            return v != null && v.getAsBoolean();
        } catch (Throwable t) {
            log.logError(t, new IString(CLASS, 45123,
                "The condition \"{0}\" of the flow from {1} could not be evaluated; the flow is not taken.",
                condition, safeName(from)));
            return false;
        }
    }

    private static String safeName(DtComponent c)
    {
        try {
            return c.getName();
        } catch (Throwable t) {
            return "?";
        }
    }

    /**
     * Maps the data flows of the container that end at a parameter of the target.
     */
    private void applyDataFlowsInto(DtComponent container, DtComponent target, RunScope scope, Log log)
        throws DtModelException
    {
        for (DtDataFlow f : container.getDataFlowList()) {
            try {
                DtVariable to = f.getTo();
                if (to != null && RunScope.ownerOf(RunScope.topLevel(to)) == target) {
                    mapDataFlow(f, scope);
                }
            } catch (Throwable t) {
                log.logError(t, new IString(CLASS, 45124, "A data flow into {0} could not be mapped.",
                    safeName(target)));
            }
        }
    }

    /**
     * Maps the data flows of the container that leave a parameter of the source and end at a
     * parameter of the container.
     */
    private void applyDataFlowsFrom(DtComponent container, DtComponent source, RunScope scope, Log log)
        throws DtModelException
    {
        for (DtDataFlow f : container.getDataFlowList()) {
            try {
                DtVariable from = f.getFrom();
                DtVariable to = f.getTo();
                if (from != null && to != null && RunScope.ownerOf(RunScope.topLevel(from)) == source
                        && RunScope.ownerOf(RunScope.topLevel(to)) == container) {
                    mapDataFlow(f, scope);
                }
            } catch (Throwable t) {
                log.logError(t, new IString(CLASS, 45125, "A data flow from {0} could not be mapped.",
                    safeName(source)));
            }
        }
    }

    /**
     * Copies the value(s) of a data flow's source into its target, honouring the indexes of
     * array element references.
     */
    static void mapDataFlow(DtDataFlow f, RunScope scope) throws Exception
    {
        Variable src = scope.getRuntimeVariable(f.getFrom());
        Variable dst = scope.getRuntimeVariable(f.getTo());
        int[] fi = indexes(f.getFromReference());
        int[] ti = indexes(f.getToReference());
        if (fi == null && ti == null) {
            copyValue(dst, src);
        } else if (dst instanceof ArrayVariable && src instanceof ArrayVariable) {
            ((ArrayVariable) dst).mapFrom(src, ti, fi);
        } else if (src instanceof ArrayVariable && dst instanceof ScalarVariable) {
            copyValue(((ScalarVariable) dst).getValueObj(), ((ArrayVariable) src).getValueObj(fi));
        } else if (dst instanceof ArrayVariable && src instanceof ScalarVariable) {
            copyValue(((ArrayVariable) dst).getValueObj(ti), ((ScalarVariable) src).getValueObj());
        } else {
            copyValue(dst, src);
        }
    }

    private static int[] indexes(DataFlowVariableReference ref) throws DtModelException
    {
        if (ref == null || ref.isFullyMapped()) {
            return null;
        }
        int[] idx = ref.getIndexes();
        return (idx == null || idx.length == 0) ? null : idx;
    }

    /**
     * Copies a variable's value(s) into another: scalars value by value (converting between data
     * types through the text form when needed), other structures by mapping.
     */
    static void copyValue(Variable dst, Variable src) throws VariableException
    {
        if (dst instanceof ScalarVariable && src instanceof ScalarVariable) {
            copyValue(((ScalarVariable) dst).getValueObj(), ((ScalarVariable) src).getValueObj());
        } else {
            dst.mapFrom(src);
        }
    }

    static void copyValue(Value dst, Value src) throws VariableException
    {
        try {
            dst.mapFrom(src);
        } catch (VariableException e) {
            dst.setValue(src.getAsString());
        } catch (RuntimeException e) {
            dst.setValue(src.getAsString());
        }
    }

    /**
     * Runs a component's runtime class as one work item, with its plug-ins, delay, timeout and
     * retries.
     */
    private int runComponent(DtComponent comp, DtComponent[] path, RunScope scope, WorkItemRecord wi, Log wiLog)
        throws Exception
    {
        MetaModel mm = comp.getMetaModel();
        if (mm == null) {
            wiLog.logError(new IString(CLASS, 45126, "Component {0} has no meta-model.", wi.compPath));
            return PSEUtils.CC_FAILED;
        }
        Component instance;
        try {
            instance = CompManager.acquire(mm);
        } catch (RtMissingPluginException e) {
            if (!comp.getComponentList().isEmpty()) {
                return runProcess(comp, path, scope, wi, wiLog);
            }
            wiLog.logError(e, new IString(CLASS, 45127, "Component {0} cannot run.", wi.compPath));
            return PSEUtils.CC_FAILED;
        } catch (RtException e) {
            wiLog.logError(e, new IString(CLASS, 45128, "Component {0} could not be initialized.", wi.compPath));
            return PSEUtils.CC_FAILED;
        }

        RtVariableCollection props = runtimeProperties(comp);
        long delay = intProperty(props, "delay", 0);
        long timeout = intProperty(props, "timeout", 0);
        int retries = (int) intProperty(props, "retry", 0);
        int keepDirType = (int) intProperty(props, "keepdirtype", RuntimeEnv.KEEP_ALWAYS);
        String workingDir = stringProperty(props, "workingdir", "");

        File localDir;
        boolean dirChosen = false;
        if (workingDir != null && workingDir.trim().length() > 0) {
            File wd = new File(workingDir.trim());
            localDir = wd.isAbsolute() ? wd : new File(jobDir, workingDir.trim());
            dirChosen = true;
        } else {
            localDir = new File(jobDir, wi.compPath.replace('.', File.separatorChar) + File.separator
                + wi.workItemId.substring(wi.workItemId.lastIndexOf('.') + 1));
        }
        wi.localDir = localDir.getAbsolutePath();

        if (delay > 0 && !sleepUnlessCancelled(delay)) {
            CompManager.release(instance);
            return PSEUtils.CC_CANCELLED;
        }

        ContextImpl ctx = new ContextImpl(comp.getName(), new RtVariableCollection(runtimeParameters(comp, scope)));
        ctx.setRunNumber(scope.getRunNumber());
        ctx.setSeed(seed);

        int result = PSEUtils.CC_FAILED;
        boolean reusable = true;
        RuntimeEnvImpl env = null;
        for (int attempt = 0; attempt <= retries; attempt++) {
            if (attempt > 0) {
                wiLog.logWarn(new IString(CLASS, 45129, "Component {0} failed; retry {1} of {2}.",
                    wi.compPath, attempt, retries));
            }
            env = new RuntimeEnvImpl(this, wi, comp, comp, mm, ctx, props, localDir, scope, path);
            List<RuntimeEnvImpl> envs = new ArrayList<RuntimeEnvImpl>();
            envs.add(env);
            List<CompRunner.PluginRun> pluginRuns = new ArrayList<CompRunner.PluginRun>();
            try {
                for (DtPlugin dp : comp.getPluginList()) {
                    MetaModel pmm = dp.getMetaModel();
                    Object o = (pmm == null) ? null : pmm.getRuntimeClassInstance(Plugin.class);
                    if (!(o instanceof Plugin)) {
                        wiLog.logWarn(new IString(CLASS, 45130, "Plug-in {0} of {1} has no runtime class.",
                            dp.getName(), wi.compPath));
                        continue;
                    }
                    Plugin p = (Plugin) o;
                    RuntimeEnvImpl penv = new RuntimeEnvImpl(this, wi, comp, dp, pmm, ctx, runtimeProperties(dp),
                        localDir, scope, path);
                    env.addPlugin(dp.getName(), p);
                    envs.add(penv);
                    pluginRuns.add(new CompRunner.PluginRun(p, new StationEnvImpl(pmm), penv));
                }
                for (RuntimeEnvImpl e : envs) {
                    e.addPluginsFrom(env);
                }
            } catch (Exception e) {
                wiLog.logError(e, new IString(CLASS, 45131, "The plug-ins of {0} could not be prepared.", wi.compPath));
                result = PSEUtils.CC_FAILED;
                break;
            }
            final RuntimeEnvImpl timeoutEnv = env;
            CompRunner runner = new CompRunner("CompRunner-" + wi.workItemId, env, instance, pluginRuns);
            runner.setScripts(comp.getPrologue(), comp.getEpilogue());
            runningEnvs.addAll(envs);
            runningRunners.add(runner);
            Throwable failure;
            try {
                if (cancelRequested) {
                    failure = new RtCancelledException(new IString(CLASS, 45132, "The job was cancelled."));
                } else {
                    failure = runner.runAndWait(timeout, new Runnable() {
                        public void run()
                        {
                            timeoutEnv.deliverMessage(new RuntimeMessages.Timeout(timeoutEnv));
                        }
                    });
                }
            } finally {
                runningRunners.remove(runner);
                runningEnvs.removeAll(envs);
                for (RuntimeEnvImpl e : envs) {
                    e.release();
                }
            }
            if (!runner.isFinished()) {
                reusable = false;
            }
            if (failure == null) {
                result = PSEUtils.CC_OK;
                break;
            }
            if (cancelRequested || failure instanceof RtCancelledException) {
                wiLog.logInfo(new IString(CLASS, 45133, "Component {0} was cancelled.", wi.compPath));
                result = PSEUtils.CC_CANCELLED;
                break;
            }
            if (failure instanceof RtTimeoutException) {
                wiLog.logError(failure, new IString(CLASS, 45134, "Component {0} timed out.", wi.compPath));
                result = PSEUtils.CC_FAILED;
            } else if (failure instanceof RtException || failure instanceof com.elranex.sdk.exception.IException) {
                wiLog.logError(failure, new IString(CLASS, 45135, "Component {0} failed: {1}", wi.compPath,
                    failure.getMessage()));
                result = PSEUtils.CC_FAILED;
            } else {
                wiLog.logSysError(failure, new IString(CLASS, 45136, "Component {0} failed with a system error: {1}",
                    wi.compPath, String.valueOf(failure)));
                result = PSEUtils.CC_SYSERROR;
                reusable = false;
            }
            if (!runner.isFinished()) {
                // the instance and context are still in use by the runner thread
                break;
            }
        }
        if (reusable) {
            CompManager.release(instance);
        } else {
            CompManager.discard(instance);
        }
        if (env != null) {
            cleanupLocalDir(env, keepDirType, result, dirChosen, wi, wiLog);
        }
        return result;
    }

    /**
     * Deletes the work item's directory as its cleanup option and keep setting say, and records
     * the size of what is left.
     */
    private void cleanupLocalDir(RuntimeEnvImpl env, int keepDirType, int result, boolean dirChosen,
            WorkItemRecord wi, Log wiLog)
    {
        File dir = env.peekLocalDir();
        if (dir == null || !dir.exists()) {
            return;
        }
        int option;
        try {
            option = env.getLocalDirCleanupOption();
        } catch (RtException e) {
            option = RuntimeEnv.CLEANUP_DEFAULT;
        }
        boolean chosen = dirChosen || env.isLocalDirChosen();
        if (option == RuntimeEnv.CLEANUP_DEFAULT) {
            boolean keep = keepDirType == RuntimeEnv.KEEP_ALWAYS
                || (keepDirType == RuntimeEnv.KEEP_ON_FAILURE && result != PSEUtils.CC_OK);
            option = (keep || chosen) ? RuntimeEnv.CLEANUP_NONE : RuntimeEnv.CLEANUP_ALL;
        }
        if (option == RuntimeEnv.CLEANUP_ALL && !chosen) {
            deleteTree(dir, true);
        } else if (option == RuntimeEnv.CLEANUP_CONTENT_ONLY || (option == RuntimeEnv.CLEANUP_ALL && chosen)) {
            deleteTree(dir, false);
        }
        wi.diskBytes = dir.exists() ? treeSize(dir) : 0;
    }

    static void deleteTree(File dir, boolean self)
    {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteTree(f, true);
                } else {
                    f.delete();
                }
            }
        }
        if (self) {
            dir.delete();
        }
    }

    static long treeSize(File f)
    {
        if (f.isFile()) {
            return f.length();
        }
        long n = 0;
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                n += treeSize(c);
            }
        }
        return n;
    }

    private boolean sleepUnlessCancelled(long ms)
    {
        long end = System.currentTimeMillis() + ms;
        while (!cancelRequested) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return true;
            }
            try {
                Thread.sleep(Math.min(left, 100));
            } catch (InterruptedException e) {
                // checked above
            }
        }
        return false;
    }

    /**
     * Runtime copies of the properties of a component or plug-in.
     */
    private static RtVariableCollection runtimeProperties(com.elranex.sdk.model.DtExecutable owner) throws Exception
    {
        RtVariableCollection props = new RtVariableCollection();
        for (DtVariable p : owner.getPropertyList()) {
            props.addMember(p.getRuntimeVariable());
        }
        return props;
    }

    private static long intProperty(RtVariableCollection props, String tag, long def)
    {
        try {
            if (props.hasTag(tag)) {
                return props.getScalarByTag(tag).getValueObj().getAsInt();
            }
        } catch (Throwable t) {
            // the default
        }
        return def;
    }

    private static String stringProperty(RtVariableCollection props, String tag, String def)
    {
        try {
            if (props.hasTag(tag)) {
                return props.getScalarByTag(tag).getValueObj().getAsString();
            }
        } catch (Throwable t) {
            // the default
        }
        return def;
    }

    // --------------------------------------------------------------------------------------
    // subflows

    /**
     * The driver and every component below it: the components whose parameters a subflow run
     * holds.
     */
    static Set<DtComponent> subflowMembers(DtComponent driver) throws DtModelException
    {
        Set<DtComponent> owned = Collections.newSetFromMap(new IdentityHashMap<DtComponent, Boolean>());
        owned.add(driver);
        LinkedList<DtComponent> todo = new LinkedList<DtComponent>(driver.getComponentList());
        while (!todo.isEmpty()) {
            DtComponent c = todo.removeFirst();
            if (owned.add(c)) {
                todo.addAll(c.getComponentList());
            }
        }
        return owned;
    }

    /**
     * The runtime parameters of the driver and of every component of its subflow, in the given
     * scope.
     */
    static List<Variable> subflowParameters(Collection<DtComponent> members, RunScope scope) throws Exception
    {
        List<Variable> result = new ArrayList<Variable>();
        for (DtComponent c : members) {
            result.addAll(runtimeParameters(c, scope));
        }
        return result;
    }

    /**
     * Runs one subflow run of a driver: its children as a process, on the values of the given
     * context.
     *
     * @param env the driver's runtime environment
     * @param ctx the subflow context (values of the driver's and the subflow's parameters)
     * @param evalMode the evaluation mode (Executor.EVAL_*)
     * @param runNumber the number of the run
     * @param id the id of the run
     * @return the results of the run
     */
    SubflowResultsImpl runSubflow(RuntimeEnvImpl env, Context ctx, int evalMode, long runNumber, String id)
        throws RtException
    {
        DtComponent driver = env.getDtComponent();
        WorkItemRecord driverWi = env.getWorkItem();
        Log log = env.getJobLog();
        try {
            Set<DtComponent> members = subflowMembers(driver);
            RunScope sub = new RunScope(env.getScope(), members, runNumber, evalMode);
            DtModelManager m = model;
            if (ctx != null) {
                for (Object o : ctx.getList()) {
                    Variable v = (Variable) o;
                    DtModelElement el = null;
                    try {
                        el = (m == null || v.getID() == null) ? null : m.getModelElement(v.getID());
                    } catch (Exception e) {
                        el = null;
                    }
                    if (el instanceof DtVariable) {
                        copyValue(sub.getRuntimeVariable((DtVariable) el), v);
                    }
                }
            }
            List<DtComponent> ordered = new ArrayList<DtComponent>();
            ordered.add(driver);
            for (DtComponent c : members) {
                if (c != driver) {
                    ordered.add(c);
                }
            }
            int result;
            if (cancelRequested || !waitWhilePaused()) {
                result = PSEUtils.CC_CANCELLED;
            } else if (!runScript(driver.getSubflowPrologue(), driver, sub, env, log)) {
                result = PSEUtils.CC_FAILED;
            } else {
                result = runFlow(driver, env.getPath(), sub, driverWi, log);
                if (result == PSEUtils.CC_OK && !runScript(driver.getSubflowEpilogue(), driver, sub, env, log)) {
                    result = PSEUtils.CC_FAILED;
                }
            }
            ContextImpl out = new ContextImpl(driver.getName());
            for (Variable v : subflowParameters(ordered, sub)) {
                out.addMember((Variable) v.clone());
            }
            out.setRunNumber(runNumber);
            out.setSeed((ctx == null) ? seed : ctx.getSeed());
            if (ctx != null) {
                out.copyMetaData(ctx);
            }
            if (dbWriteEnabled) {
                try {
                    long[] iterations = new long[driverWi.pathIterations.length + 1];
                    System.arraycopy(driverWi.pathIterations, 0, iterations, 0, driverWi.pathIterations.length);
                    iterations[iterations.length - 1] = runNumber;
                    RuntimePathDescriptor rpd = new RuntimePathDescriptor(driverWi.pathNames, iterations);
                    LocalResultStore.getInstance().addRun(jobId, modelId, modelName, rpd, driverWi.workItemId,
                        evalMode, result, true, (ctx == null) ? null : ctx.getList(), out.getList());
                } catch (Throwable t) {
                    log.logWarn(t, new IString(CLASS, 45137, "The results of subflow run {0} could not be stored.", id));
                }
            }
            // the last run's values of the subflow's components become their values in the job
            RunScope parent = env.getScope();
            for (DtComponent c : members) {
                if (c == driver) {
                    continue;
                }
                for (DtVariable p : c.getParameterList()) {
                    try {
                        copyValue(parent.getRuntimeVariable(p), sub.getRuntimeVariable(p));
                    } catch (Exception e) {
                        // the parameter keeps its earlier value
                    }
                }
            }
            synchronized (driverWi) {
                driverWi.subflowRuns++;
            }
            synchronized (subflowRuns) {
                List<int[]> runs = subflowRuns.get(driverWi.compPath);
                if (runs == null) {
                    runs = new ArrayList<int[]>();
                    subflowRuns.put(driverWi.compPath, runs);
                }
                runs.add(new int[] { result, evalMode });
            }
            return new SubflowResultsImpl(id, runNumber, result, ctx, out);
        } catch (RtException e) {
            throw e;
        } catch (Exception e) {
            throw new RtException(e, new IString(CLASS, 45138, "Subflow run {0} of {1} failed.", id,
                driverWi.compPath));
        }
    }

    /**
     * Writes a row for a component of a subflow run whose values the driver supplies (e.g. from
     * an approximation) instead of running it.
     */
    void writeSubflowParameters(RuntimeEnvImpl env, long runNumber, int evalMode, String compPath,
            VariableCollection values) throws RtException
    {
        if (!dbWriteEnabled) {
            return;
        }
        try {
            WorkItemRecord driverWi = env.getWorkItem();
            String[] names = compPath.split("\\.");
            long[] iterations = new long[names.length];
            for (int i = 0; i < names.length; i++) {
                iterations[i] = (i < driverWi.pathIterations.length) ? driverWi.pathIterations[i] : runNumber;
            }
            RuntimePathDescriptor rpd = new RuntimePathDescriptor(names, iterations);
            LocalResultStore.getInstance().addRun(jobId, modelId, modelName, rpd, driverWi.workItemId, evalMode,
                PSEUtils.CC_OK, false, null, values.getList());
        } catch (Exception e) {
            throw new RtException(e, new IString(CLASS, 45139, "The parameters of {0} could not be stored.", compPath));
        }
    }

    /**
     * Deletes the job's directory.
     */
    void deleteFiles()
    {
        if (jobDir != null && jobDir.exists()) {
            deleteTree(jobDir, true);
        }
    }
}
