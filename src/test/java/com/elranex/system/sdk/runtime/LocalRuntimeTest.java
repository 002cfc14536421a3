/*
 * Runs real jobs on the local PSE in a standalone session. start publishes two test component
 * descriptors, Scale and Sweep, as jars in a temp directory, and model builds the chain Task1 ->
 * C1 -> C2 from Scale. submit creates and starts a job with an Events listener, whose latches let
 * a test wait for the job or for C1 without fixed sleeps. output reads a finished job's values
 * from LocalResultStore. The tests share the static pse and the published descriptors, so jobs
 * from earlier tests stay in the same job list. They cover a normal run, a driver with a subflow,
 * prologue and epilogue scripts, a failing component, cancel, pause and resume, and export and
 * import of a job archive.
 */
package com.elranex.system.sdk.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.i18n.IString;
import com.elranex.library.common.DescriptorJar;
import com.elranex.sdk.frapi.ResultRow;
import com.elranex.sdk.frapi.WireVariable;
import com.elranex.sdk.gui.Utils;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.Script;
import com.elranex.sdk.pse.ExportOptions;
import com.elranex.sdk.pse.ImportOptions;
import com.elranex.sdk.pse.JobInfoValue;
import com.elranex.sdk.pse.JobLogValue;
import com.elranex.sdk.pse.JobStateException;
import com.elranex.sdk.pse.PSE;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.pse.WorkInfoValue;
import com.elranex.sdk.runtime.AbstractComponent;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.JobMonitorEvent;
import com.elranex.sdk.runtime.JobMonitorListener;
import com.elranex.sdk.runtime.RtCancelledException;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RunInfo;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.RuntimeMessage;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.runtime.SysRuntime;
import com.elranex.sdk.runtime.WorkItemSummary;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.Variable;
import com.elranex.system.sdk.frapi.LocalResultStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs of the local runtime: Task1 -> C1 -> C2, two instances of a small test component
 * ("com.elranex.test.Scale", y = x * factor) registered through the local library.
 */
public class LocalRuntimeTest
{
    /**
     * Metamodel name of Scale, used both in its descriptor XML and to create C1, C2 and C.
     */
    static final String MM = "com.elranex.test.Scale";

    /**
     * The test component: y = x * factor, after sleeping "sleep" milliseconds (ending early on a
     * cancel message); "fail" makes it throw.
     */
    public static class Scale extends AbstractComponent
    {
        /**
         * Polls checkMessages every 20 ms while sleeping, so a cancel ends the component within
         * about that time instead of after the full sleep. After the sleep it checks fail, then
         * checks that the thread-bound SysRuntime calls see this env with zero retries, and only
         * then computes y.
         */
        public void execute(RuntimeEnv env) throws RtException
        {
            try {
                long sleep = env.getScalarPropertyByTag("sleep").getValueObj().getAsInt();
                long end = System.currentTimeMillis() + sleep;
                while (System.currentTimeMillis() < end) {
                    RuntimeMessage m = env.checkMessages();
                    if (m != null && m.getType() == RuntimeMessage.TYPE_JOBCANCELLED) {
                        throw new RtCancelledException("cancelled");
                    }
                    Thread.sleep(20);
                }
                if (env.getScalarPropertyByTag("fail").getValueObj().getAsBoolean()) {
                    throw new RtException("Scale was told to fail");
                }
                // A mismatch here fails the component, so a successful job also shows that execute
                // ran with its own runtime environment bound to the thread.
                if (SysRuntime.getRuntimeEnv() != env || !SysRuntime.getRuntimeLocalDir().equals(env.getLocalDir())
                        || env.getComponentAPI().getInt("NumRetries") != 0) {
                    throw new RtException("not on its runtime thread");
                }
                double x = env.getContext().getScalarParameter("x").getValueObj().getAsReal();
                double f = env.getScalarPropertyByTag("factor").getValueObj().getAsReal();
                env.getContext().getScalarParameter("y").getValueObj().setValue(x * f);
                // Logged as a warning with x filled in. For C2 in a run with x = 3 this reads
                // "scaled 6", which runJobThroughTwoComponents looks for in the job log.
                env.getJobLog().logWarn(new IString(Scale.class, -1, "scaled {0}", x));
            } catch (InterruptedException e) {
                throw new RtCancelledException(e);
            } catch (RtException e) {
                throw e;
            } catch (Exception e) {
                throw new RtException(e);
            }
        }
    }

    /**
     * A driver: runs its subflow for x = 1, 2, 3 and sums the subflow's y into "total".
     */
    public static class Sweep extends AbstractComponent
    {
        /**
         * Each pass takes a fresh subflow context, sets its x to i, runs the subflow and blocks
         * until it ends. With the default factor 2, the total is 2 + 4 + 6 = 12. A failed subflow
         * run stops the loop with an RtException.
         */
        public void execute(RuntimeEnv env) throws RtException
        {
            try {
                double total = 0;
                for (int i = 1; i <= 3; i++) {
                    Context ctx = env.getSubflowContext();
                    ctx.getScalarParameter("x").getValueObj().setValue((double) i);
                    SubflowResults res = env.getExecutor().waitForSubflow(env.getExecutor().runSubflow(ctx));
                    if (!res.wasSucessful()) {
                        throw new RtException("subflow run failed");
                    }
                    total += res.getOutputContext().getScalarParameter("y").getValueObj().getAsReal();
                }
                env.getContext().getScalarParameter("total").getValueObj().setValue(total);
            } catch (RtException e) {
                throw e;
            } catch (Exception e) {
                throw new RtException(e);
            }
        }
    }

    /**
     * Set once in start and used by every test and helper.
     */
    static PSE pse;

    /**
     * Both descriptors are published here, before any test creates a component of their metamodel
     * names. Scale's XML sets the property defaults factor = 2, sleep = 0 and fail = false, each
     * with a tag so that getPropertyByTag finds it.
     */
    @BeforeAll
    static void start(@TempDir File tmp) throws Exception
    {
        Logon.initStandalone();
        pse = SysPSE.getPSE();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<MetaModel name=\"" + MM + "\" version=\"1.0.0\" supername=\"com.elranex.system.component.Activity\" superversion=\"1.*\">\n"
            + "  <DisplayName>Scale</DisplayName>\n"
            + "  <Runtime type=\"com.elranex.sdk.runtime.Component\">" + Scale.class.getName() + "</Runtime>\n"
            + "  <Variables>\n"
            + "    <Variable name=\"x\" type=\"com.elranex.datatype.Real\" structure=\"scalar\" role=\"parameter\" mode=\"input\"><Value>0</Value></Variable>\n"
            + "    <Variable name=\"y\" type=\"com.elranex.datatype.Real\" structure=\"scalar\" role=\"parameter\" mode=\"output\"><Value>0</Value></Variable>\n"
            + "    <Variable name=\"factor\" tag=\"factor\" type=\"com.elranex.datatype.Real\" structure=\"scalar\" role=\"property\" mode=\"input\"><Value>2</Value></Variable>\n"
            + "    <Variable name=\"sleep\" tag=\"sleep\" type=\"com.elranex.datatype.Integer\" structure=\"scalar\" role=\"property\" mode=\"input\"><Value>0</Value></Variable>\n"
            + "    <Variable name=\"fail\" tag=\"fail\" type=\"com.elranex.datatype.Bool\" structure=\"scalar\" role=\"property\" mode=\"input\"><Value>false</Value></Variable>\n"
            + "  </Variables>\n"
            + "</MetaModel>\n";
        DescriptorJar.publish(new File(tmp, "scale.jar"), "com/elranex/test/Scale.xml", xml);
        // Sweep derives from the Process metamodel and declares no variables; driverRunsItsSubflow
        // adds its parameters on the model.
        publish(tmp, "Sweep", "com.elranex.system.component.Process", Sweep.class.getName(), "");
    }

    /**
     * Writes a one-entry descriptor jar named after the component, holding a minimal metamodel XML
     * at com/elranex/test/<name>.xml; variables is inserted as raw XML.
     */
    static void publish(File dir, String name, String superName, String runtime, String variables) throws Exception
    {
        String path = "com/elranex/test/" + name + ".xml";
        String xml = "<MetaModel name=\"com.elranex.test." + name + "\" version=\"1.0.0\" supername=\"" + superName
            + "\" superversion=\"1.*\"><DisplayName>" + name + "</DisplayName>"
            + "<Runtime type=\"com.elranex.sdk.runtime.Component\">" + runtime + "</Runtime>"
            + "<Variables>" + variables + "</Variables></MetaModel>";
        DescriptorJar.publish(new File(dir, name + ".jar"), path, xml);
    }

    /** Task1 (x in, y out) -> C1 -> C2 with Task1.x -> C1.x, C1.y -> C2.x, C2.y -> Task1.y. */
    static DtModelManager model(long sleepC1, boolean failC1) throws Exception
    {
        // sleepC1 and failC1 go only into C1's tagged properties, so C2 always runs with sleep 0
        // and fail false.
        DtModelManager m = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        m.setRootComponent(task);
        DtScalarVariable tx = DtModelManager.createScalarVariable("x", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        DtScalarVariable ty = DtModelManager.createScalarVariable("y", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null);
        task.addParameter(tx);
        task.addParameter(ty);
        DtComponent c1 = DtModelManager.createComponent(MM, "C1");
        DtComponent c2 = DtModelManager.createComponent(MM, "C2");
        task.addComponent(c1);
        task.addComponent(c2);
        ((DtScalarVariable) c1.getPropertyByTag("sleep")).getValueObj().setValue(sleepC1);
        ((DtScalarVariable) c1.getPropertyByTag("fail")).getValueObj().setValue(failC1);
        task.addDataFlow(DtModelManager.createDataFlow(task.getParameter("x"), c1.getParameter("x")));
        task.addDataFlow(DtModelManager.createDataFlow(c1.getParameter("y"), c2.getParameter("x")));
        task.addDataFlow(DtModelManager.createDataFlow(c2.getParameter("y"), task.getParameter("y")));
        // Control starts at C1 (null source), passes to C2, and ends after C2 (null target).
        task.addControlFlow(DtModelManager.createControlFlow(null, c1));
        task.addControlFlow(DtModelManager.createControlFlow(c1, c2));
        task.addControlFlow(DtModelManager.createControlFlow(c2, null));
        return m;
    }

    /** Collects the events of a job; a latch opens at each work item event of C1. */
    static class Events implements JobMonitorListener
    {
        /**
         * The listener is called from runtime threads while the test thread reads the events, so
         * every method is synchronized and tests wait on the latches.
         */
        final List<JobMonitorEvent> events = new ArrayList<JobMonitorEvent>();
        final CountDownLatch c1Started = new CountDownLatch(1);
        final CountDownLatch c1Done = new CountDownLatch(1);
        final CountDownLatch ended = new CountDownLatch(1);

        public synchronized void jobEvent(JobMonitorEvent e)
        {
            events.add(e);
            // Any C1 work item event with a status other than STARTED opens c1Done; further
            // countDown calls on an open latch do nothing.
            if (e.getEventType() == JobMonitorEvent.TYPE_WORKITEM && "Task1.C1".equals(e.getCompName())) {
                (e.getStatus() == PSEUtils.WI_STATE_STARTED ? c1Started : c1Done).countDown();
            }
            // Opens when a job-level event arrives with JOB_STATUS_DONE; every test awaits this
            // latch before reading results.
            if (e.getEventType() == JobMonitorEvent.TYPE_JOB && e.getStatus() == PSEUtils.JOB_STATUS_DONE) {
                ended.countDown();
            }
        }

        /**
         * Statuses of the job-level events, in arrival order.
         */
        synchronized List<Integer> jobStates()
        {
            List<Integer> s = new ArrayList<Integer>();
            for (JobMonitorEvent e : events) {
                if (e.getEventType() == JobMonitorEvent.TYPE_JOB) {
                    s.add(e.getStatus());
                }
            }
            return s;
        }

        /**
         * True once any work item event for the path has arrived, whatever its status, so false
         * means the component never got that far.
         */
        synchronized boolean started(String path)
        {
            for (JobMonitorEvent e : events) {
                if (e.getEventType() == JobMonitorEvent.TYPE_WORKITEM && path.equals(e.getCompName())) {
                    return true;
                }
            }
            return false;
        }
    }

    static String submit(DtModelManager m, double x, Events events) throws Exception
    {
        RunInfo ri = new RunInfo();
        ri.setModel(m);
        ri.addJobInputVariable("x", x);
        ri.setJobMonitorListener(events);
        JobInfoValue job = pse.createJob(ri);
        // Right after createJob, and before runJob, the job reports status 7.
        assertEquals(7, pse.getJobStatus(job.getId()).getStatus());
        pse.runJob(job.getId());
        return job.getId();
    }

    static double output(String jobId, String[] path, String name) throws Exception
    {
        // Expects exactly one result row for the path. Returns the first output wire variable with
        // the name, skipping an input of the same name.
        List<ResultRow> rows = LocalResultStore.getInstance().getRows(jobId, path, Boolean.FALSE);
        assertEquals(1, rows.size());
        for (Object o : rows.get(0).getWireVariableList()) {
            WireVariable wv = (WireVariable) o;
            if (wv.getName().equals(name) && wv.getMode() == Variable.MODE_OUTPUT) {
                return wv.getValueObj().getAsReal();
            }
        }
        throw new AssertionError("no output " + name);
    }

    @Test
    void runJobThroughTwoComponents() throws Exception
    {
        Events events = new Events();
        // With factor 2 at both stages, C1 gives y = 3 * 2 = 6 and C2 gives y = 6 * 2 = 12, which
        // flows back to Task1.y.
        String id = submit(model(0, false), 3.0, events);
        assertTrue(events.ended.await(60, TimeUnit.SECONDS));
        // Local jobs get ids starting with LOCAL_; the finished job shows status 3 and completion
        // code 10.
        assertTrue(id.startsWith("LOCAL_"));
        JobInfoValue job = pse.getJob(id, true);
        assertEquals(3, job.getStatus());
        assertEquals(10, job.getCc());
        assertEquals(12.0, output(id, new String[] { "Task1" }, "y"), 1e-12);
        assertEquals(6.0, output(id, new String[] { "Task1", "C1" }, "y"), 1e-12);

        // C1 logs "scaled 3" and C2 logs "scaled 6". The last entry reading "scaled 6" decides,
        // and it must come from Task1.C2 with a work item id.
        boolean scaled = false;
        for (Object o : pse.getLogsForJob(id)) {
            JobLogValue lv = (JobLogValue) o;
            if (lv.getMsg() != null && lv.getMsg().getMessage().equals("scaled 6")) {
                scaled = "Task1.C2".equals(lv.getFullCompPathName()) && lv.getWorkItemID() != null;
            }
        }
        assertTrue(scaled, "the component's log entry is in the job log");

        // There is one finished work item each for Task1, C1 and C2, listed by component path in
        // that order.
        WorkItemSummary s = pse.getJobWorkItemSummary(id);
        assertEquals(3, s.getNumFinished());
        assertEquals(0, s.getNumRunning());
        assertEquals(List.of("Task1", "Task1.C1", "Task1.C2"), new ArrayList<String>(s.getCompPathList()));
        assertEquals(1, s.getComponentWorkItemSummary("Task1.C2").getNumFinished(10));
        // The listener saw job states 8, 2 and 3 in that order, plus at least one non-STARTED
        // event for C1.
        assertEquals(List.of(8, 2, 3), events.jobStates());
        assertTrue(events.c1Done.getCount() == 0);
    }

    @Test
    void driverRunsItsSubflow() throws Exception
    {
        // Task1 holds Sweep, whose subflow is a single Scale C wired x in and y out; Sweep.total
        // flows to Task1.result.
        DtModelManager m = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        m.setRootComponent(task);
        task.addParameter(DtModelManager.createScalarVariable("result", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        DtComponent sweep = DtModelManager.createComponent("com.elranex.test.Sweep", "Sweep");
        task.addComponent(sweep);
        sweep.addParameter(DtModelManager.createScalarVariable("x", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        sweep.addParameter(DtModelManager.createScalarVariable("y", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        sweep.addParameter(DtModelManager.createScalarVariable("total", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        DtComponent c = DtModelManager.createComponent(MM, "C");
        sweep.addComponent(c);
        sweep.addDataFlow(DtModelManager.createDataFlow(sweep.getParameter("x"), c.getParameter("x")));
        sweep.addDataFlow(DtModelManager.createDataFlow(c.getParameter("y"), sweep.getParameter("y")));
        sweep.addControlFlow(DtModelManager.createControlFlow(null, c));
        task.addDataFlow(DtModelManager.createDataFlow(sweep.getParameter("total"), task.getParameter("result")));
        task.addControlFlow(DtModelManager.createControlFlow(null, sweep));

        Events events = new Events();
        RunInfo ri = new RunInfo();
        ri.setModel(m);
        ri.setJobMonitorListener(events);
        String id = pse.createJob(ri).getId();
        pse.runJob(id);
        assertTrue(events.ended.await(60, TimeUnit.SECONDS));
        // result = 2 * (1 + 2 + 3) = 12. C finishes three times with code 10, once per subflow
        // run, and Sweep's subflow summary counts three.
        assertEquals(10, pse.getJobStatus(id).getCompletionCode());
        assertEquals(12.0, output(id, new String[] { "Task1" }, "result"), 1e-12);
        // With Boolean.TRUE the store returns three rows under Task1.Sweep, matching its three
        // passes.
        assertEquals(3, LocalResultStore.getInstance().getRows(id, new String[] { "Task1", "Sweep" }, Boolean.TRUE).size());
        WorkItemSummary s = pse.getJobWorkItemSummary(id);
        assertEquals(3, s.getComponentWorkItemSummary("Task1.Sweep.C").getNumFinished(10));
        assertEquals(3, s.getComponentWorkItemSummary("Task1.Sweep").getSubflowSummary().getCount());
    }

    @Test
    void prologueAndEpilogueScriptsRunAroundTheComponent() throws Exception
    {
        DtModelManager m = model(0, false);
        DtComponent c1 = m.getRootComponent().getComponent("C1");
        c1.setPrologue(Script.Language.JYTHON, "{var x} = {var x} + 1");
        c1.setEpilogue(Script.Language.DYNAMICJAVA, "{var y} = {var y} * 10;");
        Events events = new Events();
        String id = submit(m, 3.0, events);
        assertTrue(events.ended.await(60, TimeUnit.SECONDS));
        // C1: x = 3 + 1, y = 4 * 2 * 10; C2: y = 80 * 2
        assertEquals(80.0, output(id, new String[] { "Task1", "C1" }, "y"), 1e-12);
        assertEquals(160.0, output(id, new String[] { "Task1" }, "y"), 1e-12);

        // The same model runs again with C1's epilogue replaced by one that assigns to a variable
        // C1 does not have. That job ends with completion code 40, and C2 never starts.
        c1.setEpilogue(Script.Language.JYTHON, "{var nothing} = 1");
        Events failed = new Events();
        String id2 = submit(m, 3.0, failed);
        assertTrue(failed.ended.await(60, TimeUnit.SECONDS));
        assertEquals(40, pse.getJobStatus(id2).getCompletionCode());
        assertFalse(failed.started("Task1.C2"));
    }

    @Test
    void failingComponentStopsTheFlow() throws Exception
    {
        Events events = new Events();
        // fail = true on C1 makes Scale throw right after its zero sleep. C1's single work item
        // finishes with code 40, C2 never starts, and getLogsSevereThan with 3 returns entries.
        String id = submit(model(0, true), 1.0, events);
        assertTrue(events.ended.await(60, TimeUnit.SECONDS));
        assertEquals(40, pse.getJobStatus(id).getCompletionCode());
        assertFalse(events.started("Task1.C2"));
        assertEquals(1, pse.getJobWorkItemSummary(id).getComponentWorkItemSummary("Task1.C1").getNumFinished(40));
        assertFalse(pse.getLogsSevereThan(id, 3).isEmpty());
    }

    @Test
    void cancelRunningJob() throws Exception
    {
        Events events = new Events();
        // C1 sleeps 20 s, so it is still running when cancelled. The job is expected to end well
        // within the 20 s wait because Scale polls for the cancel message every 20 ms.
        String id = submit(model(20000, false), 1.0, events);
        assertTrue(events.c1Started.await(60, TimeUnit.SECONDS));
        List<String> running = new ArrayList<String>();
        // While C1 runs, the running work items are Task1 and Task1.C1 in that order, the job is
        // in the local system's active list, and the local station runs at least these two.
        for (Object o : pse.getRunningWorkItems(id)) {
            running.add(((WorkInfoValue) o).compPath);
        }
        assertEquals(List.of("Task1", "Task1.C1"), running);
        boolean active = false;
        for (Object o : pse.getActiveSystemStatus("local").getJobList()) {
            active |= ((JobInfoValue) o).getId().equals(id);
        }
        assertTrue(active);
        assertTrue(pse.getStation("local").getRunningWorkItems() >= 2);
        // A cancelled job ends with completion code 20 and shows state 4 among its job states; a
        // second cancel throws JobStateException.
        pse.cancelJob(id);
        assertTrue(events.ended.await(20, TimeUnit.SECONDS));
        assertEquals(20, pse.getJobStatus(id).getCompletionCode());
        assertFalse(events.started("Task1.C2"));
        assertTrue(events.jobStates().contains(4));
        assertThrows(JobStateException.class, () -> pse.cancelJob(id));
    }

    @Test
    void pauseThenResume() throws Exception
    {
        Events events = new Events();
        // C1 sleeps 600 ms, which leaves time to pause while it runs; x = 2 gives 2 * 2 * 2 = 8 at
        // the end.
        String id = submit(model(600, false), 2.0, events);
        assertTrue(events.c1Started.await(60, TimeUnit.SECONDS));
        // Pausing reports status 5 at once, yet C1 still completes.
        pse.pauseJob(id);
        assertEquals(5, pse.getJobStatus(id).getStatus());
        assertTrue(events.c1Done.await(20, TimeUnit.SECONDS));
        // The extra 300 ms gives C2 time to start if the pause did not hold it back.
        Thread.sleep(300);
        assertFalse(events.started("Task1.C2"), "no work item starts while paused");
        assertEquals(5, pse.getJobStatus(id).getStatus());
        pse.resumeJob(id);
        assertTrue(events.ended.await(60, TimeUnit.SECONDS));
        assertEquals(10, pse.getJobStatus(id).getCompletionCode());
        assertEquals(8.0, output(id, new String[] { "Task1" }, "y"), 1e-12);
        List<Integer> states = events.jobStates();
        // State 5 is not the first job state, and a state 2 follows it after the resume.
        assertTrue(states.indexOf(5) > 0 && states.lastIndexOf(2) > states.indexOf(5));
    }

    @Test
    void exportAndImportZrf(@TempDir File tmp) throws Exception
    {
        Events events = new Events();
        // x = 5 gives 5 * 2 * 2 = 20 for Task1.y, both in this job and in each imported copy.
        String id = submit(model(0, false), 5.0, events);
        assertTrue(events.ended.await(60, TimeUnit.SECONDS));
        LocalPSE local = (LocalPSE) pse;
        File zrf = new File(tmp, "job.zrf");
        ExportOptions eo = new ExportOptions();
        eo.setIncludeFiperFiles(true);
        local.exportJob(id, zrf, eo);

        // The imported job gets a new id but keeps the status, completion code, output, log count
        // and three finished work items, and it records the exported job's id as its origin.
        JobInfoValue imported = local.importJob(zrf, new ImportOptions(), false);
        assertNotEquals(id, imported.getId());
        assertEquals(3, imported.getStatus());
        assertEquals(10, imported.getCc());
        assertEquals(id, imported.getImportInfoValue().getOrigJobId());
        assertEquals(20.0, output(imported.getId(), new String[] { "Task1" }, "y"), 1e-12);
        assertEquals(pse.getLogsForJob(id).size(), pse.getLogsForJob(imported.getId()).size());
        assertEquals(3, pse.getJobWorkItemSummary(imported.getId()).getNumFinished());
        assertNotNull(pse.getImportDetailsByOrigJobId(null, id));

        // work items in a class that an export does not write are refused
        File foreign = new File(tmp, "foreign.zrf");
        // Copies the archive entry by entry. In WorkItems.dat it writes the first serialized
        // object back and appends a TreeMap after it. Each new ZipEntry carries only the name, so
        // sizes and checksums are computed again. The ObjectOutputStream is flushed rather than
        // closed, so the zip stream stays open for the next entry.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zrf));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(foreign))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(e.getName()));
                if (e.getName().equals("WorkItems.dat")) {
                    ObjectOutputStream items = new ObjectOutputStream(out);
                    items.writeObject(new ObjectInputStream(in).readObject());
                    items.writeObject(new TreeMap<String, List<int[]>>());
                    items.flush();
                } else {
                    in.transferTo(out);
                }
            }
        }
        assertThrows(PSEException.class, () -> local.importJob(foreign, new ImportOptions(), false));

        System.setProperty("fiper.command.nogui", "true");
        // A second import of the same archive, through Utils.importJobs, yields another copy of
        // the job with y = 20.
        JobInfoValue[] viaGui = Utils.importJobs(new File[] { zrf });
        assertEquals(1, viaGui.length);
        assertEquals(20.0, output(viaGui[0].getId(), new String[] { "Task1" }, "y"), 1e-12);

        // Deleting one imported job shrinks the job list by exactly one.
        Collection before = pse.getJobList();
        pse.deleteJob(imported.getId());
        assertEquals(before.size() - 1, pse.getJobList().size());
    }
}
