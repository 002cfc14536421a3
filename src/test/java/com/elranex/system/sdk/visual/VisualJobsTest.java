/*
 * Runs visual plug-ins against the results of real local jobs. start publishes descriptor jars for
 * a Square component and for the test line graph and table plug-ins, builds Task1 around one
 * Square, and runs three jobs with x = 1, 2 and 3. All tests share those job ids and that model
 * through static fields. The line and table helpers configure a visual, attach a result request
 * over chosen jobs and initialize it, and ys, image and count read back what a visual shows. Tests
 * that add visuals, pages or components to the shared task remove them again in finally blocks.
 */
package com.elranex.system.sdk.visual;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.visual.host.VisualPageHost;
import com.elranex.library.common.DescriptorJar;
import com.elranex.sdk.frapi.FRAPIRunGrader;
import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.RequestVariableDescriptor;
import com.elranex.sdk.frapi.ResultRequestMgr;
import com.elranex.sdk.frapi.ResultRequestMgrFactory;
import com.elranex.sdk.frapi.ResultsDataFilter;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.runtime.AbstractComponent;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RunInfo;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.visual.AbstractCoreTableComponent;
import com.elranex.sdk.visual.Visual;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualConfig2D;
import com.elranex.sdk.visual.VisualConfigEditor;
import com.elranex.sdk.visual.VisualDataModel2D;
import com.elranex.sdk.visual.VisualFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.graphs.AbstractLineGraph;
import com.elranex.sdk.visual.graphs.AbstractLineGraphEditor;
import com.elranex.sdk.visual.options.LineVisualOptions;
import com.elranex.sdk.visual.tables.AbstractTable;
import com.elranex.sdk.visual.tables.AbstractTableEditor;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.system.sdk.frapi.LocalResultStore;
import com.elranex.system.sdk.model.ProblemInfoImpl;
import com.elranex.system.sdk.runtime.RunModel;
import com.elranex.system.sdk.visual.datamodel.TableModelImpl;

import com.elranex.common.gui.visual.VisualWizard;
import com.elranex.sdk.visual.wizardpages.TwoParameterChooserPage;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The visual jobs on results of local jobs: a caller's line graph and results table (plug-ins
 * registered through the local library) over a Task whose component computes y = 2x and z = x^2.
 */
public class VisualJobsTest
{
    /**
     * Metamodel names published by start: the component, and the line and table plug-ins that are
     * looked up again by name.
     */
    static final String COMP_MM = "com.elranex.test.visual.Square";
    static final String LINE_MM = "com.elranex.test.visual.Line";
    static final String TABLE_MM = "com.elranex.test.visual.Table";

    /** y = 2x, z = x * x */
    public static class Square extends AbstractComponent
    {
        /**
         * Reads x from the runtime context and writes the two outputs, so a run with x = 3 yields
         * y = 6 and z = 9. Any failure is rethrown as RtException.
         */
        public void execute(RuntimeEnv env) throws RtException
        {
            try {
                double x = env.getContext().getScalarParameter("x").getValueObj().getAsReal();
                env.getContext().getScalarParameter("y").getValueObj().setValue(2 * x);
                env.getContext().getScalarParameter("z").getValueObj().setValue(x * x);
            } catch (Exception e) {
                throw new RtException(e);
            }
        }
    }

    /** The caller's line graph and its editor. */
    public static class TestLine extends AbstractLineGraph
    {
        public TestLine(DtComponent c) throws com.elranex.sdk.visual.VisualException
        {
            super(c);
        }
    }

    public static class TestLineEditor extends AbstractLineGraphEditor
    {
        protected Visual newVisual(DtComponent c, VisualOptions o) throws com.elranex.sdk.visual.VisualException
        {
            TestLine v = new TestLine(c);
            // Options are applied only when the editor passes them; otherwise the graph keeps what
            // its constructor set.
            if (o != null)
                v.setVisualOptions(o);
            return v;
        }
    }

    /** The caller's results table and its editor. */
    public static class TestTable extends AbstractTable
    {
        public TestTable(DtComponent c) throws com.elranex.sdk.visual.VisualException
        {
            super(c);
        }
    }

    public static class TestTableEditor extends AbstractTableEditor
    {
        protected Visual newVisual(DtComponent c, VisualOptions o) throws com.elranex.sdk.visual.VisualException
        {
            // The table is built from the component alone; the options argument is not used here.
            return new TestTable(c);
        }
    }

    /**
     * Ids of the three jobs run in start, added in order for x = 1, 2, 3, so z is 1, 4, 9. Tests
     * pass subLists or copies of this list.
     */
    static List<String> jobs = new ArrayList<String>();
    /**
     * Root Task1 of the model that every job and visual here is built on. record and the grading
     * test change its parameter values and problem info.
     */
    static DtComponent task;

    /**
     * Logs on standalone first, so SysPSE serves the local PSE used by create and runJob. The
     * descriptors are published before model(), which creates S1 from COMP_MM.
     */
    @BeforeAll
    static void start(@TempDir File tmp) throws Exception
    {
        Logon.initStandalone();
        publish(tmp, "square", "<MetaModel name=\"" + COMP_MM + "\" version=\"1.0.0\" supername=\"com.elranex.system.component.Activity\" superversion=\"1.*\">"
            + "<DisplayName>Square</DisplayName>"
            + "<Runtime type=\"com.elranex.sdk.runtime.Component\">" + Square.class.getName() + "</Runtime>"
            + "<Variables>" + var("x", "input") + var("y", "output") + var("z", "output") + "</Variables></MetaModel>");
        publish(tmp, "line", visualDescriptor(LINE_MM, "Test Line", TestLineEditor.class));
        publish(tmp, "table", visualDescriptor(TABLE_MM, "Test Table", TestTableEditor.class));
        task = model();
        for (int x = 1; x <= 3; x++)
            jobs.add(run(task, x));
    }

    /**
     * XML for a real scalar parameter of the given mode with a default of 0; e.g. var("x",
     * "input") declares the Square's input.
     */
    static String var(String name, String mode)
    {
        return "<Variable name=\"" + name + "\" type=\"com.elranex.datatype.Real\" structure=\"scalar\" role=\"parameter\" mode=\""
            + mode + "\"><Value>0</Value></Variable>";
    }

    /**
     * XML for a plug-in metamodel under the visual Plugin supertype, naming the given editor class
     * as a VisualEditorWizard editor.
     */
    static String visualDescriptor(String name, String display, Class editor)
    {
        return "<MetaModel name=\"" + name + "\" version=\"1.0.0\" supername=\"com.elranex.system.visual.Plugin\" superversion=\"1.*\">"
            + "<DisplayName>" + display + "</DisplayName>"
            + "<Editor type=\"" + com.elranex.sdk.visual.VisualEditorWizard.class.getName() + "\">" + editor.getName() + "</Editor>"
            + "</MetaModel>";
    }

    static void publish(File tmp, String name, String xml) throws Exception
    {
        // Writes the XML as entry test/<name>.xml into <name>.jar inside the temporary directory.
        DescriptorJar.publish(new File(tmp, name + ".jar"), "test/" + name + ".xml", xml);
    }

    /** Task1 (x in, y and z out) running S1 (a Square). */
    static DtComponent model() throws Exception
    {
        // Task1 carries x, y and z itself and forwards them through data flows: x into S1, and
        // S1's y and z back out. A job's input x therefore shows up as Task1's outputs.
        DtModelManager m = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        m.setRootComponent(task);
        task.addParameter(DtModelManager.createScalarVariable("x", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        task.addParameter(DtModelManager.createScalarVariable("y", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        task.addParameter(DtModelManager.createScalarVariable("z", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        DtComponent s1 = DtModelManager.createComponent(COMP_MM, "S1");
        task.addComponent(s1);
        task.addDataFlow(DtModelManager.createDataFlow(task.getParameter("x"), s1.getParameter("x")));
        task.addDataFlow(DtModelManager.createDataFlow(s1.getParameter("y"), task.getParameter("y")));
        task.addDataFlow(DtModelManager.createDataFlow(s1.getParameter("z"), task.getParameter("z")));
        return task;
    }

    /**
     * Creates the job without running it, so callers can run it themselves or later.
     */
    public static String create(DtComponent task, double x) throws Exception
    {
        RunInfo ri = new RunInfo();
        ri.setModel(task.getModelManager());
        ri.addJobInputVariable("x", x);
        return SysPSE.getPSE().createJob(ri).getId();
    }

    public static String run(DtComponent task, double x) throws Exception
    {
        // Returns only after the job has ended, so its results are in the local store when the id
        // is added to jobs.
        String id = create(task, x);
        runJob(id);
        return id;
    }

    public static void runJob(String id) throws Exception
    {
        SysPSE.getPSE().runJob(id);
        // Bounded at 60 000 ms.
        RunModel.getInstance(id).waitForEnd(60000);
    }

    /** Writes a run of Task1 with x (z = x * x) as the local runtime does. */
    static void record(String jobId, double x) throws Exception
    {
        ((DtScalarVariable) task.getParameter("x")).getValueObj().setValue(x);
        ((DtScalarVariable) task.getParameter("y")).getValueObj().setValue(2 * x);
        ((DtScalarVariable) task.getParameter("z")).getValueObj().setValue(x * x);
        // Stores the current Task1 parameters as one run of the job, with x as the run index in
        // the path descriptor. For x = 4 the run is Task1 index 4 and the string argument is
        // "wi4.0". The parameter values set just above are what get stored, so they must be set
        // first.
        LocalResultStore.getInstance().addRun(jobId, task.getModelId(), "m",
            new RuntimePathDescriptor(new String[] {"Task1"}, new long[] {(long) x}), "wi" + x, 0, 10, false, null,
            task.getParameterList());
    }

    static VariableDescriptor desc(DtComponent c, String name, int mode) throws Exception
    {
        // Callers here pass mode 1 for x and 2 for y and z.
        return new RequestVariableDescriptor(c.getParameter(name), null, mode);
    }

    /** A configured line graph of z against x over the runs of the jobs. */
    static TestLine line(DtComponent task, List<String> jobIds) throws Exception
    {
        // Plots z (Y) against x (X), one point per run of the given jobs.
        VisualConfig2D config = VisualFactory.createVisualConfig2D();
        config.setTitle("z vs. x");
        config.addParameter(desc(task, "x", 1), VisualConfig.X);
        config.addParameter(desc(task, "z", 2), VisualConfig.Y);
        TestLine v = new TestLine(task);
        v.setMetaModel(MetaModelManager.instance().lookupMetaModel(LINE_MM));
        v.setVisualConfig(config);
        v.setTemplateMode(false);
        // The request is built from the config's own parameter set, so it fetches exactly the
        // variables the graph plots.
        ResultRequestMgr mgr = ResultRequestMgrFactory.createInstanceWithVarDesc(jobIds, new DtComponentPathDescriptor(task),
            new ArrayList(config.getParameterSet()));
        // Both result fetches are made before the provider is handed to the visual and the visual
        // is initialized.
        mgr.getSynchronousResults();
        mgr.getAsynchronousResults();
        v.setResultProvider(mgr);
        v.initialize();
        return v;
    }

    static TestTable table(DtComponent task, List<String> jobIds) throws Exception
    {
        // All three parameters go on X. The table then shows them as columns after a run column,
        // four in all, as the table test asserts.
        VisualConfigEditor config = (VisualConfigEditor) VisualFactory.createVisualConfig();
        config.setTitle("runs");
        for (String n : new String[] {"x", "y", "z"})
            config.addParameter(desc(task, n, n.equals("x") ? 1 : 2), VisualConfig.X);
        TestTable t = new TestTable(task);
        t.setMetaModel(MetaModelManager.instance().lookupMetaModel(TABLE_MM));
        t.setVisualConfig(config);
        t.setTemplateMode(false);
        ResultRequestMgr mgr = ResultRequestMgrFactory.createInstanceWithVarDesc(jobIds, new DtComponentPathDescriptor(task),
            new ArrayList(config.getParameterSet()));
        // Only the synchronous fetch is made before initialize.
        mgr.getSynchronousResults();
        t.setResultProvider(mgr);
        t.initialize();
        return t;
    }

    /**
     * fetch refreshes the data model, so repeated calls see runs written since the last one. Index
     * 1 holds the plotted values, which for these graphs are z; index 0 holds x.
     */
    static double[] ys(Visual v) throws Exception
    {
        VisualDataModel2D m = (VisualDataModel2D) v.getVisualDataModel();
        m.fetch();
        // An empty array when there is no series yet, so polling loops can compare lengths before
        // any run arrives.
        return m.getNumDataSeries() == 0 ? new double[0] : m.getDataSeries(0).getValues(1);
    }

    static BufferedImage image(Visual v) throws Exception
    {
        // Renders a 400 × 300 PNG through AbstractVisual, then decodes it for pixel counts.
        byte[] png = ((com.elranex.sdk.visual.AbstractVisual) v).getImage(400, 300, "image/png");
        assertNotNull(png);
        return ImageIO.read(new ByteArrayInputStream(png));
    }

    /**
     * Counts pixels whose RGB exactly equals the colour, ignoring alpha through the 0xffffff mask.
     * Shades that differ by any channel are not counted.
     */
    static int count(BufferedImage img, Color c)
    {
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                if ((img.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff))
                    n++;
        return n;
    }

    /**
     * The colour this test expects for the first series' line and points.
     */
    static final Color SERIES0 = new Color(31, 90, 200);

    @Test
    void lineGraphShowsTheRunsFollowsNewRunsAndWritesAPng(@TempDir File dir) throws Exception
    {
        // Jobs 1 and 2 only: x = 1, 2 gives z = 1, 4.
        TestLine v = line(task, jobs.subList(0, 2));
        assertArrayEquals(new double[] {1, 4}, ys(v));
        VisualDataModel2D m = (VisualDataModel2D) v.getVisualDataModel();
        assertArrayEquals(new double[] {1, 2}, m.getDataSeries(0).getValues(0));

        // a job of more runs: the graph shows its runs as they are written
        v.setJobsToDisplay(jobs, new DtComponentPathDescriptor(task));
        // Switching to all three jobs adds the run of x = 3, so z = 9.
        assertArrayEquals(new double[] {1, 4, 9}, ys(v));
        String live = "LOCAL_VISUALS_LIVE";
        // Opens a job in the local store with no runs yet, so runs can be recorded into it while
        // the graph watches.
        LocalResultStore.getInstance().startJob(live, null);
        List<String> four = new ArrayList<String>(jobs);
        four.add(live);
        v.setJobsToDisplay(four, new DtComponentPathDescriptor(task));
        // Records x = 4 then x = 5. After each one it polls up to 20 s until the graph has x
        // points, i.e. 4 then 5.
        for (int x = 4; x <= 5; x++)
        {
            record(live, x);
            long end = System.currentTimeMillis() + 20000;
            while (ys(v).length < x && System.currentTimeMillis() < end)
                Thread.sleep(20);
        }
        // Ends the job only after both runs are seen, so the final check covers all five points:
        // 1, 4, 9, 16, 25.
        LocalResultStore.getInstance().endJob(live);
        assertArrayEquals(new double[] {1, 4, 9, 16, 25}, ys(v));

        BufferedImage img = image(v);
        assertEquals(400, img.getWidth());
        // More than 20 pixels in the series colour shows that the line and points were drawn, not
        // just axes.
        assertTrue(count(img, SERIES0) > 20, "the line and its points are drawn");
        File png = new File(dir, "line.png");
        // A second size, 640 × 480, is written to a file and read back to check its width.
        Files.write(png.toPath(), v.getImage(640, 480, "image/png"));
        assertEquals(640, ImageIO.read(png).getWidth());
    }

    static JMenuItem item(JPopupMenu menu, String menuText, String itemText)
    {
        // Looks only one level down: top-level JMenu entries of the popup, then their items. It
        // returns null when either text is not found.
        for (java.awt.Component c : menu.getComponents())
        {
            if (c instanceof JMenu && ((JMenu) c).getText().equals(menuText))
            {
                for (java.awt.Component i : ((JMenu) c).getMenuComponents())
                {
                    if (i instanceof JMenuItem && ((JMenuItem) i).getText().equals(itemText))
                        return (JMenuItem) i;
                }
            }
        }
        return null;
    }

    static void flushEvents() throws Exception
    {
        // invokeAndWait returns only after every event queued before this empty runnable has run.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
            }
        });
    }

    /** Waits (up to 20 s) for the event thread to reach a state. */
    static void await(java.util.function.BooleanSupplier condition) throws Exception
    {
        // Flushes events before each check so conditions set on the event thread are visible.
        // After 20 s the final assertTrue fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            flushEvents();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    /** JobRetrievalDescriptor keeps its job ids sorted. */
    static List<String> sorted(List<String> ids)
    {
        // Sorts a copy, leaving the caller's list (often the shared jobs) unchanged.
        List<String> s = new ArrayList<String>(ids);
        java.util.Collections.sort(s);
        return s;
    }

    @Test
    void resultsTableExcludesAndRestoresRunsThroughItsPopup() throws Exception
    {
        TestTable t = table(task, jobs);
        VisualPageHost page = new VisualPageHost(task, null);
        page.addVisual(t);
        // Flushes so the page's event-thread work on the added table is done before the JTable is
        // read.
        flushEvents();
        TableModelImpl data = (TableModelImpl) t.getVisualDataModel();
        JTable jt = (JTable) ((com.elranex.sdk.visual.VisualTableComponent) t.getVisualComponent()).getTableComponent();
        assertEquals(3, jt.getRowCount());
        assertEquals(4, jt.getColumnCount(), "run, x, y, z");
        // the rows follow the sorted job ids: find the run of x = 2
        int two = 0;
        while (!Double.valueOf(2.0).equals(jt.getValueAt(two, 1))) two++;
        assertEquals(4.0, jt.getValueAt(two, 2));

        // select the run of x = 2 in the table: it becomes the page's selection
        final int row = two;
        // Selecting on the event thread goes through the table's listeners, which set the page's
        // selection points to the row's key.
        SwingUtilities.invokeAndWait(() -> jt.setRowSelectionInterval(row, row));
        // The key is read through convertRowIndexToModel, since view rows can differ from model
        // rows.
        long key = data.getRowKey(jt.convertRowIndexToModel(row));
        assertArrayEquals(new long[] {key}, page.getSelectionPoints());

        AbstractCoreTableComponent comp = (AbstractCoreTableComponent) t.getVisualComponent();
        // The popup is built for an event carrying the current selection, which is what Exclude
        // Selected Runs removes.
        JPopupMenu menu = comp.getPopupMenu(VisualFactory.createVisualEvent(1, 0, null, page.getSelectionPoints(), null, 3, comp));
        item(menu, "Exclude", "Exclude Selected Runs").doClick();
        // Exclusion reaches the table asynchronously, so the test waits for 2 rows. The excluded
        // key then has no row (-1) and the page holds one exclude point.
        await(() -> jt.getRowCount() == 2);
        assertEquals(2, jt.getRowCount());
        assertEquals(-1, data.getRowOfKey(key));
        assertEquals(1, page.getExcludePoints().size());

        // Restore needs no selection, so the event carries an empty key array.
        menu = comp.getPopupMenu(VisualFactory.createVisualEvent(1, 0, null, new long[0], null, 3, comp));
        item(menu, "Restore Runs", "Restore All Runs").doClick();
        await(() -> jt.getRowCount() == 3);
        assertEquals(3, jt.getRowCount());
        assertTrue(data.getRowOfKey(key) >= 0);
    }

    @Test
    void twoVisualsOnAPageShareSelectionFilterKeysAndRunGrades() throws Exception
    {
        TestLine line = line(task, jobs);
        TestTable table = table(task, jobs);
        VisualPageHost page = new VisualPageHost(task, null);
        page.addVisual(line);
        page.addVisual(table);
        flushEvents();
        VisualDataModel2D lm = (VisualDataModel2D) line.getVisualDataModel();
        lm.fetch();
        // Keys of the line's points, one per run; their order matches z = 1, 4, 9, as the filter
        // checks below show.
        long[] keys = lm.getDataSeries(0).getKeys();
        assertEquals(3, keys.length);

        // selection made on the page reaches both visuals
        page.setSelectionPoints(new long[] {keys[2]});
        assertArrayEquals(new long[] {keys[2]}, lm.getSelectedKeys());
        JTable jt = (JTable) ((com.elranex.sdk.visual.VisualTableComponent) table.getVisualComponent()).getTableComponent();
        TableModelImpl data = (TableModelImpl) table.getVisualDataModel();
        // The table's selection follows the page on the event thread, so the test waits for one
        // selected row whose model key is keys[2].
        await(() -> jt.getSelectedRowCount() == 1 && data.getRowKey(jt.convertRowIndexToModel(jt.getSelectedRow())) == keys[2]);

        // filter keys hide runs in every visual; a narrowed filter shows the runs it gave back
        page.setFilterKeys("brush", new long[] {keys[0], keys[1]});
        assertArrayEquals(new double[] {9}, ys(line));
        assertEquals(0, page.getSelectionPoints().length, "a new filter clears the selection");
        page.setFilterKeys("brush", new long[] {keys[0]});
        assertArrayEquals(new double[] {4, 9}, ys(line));
        await(() -> jt.getRowCount() == 2);
        page.setFilterKeys("brush", null);
        assertArrayEquals(new double[] {1, 4, 9}, ys(line));

        // run grading: z minimized, the best run (x = 1) gets the best-objective colour
        ProblemInfoImpl objective = new ProblemInfoImpl();
        // Objective type 1 on z; by the test's expectation the run with the smallest z (x = 1, z =
        // 1) is best.
        objective.setObjectiveType(1);
        task.getParameter("z").setProblemInfo(objective);
        FRAPIRunGrader grader = FRAPIRunGrader.getRunGrader(new DtComponentPath(task));
        // preGrade returns the variable references that grade expects values for, in order. Each
        // row's values are read from the graph's result set in that order.
        List refs = grader.preGrade();
        FiperResultSet rs = line.getResultProvider().getResultSetSnapShot();
        // Result set rows are numbered from 1 to getNumRows.
        for (int row = 1; row <= rs.getNumRows(); row++)
        {
            Value[] values = new Value[refs.size()];
            for (int i = 0; i < values.length; i++)
            {
                VariableReference ref = (VariableReference) refs.get(i);
                values[i] = rs.getValue(row, new RequestVariableDescriptor(ref.getVariable(), ref.getIndexes(), 2));
            }
            grader.grade(rs.getRowDescriptor(row), values);
        }
        grader.postGrade();
        // The page turns the grades into paint points keyed by colour. The best-objective entry
        // should hold only keys[0].
        page.updateRunGrading(grader);
        Map paint = page.getPaintPoints();
        com.elranex.common.utils.LongArrayList best = (com.elranex.common.utils.LongArrayList) paint.get(ResultsDataFilter.COLOR_BEST_OBJECTIVE);
        assertArrayEquals(new long[] {keys[0]}, best.toArray());
        assertTrue(count(image(line), ResultsDataFilter.COLOR_BEST_OBJECTIVE) > 4, "the best run is drawn in its colour");
        LineVisualOptions o = options(line);
        // With grade colouring off, the best-objective colour disappears from the image even
        // though the paint points remain.
        o.setAllowRunGradeColorization(false);
        line.setVisualOptions(o);
        assertEquals(0, count(image(line), ResultsDataFilter.COLOR_BEST_OBJECTIVE), "colouring can be turned off");

        // a later grading that finds no best run leaves no run in the best-objective colour
        grader.preGrade();
        grader.postGrade();
        page.updateRunGrading(grader);
        assertNull(page.getPaintPoints().get(ResultsDataFilter.COLOR_BEST_OBJECTIVE));
    }

    @Test
    void visualStoredWithTheModelIsRestoredOnLoad() throws Exception
    {
        TestLine v = line(task, jobs);
        LineVisualOptions o = options(v);
        o.setShowLegend(false);
        v.setVisualOptions(o);
        v.setBoundsForRestore(new java.awt.Rectangle(10, 20, 300, 200));
        // The visual is put on a page only for the save; finally removes it so the shared task
        // stays as other tests expect.
        task.addVisualToVPage("Results", v);
        java.io.ByteArrayOutputStream zmf = new java.io.ByteArrayOutputStream();
        try
        {
            task.getModelManager().saveZippedModel(zmf);
        }
        finally
        {
            task.removeVisualFromVPage("Results", v);
        }

        // Rebuilds the model from the zipped bytes, so everything checked below comes from what
        // was saved.
        DtComponent back = DtModelManager.createModel(zmf.toByteArray()).getRootComponent();
        List<Visual> page = new ArrayList<Visual>(back.getVisualsOnVPage("Results"));
        assertEquals(1, page.size());
        Visual r = page.get(0);
        assertTrue(r instanceof TestLine);
        assertEquals(LINE_MM, r.getMetaModel().getName());
        assertEquals("z vs. x", r.getTitle());
        assertEquals(v.getVisualConfig().getParameterList(VisualConfig.X), r.getVisualConfig().getParameterList(VisualConfig.X));
        assertEquals(v.getVisualConfig().getParameterList(VisualConfig.Y), r.getVisualConfig().getParameterList(VisualConfig.Y));
        assertFalse(options(r).getShowLegend());
        assertEquals(new java.awt.Rectangle(10, 20, 300, 200), r.getBoundsForRestore());
        // The restored request holds the job ids sorted, hence the comparison with sorted(jobs).
        assertEquals(sorted(jobs), r.getResultProvider().getResultRequest().getJobDescriptor().getJobIdList());
        r.initialize();
        // The restored visual loads its results after initialize, so the test waits for three
        // points before the exact check.
        await(() -> {
            try {
                return ys(r).length == 3;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertArrayEquals(new double[] {1, 4, 9}, ys(r));
    }

    @Test
    void copyForAnotherComponentOfTheSameType() throws Exception
    {
        DtComponent s1 = task.getComponent("S1");
        VisualConfig2D config = VisualFactory.createVisualConfig2D();
        config.setTitle("S1 z");
        config.addParameter(desc(s1, "x", 1), VisualConfig.X);
        config.addParameter(desc(s1, "z", 2), VisualConfig.Y);
        TestLine v = new TestLine(s1);
        v.setMetaModel(MetaModelManager.instance().lookupMetaModel(LINE_MM));
        v.setVisualConfig(config);
        v.setResultProvider(ResultRequestMgrFactory.createInstanceWithVarDesc(jobs, new DtComponentPathDescriptor(s1),
            new ArrayList(config.getParameterSet())));
        // createCopyForComponent gives null for the component the visual already belongs to.
        assertNull(v.createCopyForComponent(new DtComponentPathDescriptor(s1)), "no copy for its own component");

        // S2 has the same metamodel as S1, so a copy can be made for it. It is removed in finally
        // to keep Task1 as start built it.
        DtComponent s2 = DtModelManager.createComponent(COMP_MM, "S2");
        task.addComponent(s2);
        try
        {
            Visual copy = v.createCopyForComponent(new DtComponentPathDescriptor(s2));
            assertNotNull(copy);
            assertTrue(copy instanceof TestLine);
            assertEquals(LINE_MM, copy.getMetaModel().getName());
            assertEquals("S1 z", copy.getTitle());
            // The copy keeps the title, metamodel and job ids but points its request at Task1.S2.
            assertEquals("Task1.S2", copy.getResultProvider().getResultRequest().getComponentDescriptor()
                .getPathDescriptor().getNamePathString());
            assertEquals(sorted(jobs), copy.getResultProvider().getResultRequest().getJobDescriptor().getJobIdList());
        }
        finally
        {
            task.removeComponent(s2);
        }
    }

    @Test
    void reconfiguringAGraphWithARightAxisKeepsItsSelections() throws Exception
    {
        VisualConfig2D config = VisualFactory.createVisualConfig2D();
        config.addParameter(desc(task, "x", 1), VisualConfig.X);
        config.addParameter(desc(task, "z", 2), VisualConfig.Y);
        // y goes on the second Y axis, Y2.
        config.addParameter(desc(task, "y", 2), VisualConfig.Y2);
        TestLine v = new TestLine(task);
        v.setVisualConfig(config);
        TestLineEditor editor = new TestLineEditor();
        editor.setVisualToReconfigure(v);
        // the right axis takes slot 2
        HashSet[] selected = editor.priorSelectionSet();
        assertEquals(3, selected.length);
        assertEquals(1, selected[2].size());
    }

    static void select(com.elranex.desktop.sdk.gui.VariableBean bean, String name)
    {
        // Selects the first row whose column-0 node has a variable reference and a variable of
        // that name. Nodes without a reference are skipped, and no match throws.
        JTable t = bean.getTable();
        for (int row = 0; row < t.getRowCount(); row++)
        {
            Object o = t.getValueAt(row, 0);
            if (o instanceof com.elranex.desktop.sdk.gui.VariableTreeNode
                && ((com.elranex.desktop.sdk.gui.VariableTreeNode) o).getVariableReference() != null
                && ((com.elranex.desktop.sdk.gui.VariableTreeNode) o).getVariable().getName().equals(name))
            {
                t.setRowSelectionInterval(row, row);
                return;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /** Needs a display: run under xvfb-run with java.awt.headless=false. */
    @Test
    void visualWizardCreatesVisualsForAComponent() throws Exception
    {
        // Skipped without a display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        VisualWizard wiz = new VisualWizard(null, new DtComponentPathDescriptor(task),
            MetaModelManager.instance().lookupMetaModel(LINE_MM));
        wiz.setSelectedJobs(jobs);
        wiz.setVPageName("Wizard");
        try
        {
            // Building the pages, selecting and finishing all run on the event thread, as Swing
            // requires.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    wiz.initPages();
                    // The first page chooses two parameters: bean 0 gets x and bean 1 gets z,
                    // matching the X and Y lists checked below.
                    TwoParameterChooserPage chooser = (TwoParameterChooserPage) wiz.getVisualEditor().getPageList()[0];
                    select(chooser.getVariableBean(0).getVariableBean(), "x");
                    select(chooser.getVariableBean(1).getVariableBean(), "z");
                    wiz.finish();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Visual[] made = wiz.getVisuals();
            assertEquals(1, made.length);
            assertEquals("x", made[0].getVisualConfig().getParameterList(VisualConfig.X).get(0).getName());
            assertEquals("z", made[0].getVisualConfig().getParameterList(VisualConfig.Y).get(0).getName());
            assertEquals(LINE_MM, made[0].getMetaModel().getName());
            // finish places the new visual on the page named by setVPageName.
            assertTrue(task.hasVisualOnVPage("Wizard", made[0]));
            made[0].initialize();
            await(() -> {
                try {
                    return ys(made[0]).length == 3;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
        finally
        {
            // Removes the page and disposes the wizard even when a check fails.
            task.removeVPage("Wizard");
            wiz.dispose();
        }
    }

    /** Needs a display: run under xvfb-run with java.awt.headless=false. */
    @Test
    void optionsEditedThroughTheVisualEditorDialog() throws Exception
    {
        // Skipped without a display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        TestLine v = line(task, jobs);
        VisualPageHost page = new VisualPageHost(task, null);
        page.addVisual(v);
        javax.swing.JFrame frame = page.showInFrame("options");
        try
        {
            javax.swing.JComponent ui = v.getVisualUI();
            // Waits until the visual is on screen before using its menu items.
            await(() -> ui.isShowing());
            JMenuItem edit = null;
            for (Object o : v.getPopupMenuItems(null))
            {
                if (o instanceof JMenuItem && ((JMenuItem) o).getText().equals("Edit Options"))
                    edit = (JMenuItem) o;
            }
            assertNotNull(edit);
            // The event thread is busy inside invokeAndWait for the menu click, so the dialog is
            // found and driven from this separate thread. The array lets the lambda store the
            // dialog it finds. Errors are only printed; the check on the legend option shows
            // whether the clicks happened.
            Thread driver = new Thread(() -> {
                try {
                    com.elranex.sdk.visual.VisualEditorDialog[] dlg = new com.elranex.sdk.visual.VisualEditorDialog[1];
                    await(() -> {
                        for (java.awt.Window w : java.awt.Window.getWindows())
                            if (w instanceof com.elranex.sdk.visual.VisualEditorDialog && w.isShowing())
                                dlg[0] = (com.elranex.sdk.visual.VisualEditorDialog) w;
                        return dlg[0] != null;
                    });
                    SwingUtilities.invokeAndWait(() -> {
                        // Toggling "Show legend" and pressing OK turns the legend off, as the
                        // final assertion expects.
                        click(dlg[0], javax.swing.JCheckBox.class, "Show legend");
                        click(dlg[0], javax.swing.JButton.class, "OK");
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            driver.start();
            final JMenuItem item = edit;
            SwingUtilities.invokeAndWait(() -> item.doClick());
            // Waits at most 20 s for the driver to finish.
            driver.join(20000);
            assertFalse(options(v).getShowLegend());
        }
        finally
        {
            frame.dispose();
        }
    }

    static void click(java.awt.Container c, Class<? extends javax.swing.AbstractButton> type, String text)
    {
        // Searches depth first through nested containers for a button of the given type and exact
        // text, and clicks it.
        for (java.awt.Component k : c.getComponents())
        {
            if (type.isInstance(k) && text.equals(((javax.swing.AbstractButton) k).getText()))
            {
                ((javax.swing.AbstractButton) k).doClick();
                return;
            }
            if (k instanceof java.awt.Container)
                click((java.awt.Container) k, type, text);
        }
    }

    static LineVisualOptions options(Visual v) throws Exception
    {
        // Only for line visuals; the cast fails for other option types.
        return (LineVisualOptions) v.getVisualOptions();
    }
}
