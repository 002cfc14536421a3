/*
 * Tests that VariableFilterPanel hands a new VariableFilter to its listeners when its mode, type
 * or name widget changes, and checks what each filter accepts. Four variables are built once: x
 * (Real input), count (Integer output), xlabel (String input) and agg (an input aggregate with one
 * Real member, speed). Widget changes run on the event thread through invokeAndWait. Filters are
 * taken from a blocking queue with timeouts because name edits arrive late.
 */
package com.elranex.sdk.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableFilter;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * VariableFilterPanel filters variables by name pattern, mode and type.
 */
class VariableFilterPanelTest {

    /**
     * These are built once in variables(). Every accept check below depends on their names, types
     * and modes.
     */
    private static Variable x, count, label, agg;

    @BeforeAll
    static void variables() throws Exception {
        Logon.initStandalone();
        x = DtModelManager.createScalarVariable("x", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        count = DtModelManager.createScalarVariable("count", "com.elranex.datatype.Integer", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, null);
        label = DtModelManager.createScalarVariable("xlabel", "com.elranex.datatype.String", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        DtAggregateVariable a = DtModelManager.createAggregateVariable("agg", Variable.ROLE_PARAMETER, Variable.MODE_INPUT);
        a.addMember(DtModelManager.createScalarVariable("speed", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        agg = a;
    }

    @Test
    void filtersByModeTypeAndName() throws Exception {
        // A capacity of 10 covers the filters this test triggers. If the queue were full, add
        // would throw instead of waiting.
        BlockingQueue<VariableFilter> filters = new ArrayBlockingQueue<>(10);
        VariableFilterPanel panel = new VariableFilterPanel();
        panel.addFilterListener(filters::add);

        // With mode "Input", x passes, count fails as an output, and agg passes as an input
        // aggregate.
        SwingUtilities.invokeAndWait(() -> panel.setSelectedModeItem("Input", true));
        VariableFilter f = filters.poll(2, TimeUnit.SECONDS);
        assertTrue(f.accept(x));
        assertFalse(f.accept(count));
        assertTrue(f.accept(agg));

        // With type "Real" selected, label is refused for its type even though it is an input.
        SwingUtilities.invokeAndWait(() -> panel.setSelectedTypeItem("Real", true));
        f = filters.poll(2, TimeUnit.SECONDS);
        assertTrue(f.accept(x));
        assertFalse(f.accept(label));     // input, but a String
        assertTrue(f.accept(agg));        // aggregates pass the type test

        // Name edits reach the listeners once, a second after the last keystroke.
        SwingUtilities.invokeAndWait(() -> panel.setNameText("x", true));
        // The poll waits three seconds because the name filter arrives about a second after the
        // edit. If it timed out, poll would return null, which assertNotNull catches.
        f = filters.poll(3, TimeUnit.SECONDS);
        assertNotNull(f);
        assertTrue(f.accept(x));
        // agg fails under the name "x", unlike under the type filter, where aggregates pass.
        assertFalse(f.accept(agg));
        assertEquals("x", panel.getNameText());

        // "agg.sp" reaches into the aggregate: it passes because its member "speed" matches.
        SwingUtilities.invokeAndWait(() -> panel.setNameText("agg.sp", true));
        f = filters.poll(3, TimeUnit.SECONDS);
        assertTrue(f.accept(agg));
        assertFalse(f.accept(x));

        // Clearing tells the listeners once per widget; the last filter accepts everything.
        SwingUtilities.invokeAndWait(() -> panel.clearWidgets(true));
        // This drains every filter sent by clearing, waiting up to 1.5 s for each, and keeps the
        // last one. The loop ends when a poll times out and returns null.
        for (VariableFilter next; (next = filters.poll(1500, TimeUnit.MILLISECONDS)) != null;) f = next;
        // count is an output and label a String, so accepting both shows that the mode and type
        // tests were both lifted.
        assertTrue(f.accept(count));
        assertTrue(f.accept(label));
        assertEquals("", panel.getSelectedModeItem());
    }
}
