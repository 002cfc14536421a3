/*
 * Exercises the results API against the local result store: helpers build a small Task1 model and
 * record runs straight into the store, and each test reads them back through a request manager,
 * either synchronously or through listener events. Other tests cover the filter and run grader
 * shared per component path, copying final values and array sizes back into the model, in-memory
 * result sets and providers, request equality across serialization, and a real local job running
 * the published Twice component. The store is a shared singleton, so each test that records runs
 * uses its own job id.
 */
package com.elranex.system.sdk.frapi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.library.common.DescriptorJar;
import com.elranex.sdk.frapi.ComponentDescriptor;
import com.elranex.sdk.frapi.FRAPIRunGrader;
import com.elranex.sdk.frapi.FRAPIUtils;
import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.GenericFiperResultSet;
import com.elranex.sdk.frapi.GenericResultProvider;
import com.elranex.sdk.frapi.GenericVariableDescriptor;
import com.elranex.sdk.frapi.JobRetrievalDescriptor;
import com.elranex.sdk.frapi.ModelVariableDescriptor;
import com.elranex.sdk.frapi.RequestVariableDescriptor;
import com.elranex.sdk.frapi.ResultRequest;
import com.elranex.sdk.frapi.ResultRequestMgr;
import com.elranex.sdk.frapi.ResultRequestMgrFactory;
import com.elranex.sdk.frapi.ResultsDataFilter;
import com.elranex.sdk.frapi.RowDescriptor;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.event.ResultEvent;
import com.elranex.sdk.frapi.event.ResultListener;
import com.elranex.sdk.frapi.event.ResultStatusEvent;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.sdk.pse.JobInfoValue;
import com.elranex.sdk.pse.PSE;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.runtime.AbstractComponent;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RunInfo;
import com.elranex.sdk.runtime.RunResultData;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.system.sdk.model.ProblemInfoImpl;
import com.elranex.system.sdk.runtime.RunModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Results of local jobs: runs recorded in the local result store (by the test, or by a real
 * local job) read back through the results API.
 */
public class LocalResultsTest
{
    /**
     * The metamodel name published in start and used to create component C1 in the real-job test.
     */
    static final String MM = "com.elranex.test.results.Twice";

    /** A component of the real job: y = 2 * x. */
    public static class Twice extends AbstractComponent
    {
        /**
         * Reads x from the run context and writes y = 2x; any failure is wrapped in an
         * RtException, so a missing or non-scalar parameter fails the run.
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

    @BeforeAll
    static void start(@TempDir File tmp) throws Exception
    {
        Logon.initStandalone();
        String xml = "<MetaModel name=\"" + MM + "\" version=\"1.0.0\" supername=\"com.elranex.system.component.Activity\" superversion=\"1.*\">"
            + "<DisplayName>Twice</DisplayName>"
            + "<Runtime type=\"com.elranex.sdk.runtime.Component\">" + Twice.class.getName() + "</Runtime>"
            + "<Variables>"
            + "<Variable name=\"x\" type=\"com.elranex.datatype.Real\" structure=\"scalar\" role=\"parameter\" mode=\"input\"><Value>0</Value></Variable>"
            + "<Variable name=\"y\" type=\"com.elranex.datatype.Real\" structure=\"scalar\" role=\"parameter\" mode=\"output\"><Value>0</Value></Variable>"
            + "</Variables></MetaModel>";
        // Publishes the Twice metamodel with input x and output y, both defaulting to 0, so MM can
        // be instantiated as a component.
        DescriptorJar.publish(new File(tmp, "twice.jar"), "test/Twice.xml", xml);
    }

    /** A model whose root Task1 has x (input), y (output), z (in/out) and a sizeable output array a[2]. */
    static DtComponent model() throws Exception
    {
        // Each call builds a fresh model, so the tests do not share parameter values.
        DtModelManager m = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        m.setRootComponent(task);
        task.addParameter(DtModelManager.createScalarVariable("x", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        task.addParameter(DtModelManager.createScalarVariable("y", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        task.addParameter(DtModelManager.createScalarVariable("z", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INOUT, null, null));
        DtArrayVariable a = DtModelManager.createArrayVariable("a", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, new int[] {2});
        // Sizeable, so record can resize the array to n+1 elements for each run.
        a.setSizeable(true);
        task.addParameter(a);
        return task;
    }

    /**
     * Only scalar parameters are handled here; the cast fails for an array parameter such as a.
     */
    static void set(DtComponent comp, String name, double value) throws Exception
    {
        ((DtScalarVariable) comp.getParameter(name)).getValueObj().setValue(value);
    }

    /**
     * Records run n of Task1: x = n, z = n before and 2n after, y = 10n, a = {n, n+1, ...} with
     * n+1 elements.
     */
    static long record(String jobId, DtComponent task, int n, int cc) throws Exception
    {
        set(task, "x", n);
        set(task, "z", n);
        // Built before y and z change, so the recorded input side has z = n, while the parameter
        // list passed to addRun gives the output side z = 2n; the z assertions depend on this
        // order.
        List<Variable> inputs = new ArrayList<Variable>();
        for (DtVariable v : task.getParameterList()) {
            inputs.add(v.getRuntimeVariable());
        }
        set(task, "y", 10 * n);
        set(task, "z", 2 * n);
        DtArrayVariable a = (DtArrayVariable) task.getParameter("a");
        // Run n resizes a to n+1 elements holding n..2n; for n = 2 that is {2, 3, 4}.
        a.setDimSize(new int[] {n + 1});
        for (int i = 0; i <= n; i++) {
            a.getValueObj(new int[] {i}).setValue((double) (n + i));
        }
        // Records one run at runtime path Task1 with iteration n and work item "wi"+n under
        // completion code cc, and returns its row id, which the tests compare with row
        // descriptors.
        return LocalResultStore.getInstance().addRun(jobId, task.getModelId(), "model", new RuntimePathDescriptor(new String[] {"Task1"},
            new long[] {n}), "wi" + n, 0, cc, false, inputs, task.getParameterList());
    }

    /**
     * The mode selects the side of the value: the tests pass 1 for the input side and 2 for the
     * output side, as z is read both ways.
     */
    static double value(FiperResultSet rs, int row, DtComponent comp, String name, int[] idx, int mode) throws Exception
    {
        Value v = rs.getValue(row, new RequestVariableDescriptor(comp.getParameter(name), idx, mode));
        return v.getAsReal();
    }

    @Test
    void synchronousResultsAreTheRecordedRuns() throws Exception
    {
        DtComponent task = model();
        long[] ids = new long[3];
        for (int n = 1; n <= 3; n++) {
            ids[n - 1] = record("LOCAL_R1", task, n, 10);
        }
        // Ending the job lets the synchronous request below complete; this job was never started
        // with startJob.
        LocalResultStore.getInstance().endJob("LOCAL_R1");
        ((DtArrayVariable) task.getParameter("a")).setDimSize(new int[] {2});

        // Requests all variables of Task1; the array's declared size of 2 decides how many array
        // columns there are, not the larger sizes recorded for later runs.
        ResultRequestMgr mgr = ResultRequestMgrFactory.createInstanceWithAllVariables("LOCAL_R1",
            new DtComponentPathDescriptor(task));
        mgr.getSynchronousResults();
        assertTrue(mgr.isComplete());
        FiperResultSet rs = mgr.getResultSetSnapShot();
        // x, y, z input side, z output side, a[0], a[1] (the model's array has 2 elements)
        assertEquals(6, rs.getFiperMetaData().getColumnCount());
        assertEquals(3, rs.getNumRows());
        for (int n = 1; n <= 3; n++) {
            // Rows are numbered from 1, in the order the runs were recorded.
            RowDescriptor rd = rs.getRowDescriptor(n);
            assertEquals("LOCAL_R1", rd.getJobId());
            assertEquals(ids[n - 1], rd.getRowId());
            assertEquals(10, rd.getCompletionCode());
            assertEquals(n, value(rs, n, task, "x", null, 1));
            assertEquals(10 * n, value(rs, n, task, "y", null, 2));
            assertEquals(n, value(rs, n, task, "z", null, 1));
            assertEquals(2 * n, value(rs, n, task, "z", null, 2));
            // a[1] of run n is n + 1: run 1 stored {1, 2}, so a[1] = 2.
            assertEquals(n + 1, value(rs, n, task, "a", new int[] {1}, 2));
        }

        // A request for y alone gives a single column, with the values 10, 20 and 30 of runs 1 to
        // 3.
        ResultRequestMgr onlyY = ResultRequestMgrFactory.createInstanceWithVariables("LOCAL_R1",
            new DtComponentPathDescriptor(task), Arrays.asList(task.getParameter("y")));
        onlyY.getSynchronousResults();
        FiperResultSet ys = onlyY.getResultSetSnapShot();
        assertEquals(1, ys.getFiperMetaData().getColumnCount());
        assertArrayEquals(new double[] {10, 20, 30},
            ys.getDoubleArrayForVariable(new RequestVariableDescriptor(task.getParameter("y"), null, 2)));

        // RunResultData gives a post-processor the values of the runs
        RunResultData data = new RunResultData(task, rs);
        assertEquals(3, data.getNumRows());
        // RunResultData rows count from 0, unlike the result set: row 1 is run 2 (y = 20) and row
        // 2 is run 3 (z output = 6).
        assertEquals(20.0, data.getValue(1, task.getParameter("y")).getAsReal());
        assertEquals(6.0, data.getValue(2, task.getParameter("z")).getAsReal());
        Value[] xs = data.getValueList(task.getParameter("x"));
        assertEquals(3, xs.length);
        assertEquals(3.0, xs[2].getAsReal());
    }

    @Test
    void asynchronousRequestFiresResultEventsAndCompletes() throws Exception
    {
        DtComponent task = model();
        LocalResultStore store = LocalResultStore.getInstance();
        // Here the job is started first and stays open, so the asynchronous request begins while
        // runs are still being added.
        store.startJob("LOCAL_R2", null);
        record("LOCAL_R2", task, 1, 10);
        ResultRequestMgr mgr = ResultRequestMgrFactory.createInstanceWithAllVariables("LOCAL_R2",
            new DtComponentPathDescriptor(task));
        final CountDownLatch completed = new CountDownLatch(1);
        // Listener callbacks may come from another thread, so the counters are one-element arrays
        // or lists and are guarded by their own locks.
        final int[] rowsAdded = new int[1];
        final List<ResultStatusEvent> statusEvents = new ArrayList<ResultStatusEvent>();
        mgr.addResultListener(new ResultListener() {
            public void resultEvent(ResultEvent e) {
                synchronized (rowsAdded) {
                    rowsAdded[0] += e.getRowDescriptorsAdded();
                }
            }

            public void resultStatusEvent(ResultStatusEvent e) {
                synchronized (statusEvents) {
                    statusEvents.add(e);
                }
                if (e.getStatus() == ResultStatusEvent.STATUS_TYPE_RESULTS_COMPLETE) {
                    completed.countDown();
                }
            }

            public void resultSetStructureChanged() {
            }

            public boolean isSwingListener() {
                return false;
            }
        });
        // Only run 1 is recorded when delivery begins; runs 2 and 3 and the end of the job follow,
        // and all three rows must still arrive.
        mgr.getAsynchronousResults();
        record("LOCAL_R2", task, 2, 10);
        record("LOCAL_R2", task, 3, 40);
        store.endJob("LOCAL_R2");

        // Bounded wait, so a missing completion event fails the test instead of hanging it.
        assertTrue(completed.await(20, TimeUnit.SECONDS), "no results-complete event");
        assertTrue(mgr.isComplete());
        FiperResultSet rs = mgr.getResultSetSnapShot();
        assertEquals(3, rs.getNumRows());
        assertEquals(40, rs.getRowDescriptor(3).getCompletionCode());
        // The short pause lets any result event delivered after the completion status add to the
        // count before it is checked.
        Thread.sleep(100);
        synchronized (rowsAdded) {
            assertEquals(3, rowsAdded[0]);
        }
        // one work-item-complete event per run (with its runtime path), one results-complete event
        List<Long> iterations = new ArrayList<Long>();
        int complete = 0;
        synchronized (statusEvents) {
            for (ResultStatusEvent e : statusEvents) {
                assertEquals("LOCAL_R2", e.getJobId());
                if (e.getStatus() == ResultStatusEvent.STATUS_TYPE_WORKITEM_COMPLETE) {
                    iterations.add(e.getRuntimePathDescriptor().getIterationArray()[0]);
                } else {
                    complete++;
                }
            }
        }
        // Events may arrive in any order, so the iteration numbers are sorted before being
        // compared.
        iterations.sort(null);
        assertEquals(Arrays.asList(1L, 2L, 3L), iterations);
        assertEquals(1, complete);
    }

    @Test
    void filterExcludesRunsAndFailedRuns() throws Exception
    {
        DtComponent task = model();
        // Run 2 gets completion code 40, which the failed-run option below treats as failed.
        long first = record("LOCAL_R3", task, 1, 10);
        record("LOCAL_R3", task, 2, 40);
        record("LOCAL_R3", task, 3, 10);
        LocalResultStore.getInstance().endJob("LOCAL_R3");
        ResultRequestMgr mgr = ResultRequestMgrFactory.createInstanceWithAllVariables("LOCAL_R3",
            new DtComponentPathDescriptor(task));
        mgr.getSynchronousResults();
        ResultsDataFilter filter = mgr.getResultsDataFilter();
        // The filter is kept per component path, so the manager and FRAPIUtils hand out the same
        // object.
        assertSame(filter, FRAPIUtils.getResultsDataFilter(new DtComponentPath(task)));
        try {
            // Excludes run 1 by its row id: two rows remain, and the first of them is run 2 with x
            // = 2.
            filter.setExcludePoints(new long[] {first}, true);
            FiperResultSet rs = mgr.getResultSetSnapShot();
            assertEquals(2, rs.getNumRows());
            assertEquals(2.0, value(rs, 1, task, "x", null, 1));
            assertEquals(1, mgr.getNumExcludedRowDescriptors());
            assertEquals(3, mgr.getResultSetSnapShotUnfiltered().getNumRows());
            assertEquals(3, filter.getTotalDataCount("LOCAL_R3"));
            assertEquals(2, filter.getFilteredDataCount("LOCAL_R3"));

            com.elranex.sdk.frapi.ResultSetFilterOptions options = new com.elranex.sdk.frapi.ResultSetFilterOptions();
            options.setIncludeFailedRuns(false);
            // Dropping failed runs as well removes run 2, leaving only run 3.
            assertEquals(1, mgr.getResultSetSnapShot(options).getNumRows());

            filter.setExcludePoints(new long[] {first}, false);
            assertEquals(3, mgr.getResultSetSnapShot().getNumRows());
            // With run 1 included again, the smallest y over the job is 10.
            assertEquals(10.0, filter.getTrueMinMax(new VariableReference(task.getParameter("y")), "LOCAL_R3")
                .getMinValue().getAsReal());
        } finally {
            // Cleared in finally because the filter is shared for this component path and would
            // otherwise carry the exclusion into other users of it.
            filter.clear();
        }
    }

    @Test
    void finalValuesAndDynamicArraySizesGoIntoTheModel() throws Exception
    {
        DtComponent task = model();
        record("LOCAL_R4", task, 1, 10);
        record("LOCAL_R4", task, 2, 10);
        LocalResultStore.getInstance().endJob("LOCAL_R4");
        // Zeroed so that any value seen afterwards must come from the stored results.
        for (String name : new String[] {"x", "y", "z"}) {
            set(task, name, 0);
        }
        DtArrayVariable a = (DtArrayVariable) task.getParameter("a");
        // Shrunk to 1 so that the resize to 3 made by the final-value assignment is visible.
        a.setDimSize(new int[] {1});

        DtComponentPath path = new DtComponentPath(task);
        // Final values are those of the last run, n = 2: x = 2, y = 20, z output side 4, and a =
        // {2, 3, 4}, hence size 3 and a[2] = 4.
        FRAPIUtils.assignFinalValuesToComponent(path, "LOCAL_R4", null, true);
        assertEquals(2.0, ((DtScalarVariable) task.getParameter("x")).getValueObj().getAsReal());
        assertEquals(20.0, ((DtScalarVariable) task.getParameter("y")).getValueObj().getAsReal());
        // Task1 is a process: an in/out parameter takes the output side
        assertEquals(4.0, ((DtScalarVariable) task.getParameter("z")).getValueObj().getAsReal());
        assertArrayEquals(new int[] {3}, a.getDimSize());
        assertEquals(4.0, a.getValueObj(new int[] {2}).getAsReal());

        // Only a is a dynamic array, and its recorded size is 3.
        Map<ModelVariableDescriptor, int[]> sizes = FRAPIUtils.getDynamicArraySizes("LOCAL_R4", path, false, true);
        assertEquals(1, sizes.size());
        assertArrayEquals(new int[] {3}, sizes.values().iterator().next());
        // The size is also kept as the string "3" in the temporary view data of the array.
        assertEquals("3", ((DtVariable) a).getViewData("ESI$Temporary", "MaxSize"));

        // A job with no recorded runs yields null rather than an empty result.
        assertNull(FRAPIUtils.getFinalValuesForComponent("LOCAL_R_none", path));
    }

    @Test
    void runGraderFindsBestInfeasibleAndParetoRuns() throws Exception
    {
        DtModelManager m = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Opt");
        m.setRootComponent(task);
        for (String name : new String[] {"f1", "f2", "g"}) {
            task.addParameter(DtModelManager.createScalarVariable(name, "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        }
        for (String name : new String[] {"f1", "f2"}) {
            ProblemInfoImpl objective = new ProblemInfoImpl();
            // f1 and f2 are objectives of type 1, and g is a constraint with an upper bound of 1.
            objective.setObjectiveType(1);
            task.getParameter(name).setProblemInfo(objective);
        }
        ProblemInfoImpl constraint = new ProblemInfoImpl();
        constraint.setUpperBound(1.0);
        task.getParameter("g").setProblemInfo(constraint);

        // Rows are f1, f2, g. Run 5 has g = 2 above the bound, so it is the only infeasible run.
        // The expected Pareto set {1, 2, 3} means both objectives are minimized: run 4 (3, 3) is
        // dominated by run 2 (2, 2), which the test expects as best.
        double[][] runs = {{1, 4, 0.5}, {2, 2, 0.5}, {4, 1, 0.5}, {3, 3, 0.5}, {0.5, 0.5, 2}};
        long[] ids = new long[runs.length];
        for (int r = 0; r < runs.length; r++) {
            set(task, "f1", runs[r][0]);
            set(task, "f2", runs[r][1]);
            set(task, "g", runs[r][2]);
            // Recorded with no input list and completion code 10; the row ids are kept to compare
            // with the grader's answers.
            ids[r] = LocalResultStore.getInstance().addRun("LOCAL_R5", task.getModelId(), "opt",
                new RuntimePathDescriptor(new String[] {"Opt"}, new long[] {r + 1}), "wi", 0, 10, false, null,
                task.getParameterList());
        }
        LocalResultStore.getInstance().endJob("LOCAL_R5");
        ResultRequestMgr mgr = ResultRequestMgrFactory.createInstanceWithAllVariables("LOCAL_R5",
            new DtComponentPathDescriptor(task));
        mgr.getSynchronousResults();
        FiperResultSet rs = mgr.getResultSetSnapShot();

        FRAPIRunGrader grader = FRAPIRunGrader.getRunGrader(new DtComponentPath(task));
        // preGrade returns the variable references to grade, here f1, f2 and g; each row's
        // output-side values are then passed to grade in that order.
        List refs = grader.preGrade();
        assertEquals(3, refs.size());
        for (int row = 1; row <= rs.getNumRows(); row++) {
            Value[] values = new Value[refs.size()];
            for (int i = 0; i < values.length; i++) {
                VariableReference ref = (VariableReference) refs.get(i);
                values[i] = rs.getValue(row, new RequestVariableDescriptor(ref.getVariable(), ref.getIndexes(), 2));
            }
            assertTrue(grader.grade(rs.getRowDescriptor(row), values));
        }
        grader.postGrade();
        assertEquals(ids[1], grader.getBestRun().getRowId());
        assertEquals(ids[4], grader.getBestInfeasibleRun().getRowId());
        assertArrayEquals(new long[] {ids[4]}, grader.getInfeasibleRuns());
        long[] pareto = grader.getParetoRuns();
        Arrays.sort(pareto);
        assertArrayEquals(new long[] {ids[0], ids[1], ids[2]}, pareto);
        // The grader is cached per component path, so a second lookup returns the same instance.
        assertSame(grader, FRAPIRunGrader.getRunGrader(new DtComponentPath(task)));
    }

    @Test
    void inMemoryResultSets() throws Exception
    {
        List<VariableDescriptor> columns = new ArrayList<VariableDescriptor>();
        columns.add(new GenericVariableDescriptor("a"));
        columns.add(new GenericVariableDescriptor("s", 4, "com.elranex.datatype.String"));
        // Rows of an in-memory set are given as objects in column order; the column lookup "S"
        // finds "s", so names match without regard to case, and columns count from 1.
        GenericFiperResultSet set = new GenericFiperResultSet(columns, "Run");
        set.addRow(new Object[] {1.5, "one"}, true);
        set.addRow(new Object[] {2.5, "two"}, true);
        assertEquals(2, set.getNumRows());
        assertEquals("two", set.getValue(2, 2).getAsString());
        assertEquals(2, set.findColumn("S"));
        // next() moves to the first row, so getDouble("a") reads 1.5.
        assertTrue(set.next());
        assertEquals(1.5, set.getDouble("a"));
        assertArrayEquals(new double[] {1.5, 2.5}, set.getDoubleArrayForVariable(columns.get(0)));

        GenericResultProvider parent = new GenericResultProvider(columns, "Run");
        GenericResultProvider provider = new GenericResultProvider(
            Arrays.asList(new double[] {1, 2, 3}, new int[] {4, 5}), new String[] {"p", "q"}, parent, "Run");
        FiperResultSet rs = provider.getResultSetSnapShot();
        assertEquals(3, rs.getNumRows());
        assertEquals(5.0, rs.getValue(2, 2).getAsReal());
        assertNull(rs.getValue(3, 2));
        assertEquals(2, rs.getFiperMetaData().getColumnCount());
    }

    @Test
    void inMemoryArraySizesAndClones() throws Exception
    {
        String real = "com.elranex.datatype.Real";
        List<VariableDescriptor> columns = new ArrayList<VariableDescriptor>();
        columns.add(new RequestVariableDescriptor("a", "ida", 2, 1, real, new int[] {0}));
        columns.add(new RequestVariableDescriptor("a", "ida", 2, 1, real, new int[] {2}));
        GenericFiperResultSet set = new GenericFiperResultSet(columns, "Run");
        set.addRow(new Object[] {1.0, 2.0}, true);
        // Columns for a[0] and a[2] imply one dimension of size 3, the highest index plus one.
        assertArrayEquals(new int[] {3}, set.getDimSize(null, (RequestVariableDescriptor) columns.get(0)));

        // The clone is independent: a row added to the copy leaves the original with its single
        // value 1.0.
        GenericFiperResultSet copy = (GenericFiperResultSet) set.clone();
        copy.addRow(new Object[] {3.0, 4.0}, true);
        assertArrayEquals(new double[] {1.0}, set.getDoubleArrayForVariable(columns.get(0)));
    }

    @Test
    void rowsAddedWhileABatchIsDeliveredComeInTheNextBatch() throws Exception
    {
        GenericResultProvider provider = new GenericResultProvider(new ArrayList(Arrays.asList(new GenericVariableDescriptor("a"))), "Run");
        final CountDownLatch batches = new CountDownLatch(2);
        provider.addResultListener(new ResultListener() {
            public void resultEvent(ResultEvent e) throws ResultException {
                // A row is added while the first batch is being delivered; the latch needs a
                // second event, so the test only passes if that row arrives in a later batch.
                if (batches.getCount() == 2)
                    provider.addRow(new Object[] {2.0}, true);
                batches.countDown();
            }

            public void resultStatusEvent(ResultStatusEvent e) {
            }

            public void resultSetStructureChanged() {
            }

            public boolean isSwingListener() {
                return false;
            }
        });
        provider.addRow(new Object[] {1.0}, true);
        assertTrue(batches.await(10, TimeUnit.SECONDS));
    }

    @Test
    void requestHashAgreesWithEqualsAlsoWhenSerialized() throws Exception
    {
        DtComponent task = model();
        ComponentDescriptor cd = new ComponentDescriptor(new DtComponentPathDescriptor(task),
            Arrays.asList(new RequestVariableDescriptor(task.getParameter("x"))));
        ResultRequest request = new ResultRequest(new JobRetrievalDescriptor(Arrays.asList("J1", "J2")), cd,
            task.getModelId(), "model", "user");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(request);
        }
        // A serialized round trip must give an equal request with the same hash code.
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(request, copy);
        assertEquals(request.hashCode(), copy.hashCode());
        // model name and user ID compare without regard to case
        ResultRequest upper = new ResultRequest(new JobRetrievalDescriptor(Arrays.asList("J1", "J2")), cd,
            task.getModelId(), "MODEL", "User");
        assertEquals(request, upper);
        assertEquals(request.hashCode(), upper.hashCode());
    }

    @Test
    void requestMayNotMixLocalAndServerJobs() throws Exception
    {
        DtComponent task = model();
        record("LOCAL_R6", task, 1, 10);
        // a request may not mix local and server jobs
        assertThrows(ResultException.class, () -> ResultRequestMgrFactory.createInstanceWithVarDesc(
            Arrays.asList("LOCAL_R6", "J7"), new DtComponentPathDescriptor(task), new ArrayList()));
    }

    @Test
    void resultsOfARealLocalJob() throws Exception
    {
        DtModelManager m = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        m.setRootComponent(task);
        task.addParameter(DtModelManager.createScalarVariable("x", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        task.addParameter(DtModelManager.createScalarVariable("y", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        DtComponent c1 = DtModelManager.createComponent(MM, "C1");
        task.addComponent(c1);
        // Data flows pass Task1.x into C1.x and C1.y back to Task1.y, so with x = 3 the job should
        // produce y = 6.
        task.addDataFlow(DtModelManager.createDataFlow(task.getParameter("x"), c1.getParameter("x")));
        task.addDataFlow(DtModelManager.createDataFlow(c1.getParameter("y"), task.getParameter("y")));

        RunInfo ri = new RunInfo();
        ri.setModel(m);
        ri.addJobInputVariable("x", 3.0);
        PSE pse = SysPSE.getPSE();
        JobInfoValue job = pse.createJob(ri);
        // asked for before the job runs: the request waits for the job instead of completing at once
        ResultRequestMgr mgr = ResultRequestMgrFactory.createInstanceWithAllVariables(job.getId(),
            new DtComponentPathDescriptor(c1));
        final CountDownLatch completed = new CountDownLatch(1);
        mgr.addResultListener(new ResultListener() {
            public void resultEvent(ResultEvent e) {
            }

            public void resultStatusEvent(ResultStatusEvent e) {
                if (e.getStatus() == ResultStatusEvent.STATUS_TYPE_RESULTS_COMPLETE) {
                    completed.countDown();
                }
            }

            public void resultSetStructureChanged() {
            }

            public boolean isSwingListener() {
                return false;
            }
        });
        // The job has not run yet, so the synchronous call returns without the request being
        // complete.
        mgr.getSynchronousResults();
        assertFalse(mgr.isComplete());
        mgr.getAsynchronousResults();
        pse.runJob(job.getId());
        // Waits up to 60 seconds for the run to end before expecting the completion event.
        assertTrue(RunModel.getInstance(job.getId()).waitForEnd(60000));
        assertTrue(completed.await(20, TimeUnit.SECONDS), "no results-complete event");
        FiperResultSet rs = mgr.getResultSetSnapShot();
        assertEquals(1, rs.getNumRows());
        assertEquals(3.0, value(rs, 1, c1, "x", null, 1));
        assertEquals(6.0, value(rs, 1, c1, "y", null, 2));

        // The final values copied into Task1 give y = 6 from the flow out of C1, and reading along
        // the Task1/C1 path gives C1's output y of 6.
        FRAPIUtils.assignFinalValuesToComponent(new DtComponentPath(task), job.getId(), null, true);
        assertEquals(6.0, ((DtScalarVariable) task.getParameter("y")).getValueObj().getAsReal());
        assertEquals(6.0, FRAPIUtils.getFinalValuesForComponent(job.getId(), new DtComponentPath(new DtComponent[] {task, c1}))
            .getVariableValue(c1.getParameter("y").getID(), null, 2).getAsReal());
    }
}
