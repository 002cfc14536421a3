/*
 * Builds a chain model, a Task with input x and output y and three Calculators linked by control
 * flows and data flows in sequence. On it the tests run name search, contents summaries,
 * encapsulating C2, changing C1 to a new Calculator, making C3 a submodel, adding a design plan,
 * and setting the model interface. Each restructured model is saved zipped and read back, to check
 * that references, plan order and interface survive. The last test checks that lookups by ID
 * refuse a collection whose variables carry different component prefixes.
 */
package com.elranex.system.sdk.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.AbstractModelSearchCriteria;
import com.elranex.sdk.model.ContentsSummary;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtDesignPlan;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ModelInterface;
import com.elranex.sdk.model.ModelSearchCriteria;
import com.elranex.sdk.model.ModelSearchEvent;
import com.elranex.sdk.model.ModelSearchListener;
import com.elranex.sdk.model.ReferenceLocation;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.DefaultVariableCollection;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.VarIllegalArgumentException;
import com.elranex.sdk.vars.Variable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Searching a model, its contents summary, encapsulating components, changing a component to
 * another type, making a submodel with a reference to it, and the model interface.
 */
public class ModelRestructureTest
{
    @BeforeAll
    static void start() throws Exception
    {
        // Runs once before any test of the class, so chain and param can create model elements.
        Logon.initStandalone();
    }

    /**
     * Creates a REAL parameter with neither unit nor limit, adds it to c, and returns it so the
     * caller can wire flows to it.
     */
    private static DtScalarVariable param(DtComponent c, String name, int mode) throws Exception
    {
        DtScalarVariable v = DtModelManager.createScalarVariable(name, EsiTypes.REAL, Variable.ROLE_PARAMETER, mode, null, null);
        c.addParameter(v);
        return v;
    }

    /** Task (x in, y out) -> C1 (a in, b out) -> C2 (a in, b out) -> C3 (a in), x -> C1.a -> ... */
    private static DtModelManager chain() throws Exception
    {
        // Every component gets both a and b, so the model has four components and eight scalar
        // parameters, the counts searchAndSummary expects.
        DtModelManager mgr = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        mgr.setRootComponent(task);
        DtScalarVariable x = param(task, "x", Variable.MODE_INPUT);
        DtScalarVariable y = param(task, "y", Variable.MODE_OUTPUT);
        // prev starts as null, so the first control flow starts at the workflow start, and prevOut
        // starts as x, so the task input feeds C1.a.
        DtComponent prev = null;
        DtScalarVariable prevOut = x;
        for (int i = 1; i <= 3; i++)
        {
            DtComponent c = DtModelManager.createComponent("com.elranex.component.Calculator", "C" + i);
            task.addComponent(c);
            DtScalarVariable a = param(c, "a", Variable.MODE_INPUT);
            DtScalarVariable b = param(c, "b", Variable.MODE_OUTPUT);
            task.addControlFlow(DtModelManager.createControlFlow(prev, c));
            task.addDataFlow(DtModelManager.createDataFlow(prevOut, a));
            prev = c;
            prevOut = b;
        }
        // The last Calculator leads to the workflow end, and its b feeds the task output y.
        task.addControlFlow(DtModelManager.createControlFlow(prev, null));
        task.addDataFlow(DtModelManager.createDataFlow(prevOut, y));
        return mgr;
    }

    @Test
    void searchAndSummary() throws Exception
    {
        DtModelManager mgr = chain();
        final List<DtElementPath> found = new ArrayList<DtElementPath>();
        // Counted down only on the event marked last, so the test reads the results only after the
        // search has finished.
        final CountDownLatch done = new CountDownLatch(1);
        mgr.addModelSearchListener(new ModelSearchListener()
        {
            public void foundElements(ModelSearchEvent event)
            {
                found.addAll(event.getElementPaths());
                if (event.isLastEvent())
                    done.countDown();
            }
        });
        // Matches components and variables by exact name; an element whose name cannot be read
        // counts as no match.
        ModelSearchCriteria byName = new AbstractModelSearchCriteria()
        {
            public boolean isMatch(DtExecutable element, String term)
            {
                try
                {
                    return element.getName().equals(term);
                }
                catch (DtModelException e)
                {
                    return false;
                }
            }

            public boolean isMatch(DtVariable element, int[] index, String term)
            {
                return element.getName().equals(term);
            }
        };
        mgr.searchModel(Collections.singletonList(byName), "C2", false);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Only the component C2 has that name, since all parameters are named x, y, a or b.
        assertEquals(1, found.size());
        assertEquals("C2", ((DtComponent) found.get(0).getLastPathElement()).getName());

        ContentsSummary summary = mgr.getModelContentsSummary();
        // The model summary counts the root too: 4 components and 8 scalar parameters (x and y,
        // plus a and b of each Calculator).
        assertEquals(4, summary.getNumComponents());
        assertEquals(8, summary.getNumParameters());
        assertEquals(8, summary.getNumScalarParameters());
        ContentsSummary own = mgr.getRootComponent().getComponentContentsSummary();
        // The root's own summary counts its 3 children and only its own input x, not the
        // Calculators' inputs.
        assertEquals(3, own.getNumComponents());
        assertEquals(1, own.getNumInputParameters());
    }

    @Test
    void encapsulateChangeToAndSubmodel() throws Exception
    {
        DtModelManager mgr = chain();
        DtComponent task = mgr.getRootComponent();
        DtComponent c2 = task.getComponent("C2");

        // C2 goes into a new Task that takes its place in the workflow and the data flows
        DtComponent group = DtModelManager.createComponent("com.elranex.component.Task", "Group");
        List<DtComponent> list = new ArrayList<DtComponent>();
        list.add(c2);
        // After this call C2 lies inside group, and group takes C2's place in the task's workflow.
        mgr.encapsulate(group, list);
        assertSame(group, c2.getParentComponent());
        assertNotNull(task.getControlFlow("C1", "Group"));
        assertNotNull(task.getControlFlow("Group", "C3"));
        assertNotNull(group.getControlFlow(null, "C2"));
        assertNotNull(group.getControlFlow("C2", null));
        assertTrue(c2.getParameter("a").isMapped(DtVariable.MAPPED_TO));
        // group gets an input parameter named like C2's, which C1.b feeds and which in turn feeds
        // C2.a.
        DtVariable in = group.getParameter("a");
        assertEquals(Variable.MODE_INPUT, in.getMode());
        assertEquals(1, task.getDataFlowList(task.getComponent("C1").getParameter("b"), in).size());
        assertEquals(1, group.getDataFlowList(in, c2.getParameter("a")).size());

        // C1 becomes another Calculator with its parameters and flows
        DtComponent c1 = task.getComponent("C1");
        // C1 is replaced by a new component built from the Calculator meta-model, which keeps the
        // parameters, flows and workflow position.
        DtComponent changed = DtUtils.changeTo(new DtComponentPath(new DtComponent[] { task, c1 }),
            MetaModelManager.instance().lookupMetaModel("com.elranex.component.Calculator"), true, true);
        assertFalse(task.getComponentList().contains(c1));
        assertSame(task, changed.getParentComponent());
        assertTrue(changed.getParameter("a").isMapped(DtVariable.MAPPED_TO));
        assertNotNull(task.getControlFlow(null, changed.getName()));
        assertNotNull(task.getControlFlow(changed.getName(), "Group"));

        // C3 becomes a submodel; a reference takes its place
        DtComponent c3 = task.getComponent("C3");
        // C3 becomes a submodel of the manager, and a reference to it takes C3's place in the task
        // with its parameter still mapped.
        DtComponent ref = DtUtils.makeSubmodel(c3);
        assertTrue(ref.isReference());
        assertEquals(ReferenceLocation.TYPE_SUBMODEL, ref.getReferenceLocation().getType());
        assertSame(c3, ref.getReferenceRoot());
        assertTrue(mgr.getSubmodelList().contains(c3));
        assertTrue(mgr.getReferencesToSubmodel(c3).contains(ref));
        assertSame(task, ref.getParentComponent());
        assertTrue(ref.getParameter("a").isMapped(DtVariable.MAPPED_TO));

        // the restructured model is written and read back whole
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mgr.saveZippedModel(out);
        // After reading back, the reference still points to a root with C3's ID, and Group still
        // contains C2.
        DtModelManager back = DtModelManager.createModel(out.toByteArray());
        DtComponent ref2 = back.getRootComponent().getComponent(ref.getName());
        assertEquals(c3.getID(), ref2.getReferenceRoot().getID());
        assertTrue(back.getReferencesToSubmodel(ref2.getReferenceRoot()).contains(ref2));
        assertNotNull(back.getRootComponent().getComponent("Group").getComponent("C2"));
    }

    @Test
    void taskPlanWithDriversAroundTheAnalysis() throws Exception
    {
        DtModelManager mgr = chain();
        DtComponent task = mgr.getRootComponent();
        // A plain task is not a design plan until getDesignPlan wraps it.
        assertFalse(DtDesignPlan.isDesignPlan(task));
        DtDesignPlan dp = DtDesignPlan.getDesignPlan(task);
        DtComponent doe = DtModelManager.createComponent("com.elranex.component.DOE", "DOE1");
        DtComponent opt = DtModelManager.createComponent("com.elranex.component.Optimization", "Opt1");
        dp.addComponent(doe, null, null);
        // The second argument puts Opt1 after DOE1, which fixes the workflow order checked after
        // reloading.
        dp.addComponent(opt, doe, null);
        dp.setSingleRun(false);
        // the task becomes the analysis, under a new root task that holds the plan
        assertSame(mgr.getRootComponent(), dp.getRootTask());
        assertTrue(DtDesignPlan.isDesignPlan(dp.getRootTask()));
        assertSame(task, dp.getAnalysis());
        assertEquals(Arrays.asList(doe, opt), dp.getDriverComponents());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mgr.saveZippedModel(out);
        // Rebuilt from the reloaded root, so every assertion below is made on the read-back plan.
        DtDesignPlan back = DtDesignPlan.getDesignPlan(DtModelManager.createModel(out.toByteArray()).getRootComponent());
        DtComponent active = back.getActiveDesignPlan();
        assertEquals(DtDesignPlan.DESIGNPLAN_TASK_NAME, active.getName());
        DtComponent[] order = DtUtils.orderChildComponentsByWorkflow(active, false);
        assertEquals("DOE1", order[0].getName());
        assertEquals("Opt1", order[1].getName());
        // Opt1 holds a reference whose root is the analysis task, which is how the driver reaches
        // the analysis.
        DtComponent ref = order[1].getComponentList().get(0);
        assertTrue(ref.isReference());
        assertSame(back.getAnalysis(), ref.getReferenceRoot());
        assertFalse(back.isSingleRun());
    }

    @Test
    void modelInterface() throws Exception
    {
        DtModelManager mgr = chain();
        DtComponent task = mgr.getRootComponent();
        // A local parameter, which the default interface must leave out.
        param(task, "local", Variable.MODE_LOCAL);
        ModelInterface def = mgr.getModelInterface();
        assertTrue(mgr.isDefaultModelInterface());
        assertTrue(def.isDefault());
        // The default interface holds only the root's input and output, x and y, out of its three
        // parameters.
        assertEquals(2, def.getVariableCollection().getList().size());
        assertFalse(def.getVariableCollection().has("local"));

        List<Variable> published = new ArrayList<Variable>();
        published.add(task.getParameter("x"));
        // An interface with only x replaces the default, so the manager no longer reports the
        // default.
        mgr.setModelInterface(DtModelManager.createModelInterface("Pub", new DefaultVariableCollection(published)));
        assertFalse(mgr.isDefaultModelInterface());
        assertEquals("Pub", mgr.getModelInterface().getName());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mgr.saveZippedModel(out);
        byte[] bytes = out.toByteArray();
        // The interface is read from the zipped bytes without loading the model.
        ModelInterface read = DtModelManager.extractModelInterface(bytes);
        assertEquals("Pub", read.getName());
        assertEquals(1, read.getVariableCollection().getList().size());
        assertEquals("x", read.getVariableCollection().getList().get(0).getName());
        // extractZippedModelInterface returns data that extractModelInterface also accepts, and it
        // yields the same interface.
        ModelInterface zipped = DtModelManager.extractModelInterface(DtModelManager.extractZippedModelInterface(bytes));
        assertEquals("Pub", zipped.getName());
        assertTrue(zipped.getVariableCollection().has("x"));
        DtModelManager back = DtModelManager.createModel(bytes);
        assertFalse(back.isDefaultModelInterface());
        // After a full reload the interface holds the root's own parameter instance, not a
        // separate copy.
        assertSame(back.getRootComponent().getParameter("x"), back.getModelInterface().getVariableCollection().get("x"));
    }

    @Test
    void variablesOfTwoComponentsAreRefusedAtEveryLookup() throws Exception
    {
        DtVariableImpl a = (DtVariableImpl) DtModelManager.createScalarVariable("a", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        DtVariableImpl b = (DtVariableImpl) DtModelManager.createScalarVariable("b", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        // The IDs carry two different component prefixes, c1 and c2, so the variables come from
        // two components.
        a.setID("c1:a");
        b.setID("c2:b");
        DefaultVariableCollection variables = new DefaultVariableCollection(Arrays.asList(a, b));
        // The lookup is made twice, and both calls must throw VarIllegalArgumentException, so the
        // refusal holds for every lookup, not only the first.
        for (int i = 0; i < 2; i++)
            assertThrows(VarIllegalArgumentException.class, () -> variables.getVariableById("c1:a"));
    }
}
