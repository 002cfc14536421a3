/*
 * Checks model-building rules in a standalone session started once in start: array resizing, flat
 * and indexed access and slice matching for data flows; problem information attributes, their
 * change events and store/restore; and name uniqueness, tag-based IDs, member mapping between
 * aggregates and the removal of flows along with a parameter. Each test builds its own model
 * objects, so the tests share only the logon.
 */
package com.elranex.system.sdk.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelEventListener;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtDuplicateNameException;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.ProblemChangeEvent;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.VarArraySizeException;
import com.elranex.sdk.vars.Variable;
import com.elranex.system.sdk.validation.DataFlowValidator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rules the model jobs rest on: array shapes, slices, problem information, unique names, tags and
 * the mapping of aggregate members.
 */
public class ModelRulesTest
{
    @BeforeAll
    static void start() throws Exception
    {
        // The logon runs once, before any test creates model objects through DtModelManager.
        Logon.initStandalone();
    }

    @Test
    void arraysKeepValuesAcrossResizeAndSlicesMatchByShape() throws Exception
    {
        // A 2x3 real array with element (1,2) set to 5.0; until setSizeable(true) is called,
        // asking for new dimensions fails with VarArraySizeException.
        DtArrayVariable a = DtModelManager.createArrayVariable("a", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, new int[] { 2, 3 });
        a.getValueObj(1, 2).setValue(5.0);
        assertThrows(VarArraySizeException.class, () -> a.setDimSize(new int[] { 3, 3 }));
        a.setSizeable(true);
        // Growing to 3x4 keeps (1,2) at 5.0 and gives 12 elements. Flat indexes run row by row: 6
        // = 1*4 + 2 maps to {1,2}, and the seventh entry of the name list is "1,2".
        a.setDimSize(new int[] { 3, 4 });
        assertEquals(5.0, a.getValueObj(1, 2).getAsReal());
        assertEquals(12, a.getSize());
        assertArrayEquals(new int[] { 1, 2 }, a.mapToIndexes(6));
        assertEquals("1,2", new ArrayList<String>(a.getNameList()).get(6));
        // Element {2,3} is flat index 2*4 + 3 = 11, so a value set through getElement is read back
        // through getValueObj(11).
        a.getElement(new int[] { 2, 3 }).getValueObj().setValue(9.0);
        assertEquals(9.0, a.getValueObj(11).getAsReal());

        DtArrayVariable row = DtModelManager.createArrayVariable("r", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, new int[] { 4 });
        DtArrayVariable pair = DtModelManager.createArrayVariable("p", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, new int[] { 2 });
        // Slices of the 3x4 array: {1,-1} and the shorter {1} both match the 4-element r, while
        // {1,-1} does not match the 2-element p. Row 7 lies outside the 3 rows and fails. The
        // single element {0,1} matches p when p is addressed at index {1}.
        assertTrue(DataFlowValidator.indecesMatch(a, new int[] { 1, -1 }, row, null));
        assertTrue(DataFlowValidator.indecesMatch(a, new int[] { 1 }, row, null));
        assertFalse(DataFlowValidator.indecesMatch(a, new int[] { 1, -1 }, pair, null));
        assertFalse(DataFlowValidator.indecesMatch(a, new int[] { 7, -1 }, row, null));
        assertTrue(DataFlowValidator.indecesMatch(a, new int[] { 0, 1 }, pair, new int[] { 1 }));
    }

    @Test
    void problemInfoAttributesAndEvents() throws Exception
    {
        // A Task root with one real output x, whose problem information the rest of the test
        // edits.
        DtModelManager mgr = DtModelManager.createEmptyModel();
        DtComponent c = DtModelManager.createComponent("com.elranex.component.Task", "T");
        mgr.setRootComponent(c);
        DtScalarVariable x = DtModelManager.createScalarVariable("x", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null);
        c.addParameter(x);
        ProblemInfoImpl pi = new ProblemInfoImpl();
        // A fresh ProblemInfoImpl has no attributes, a NaN lower bound and an objective weight of
        // 1.0.
        assertTrue(pi.isEmpty());
        assertTrue(Double.isNaN(pi.getLowerBound()));
        assertEquals(1.0, pi.getObjectiveWeight());
        x.setProblemInfo(pi);

        // The listener is added after setProblemInfo, so the two events counted below come only
        // from the two attribute changes.
        final List<DtModelEvent> events = new ArrayList<DtModelEvent>();
        mgr.addModelEventListener(new DtModelEventListener()
        {
            public void modelChanged(DtModelEvent evt)
            {
                events.add(evt);
            }
        });
        // Attributes can be set by name as strings: "maximize" becomes OBJECTIVE_TYPE_MAXIMIZE,
        // and "8.5" sets the upper bound.
        pi.setAttributeValue("objective", "maximize");
        pi.setAttributeValue(ProblemInfo.ATTRIBUTE_NAMES[ProblemInfo.UPPER_BOUND], "8.5");
        assertEquals(ProblemInfo.OBJECTIVE_TYPE_MAXIMIZE, pi.getObjectiveType());
        assertTrue(pi.hasAttribute(ProblemInfo.UPPER_BOUND));
        assertEquals(2, events.size());
        // Each change reaches the model as CHANGED_PROBLEM_INFO, carrying a ProblemChangeEvent
        // that points back at x, the variable that owns the info.
        assertEquals(DtModelEvent.CHANGED_PROBLEM_INFO, events.get(0).getChangeType());
        ProblemChangeEvent pce = assertInstanceOf(ProblemChangeEvent.class, events.get(0).getChangeDetails());
        assertSame(x, pce.getVariableReference().getVariable());
        // A negative weight is rejected with SDKException.
        assertThrows(SDKException.class, () -> pi.setWeight(-1.0));

        // A round trip through store and restore gives an equal copy; setting the upper bound to
        // NaN removes that attribute again.
        ProblemInfoImpl back = new ProblemInfoImpl();
        back.restore(pi.store());
        assertTrue(back.isSame(pi));
        pi.setUpperBound(Double.NaN);
        assertFalse(pi.hasAttribute(ProblemInfo.UPPER_BOUND));
    }

    @Test
    void namesTagsAndMemberMappings() throws Exception
    {
        // A task with calculators C1 and C2 from ModelEventsAndValidationTest. A sibling name may
        // not be reused, either by renaming C2 or by adding a second C1.
        DtComponent[] tc = ModelEventsAndValidationTest.taskWithTwoCalculators();
        DtComponent task = tc[0], c1 = tc[1], c2 = tc[2];
        DtModelManager mgr = task.getModelManager();
        assertThrows(DtDuplicateNameException.class, () -> c2.setName("C1"));
        assertThrows(DtDuplicateNameException.class,
            () -> task.addComponent(DtModelManager.createComponent("com.elranex.component.Calculator", "C1")));

        // A variable made by tag has an ID of just ":flag" until it is added. After that the ID
        // takes the owning component's ID as a prefix, the tag stays "flag", and c1 finds the
        // variable by tag.
        DtScalarVariable tagged = DtModelManager.createScalarVariableByTag("flag", EsiTypes.BOOLEAN, Variable.ROLE_PROPERTY, Variable.MODE_LOCAL, null, null);
        assertEquals(":flag", tagged.getID());
        c1.addProperty(tagged);
        assertEquals(c1.getID() + ":flag", tagged.getID());
        assertEquals("flag", tagged.getTag());
        assertSame(tagged, c1.getPropertyByTag("flag"));

        // Output aggregate out on C1 and input aggregate in on C2 each have members m and n.
        // Member names must be unique within an aggregate, so renaming m to n fails.
        DtAggregateVariable out = DtModelManager.createAggregateVariable("out", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT);
        out.addMember(DtModelManager.createScalarVariable("m", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        out.addMember(DtModelManager.createScalarVariable("n", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null));
        c1.addParameter(out);
        DtAggregateVariable in = DtModelManager.createAggregateVariable("in", Variable.ROLE_PARAMETER, Variable.MODE_INPUT);
        in.addMember(DtModelManager.createScalarVariable("m", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        in.addMember(DtModelManager.createScalarVariable("n", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        c2.addParameter(in);
        assertThrows(DtDuplicateNameException.class, () -> in.getMember("m").setName("n"));
        // A flow between the two aggregates maps members by name: in.m gets exactly one implicit
        // mapping, to out.m and not to out.n, and only in the MAPPED_TO direction.
        DtDataFlow df = DtModelManager.createDataFlow(out, in);
        task.addDataFlow(df);
        DtVariable inM = in.getMember("m");
        DtVariable outM = out.getMember("m");
        assertTrue(inM.isMapped(DtVariable.MAPPED_TO));
        assertFalse(inM.isMapped(DtVariable.MAPPED_FROM));
        assertTrue(inM.isMapped(outM, DtVariable.MAPPED_TO));
        assertFalse(inM.isMapped(out.getMember("n")));
        assertEquals(1, inM.getMapping(null, DtVariable.MAPPED_TO).size());
        assertTrue(inM.getMapping(null, DtVariable.MAPPED_TO).iterator().next().isImplicitMapping());
        // Suppressing in.m on the flow means it is no longer actively mapped, while in.n still is.
        df.addSuppressed(inM);
        assertFalse(inM.isActivelyMapped());
        assertTrue(in.getMember("n").isActivelyMapped());
        // A second flow with the same two ends is refused as a duplicate.
        assertThrows(DtDuplicateNameException.class, () -> task.addDataFlow(DtModelManager.createDataFlow(out, in)));

        // removing a parameter takes its flows with it
        c2.removeParameter(in);
        assertTrue(task.getDataFlowList().isEmpty());
        // The members of the removed aggregate are also gone from the model manager.
        assertFalse(mgr.hasModelElement(inM.getID()));
    }
}
