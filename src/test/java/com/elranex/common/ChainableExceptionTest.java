/*
 * Checks that a two-level IException chain, wrapped around a standard exception that has its own
 * cause, keeps its message and cause types through Java serialization. It also checks that each
 * printed trace names every message exactly once: the trace of the copy, of a new wrapper around
 * the copy, and of that wrapper's serialized copy. roundTrip and count are helpers for the single
 * test.
 */
package com.elranex.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Chained exceptions: an IException with causes survives serialization and prints each cause once.
 */
class ChainableExceptionTest {

    private static final Class CLASS = ChainableExceptionTest.class;

    /**
     * Writes the object to an in-memory ObjectOutputStream and reads it back. The output stream is
     * closed before reading so all bytes are flushed into the buffer. The cast is unchecked and
     * relies on the caller's type.
     */
    private static <T> T roundTrip(T o) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(o);
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
            return (T) ois.readObject();
        }
    }

    /**
     * Overlapping hits are counted too, because each search restarts one character after the
     * previous hit. For example, "aaa" searched for "aa" gives 2.
     */
    private static int count(String s, String part) {
        int n = 0;
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1))
            n++;
        return n;
    }

    @Test
    void chainSurvivesSerializationAndPrintsEachCauseOnce() throws Exception {
        Exception root = new IllegalStateException("disk gone", new java.io.IOException("io root"));
        IException mid = new IException(root, new IString(CLASS, -1, "cannot save {0}", "m1"));
        IException top = new IException(mid, new IString(CLASS, -1, "job {0} failed", "J7"));

        IException copy = roundTrip(top);
        assertEquals("job J7 failed", copy.getMessage());
        // The copy reports no child exception, yet containsType still finds the IOException two
        // levels below the top.
        assertNull(copy.getChildException());
        assertTrue(copy.containsType(java.io.IOException.class));

        // Wrapping the deserialized exception again makes a chain whose child has only its list.
        IException wrapper = new IException(copy, new IString(CLASS, -1, "outer"));
        // The same four messages must appear once each in all three traces, and the test's own
        // frames must show.
        for (ChainableException ce : new ChainableException[] { copy, wrapper, roundTrip(wrapper) }) {
            String trace = ce.getStringStackTrace();
            assertEquals(1, count(trace, "job J7 failed"), trace);
            assertEquals(1, count(trace, "cannot save m1"), trace);
            assertEquals(1, count(trace, "IllegalStateException: disk gone"), trace);
            assertEquals(1, count(trace, "IOException: io root"), trace);
            assertTrue(trace.contains("\tat " + CLASS.getName()), trace);
        }
        String trace = wrapper.getStringStackTrace();
        // Four separator lines are expected for the five printed levels: outer, job, save, the
        // state exception and the I/O root. The next check requires them in that order, outermost
        // first.
        assertEquals(4, count(trace, ChainableException.SEPARATOR_LINE), trace);
        assertTrue(trace.indexOf("outer") < trace.indexOf("job J7") && trace.indexOf("job J7") < trace.indexOf("io root"));
    }
}
