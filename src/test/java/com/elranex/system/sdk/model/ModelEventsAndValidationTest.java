/*
 * Runs a small model (a Task root with Calculator children) through the model manager and checks
 * what a registered listener receives. It checks single events for additions and value changes,
 * and the summary event that ends a transaction. A Recorder collects every event in arrival order,
 * and the tests clear it between steps so that index 0 always means the first event of the current
 * step. The validation tests build Calculators joined by data flows whose ends differ in type or
 * array size. They validate, find results by message text, apply the offered fixes and validate
 * again. Standalone logon runs once before any test in the class.
 */
package com.elranex.system.sdk.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.frapi.FRAPIUtils;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelEventListener;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.runtime.JobViewData;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.validation.PropagateChanges;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Model events and transactions as a listener sees them, and the validation of a model with the
 * fixes it offers.
 */
public class ModelEventsAndValidationTest
{
    @BeforeAll
    static void start() throws Exception
    {
        // Done once for the whole class, so every test below can create models and components
        // without logging on itself.
        Logon.initStandalone();
    }

    /**
     * Keeps every event it receives in arrival order, without filtering, so the tests also see
     * events caused by nested changes.
     */
    private static final class Recorder implements DtModelEventListener
    {
        final List<DtModelEvent> events = new ArrayList<DtModelEvent>();

        public void modelChanged(DtModelEvent evt)
        {
            events.add(evt);
        }
    }

    @Test
    void eventsAndTransactionsReachTheListener() throws Exception
    {
        DtModelManager mgr = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "T");
        mgr.setRootComponent(task);
        Recorder rec = new Recorder();
        // The listener is attached only after the root is set, so the list starts empty and the
        // parameter addition below is event 0.
        mgr.addModelEventListener(rec);

        DtScalarVariable p = DtModelManager.createScalarVariable("p", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        task.addParameter(p);
        // Adding a parameter to a component reports the variable itself as the added element and
        // marks the whole model as modified.
        assertEquals(DtModelEvent.ELEMENT_ADDED, rec.events.get(0).getEventType());
        assertSame(p, rec.events.get(0).getModelElement());
        assertTrue(mgr.isModified());

        // Cleared so that the size check below counts only the events of the value change.
        rec.events.clear();
        // Setting the value through the value object yields exactly one ELEMENT_CHANGED event
        // whose details are that value object and whose parent component is the task.
        p.getValueObj().setValue(4.0);
        assertEquals(1, rec.events.size());
        DtModelEvent change = rec.events.get(0);
        assertEquals(DtModelEvent.ELEMENT_CHANGED, change.getEventType());
        assertEquals(DtModelEvent.CHANGED_VALUE, change.getChangeType());
        assertEquals(DtModelEvent.SOURCE_VARIABLE, change.getSourceType());
        assertSame(p.getValueObj(), change.getChangeDetails());
        assertSame(task, change.getParentCompForEvent());

        // a limit type change and a limit change are told apart
        rec.events.clear();
        // The two calls produce events in call order, so event 0 belongs to setLimitType and event
        // 1 to setLimit.
        p.setLimitType(EsiTypes.RANGE_LIMIT);
        p.setLimit(VariableUtil.LIMITLESS);
        assertEquals(DtModelEvent.CHANGED_LIMITTYPE, rec.events.get(0).getChangeType());
        assertNotEquals(DtModelEvent.CHANGED_LIMITTYPE, rec.events.get(1).getChangeType());

        rec.events.clear();
        // Between startTransaction and endTransaction nothing reaches the listener, which the zero
        // count before endTransaction checks.
        mgr.startTransaction();
        p.setName("q");
        DtComponent c = DtModelManager.createComponent("com.elranex.component.Calculator", "C");
        task.addComponent(c);
        assertEquals(0, rec.events.size());
        mgr.endTransaction();
        // The whole transaction arrives as one MODEL_UPDATED event, and its accumulated list keeps
        // the order of the changes, so the rename comes first.
        assertEquals(1, rec.events.size());
        DtModelEvent summary = rec.events.get(0);
        assertEquals(DtModelEvent.MODEL_UPDATED, summary.getEventType());
        assertEquals(DtModelEvent.CHANGED_VARNAME, summary.getAccumulatedEvents().get(0).getChangeType());
        // Only a lower bound is checked, because the rename and the component addition together
        // give more than two accumulated events.
        assertTrue(summary.getAccumulatedEvents().size() > 2);

        rec.events.clear();
        mgr.startTransaction();
        task.removeComponent(c);
        // With true the listener receives more than one event instead of a single summary, and the
        // last of them is the removal itself.
        mgr.endTransaction(true);
        assertTrue(rec.events.size() > 1);
        assertEquals(DtModelEvent.ELEMENT_REMOVED, rec.events.get(rec.events.size() - 1).getEventType());
        // After the removal the manager no longer knows the component by its ID.
        assertTrue(!mgr.hasModelElement(c.getID()));
    }

    @Test
    void jobViewDataHoldsTheFiltersOfEveryComponent(@TempDir File dir) throws Exception
    {
        DtModelManager mgr = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "T");
        mgr.setRootComponent(task);
        DtComponent c = DtModelManager.createComponent("com.elranex.component.Calculator", "C");
        task.addComponent(c);
        // The model directory must be set before the job view data is read, because getModelDir
        // returns this path.
        mgr.setModelDirectory(dir);
        // Sets the flag on the results filter of the path Task to Calculator; the job view data
        // exposes the same setting under the dotted path "T.C".
        FRAPIUtils.getResultsDataFilter(new DtComponentPath(new DtComponent[] { task, c })).setShowExactRunsOnly(true);
        JobViewData jvd = mgr.getJobViewData();
        assertEquals(dir.getPath(), jvd.getModelDir());
        assertTrue(jvd.getComponentJobViewDataSharableByPath("T.C").isShowExactRunsOnly());
        assertEquals(c.getID(), jvd.getComponentJobViewDataSharableByPath("T.C").getComponentId());
        // Only C was changed, so the root T keeps the flag off, which shows the filters are held
        // per component.
        assertTrue(!jvd.getComponentJobViewDataSharableByPath("T").isShowExactRunsOnly());

        Recorder rec = new Recorder();
        mgr.addModelEventListener(rec);
        // The listener is attached only now, so the single recorded event is the one this call
        // fires for c.
        DtModelManager.setJobViewDataChanged(c);
        assertEquals(1, rec.events.size());
        assertSame(c, rec.events.get(0).getModelElement());
        // The change type is checked as the raw number 46.
        assertEquals(46, rec.events.get(0).getChangeType());
    }

    /**
     * Returns the first result whose message contains text, or null when none does; the callers
     * rely on that null to show a problem is gone.
     */
    private static ValidationResult find(ValidationEvent evt, String text)
    {
        for (ValidationResult r : evt.getValidationResultList())
        {
            if (r.getStringMsg().contains(text))
                return r;
        }
        return null;
    }

    /** A new model with a Task "T" as its root, holding Calculators "C1" and "C2"; returns T, C1 and C2. */
    static DtComponent[] taskWithTwoCalculators() throws Exception
    {
        // Each call builds a fresh manager with no listener attached; callers reach that manager
        // through the task's getModelManager.
        DtModelManager mgr = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "T");
        mgr.setRootComponent(task);
        DtComponent c1 = DtModelManager.createComponent("com.elranex.component.Calculator", "C1");
        DtComponent c2 = DtModelManager.createComponent("com.elranex.component.Calculator", "C2");
        task.addComponent(c1);
        task.addComponent(c2);
        return new DtComponent[] { task, c1, c2 };
    }

    @Test
    void validationReportsAndFixes() throws Throwable
    {
        DtComponent[] tc = taskWithTwoCalculators();
        DtComponent task = tc[0], c1 = tc[1], c2 = tc[2];
        DtModelManager mgr = task.getModelManager();
        // An input parameter that no flow feeds; validation reports it as a warning whose model
        // element is this variable.
        DtScalarVariable free = DtModelManager.createScalarVariable("free", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        c1.addParameter(free);
        DtScalarVariable text = DtModelManager.createScalarVariable("text", EsiTypes.STRING, Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null);
        c1.addParameter(text);
        DtScalarVariable num = DtModelManager.createScalarVariable("num", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        c2.addParameter(num);
        // A STRING output flows into a REAL input, which is the type mismatch the validation must
        // report.
        task.addDataFlow(DtModelManager.createDataFlow(text, num));
        DtArrayVariable a3 = DtModelManager.createArrayVariable("a3", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, new int[] { 3 });
        DtArrayVariable a2 = DtModelManager.createArrayVariable("a2", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, new int[] { 2 });
        c1.addParameter(a3);
        c2.addParameter(a2);
        // A 3-element source flows into a 2-element target, which is the size mismatch.
        task.addDataFlow(DtModelManager.createDataFlow(a3, a2));

        ValidationEvent evt = mgr.validateModel();
        // The manager keeps the latest validation event, and it is the same instance that
        // validateModel returned.
        assertSame(evt, mgr.getMostRecentModelValidationEvent());
        ValidationResult unmapped = find(evt, "\"free\"");
        assertNotNull(unmapped);
        assertEquals(ValidationEvent.SEVERITY_WARNING, unmapped.getSeverity());
        assertSame(free, unmapped.getModelElement());
        ValidationResult typeProblem = find(evt, "different data types");
        assertNotNull(typeProblem);
        // Highest severity is error, above the warning for free, so at least one of the flow
        // problems counts as an error.
        assertEquals(ValidationEvent.SEVERITY_ERROR, evt.getHighestSeverity());
        ValidationResult shapeProblem = find(evt, "different sizes");
        assertNotNull(shapeProblem);

        // the fixes propagate the source's type and sizes along the flows
        typeProblem.getFixit().fixit();
        assertEquals(EsiTypes.STRING, num.getType());
        shapeProblem.getFixit().fixit();
        assertArrayEquals(new int[] { 3 }, a2.getDimSize());
        ValidationEvent after = mgr.validateModel();
        assertEquals(null, find(after, "different data types"));
        assertEquals(null, find(after, "different sizes"));
        // With both flow problems fixed, only the warning for the unfed free remains, so the
        // highest severity drops to warning.
        assertEquals(ValidationEvent.SEVERITY_WARNING, after.getHighestSeverity());
    }

    @Test
    void valueChangeOfAnArrayElementReachesTheScalarOfASlicedFlow() throws Throwable
    {
        DtComponent[] tc = taskWithTwoCalculators();
        DtComponent task = tc[0], c1 = tc[1], c2 = tc[2];
        DtArrayVariable a = DtModelManager.createArrayVariable("a", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, new int[] { 3 });
        c1.addParameter(a);
        DtScalarVariable s = DtModelManager.createScalarVariable("s", EsiTypes.REAL, Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        c2.addParameter(s);
        // The index {1} maps only element 1 of a onto the scalar s.
        task.addDataFlow(DtModelManager.createDataFlow(a, s, new int[] { 1 }, null));

        a.getValueObj(1).setValue(5.0);
        // computeChanges builds the propagations of element 1's new value along the model's flows,
        // and applying each one copies 5.0 into s.
        for (PropagateChanges change : PropagateChanges.computeChanges(a, PropagateChanges.PROPAGATE_CHANGE_VALUE, a.getValueObj(1)))
            change.fixit();
        assertEquals(5.0, s.getValueObj().getAsReal());
    }
}
