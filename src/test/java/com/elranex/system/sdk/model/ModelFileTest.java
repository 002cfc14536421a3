/*
 * Builds one sample model with scalar, array and aggregate parameters, three control flows, four
 * data flows (one of them an array slice), a script and view data. It saves the model zipped and
 * as plain XML, reads each form back, and runs every loaded copy through the same checkModel
 * assertions. Other tests read only the model properties from the saved bytes, clone components
 * within a model and into another, and convert variable lists to XML and back. They check which
 * IDs are kept and which become new.
 */
package com.elranex.system.sdk.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ModelProperties;
import com.elranex.sdk.model.Script;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Building a model, saving it as a zipped (.zmf) and as a plain XML model, reading it back,
 * reading its properties alone, and cloning a component.
 */
public class ModelFileTest
{
    @BeforeAll
    static void start() throws Exception
    {
        // Runs once before any test of the class, so buildModel can create components.
        Logon.initStandalone();
    }

    /**
     * Task (x, a[2x2], g{s, b}, y) -> Calc1 (in, out) -> Calc2 (in), with flows x -> Calc1.in,
     * Calc1.out -> Calc2.in, a[1,*] -> Calc2.row and Calc1.out -> y.
     */
    static DtModelManager buildModel() throws Exception
    {
        // Each call returns a new, independent model, so tests that change it do not affect one
        // another.
        DtModelManager mgr = DtModelManager.createEmptyModel();
        mgr.getModelProperties().setModelName("Sample");
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        mgr.setRootComponent(task);
        DtScalarVariable x = DtModelManager.createScalarVariable("x", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null,
            "com.elranex.limit.Range");
        // The range is given as text; checkModel reads back RANGE as the category and 10.0 as the
        // upper bound.
        x.getLimit().setValue("[0, 10]");
        x.getValueObj().setValue(2.5);
        task.addParameter(x);
        DtArrayVariable a = DtModelManager.createArrayVariable("a", EsiTypes.INTEGER, Variable.ROLE_PARAMETER, Variable.MODE_INPUT,
            EsiTypes.UNITLESS_TYPE, new int[] { 2, 2 });
        // Only element (1,0) gets a value; it is a long because the array type is INTEGER, and
        // checkModel reads 7 back from the same index.
        a.getValueObj(1, 0).setValue(7L);
        task.addParameter(a);
        DtAggregateVariable g = DtModelManager.createAggregateVariable("g", Variable.ROLE_PARAMETER, Variable.MODE_LOCAL);
        // The member's value holds <, > and &, so the round trips check that these characters
        // survive saving as XML.
        g.addMember(DtModelManager.createScalarVariable("s", EsiTypes.STRING, Variable.ROLE_PARAMETER, Variable.MODE_LOCAL, null, null));
        ((ScalarVariable) g.getMember("s")).getValueObj().setValue("hello <world> & more");
        g.addMember(DtModelManager.createScalarVariable("b", EsiTypes.BOOLEAN, Variable.ROLE_PARAMETER, Variable.MODE_LOCAL, null, null));
        task.addParameter(g);
        DtScalarVariable y = DtModelManager.createScalarVariable("y", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null);
        task.addParameter(y);

        DtComponent c1 = DtModelManager.createComponent("com.elranex.component.Calculator", "Calc1");
        DtComponent c2 = DtModelManager.createComponent("com.elranex.component.Calculator", "Calc2");
        task.addComponent(c1);
        task.addComponent(c2);
        DtScalarVariable in1 = DtModelManager.createScalarVariable("in", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        DtScalarVariable out1 = DtModelManager.createScalarVariable("out", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null);
        c1.addParameter(in1);
        c1.addParameter(out1);
        DtScalarVariable in2 = DtModelManager.createScalarVariable("in", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        DtArrayVariable row = DtModelManager.createArrayVariable("row", EsiTypes.INTEGER, Variable.ROLE_PARAMETER, Variable.MODE_INPUT,
            EsiTypes.UNITLESS_TYPE, new int[] { 2 });
        c2.addParameter(in2);
        c2.addParameter(row);
        // A null source stands for the workflow start and a null target for its end; checkModel
        // looks them up the same way with null names.
        DtControlFlow start = DtModelManager.createControlFlow(null, c1);
        task.addControlFlow(start);
        DtControlFlow mid = DtModelManager.createControlFlow(c1, c2);
        // The condition text is stored on the flow and checked verbatim after each reload.
        mid.setCondition("x > 1");
        task.addControlFlow(mid);
        task.addControlFlow(DtModelManager.createControlFlow(c2, null));
        task.addDataFlow(DtModelManager.createDataFlow(x, in1));
        task.addDataFlow(DtModelManager.createDataFlow(out1, in2));
        // The index {1, -1} takes row 1 of the 2x2 array with every column, two values for the
        // 2-element row; it reads back as "1,*".
        task.addDataFlow(DtModelManager.createDataFlow(a, row, new int[] { 1, -1 }, null));
        // out1 feeds both Calc2.in and the task output y, so y is a mapped target.
        task.addDataFlow(DtModelManager.createDataFlow(out1, y));
        c1.setPrologue(Script.Language.JYTHON, "print 'hi'");
        // View data is stored under a namespace and key as a plain string, read back as "10,20".
        c1.setViewData("fiper", "location", "10,20");
        return mgr;
    }

    private static void checkModel(DtModelManager mgr) throws Exception
    {
        // Shared by the built model and each reloaded copy, so every form of the model meets the
        // same assertions.
        DtComponent task = mgr.getRootComponent();
        assertEquals("Task1", task.getName());
        assertEquals("Sample", mgr.getModelProperties().getModelName());
        assertEquals(2.5, ((ScalarVariable) task.getParameter("x")).getValueObj().getAsReal());
        Limit limit = ((ScalarVariable) task.getParameter("x")).getLimit();
        assertEquals(Limit.RANGE, limit.getCategory());
        assertEquals(10.0, limit.getUpperBound().getAsReal());
        DtArrayVariable a = (DtArrayVariable) task.getParameter("a");
        assertEquals(2, a.getNumDims());
        assertEquals(7L, a.getValueObj(1, 0).getAsInt());
        assertEquals(EsiTypes.INTEGER, a.getType());
        DtAggregateVariable g = (DtAggregateVariable) task.getParameter("g");
        assertEquals("hello <world> & more", ((ScalarVariable) g.getMember("s")).getValueObj().getAsString());
        assertEquals(Variable.MODE_LOCAL, g.getMode());
        assertEquals(EsiTypes.BOOLEAN, g.getMember("b").getType());
        assertEquals(2, task.getComponentList().size());
        DtComponent c1 = task.getComponent("Calc1");
        DtComponent c2 = task.getComponent("Calc2");
        assertEquals("x > 1", task.getControlFlow("Calc1", "Calc2").getCondition());
        assertNotNull(task.getControlFlow(null, "Calc1"));
        assertNotNull(task.getControlFlow("Calc2", null));
        // Four flows in all, including the slice, which must all survive a save and reload.
        assertEquals(4, task.getDataFlowList().size());
        assertEquals(1, task.getDataFlowList(task.getParameter("x"), c1.getParameter("in")).size());
        DtDataFlow slice = task.getDataFlowList(a, c2.getParameter("row")).iterator().next();
        assertEquals("1,*", slice.getFromReference().getIndexesAsString());
        // Both targets of out1 must still report being mapped after loading.
        assertTrue(c2.getParameter("in").isMapped(DtVariable.MAPPED_TO));
        assertTrue(task.getParameter("y").isMapped(DtVariable.MAPPED_TO));
        assertEquals(Script.Language.JYTHON, c1.getPrologue().getLanguage());
        assertEquals("10,20", c1.getViewData("fiper", "location"));
        // fastpath etc. come from the meta-model of the Task, with their tags
        assertTrue(task.hasPropertyByTag("fastpath"));
        // A tagged property's ID is the owning component's ID followed by a colon and the tag.
        assertTrue(task.getPropertyByTag("fastpath").getID().startsWith(task.getID() + ":"));
        // every element is known to the model by its ID
        assertSame(c2, mgr.getModelElement(c2.getID()));
        assertSame(g.getMember("s"), mgr.getModelElement(g.getMember("s").getID()));
    }

    @Test
    void zippedAndPlainModelsReadBackEqual() throws Exception
    {
        DtModelManager mgr = buildModel();
        checkModel(mgr);
        // The ID is captured before saving so the reloaded model and its properties can be
        // compared with it.
        String id = mgr.getModelProperties().getModelId();

        ByteArrayOutputStream zmf = new ByteArrayOutputStream();
        mgr.saveZippedModel(zmf);
        // Saving clears the modified flag of the saved manager.
        assertFalse(mgr.isModified());
        byte[] bytes = zmf.toByteArray();
        // A zip archive begins with the byte 'P' of its signature, so the zipped form is a real
        // zip whose first entry is XML.
        assertEquals('P', bytes[0]);
        ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(bytes));
        assertNotNull(zis.getNextEntry());
        assertEquals("<?xml", new String(zis.readNBytes(5), StandardCharsets.UTF_8));

        // Reading keeps the model ID and the element IDs, and a freshly read model is not marked
        // modified.
        DtModelManager back = DtModelManager.createModel(bytes);
        checkModel(back);
        assertEquals(id, back.getModelProperties().getModelId());
        assertFalse(back.isModified());
        assertEquals(mgr.getRootComponent().getComponent("Calc1").getID(),
            back.getRootComponent().getComponent("Calc1").getID());

        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // saveModel writes plain XML, and createModel reads it again from a stream.
        back.saveModel(xml);
        assertTrue(new String(xml.toByteArray(), StandardCharsets.UTF_8).startsWith("<?xml"));
        DtModelManager again = DtModelManager.createModel(new ByteArrayInputStream(xml.toByteArray()));
        checkModel(again);

        // the properties alone, without reading the model
        ModelProperties props = ModelProperties.getModelProperties(bytes);
        // The properties are read straight from the zipped bytes; they come back read-only and
        // with no manager.
        assertEquals(id, props.getModelId());
        assertEquals("Sample", props.getModelName());
        assertTrue(props.isReadOnly());
        assertNull(props.getModelManager());
    }

    @Test
    void cloneGivesNewIdsAndKeepsTags() throws Exception
    {
        DtModelManager mgr = buildModel();
        DtComponent task = mgr.getRootComponent();
        DtComponent c1 = task.getComponent("Calc1");
        // A clone made with one argument gets new IDs for itself and its parameters, and has no
        // manager until it is added somewhere.
        DtComponent copy = DtModelManager.cloneComponent(c1);
        assertNotEquals(c1.getID(), copy.getID());
        assertNull(copy.getModelManager());
        assertNotEquals(c1.getParameter("in").getID(), copy.getParameter("in").getID());
        // tagged properties follow the new component ID
        assertEquals(copy.getID() + ":fastpath", copy.getPropertyByTag("fastpath").getID());
        copy.setName("Calc3");
        // Adding the clone under the task registers it and its tagged property in the task's
        // manager.
        task.addComponent(copy);
        assertSame(copy, mgr.getModelElement(copy.getID()));
        assertSame(copy.getPropertyByTag("fastpath"), mgr.getModelElement(copy.getID() + ":fastpath"));

        // a whole tree with the same IDs, and all IDs of the clone are new
        DtComponent sub = DtModelManager.cloneComponentSubHierarchy(task);
        // The sub-hierarchy clone keeps the IDs of the source, the root task included.
        assertEquals(task.getID(), sub.getID());
        // Snapshot taken after Calc3 was added, so the fresh clone is compared against every
        // existing ID.
        Set<String> ids = new HashSet<String>(mgr.getElementIdMap().keySet());
        // With these arguments the clone gets a manager of its own, and none of its IDs is among
        // the snapshot; all four data flows are copied too.
        DtComponent fresh = DtModelManager.cloneComponent(task, true, false);
        for (String newId : fresh.getModelManager().getElementIdMap().keySet())
            assertFalse(ids.contains(newId), newId);
        assertEquals(4, fresh.getDataFlowList().size());
    }

    @Test
    void copyPastedIntoAnotherModelGetsNewIds() throws Exception
    {
        DtModelManager source = buildModel();
        DtComponent c1 = source.getRootComponent().getComponent("Calc1");
        // With these arguments the clone keeps c1's ID and comes with a manager of its own, from
        // which removeRootForPaste takes it.
        DtComponent copy = DtModelManager.cloneComponent(c1, false, true);
        assertEquals(c1.getID(), copy.getID());
        DtModelManager target = DtModelManager.createEmptyModel();
        DtComponent task2 = DtModelManager.createComponent("com.elranex.component.Task", "Task2");
        target.setRootComponent(task2);
        // removeRootForPaste detaches the root for another model, so the result has no manager
        // until it is added there.
        DtComponent pasted = copy.getModelManager().removeRootForPaste(target);
        assertNull(pasted.getModelManager());
        task2.addComponent(pasted);
        // Once added to the target, the pasted component and its parameters have new IDs that the
        // target model registers.
        assertNotEquals(c1.getID(), pasted.getID());
        assertNotEquals(c1.getParameter("in").getID(), pasted.getParameter("in").getID());
        assertSame(pasted.getParameter("out"), target.getModelElement(pasted.getParameter("out").getID()));
        assertEquals(pasted.getID() + ":fastpath", pasted.getPropertyByTag("fastpath").getID());
        assertEquals("print 'hi'", pasted.getPrologue().getText());
        // The source model still holds the original component under its old ID.
        assertSame(c1, source.getModelElement(c1.getID()));
    }

    @Test
    void variablesToXmlAndBack() throws Exception
    {
        DtModelManager mgr = buildModel();
        List<DtVariable> params = mgr.getRootComponent().getParameterList();
        // Writing and reading keep the list order x, a, g, y, which the index lookups below rely
        // on.
        String xml = DtUtils.variableListToString(params);
        List<DtVariable> back = DtUtils.stringToVariableList(xml);
        assertEquals(params.size(), back.size());
        assertEquals(7L, ((DtArrayVariable) back.get(1)).getValueObj(1, 0).getAsInt());
        assertEquals("hello <world> & more",
            ((ScalarVariable) ((DtAggregateVariable) back.get(2)).getMember("s")).getValueObj().getAsString());
        // a meta-model style element: a tag and names for role and mode
        List<DtVariable> tagged = DtUtils.stringToVariableList("<Variables><Variable name=\"v\" tag=\"vt\""
            + " type=\"com.elranex.datatype.Integer\" role=\"property\" mode=\"output\"><Value>42</Value>"
            + "<Unit>com.elranex.unit.defaults.unitless.Unitless</Unit></Variable></Variables>");
        // Read with no component around it, the variable's ID is a colon followed by its tag.
        DtVariable v = tagged.get(0);
        assertEquals(":vt", v.getID());
        assertEquals("vt", v.getTag());
        // The role and mode names "property" and "output" become the matching constants, and the
        // value text 42 becomes a long.
        assertEquals(Variable.ROLE_PROPERTY, v.getRole());
        assertEquals(Variable.MODE_OUTPUT, v.getMode());
        assertEquals(42L, ((ScalarVariable) v).getValueObj().getAsInt());
    }
}
