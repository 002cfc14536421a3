/*
 * Tests that the visual wizard builds a viewer from a plug-in meta-model published at start-up,
 * and that the viewer follows the runs stored in LocalResultStore. register publishes a descriptor
 * whose Editor entry names RunsViewerEditor. The wizard looks that meta-model up for a component,
 * and RunsViewerEditor asks for the component's parameters and builds a RunsViewer. RunsViewer
 * records the row count of a fresh result snapshot each time dataChanged is called, and await
 * polls that count. The first test feeds one job through addRun, the second runs two jobs on a
 * Task, and both are skipped without a display.
 */
package com.elranex.sdk.visual.viewers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.gui.visual.VisualWizard;
import com.elranex.library.common.DescriptorJar;
import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.visual.Visual;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualEditorWizard;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.system.sdk.frapi.LocalResultStore;
import com.elranex.system.sdk.visual.VisualJobsTest;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An external viewer (the caller's: it counts the runs it is told about) made by the visual
 * wizard for a component, kept current as runs arrive. Needs a display: run under xvfb-run with
 * java.awt.headless=false.
 */
class ExternalViewerTest
{
    /**
     * This name is published by register and handed to the wizard, and the made viewer's
     * meta-model must report it.
     */
    static final String MM = "com.elranex.test.viewer.Runs";
    /**
     * This is the local job that addRun writes to. The first test starts and ends it.
     */
    static final String JOB = "LOCAL_VIEWER_TEST";

    /** Shows its runs outside the page, so it has no visual component. */
    public static class RunsViewer extends AbstractViewer
    {
        /**
         * The count starts at -1, so await cannot take an untouched viewer for one showing zero
         * runs. It is volatile so the polling test thread sees writes from whichever thread calls
         * dataChanged.
         */
        volatile int rows = -1;

        public RunsViewer(DtComponent c) throws VisualException
        {
            super(c);
        }

        /**
         * Each call reads a new snapshot and keeps only its row count. A ResultException is
         * rethrown wrapped in VisualException, the only exception this method may throw.
         */
        protected void dataChanged() throws VisualException
        {
            try {
                rows = getResultProvider().getResultSetSnapShot().getNumRows();
            } catch (ResultException e) {
                throw new VisualException(e);
            }
        }

        protected VisualComponent createVisualUI()
        {
            return null;
        }
    }

    public static class RunsViewerEditor extends AbstractViewerEditor
    {
        protected ArrayList getRequiredVariables(DtComponent c) throws com.elranex.sdk.model.exceptions.DtModelException
        {
            // The editor asks for every parameter of the component: x and y on C1 in the first
            // test, x alone on the Task in the second.
            return new ArrayList(c.getParameterList());
        }

        protected Visual newVisual(DtComponent c, VisualOptions o) throws VisualException
        {
            // The options are not used. Every visual made is a new RunsViewer on the component
            // given, which the first test checks with assertSame.
            return new RunsViewer(c);
        }
    }

    /**
     * Sets x, and y to 2x, then stores one run for JOB with those values. The last path id and the
     * work item name both derive from x. For example, x = 2 gives ids {1, 2} and the name "wi2.0",
     * so each run gets its own path.
     */
    static void addRun(DtComponent c, double x) throws Exception
    {
        ((DtScalarVariable)c.getParameter("x")).getValueObj().setValue(x);
        ((DtScalarVariable)c.getParameter("y")).getValueObj().setValue(2 * x);
        LocalResultStore.getInstance().addRun(JOB, c.getModelId(), "m",
            new RuntimePathDescriptor(new String[] {"Task1", "C1"}, new long[] {1, (long)x}), "wi" + x, 0, 10, false,
            null, c.getParameterList());
    }

    static void await(RunsViewer v, int rows) throws Exception
    {
        // Polls every 20 ms for up to 20 s, then asserts, so a viewer that never catches up fails
        // with the last count seen instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (v.rows != rows && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(rows, v.rows);
    }

    @BeforeAll
    static void register(@TempDir File tmp) throws Exception
    {
        Logon.initStandalone();
        // The descriptor jar goes into the temporary directory. The meta-model's super is the
        // visual Plugin meta-model, and its Editor element, typed as VisualEditorWizard, names
        // RunsViewerEditor.
        DescriptorJar.publish(new File(tmp, "viewer.jar"), "test/RunsViewer.xml", "<MetaModel name=\"" + MM
            + "\" version=\"1.0.0\" supername=\"com.elranex.system.visual.Plugin\" superversion=\"1.*\">"
            + "<DisplayName>Runs viewer</DisplayName>"
            + "<Editor type=\"" + VisualEditorWizard.class.getName() + "\">" + RunsViewerEditor.class.getName() + "</Editor>"
            + "</MetaModel>");
    }

    /** The visual wizard for the viewer on a component over jobs; its only page, the summary, is passed over. */
    static VisualWizard wizard(DtComponent c, List<String> jobs) throws Exception
    {
        // The wizard starts from a path to the component and the published meta-model, with no
        // parent window.
        VisualWizard wiz = new VisualWizard(null, new DtComponentPathDescriptor(c),
            MetaModelManager.instance().lookupMetaModel(MM));
        wiz.setSelectedJobs(jobs);
        // initPages runs on the event thread. Its checked exceptions are wrapped so invokeAndWait
        // rethrows them as InvocationTargetException and the test fails.
        SwingUtilities.invokeAndWait(() -> {
            try {
                wiz.initPages();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // No user step follows, so the wizard must already count as finished and its visuals can
        // be read straight away.
        assertTrue(wiz.isFinished());
        return wiz;
    }

    @Test
    void wizardMakesTheViewerWhichFollowsTheRuns() throws Exception
    {
        // Without a display, the test is skipped rather than failed.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        DtModelManager m = DtModelManager.createEmptyModel();
        // The names Task1 and C1 are the ones in the run path addRun stores.
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        m.setRootComponent(task);
        DtComponent c = DtModelManager.createComponent("com.elranex.component.Calculator", "C1");
        task.addComponent(c);
        c.addParameter(DtModelManager.createScalarVariable("x", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        c.addParameter(DtModelManager.createScalarVariable("y", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        // The job is started before the first run is stored and ended in finally, so a failed
        // assertion does not leave it open.
        LocalResultStore.getInstance().startJob(JOB, null);
        addRun(c, 1);

        // The wizard is declared outside the try so finally can dispose of it. It stays null if
        // wizard() throws, which the null check covers.
        VisualWizard wiz = null;
        try {
            wiz = wizard(c, List.of(JOB));
            Visual[] made = wiz.getVisuals();
            assertEquals(1, made.length);
            RunsViewer v = (RunsViewer)made[0];
            assertSame(c, v.getComponent());
            assertEquals(MM, v.getMetaModel().getName());
            // The run stored before the wizard was built must show first. The run added after it
            // must then bring the count to 2.
            await(v, 1);
            addRun(c, 2);
            await(v, 2);
        } finally {
            LocalResultStore.getInstance().endJob(JOB);
            if (wiz != null)
                wiz.dispose();
        }
    }

    /** On a Task, a process component, the viewer shows the runs of two local jobs of it. */
    @Test
    void viewerOnATaskShowsTheRunsOfTwoLocalJobs() throws Exception
    {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        DtModelManager m = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        m.setRootComponent(task);
        task.addParameter(DtModelManager.createScalarVariable("x", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        List<String> jobs = new ArrayList<String>();
        // Runs two jobs on the Task, with x = 1 and x = 2. Each returned name is collected for the
        // wizard to select.
        for (double x = 1; x <= 2; x++)
            jobs.add(VisualJobsTest.run(task, x));
        VisualWizard wiz = wizard(task, jobs);
        try {
            RunsViewer v = (RunsViewer)wiz.getVisuals()[0];
            await(v, 2);
            // The snapshot spans both jobs, so reading x from every row must give exactly {1.0,
            // 2.0}.
            FiperResultSet rs = v.getResultProvider().getResultSetSnapShot();
            Set<Double> xs = new HashSet<Double>();
            while (rs.next())
                xs.add(rs.getDouble("x"));
            assertEquals(Set.of(1.0, 2.0), xs);
        } finally {
            // The wizard is disposed even when an assertion above fails.
            wiz.dispose();
        }
    }
}
