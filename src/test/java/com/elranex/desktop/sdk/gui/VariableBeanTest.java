/*
 * Builds four variables once: a real scalar a; an aggregate agg with a real member speed and a
 * string member name; and a real array arr of three. It then checks how VariableBean's table shows
 * them. The first test covers row counts as the aggregate expands and collapses, how a row
 * selection turns into a VariableReference, a selector that refuses aggregates, and a type filter.
 * The second test covers variables grouped under a container.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.elranex.common.gui.helpers.VariableBeanFilter;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;

import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * VariableBean lists an aggregate and an array, expands the aggregate and returns the selected
 * reference.
 */
class VariableBeanTest {

    private static Variable a, agg, arr, speed;

    @BeforeAll
    static void variables() throws Exception {
        // The standalone logon is done before any variable is created.
        Logon.initStandalone();
        a = DtModelManager.createScalarVariable("a", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
        DtAggregateVariable g = DtModelManager.createAggregateVariable("agg", Variable.ROLE_PARAMETER, Variable.MODE_INPUT);
        g.addMember(DtModelManager.createScalarVariable("speed", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        g.addMember(DtModelManager.createScalarVariable("name", "com.elranex.datatype.String", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        agg = g;
        speed = g.getMember("speed");
        arr = DtModelManager.createArrayVariable("arr", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_OUTPUT, null, new int[] {3});
    }

    /**
     * Column 0 of the bean's table holds the tree node of each row.
     */
    private static String name(JTable t, int row) {
        return ((VariableTreeNode)t.getValueAt(row, 0)).getName();
    }

    @Test
    void expandsAggregateAndReturnsSelection() {
        VariableBean bean = new VariableBean();
        bean.setVariableList(List.of(a, agg, arr));
        JTable t = bean.getTable();
        assertEquals(3, t.getRowCount());
        // 5 counts a, agg, speed, name and arr, including the two hidden members, while the table
        // shows only the 3 top rows.
        assertEquals(5, bean.getTotalRowCount());     // collapsed members count too

        VariableTreeNode aggNode = (VariableTreeNode)t.getValueAt(1, 0);
        assertSame(agg, aggNode.getVariable());
        bean.setExpanded(aggNode, true);
        // Expanded rows are a, agg, speed, name and arr, so speed is at row 2.
        assertEquals(5, t.getRowCount());
        assertEquals("speed", name(t, 2));
        assertEquals("name", name(t, 3));
        assertEquals("arr", name(t, 4));              // the array is one row

        t.getSelectionModel().setSelectionInterval(2, 2);
        assertEquals(VariableReference.create(speed), bean.getSelectedVariableReference());
        assertSame(speed, bean.getSelectedVariableReference().getVariable());

        // Aggregates cannot be chosen with this selector; a click on one keeps the selection.
        bean.setVariableSelector(new VariableReferenceSelector() {
            public boolean isSelectable(VariableContainer c) { return false; }
            public boolean isSelectable(VariableReference r, VariableContainer c) { return !(r.getVariable() instanceof AggregateVariable); }
        });
        assertSame(speed, bean.getSelectedVariableReference().getVariable());   // kept across the rebuild
        t.getSelectionModel().setSelectionInterval(1, 1);
        // Row 1 is agg, which the selector refuses, so the selection stays on speed.
        assertSame(speed, bean.getSelectedVariableReference().getVariable());
        bean.setSelectedVariable(VariableReference.create(arr));
        // Setting a variable replaces the selection, leaving arr as the only selected reference.
        assertArrayEquals(new VariableReference[] {VariableReference.create(arr)}, bean.getSelectedVariableReferenceList());

        // A filter of Reals only hides the String member, and a collapsed tree keeps working.
        VariableBeanFilter reals = new VariableBeanFilter();
        reals.setAllowedTypes(new String[] {"com.elranex.datatype.Real"});
        bean.setVariableFilter(reals);
        bean.collapseAll();
        // Collapsed again, the rows are a, agg and arr.
        assertEquals(3, t.getRowCount());
        // Four rows in total: a, agg, speed and arr, since the String member is filtered out.
        assertEquals(4, bean.getTotalRowCount());
        bean.clearSelection();
        assertNull(bean.getSelectedVariableReference());
    }

    @Test
    void containersGroupVariables() {
        VariableBean bean = new VariableBean();
        // A container named Task1 holding a and arr; the list mixes this container with the
        // aggregate, giving two top rows.
        DefaultVariableContainer task = new DefaultVariableContainer("Task1", List.of(a, arr));
        bean.setContainerList(List.of(task, agg));
        JTable t = bean.getTable();
        assertEquals(2, t.getRowCount());
        bean.expandNode(task);
        // Expanding the container adds its two variables: Task1, a, arr, agg.
        assertEquals(4, t.getRowCount());
        assertEquals("a", name(t, 1));
        assertSame(task, ((VariableTreeNode)t.getValueAt(1, 0)).getParentContainer());
        // Without a selector a container row is not selectable.
        t.getSelectionModel().setSelectionInterval(0, 0);
        // An empty array, not null, when nothing selectable is selected.
        assertEquals(0, bean.getSelectedVariableReferenceList().length);
    }
}
