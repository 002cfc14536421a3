/*
 * Tests ApproxAPI end to end on Plane, a linear component that start publishes from a generated
 * descriptor jar. model builds a Task around one Plane with an approximation named Fit. api names
 * the inputs x1 and x2 and the outputs y and z. dataFile writes 12 exact sample rows. The tests
 * initialize the approximation by data file (once through ApproxAPI's main in a child JVM), by
 * random sampling over exact runs, and by DOE sampling, then check fitted values, saved models and
 * error data. y is linear, so the linear fit matches it exactly; z = x1 x2 is not linear.
 */
package com.elranex.sdk.approximation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.ChainableException;
import com.elranex.frameworks.designdriver.TestPlugins;
import com.elranex.library.common.DescriptorJar;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.runtime.AbstractComponent;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.system.sdk.approximation.ApproxInitEventImpl;
import com.elranex.system.sdk.model.DtApproximationImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Approximations through ApproxAPI with the test technique (a least-squares fit): ApproxAPI's
 * main on a model file and a data file made for it, initialization from a data file, random
 * sampling through exact runs of a component with cross-validation, and DOE sampling, which ends
 * in the licence refusal.
 */
public class ApproxAPITest
{
    /**
     * Type name used for every Plane variable and every attribute created below.
     */
    static final String REAL = "com.elranex.datatype.Real";

    /**
     * Name under which start publishes Plane's meta-model; model creates the component by this
     * name.
     */
    static final String PLANE = "test.approx.Plane";

    /** The exact model: y = 1 + 2 x1 - 3 x2 (linear), z = x1 x2. */
    public static class Plane extends AbstractComponent
    {
        /**
         * Counts executions across all tests; the DOE refusal test compares it before and after to
         * show that no exact run took place.
         */
        static final AtomicInteger runs = new AtomicInteger();

        /**
         * Reads x1 and x2 from the run's context and writes y and z back into it. A lookup or
         * conversion failure is rethrown as RtException, the only checked exception execute
         * declares.
         */
        public void execute(RuntimeEnv env) throws RtException
        {
            runs.incrementAndGet();
            try {
                double x1 = env.getContext().getScalarParameter("x1").getValueObj().getAsReal();
                double x2 = env.getContext().getScalarParameter("x2").getValueObj().getAsReal();
                env.getContext().getScalarParameter("y").getValueObj().setValue(1 + 2 * x1 - 3 * x2);
                env.getContext().getScalarParameter("z").getValueObj().setValue(x1 * x2);
            } catch (Exception e) {
                throw new RtException(e);
            }
        }
    }

    /**
     * start's temporary directory, kept so that the tests can write their files into it.
     */
    static File tmp;

    @BeforeAll
    static void start(@TempDir File dir) throws Exception
    {
        tmp = dir;
        // Sets up a standalone session before any technique is registered or any plugin is
        // published.
        Logon.initStandalone();
        LinearFitTechnique.register(dir);
        TestPlugins.register();
        // Template for one real scalar parameter with value 0; the two %s are the name and the
        // mode.
        String var = "<Variable name=\"%s\" type=\"" + REAL + "\" structure=\"scalar\" role=\"parameter\" mode=\"%s\"><Value>0</Value></Variable>";
        // The descriptor extends the Activity component type and names Plane as its runtime class,
        // with x1 and x2 as inputs and y and z as outputs.
        String xml = "<MetaModel name=\"" + PLANE + "\" version=\"1.0.0\" supername=\"com.elranex.system.component.Activity\""
            + " superversion=\"1.*\"><DisplayName>Plane</DisplayName><Runtime type=\"com.elranex.sdk.runtime.Component\">"
            + Plane.class.getName() + "</Runtime><Variables>" + String.format(var, "x1", "input")
            + String.format(var, "x2", "input") + String.format(var, "y", "output") + String.format(var, "z", "output")
            + "</Variables></MetaModel>";
        // Publishing makes PLANE known, so createComponent(PLANE, ...) in model can find it.
        DescriptorJar.publish(new File(dir, "plane.jar"), "test/approx/Plane.xml", xml);
    }

    /** Task1 (x1, x2 in; y, z out) running a Plane, with an approximation "Fit" of the test technique. */
    static DtApproximation model() throws Exception
    {
        DtModelManager m = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        m.setRootComponent(task);
        DtComponent plane = DtModelManager.createComponent(PLANE, "Plane");
        task.addComponent(plane);
        for (String n : new String[] { "x1", "x2", "y", "z" }) {
            // The task parameters start at 0.5. Inputs flow from the task into Plane and outputs
            // flow back, so an exact run of the task runs Plane.
            DtScalarVariable v = DtModelManager.createScalarVariable(n, REAL, Variable.ROLE_PARAMETER, n.startsWith("x") ? Variable.MODE_INPUT : Variable.MODE_OUTPUT, null, null);
            v.getValueObj().setValue(0.5);
            task.addParameter(v);
            task.addDataFlow(n.startsWith("x") ? DtModelManager.createDataFlow(v, plane.getParameter(n))
                : DtModelManager.createDataFlow(plane.getParameter(n), v));
        }
        task.addControlFlow(DtModelManager.createControlFlow(null, plane));
        task.addControlFlow(DtModelManager.createControlFlow(plane, null));
        // Uses the linear-fit technique; setActiveApproximation attaches it to the task, which
        // later tests reach through getParentComponent.
        DtApproximation a = DtModelManager.createApproximation(LinearFitTechnique.NAME);
        a.setDisplayName("Fit");
        task.setActiveApproximation(a);
        return a;
    }

    /**
     * Sets the input and output names on the approximation's API; callers then apply or initialize
     * to take them over.
     */
    static ApproxAPI api(DtApproximation a) throws Exception
    {
        ApproxAPI api = a.getAPI();
        api.setInputParameterNames(new String[] { "x1", "x2" });
        api.setOutputParameterNames(new String[] { "y", "z" });
        return api;
    }

    /** A data file of the plane: header of full path names, then x1 x2 y z rows. */
    static File dataFile(File f) throws Exception
    {
        StringBuilder b = new StringBuilder("x1 x2 y z\n");
        // 4 x 3 = 12 rows, with x1 in {0, 0.3, 0.6, 0.9} and x2 = 0.4 j + 0.05 i. The 0.05 i shift
        // means each x1 group has its own x2 values, with the largest x2 being 0.8 + 0.15 = 0.95.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                double x1 = i * 0.3, x2 = j * 0.4 + i * 0.05;
                b.append(x1).append(' ').append(x2).append(' ').append(1 + 2 * x1 - 3 * x2).append(' ').append(x1 * x2)
                    .append('\n');
            }
        }
        // Creates missing parent directories, which the deep models path in the main test needs.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The class path of this test run (the launcher's class loader, else java.class.path). */
    static String classPath()
    {
        // Starts from java.class.path and appends the context loader's URLs when that loader is a
        // URLClassLoader, so the child JVM can load the test classes.
        StringBuilder b = new StringBuilder(System.getProperty("java.class.path"));
        if (Thread.currentThread().getContextClassLoader() instanceof URLClassLoader) {
            for (URL u : ((URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs()) {
                b.append(File.pathSeparator).append(u.getPath());
            }
        }
        return b.toString();
    }

    /** ApproxAPI's main on the model file and data file at the paths it names, run in a working directory. */
    @Test
    void mainInitializesFromTheDataFileExportsAndSaves() throws Exception
    {
        File work = new File(tmp, "work");
        // main looks for its model and data files at this path, placed under work, which is the
        // child process's working directory.
        File models = new File(work, "C:/viewstore/sampleuser_dvl4.0/dev/unittest/models");
        File seed = dataFile(new File(tmp, "seed.txt"));
        // main expects a data file of this name beside the model file; it holds the same 12 plane
        // rows.
        dataFile(new File(models, "CantBeam-132-Points.txt"));
        // main writes coeffData.txt and ApproxAPI.zmf into this directory, so it must exist
        // beforehand.
        new File(work, "c:").mkdirs();
        DtApproximation a = model();
        ApproxAPI api = api(a);
        // The model saved for main is already set up for data-file sampling from seed.txt.
        api.setSamplingType(ApproxAPI.SAMPLING_TYPE_DATAFILE);
        api.setDataFileFullPathName(seed.getAbsolutePath());
        api.apply();
        // Saves the whole model as the model file that main opens.
        try (FileOutputStream out = new FileOutputStream(new File(models, "approx_component.zmf"))) {
            a.getParentComponent().getModelManager().saveZippedModel(out);
        }

        // Starts a child JVM with this JVM's java binary, the system properties main needs and
        // this run's class path, running ApproxAPI as the main class.
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.awt.headless=true", "-Dfiper.system.esihome=" + System.getProperty("fiper.system.esihome"),
            "-Duser.home=" + System.getProperty("user.home"), "-cp", classPath(),
            ApproxAPI.class.getName());
        // Merges stderr into stdout, so one stream carries all of main's output.
        pb.directory(work).redirectErrorStream(true);
        Process p = pb.start();
        // Reads the output to its end before waiting, so a full pipe buffer cannot stall the
        // child.
        byte[] out = p.getInputStream().readAllBytes();
        // waitFor returns false if the child is still running after 120 seconds.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        String text = new String(out, StandardCharsets.UTF_8);
        assertTrue(text.contains("Technique Name: " + LinearFitTechnique.NAME), text);
        assertTrue(text.contains("Sampling Type: 1") && text.contains("Technique Option PolynomialOrder: 0")
            && text.contains("Input Names: x1, x2..."), text);
        String coeff = new String(Files.readAllBytes(new File(work, "c:/coeffData.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(coeff.startsWith("Linear fit coefficients") && coeff.contains("Sampling data points:"), coeff);

        // Reopens the model that main saved and checks that it was initialized and that its
        // initialization data is stored under a tag carrying the approximation's ID.
        DtModelManager saved = DtModelManager.createModel(new FileInputStream(new File(work, "c:/ApproxAPI.zmf")));
        DtApproximation back = saved.getRootComponent().getActiveApproximation();
        assertTrue(back.isInitialized());
        assertTrue(back.getTechniquePlugin().getPropertyByTag("InitDataForApproximation_" + back.getID()) != null);
        // At (0.2, 0.7), y = 1 + 0.4 - 2.1 = -0.7, matched exactly because y is linear.
        assertEquals(1 + 2 * 0.2 - 3 * 0.7, back.evaluate(new double[] { 0.2, 0.7 })[0], 1e-9);
    }

    /** Set up through the API, initialize from a data file, evaluate at new points; the model keeps it. */
    @Test
    void initializeFromDataFileAndEvaluate() throws Exception
    {
        DtApproximation a = model();
        ApproxAPI api = api(a);
        api.setSamplingType(ApproxAPI.SAMPLING_TYPE_DATAFILE);
        api.setDataFileFullPathName(dataFile(new File(tmp, "data.txt")).getAbsolutePath());
        // Order "1" is accepted; an unknown option name throws SDKException and leaves the
        // approximation uninitialized.
        api.setApproximationTechniqueOption(ApproxAPI.POLYNOMIAL_ORDER, "1");
        assertThrows(SDKException.class, () -> api.setApproximationTechniqueOption("NoSuchOption", "1"));
        assertFalse(a.isInitialized());
        // Returns once initialization is over, as the next check confirms.
        api.initializeApproximation();
        assertTrue(a.isInitialized() && !a.isInitializing());
        double[] y = api.evaluate(new double[] { 0.25, 0.9 });
        // 1 + 2 x 0.25 - 3 x 0.9 = -1.2, reproduced exactly by the fit.
        assertEquals(1 + 0.5 - 2.7, y[0], 1e-9);
        assertEquals(5, ((SamplingApproximationTechnique) a.getTechniqueInstance())
            .getMinimumNumberOfDesigns(a.getInputVariables(), null));
        // Entry [1][0] is 0.9, the largest x1 in the file (3 x 0.3).
        assertEquals(0.9, a.getInputsMinMax()[1][0], 1e-12);
        // All 12 data-file rows become initialization points.
        assertEquals(12, a.getTechniqueInstance().getInitializationDataPoints(a.getInputVariables(),
            a.getOutputVariables(), null).length);

        List messages = new ArrayList();
        a.validate(messages);
        // No validation message may reach error severity; warnings are allowed.
        for (Object m : messages) {
            assertTrue(((ValidationResult) m).getSeverity() < ValidationEvent.SEVERITY_ERROR, m.toString());
        }

        // Round trip through a zipped model: the restored approximation is still initialized and
        // gives the same y.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        a.getParentComponent().getModelManager().saveZippedModel(out);
        DtApproximation back = DtModelManager.createModel(new ByteArrayInputStream(out.toByteArray()))
            .getRootComponent().getActiveApproximation();
        assertTrue(back.isInitialized());
        assertArrayEquals(y, back.evaluate(new double[] { 0.25, 0.9 }), 1e-12);
        ApproxAPI again = back.getAPI();
        // The restored API reads its settings back from the model.
        assertEquals(ApproxAPI.SAMPLING_TYPE_DATAFILE, again.getSamplingType());
        assertEquals(1, again.getApproximationTechniqueOptionAsInteger(ApproxAPI.POLYNOMIAL_ORDER));
    }

    /** Random sampling through exact runs of the component, then leave-one-out cross-validation. */
    @Test
    void randomSamplingThroughExactRunsWithCrossValidation() throws Exception
    {
        DtApproximation a = model();
        ((DtScalarVariable) a.getTechniquePlugin().getPropertyByTag("UseRangeForSampling")).getValueObj().setValue(true);
        ((DtScalarVariable) a.getTechniquePlugin().getPropertyByTag("ExecuteInParallel")).getValueObj().setValue(true);
        ApproxAPI api = api(a);
        // The first apply takes over the input names, so the loop below finds associations for x1
        // and x2.
        api.apply();
        for (AssocParm p : a.getInputVariables().getAssocParmList()) {
            // Gives each input a From and a To attribute, with To set to 2.0; the sampled points
            // checked below all lie in [0, 2].
            p.addAttr(DtModelManager.createAttr("From", REAL, null, 1));
            p.addAttr(DtModelManager.createAttr("To", REAL, null, 2));
            p.getAttr("To").setValue(2.0);
        }
        api.setSamplingType(ApproxAPI.SAMPLING_TYPE_RANDOM);
        api.setNumberRandomSamplingPoints(6);
        // A fixed seed of 7 makes the sample repeatable; apply writes it into the RandomSeed
        // property.
        api.setRandomSamplingSeed(7);
        api.setErrorAnalysisType(ApproxAPI.ERROR_ANALYSIS_METHOD_CROSSVALIDATION);
        api.apply();
        assertEquals(7, ((DtScalarVariable) a.getTechniquePlugin().getPropertyByTag("RandomSeed")).getValueObj().getAsInt());
        final List<ApproxInitEvent> events = new CopyOnWriteArrayList<ApproxInitEvent>();
        // Returns while initialization is still running; events may arrive on other threads, which
        // is why the list is a CopyOnWriteArrayList.
        a.initialize(new ApproxInitEventListener() {
            public void initEvent(ApproxInitEvent e)
            {
                events.add(e);
            }
        }, null);
        assertTrue(a.isInitializing());
        // Polls every 50 ms, for up to 120 seconds, until the last event received is
        // TYPE_INIT_DONE.
        long end = System.currentTimeMillis() + 120000;
        while (events.isEmpty() || events.get(events.size() - 1).getEventType() != ApproxInitEvent.TYPE_INIT_DONE) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        ApproxInitEvent done = events.get(events.size() - 1);
        assertEquals(null, done.getInitDone());
        int results = 0, errorStart = 0;
        for (ApproxInitEvent e : events) {
            results += e.getEventType() == ApproxInitEvent.TYPE_EVAL_RESULTS ? 1 : 0;
            errorStart += e.getEventType() == ApproxInitEvent.TYPE_ERROR_ANALYSIS_START ? 1 : 0;
        }
        // One results event per sampled design (6 in all), and error analysis started exactly
        // once.
        assertEquals(6, results);
        assertEquals(1, errorStart);

        double[][] pts = a.getTechniqueInstance().getInitializationDataPoints(a.getInputVariables(), a.getOutputVariables(), null);
        assertEquals(6, pts.length);
        for (double[] pt : pts) {
            assertTrue(pt[0] >= 0 && pt[0] <= 2 && pt[1] >= 0 && pt[1] <= 2);
            // Each stored point is x1, x2, y, z, with y and z the exact outputs of Plane.
            assertEquals(1 + 2 * pt[0] - 3 * pt[1], pt[2], 1e-9);
            assertEquals(pt[0] * pt[1], pt[3], 1e-9);
        }
        // 1 + 2 x 0.3 - 3 x 0.6 = -0.2.
        assertEquals(1 + 0.6 - 1.8, a.evaluate(new double[] { 0.3, 0.6 })[0], 1e-9);

        assertTrue(a.hasErrorAnalysisData());
        HashMap data = a.getApproxErrorData();
        // Cross-validation keeps one actual value and one input value per sampled point: 6 of
        // each.
        assertEquals(6, ((double[]) ((HashMap) data.get(DtApproximationImpl.ERROR_DATA_ACTUAL)).get("y")).length);
        assertEquals(6, ((double[]) ((HashMap) data.get(DtApproximationImpl.ERROR_DATA_INPUTS)).get("x2")).length);
        ApproxError err = a.getApproxError();
        // Because y is linear, its default error is 0 and its R² is 1. z = x1 x2 is not linear, so
        // its R² stays below 0.999.
        assertEquals(0.0, err.getError("y"), 1e-9);
        assertTrue(err.isErrorAcceptable("y"));
        err.setSelectedErrorType(ApproxError.TYPE_RSQUARED);
        assertEquals(1.0, err.getError("y"), 1e-9);
        assertTrue(err.getError("z") < 0.999);
    }

    /** An initialization that reports its end before ApproxAPI starts waiting does not leave it waiting. */
    @Test
    void initializationEndedAtOnce() throws Exception
    {
        DtApproximation model = model();
        // The approximation reports done from inside initialize itself, before ApproxAPI can begin
        // waiting for the event.
        DtApproximationImpl a = new DtApproximationImpl(LinearFitTechnique.NAME) {
            public void initialize(ApproxInitEventListener listener, VariableCollection vars)
            {
                listener.initEvent(ApproxInitEventImpl.initDone(null));
            }
        };
        a.setDisplayName("At once");
        model.getParentComponent().setActiveApproximation(a);
        ApproxAPI api = api(a);
        // A missed event would leave initializeApproximation blocked; the 30-second preemptive
        // timeout turns that into a failure.
        assertTimeoutPreemptively(Duration.ofSeconds(30), api::initializeApproximation);
    }

    /** An approximation without a technique takes the one named through the API on apply. */
    @Test
    void techniqueChosenThroughTheApi() throws Exception
    {
        DtApproximation a = DtModelManager.createApproximation(null);
        // Attached to the task of a fresh model, so the API has a parent component.
        model().getParentComponent().setActiveApproximation(a);
        ApproxAPI api = a.getAPI();
        api.setApproximationTechniqueName(LinearFitTechnique.NAME);
        api.apply();
        assertEquals(LinearFitTechnique.NAME, a.getTechniquePlugin().getMetaModel().getName());
    }

    /** DOE sampling reaches the DOE technique's licence check, which the licence stand-in refuses. */
    @Test
    void doeSamplingEndsInTheLicenceRefusal() throws Exception
    {
        DtApproximation a = model();
        api(a).apply();
        DtPlugin technique = a.getTechniquePlugin();
        ((DtScalarVariable) technique.getPropertyByTag("Sampling Method")).getValueObj().setValue(2);
        // Adds the test DOE technique as the child plugin named "DOE Technique".
        technique.addPlugin(DtModelManager.createPlugin(MetaModelManager.instance().lookupMetaModel(TestPlugins.DOE),
            "DOE Technique"));
        // Releases the current technique instance, so the API created next works from the changed
        // plugin.
        a.releaseTechniqueInstance();
        ApproxAPI api = a.getAPI();
        assertEquals(ApproxAPI.SAMPLING_TYPE_DOE, api.getSamplingType());
        // The refusal arrives as an SDKException and leaves the approximation neither initialized
        // nor initializing.
        assertRefused(assertThrows(SDKException.class, api::initializeApproximation));
        assertFalse(a.isInitialized() || a.isInitializing());
    }

    /** DOE sampling chosen through the API takes the default DOE technique, refused before any exact run. */
    @Test
    void doeSamplingChosenThroughTheApiEndsInTheLicenceRefusal() throws Exception
    {
        // Published only for this test; the finally block withdraws it so that other tests find no
        // default DOE technique.
        TestPlugins.publishDefaultDOE();
        try {
            DtApproximation a = model();
            ApproxAPI api = api(a);
            api.setSamplingType(ApproxAPI.SAMPLING_TYPE_DOE);
            // Comparing Plane's run count before and after shows the refusal comes before any
            // exact run.
            int runs = Plane.runs.get();
            assertRefused(assertThrows(SDKException.class, api::initializeApproximation));
            assertEquals(runs, Plane.runs.get());
            // The chosen default DOE technique is the Latin hypercube one.
            assertEquals(TestPlugins.LATIN_HYPERCUBE,
                a.getTechniquePlugin().getPlugin("DOE Technique").getMetaModel().getName());
            assertFalse(a.isInitialized() || a.isInitializing());
        } finally {
            TestPlugins.withdrawDefaultDOE();
        }
    }

    /**
     * Walks the exception chain, following getChildException for a ChainableException and getCause
     * otherwise, and looks for the refusal message anywhere along it.
     */
    static void assertRefused(SDKException e)
    {
        String chain = "";
        for (Throwable t = e; t != null; t = (t instanceof ChainableException)
            ? ((ChainableException) t).getChildException() : t.getCause()) {
            chain += t.getMessage() + " / ";
        }
        assertTrue(chain.contains("Failed to checkout DOE technique license"), chain);
    }
}
