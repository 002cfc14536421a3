/*
 * Runs the SDK against a StandInServer on a free local port, logging on through a generated
 * connection-profile file. @BeforeAll starts the server, logs on, sets up the global services from
 * the profile, and publishes the Twice component's descriptor. The static server, tmp and
 * mainProfile fields are shared by all tests, and @AfterAll stops the server and returns to
 * standalone mode. Tests run jobs of the model from model() and watch them through Events
 * listeners. Others read results through a ResultRequestMgr, publish and fetch library records, or
 * start extra servers to see what happens when a server stops or comes back on the same port.
 */
package com.elranex.system.pse;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.SDKUtils;
import com.elranex.library.common.DescriptorJar;
import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.RequestVariableDescriptor;
import com.elranex.sdk.frapi.ResultRequestMgr;
import com.elranex.sdk.frapi.ResultRequestMgrFactory;
import com.elranex.sdk.frapi.event.ResultEvent;
import com.elranex.sdk.frapi.event.ResultListener;
import com.elranex.sdk.frapi.event.ResultStatusEvent;
import com.elranex.sdk.library.Library;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.library.PublishInfo;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.pse.JobInfoValue;
import com.elranex.sdk.pse.PSE;
import com.elranex.sdk.pse.PSEServerNotRunningException;
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.pse.SysFiper;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.runtime.AbstractComponent;
import com.elranex.sdk.runtime.JobMonitorEvent;
import com.elranex.sdk.runtime.JobMonitorListener;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RunInfo;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.version.Version;
import com.elranex.server.standin.StandInServer;
import com.elranex.system.sdk.frapi.AbstractResultRetriever;
import com.elranex.system.sdk.frapi.ResultRetrieverACS;
import com.elranex.system.sdk.library.EJBLibraryImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A connection profile with a server support directory naming the server stand-in: logon, jobs,
 * JMS job monitoring, results and the library go through PSEImpl / EJBLibraryImpl and the
 * server's EJB interfaces. The job's model is Task1 -> C1, C1 a small test component (y = 2 x)
 * that is published to the server's library.
 */
public class RemoteProfileTest
{
    /**
     * The metamodel name is shared by the descriptor published in logon() and by component C1 in
     * model(), so the job's C1 resolves to Twice.
     */
    static final String MM = "com.elranex.test.remote.Twice";

    /** The test component: y = 2 x. */
    public static class Twice extends AbstractComponent
    {
        /**
         * Reads x as a real and writes 2x to y; with x = 4 this gives the 8.0 read back in
         * resultsOfAServerJobAreReadThroughTheServer. Any failure is rethrown as RtException.
         */
        public void execute(RuntimeEnv env) throws RtException
        {
            try {
                double x = env.getContext().getScalarParameter("x").getValueObj().getAsReal();
                env.getContext().getScalarParameter("y").getValueObj().setValue(2 * x);
            } catch (Exception e) {
                throw new RtException(e);
            }
        }
    }

    /**
     * Started in logon() and stopped in backToStandalone(); every test without its own server
     * talks to this one.
     */
    static StandInServer server;

    /**
     * The JUnit temporary directory, kept so profile(), the descriptor jar and the library check
     * can use it.
     */
    static File tmp;

    /**
     * The shared server's profile, kept so a test that logs on elsewhere can switch the global
     * connection back with SysFiper.initConnection.
     */
    static ConnectionProfile mainProfile;

    @BeforeAll
    static void logon(@TempDir File dir) throws Exception
    {
        tmp = dir;
        server = new StandInServer("Test server", new File(dir, "server-data"));
        // Port 0 lets the server pick a free port, which getPort() then supplies to the profile.
        server.start("localhost", 0);
        mainProfile = logonWith(profile(server.getPort()));
        // Sets up the global services from this profile; the first test checks that
        // SysPSE.getPSE() and SysLibrary.getLibrary() then give the remote implementations.
        SysFiper.defaultInit(mainProfile);

        // the component is published to the server's library through EJBLibraryImpl
        String path = "com/elranex/test/remote/Twice.xml";
        // Declares x as a Real input and y as a Real output, both starting at 0, with Twice as the
        // runtime class; name and version 1.0.0 are what createComponent(MM, ...) in model() looks
        // up.
        String xml = "<MetaModel name=\"" + MM + "\" version=\"1.0.0\" supername=\"com.elranex.system.component.Activity\""
            + " superversion=\"1.*\"><DisplayName>Twice</DisplayName>"
            + "<Runtime type=\"com.elranex.sdk.runtime.Component\">" + Twice.class.getName() + "</Runtime><Variables>"
            + "<Variable name=\"x\" type=\"com.elranex.datatype.Real\" structure=\"scalar\" role=\"parameter\" mode=\"input\"><Value>0</Value></Variable>"
            + "<Variable name=\"y\" type=\"com.elranex.datatype.Real\" structure=\"scalar\" role=\"parameter\" mode=\"output\"><Value>0</Value></Variable>"
            + "</Variables></MetaModel>";
        // The descriptor is stored in twice.jar under path.
        DescriptorJar.publish(new File(dir, "twice.jar"), path, xml);
    }

    @AfterAll
    static void backToStandalone() throws Exception
    {
        server.stop();
        // Stops the shared server first, then resets the logon to standalone so later code does
        // not keep the remote connection.
        Logon.initStandalone();
    }

    /**
     * Writes a profile naming the stand-in's server support directory of the installation
     * (server/standin), with the server's port.
     */
    static File profile(int port) throws Exception
    {
        Properties p = new Properties();
        p.setProperty("Sys_ProfileDescription", "Server " + port);
        // Names the server support directory "standin" plus the host and port; the file is named
        // server<port>.cpr, so each server gets its own file.
        p.setProperty("Sys_ServerSupportDir", "standin");
        p.setProperty("host", "localhost");
        p.setProperty("port", String.valueOf(port));
        File cpr = new File(tmp, "server" + port + ".cpr");
        OutputStream out = new FileOutputStream(cpr);
        p.store(out, null);
        out.close();
        return cpr;
    }

    /** Logs on with the profile at the console, without prompting; null if the logon failed. */
    static ConnectionProfile logonWith(File cpr)
    {
        Properties p = new Properties();
        // No prompting, console mode and zero retries, so a failed logon returns at once instead
        // of waiting for input.
        p.setProperty(Logon.PROP_PROMPT, "NO");
        p.setProperty(Logon.PROP_PROMPTMODE, "CONSOLE");
        Logon logon = new Logon(p);
        logon.setRetries(0);
        logon.doLogon(cpr.getAbsolutePath());
        return logon.getConnectionProfile();
    }

    static DtModelManager model() throws Exception
    {
        // Task1 is the root with x as input and y as output, and C1 (the Twice metamodel) sits
        // inside it. The data flows carry Task1.x into C1.x and C1.y back to Task1.y, so a job
        // input of x = 3 should yield y = 6.
        DtModelManager m = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        m.setRootComponent(task);
        task.addParameter(DtModelManager.createScalarVariable("x", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        task.addParameter(DtModelManager.createScalarVariable("y", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        DtComponent c1 = DtModelManager.createComponent(MM, "C1");
        task.addComponent(c1);
        task.addDataFlow(DtModelManager.createDataFlow(task.getParameter("x"), c1.getParameter("x")));
        task.addDataFlow(DtModelManager.createDataFlow(c1.getParameter("y"), task.getParameter("y")));
        task.addControlFlow(DtModelManager.createControlFlow(null, c1));
        task.addControlFlow(DtModelManager.createControlFlow(c1, null));
        return m;
    }

    /** Collects the events a listener receives. */
    static class Events implements JobMonitorListener
    {
        /**
         * The events list is guarded by the object's monitor, since both jobEvent and states are
         * synchronized. The latch opens on the first job event with status DONE; any later DONE
         * event counts down an already-zero latch, which has no effect.
         */
        final List<JobMonitorEvent> events = new ArrayList<JobMonitorEvent>();
        final CountDownLatch ended = new CountDownLatch(1);

        public synchronized void jobEvent(JobMonitorEvent e)
        {
            events.add(e);
            if (e.getEventType() == JobMonitorEvent.TYPE_JOB && e.getStatus() == PSEUtils.JOB_STATUS_DONE) {
                ended.countDown();
            }
        }

        /**
         * Turns job events into "job <status>" and work-item events into "<component> <status>
         * <completion code>", for example "Task1.C1 4 10"; events of any other type are dropped.
         */
        synchronized List<String> states()
        {
            List<String> s = new ArrayList<String>();
            for (JobMonitorEvent e : events) {
                if (e.getEventType() == JobMonitorEvent.TYPE_JOB) {
                    s.add("job " + e.getStatus());
                } else if (e.getEventType() == JobMonitorEvent.TYPE_WORKITEM) {
                    s.add(e.getCompName() + " " + e.getStatus() + " " + e.getCompletionCode());
                }
            }
            return s;
        }
    }

    @Test
    void jobRunsOnTheServerAndIsMonitoredOverJms() throws Exception
    {
        PSE pse = SysPSE.getPSE();
        // The global PSE must be the remote implementation, not a local one, and the user id must
        // be the JVM's user name.
        assertTrue(pse instanceof PSEImpl);
        assertFalse(pse.isLocal());
        assertEquals(System.getProperty("user.name"), pse.getUserId());
        assertTrue(SysLibrary.getLibrary() instanceof EJBLibraryImpl);
        assertTrue(SDKUtils.verifyACSBuildLevel(null));

        Events fromRunInfo = new Events();
        RunInfo ri = new RunInfo();
        ri.setModel(model());
        ri.addJobInputVariable("x", 3.0);
        // One listener is given through RunInfo at creation, the other is added after creation but
        // before runJob; the later assertion requires both to record the same sequence.
        ri.setJobMonitorListener(fromRunInfo);
        JobInfoValue job = pse.createJob(ri);
        assertTrue(job.getId().startsWith(StandInServer.JOB_ID_PREFIX), job.getId());
        Events added = new Events();
        pse.addJobMonitorListener(job.getId(), added);
        pse.runJob(job.getId());

        // Each await waits up to 60 seconds for that listener's DONE job event.
        assertTrue(fromRunInfo.ended.await(60, TimeUnit.SECONDS));
        assertTrue(added.ended.await(60, TimeUnit.SECONDS));
        // The job's completion code is 10, the same code C1's finishing work-item event carries in
        // "Task1.C1 4 10".
        assertEquals(10, pse.getJob(job.getId(), false).getCc());
        boolean listed = false;
        for (Object o : pse.getJobList()) {
            String id = ((JobInfoValue) o).getId();
            assertTrue(id.startsWith(StandInServer.JOB_ID_PREFIX), "the server lists only its own jobs: " + id);
            listed |= id.equals(job.getId());
        }
        assertTrue(listed);
        // containsAll checks only that these events are present, not their order; the next
        // assertion compares the full sequences of the two listeners.
        assertTrue(fromRunInfo.states().containsAll(List.of("Task1.C1 1 0", "Task1.C1 4 10", "job 2", "job 3")),
            fromRunInfo.states().toString());
        assertEquals(fromRunInfo.states(), added.states());
        // Exactly one work item of Task1.C1 finished with code 10.
        assertEquals(1, pse.getJobWorkItemSummary(job.getId()).getComponentWorkItemSummary("Task1.C1")
            .getNumFinished(10));
        pse.removeJobMonitorListener(job.getId(), added);
    }

    @Test
    void resultsOfAServerJobAreReadThroughTheServer() throws Exception
    {
        PSE pse = SysPSE.getPSE();
        DtModelManager m = model();
        RunInfo ri = new RunInfo();
        ri.setModel(m);
        ri.addJobInputVariable("x", 4.0);
        String id = pse.createJob(ri).getId();
        // For a job created on this server, the retriever chosen by job id is the ACS kind.
        assertTrue(AbstractResultRetriever.getRetriever(id) instanceof ResultRetrieverACS);

        // asynchronous: the retriever learns of new rows and of the job's end over JMS
        DtComponent task = m.getRootComponent();
        ResultRequestMgr mgr = ResultRequestMgrFactory.createInstanceWithAllVariables(id,
            new DtComponentPathDescriptor(task));
        final CountDownLatch complete = new CountDownLatch(1);
        // Only status events matter here: the latch opens when the results are reported complete.
        mgr.addResultListener(new ResultListener() {
            public void resultEvent(ResultEvent e)
            {
            }

            public void resultStatusEvent(ResultStatusEvent e)
            {
                if (e.getStatus() == ResultStatusEvent.STATUS_TYPE_RESULTS_COMPLETE) {
                    complete.countDown();
                }
            }

            public void resultSetStructureChanged()
            {
            }

            public boolean isSwingListener()
            {
                return false;
            }
        });
        // Asynchronous retrieval is requested before runJob, so the listener is in place for the
        // whole run.
        mgr.getAsynchronousResults();
        pse.runJob(id);
        assertTrue(complete.await(60, TimeUnit.SECONDS));
        FiperResultSet rs = mgr.getResultSetSnapShot();
        assertEquals(1, rs.getNumRows());
        // Row 1 holds the single run: x = 4 through Twice gives y = 8.0, and the row's job id is
        // the one created above.
        assertEquals(8.0, rs.getValue(1, new RequestVariableDescriptor(task.getParameter("y"), null, 2)).getAsReal());
        assertEquals(id, rs.getRowDescriptor(1).getJobId());
        ResultRequestMgrFactory.release(mgr);
    }

    @Test
    void libraryPublishesAndFetchesThroughTheServer() throws Exception
    {
        Library lib = SysLibrary.getLibrary();
        PublishInfo pi = new PublishInfo();
        pi.name = "remote.test.Data";
        pi.version = Version.create("1.2.0");
        pi.type = 1;
        pi.theBytes = "contents".getBytes(StandardCharsets.UTF_8);
        pi.addNameValue("kind", "remote-test");
        // The record is published with version 1.2.0 and one name/value pair, "kind" =
        // "remote-test".
        lib.publish(pi);

        // Fetching with a null version gives back the published bytes and version 1.2.0.
        LibraryRecord rec = lib.fetch("remote.test.Data", null, false);
        assertArrayEquals(pi.theBytes, rec.getBytes());
        assertEquals("1.2.0", rec.getVersion().toString());
        // Searching by the name/value pair finds exactly the one record.
        assertEquals(1, lib.find(List.of("kind"), List.of("remote-test")).size());
        assertTrue(new File(tmp, "server-data/library").isDirectory(), "kept in the server's folder");
        // the fetch's own exception comes back in the reply
        assertThrows(LibraryException.class, () -> lib.fetch("remote.test.Missing", null, false));
    }

    @Test
    void aServerThatIsDownGivesPSEServerNotRunningException() throws Exception
    {
        StandInServer other = new StandInServer("Other", new File(tmp, "other-data"));
        other.start("localhost", 0);
        File cpr = profile(other.getPort());
        // This PSEImpl is built directly from the other server's profile, so the global connection
        // to the shared server is not touched.
        PSEImpl pse = new PSEImpl(new ConnectionProfile(cpr));
        assertTrue(pse.isAvailable());
        // connected, then the server goes down: given up after one attempt to reconnect
        pse.allowConnectionAbandonment(true);
        other.stop();
        assertFalse(pse.isAvailable());
        assertThrows(PSEServerNotRunningException.class, () -> pse.createJob());
        // never reached: at once, and the logon's connection test fails
        assertThrows(PSEServerNotRunningException.class, () -> new PSEImpl(new ConnectionProfile(cpr)).getJobList());
        try {
            assertNull(logonWith(cpr));
        } finally {
            // logonWith changes the global connection, so it is pointed back at mainProfile in
            // finally, even when the assertion fails.
            SysFiper.initConnection(mainProfile);
        }
    }

    @Test
    void aLostConnectionIsReconnectedWhenTheServerComesBack() throws Exception
    {
        StandInServer first = new StandInServer("Restarted", new File(tmp, "restarted-data"));
        first.start("localhost", 0);
        // The second server reuses this port and the same name and data folder, so to the client
        // it looks like the same server coming back.
        final int port = first.getPort();
        PSEImpl pse = new PSEImpl(new ConnectionProfile(profile(port)));
        final List<Integer> states = new ArrayList<Integer>();
        // Records each status the PSE reports; the list is locked because the callback may run on
        // another thread.
        pse.addPSEStatusLister(s -> {
            synchronized (states) {
                states.add(s);
            }
        });
        assertEquals("Restarted", pse.getACSDescriptor().getACSName());
        first.stop();
        final StandInServer second = new StandInServer("Restarted", new File(tmp, "restarted-data"));
        // Starts the second server after 500 ms on its own thread, while the main thread is
        // already blocked in the next getACSDescriptor call.
        Thread restart = new Thread(() -> {
            try {
                Thread.sleep(500);
                second.start("localhost", port);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        restart.start();
        try {
            // abandonment is not allowed: the call waits for the server to come back
            assertEquals("Restarted", pse.getACSDescriptor().getACSName());
            // The recorded statuses must be exactly idle, reconnecting, then idle again.
            assertEquals(List.of(PSE.IDLE, PSE.RECONNECTING, PSE.IDLE), states);
        } finally {
            // Joined before stopping, so the second server has been started (or its start has
            // failed) by the time stop is called.
            restart.join();
            second.stop();
        }
    }
}
