package com.elranex.common.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParetoSetTest {

    static class Run implements ParetoCandidate {
        boolean pareto;
        public void setParetoPoint(boolean f) { pareto = f; }
        public boolean isParetoPoint() { return pareto; }
    }

    private static List<Run> offer(ParetoSet<Run> set, Run r, double... objectives) {
        List<Double> v = new ArrayList<Double>();
        for (double d : objectives)
            v.add(d);
        return set.tryAddingPoint(r, v, new ArrayList<Run>());
    }

    @Test
    void dominatedPointsStayOutOrArePushedOut() {
        ParetoSet<Run> set = new ParetoSet<Run>();
        Run a = new Run(), b = new Run(), c = new Run(), d = new Run(), e = new Run();
        assertTrue(offer(set, a, 1, 5).isEmpty());
        assertTrue(offer(set, b, 5, 1).isEmpty());
        assertTrue(a.pareto && b.pareto);
        // c is worse than a in one objective and equal in the other: dominated, not entered.
        assertTrue(offer(set, c, 1, 6).isEmpty());
        assertFalse(c.pareto);
        // An equal point is not dominated and enters beside a.
        offer(set, e, 1, 5);
        assertTrue(e.pareto);
        // d dominates a, e and b.
        List<Run> removed = offer(set, d, 0.5, 0.5);
        assertEquals(Arrays.asList(a, b, e), removed);
        assertFalse(a.pareto || b.pareto || e.pareto);
        assertEquals(Arrays.asList(d), set.getPoints());
    }
}
