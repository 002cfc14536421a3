package com.elranex.system.station;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.model.Script;
import com.elranex.sdk.model.ScriptEvaluator;
import com.elranex.sdk.model.exceptions.ScriptException;
import com.elranex.sdk.runtime.Component;
import com.elranex.sdk.runtime.Plugin;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RtTimeoutException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.StationEnv;
import com.elranex.sdk.vars.VariableCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one work item of a component on a runtime thread of its own: the component's prologue
 * script, configEnvironment, preExecute, the plug-ins' preExecute, execute, the plug-ins'
 * postExecute, postExecute and the epilogue script.
 * While it runs, the thread's runtime environment and local directory are available through
 * {@link #getThreadRuntimeEnv()} and {@link #getThreadLocalDir()}.
 */
public class CompRunner implements Runnable
{
    private static final transient Class CLASS = CompRunner.class;

    /** Time a component gets to end by itself after a timeout message, in milliseconds. */
    private static final long TIMEOUT_GRACE_MS = 2000;

    /** Application name under which parameters keep how they are given to scripts. */
    public static final String SCRIPT_APPLICATION = "Script";

    private static final ThreadLocal<CompRunner> current = new ThreadLocal<CompRunner>();

    /**
     * A plug-in taking part in the work item, with the environments it is given.
     */
    public static class PluginRun
    {
        final Plugin plugin;
        final StationEnv stationEnv;
        final RuntimeEnv runtimeEnv;

        /**
         * @param plugin the plug-in instance
         * @param stationEnv the environment its initialize and destroy get
         * @param runtimeEnv the environment its preExecute and postExecute get
         */
        public PluginRun(Plugin plugin, StationEnv stationEnv, RuntimeEnv runtimeEnv)
        {
            this.plugin = plugin;
            this.stationEnv = stationEnv;
            this.runtimeEnv = runtimeEnv;
        }
    }

    private final RuntimeEnv env;

    private final Component component;

    private final List<PluginRun> plugins;

    private final String name;

    private volatile Thread thread;

    private volatile Throwable failure;

    private volatile boolean finished = false;

    private Script prologue;

    private Script epilogue;

    /**
     * @param name name of the runtime thread
     * @param env the work item's runtime environment
     * @param component the component instance (initialized)
     * @param plugins the plug-ins of the component, may be null
     */
    public CompRunner(String name, RuntimeEnv env, Component component, List<PluginRun> plugins)
    {
        this.name = name;
        this.env = env;
        this.component = component;
        this.plugins = (plugins == null) ? new ArrayList<PluginRun>() : plugins;
    }

    /**
     * Sets the scripts run before and after the component; either may be null.
     */
    public void setScripts(Script prologue, Script epilogue)
    {
        this.prologue = prologue;
        this.epilogue = epilogue;
    }

    /**
     * Evaluates a prologue or epilogue script on a component's parameters: <code>{var name}</code>
     * stands for a parameter (a changed value is written back), and the globals jobLog, runtimeEnv
     * and localDir are set when known. Nothing happens for a null or empty script.
     *
     * @param script the script, may be null
     * @param env the work item's runtime environment, may be null
     * @param log the log the script writes to
     * @param params the parameters the script sees
     * @throws ScriptException if the script fails
     * @throws RtException if the local directory cannot be created
     */
    public static void evalScript(Script script, RuntimeEnv env, Log log, VariableCollection params)
        throws ScriptException, RtException
    {
        if (script == null || script.getText().trim().length() == 0) {
            return;
        }
        Map<String, Object> globals = new HashMap<String, Object>();
        globals.put(ScriptEvaluator.GLOBAL_JOBLOG, log);
        if (env != null) {
            globals.put(ScriptEvaluator.GLOBAL_RUNENV, env);
            globals.put(ScriptEvaluator.GLOBAL_LOCALDIR, env.getLocalDir());
        }
        script.createEvaluator(log).eval(script.getText(), globals, params, SCRIPT_APPLICATION);
    }

    /**
     * @return the local directory of the work item running on this thread
     * @throws RtException if this is not a runtime thread
     */
    public static File getThreadLocalDir() throws RtException
    {
        CompRunner r = current.get();
        if (r == null) {
            throw new RtException(new IString(CLASS, 40301, "The current thread does not run a component."));
        }
        return r.env.getLocalDir();
    }

    /**
     * @return true if the current thread runs a component
     */
    public static boolean isRuntimeThread()
    {
        return current.get() != null;
    }

    /**
     * @return the runtime environment of the work item running on this thread, or null
     */
    public static RuntimeEnv getThreadRuntimeEnv()
    {
        CompRunner r = current.get();
        return (r == null) ? null : r.env;
    }

    /**
     * Runs the work item on a new runtime thread and waits for it.
     *
     * @param timeoutMs time limit in milliseconds, 0 or less for none
     * @param onTimeout called when the time limit is reached, before the thread is interrupted;
     *     may be null
     * @return the failure of the work item, or null if it succeeded
     * @throws InterruptedException if the waiting thread is interrupted
     */
    public Throwable runAndWait(long timeoutMs, Runnable onTimeout) throws InterruptedException
    {
        Thread t = new Thread(this, name);
        t.setDaemon(true);
        thread = t;
        t.start();
        if (timeoutMs > 0) {
            t.join(timeoutMs);
            if (t.isAlive()) {
                if (onTimeout != null) {
                    onTimeout.run();
                }
                t.join(TIMEOUT_GRACE_MS);
                if (t.isAlive()) {
                    t.interrupt();
                    t.join(TIMEOUT_GRACE_MS);
                }
                if (!finished || failure == null) {
                    failure = new RtTimeoutException(new IString(CLASS, 40302,
                        "The component did not end within {0} ms.", timeoutMs));
                }
                return failure;
            }
        } else {
            t.join();
        }
        return failure;
    }

    /**
     * Interrupts the runtime thread, e.g. when the job is cancelled.
     */
    public void interrupt()
    {
        Thread t = thread;
        if (t != null && t.isAlive()) {
            t.interrupt();
        }
    }

    /**
     * @return true once the life cycle has ended
     */
    public boolean isFinished()
    {
        return finished;
    }

    public void run()
    {
        current.set(this);
        List<PluginRun> initialized = new ArrayList<PluginRun>();
        List<PluginRun> started = new ArrayList<PluginRun>();
        try {
            evalScript(prologue, env, env.getJobLog(), env.getContext());
            component.configEnvironment(env);
            component.preExecute(env);
            for (PluginRun p : plugins) {
                p.plugin.initialize(p.stationEnv);
                initialized.add(p);
                p.plugin.preExecute(p.runtimeEnv);
                started.add(p);
            }
            component.execute(env);
            Throwable pluginFailure = postPlugins(started);
            started.clear();
            component.postExecute(env);
            if (pluginFailure != null) {
                failure = pluginFailure;
            } else {
                evalScript(epilogue, env, env.getJobLog(), env.getContext());
            }
        } catch (Throwable t) {
            failure = t;
            postPlugins(started);
        } finally {
            for (PluginRun p : initialized) {
                try {
                    p.plugin.destroy(p.stationEnv);
                } catch (Throwable t) {
                    if (failure == null) {
                        failure = t;
                    }
                }
            }
            finished = true;
            current.remove();
        }
    }

    /**
     * Calls postExecute of the started plug-ins, last started first; returns the first failure.
     */
    private static Throwable postPlugins(List<PluginRun> started)
    {
        Throwable first = null;
        for (int i = started.size() - 1; i >= 0; i--) {
            PluginRun p = started.get(i);
            try {
                p.plugin.postExecute(p.runtimeEnv);
            } catch (Throwable t) {
                if (first == null) {
                    first = t;
                }
            }
        }
        return first;
    }
}
