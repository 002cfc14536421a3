/*
 * Tests that SysLog filters messages by the level read from the Log.PROP_DEFAULT_LOGLEVEL system
 * property and writes them to System.err through DefaultSystemLog. logAt sets the property, drops
 * the cached log, captures System.err and logs one message of each kind. restore puts the stream,
 * the property and the log back after each test.
 */
package com.elranex.sdk.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.DefaultSystemLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Logging: SysLog writes through DefaultSystemLog at the level of fiper.system.loglevel.
 */
class SysLogTest {

    /**
     * Both fields are captured when the test instance is built, before any test changes System.err
     * or the property.
     */
    private final PrintStream oldErr = System.err;
    private final String oldLevel = System.getProperty(Log.PROP_DEFAULT_LOGLEVEL);

    @AfterEach
    void restore() {
        System.setErr(oldErr);
        // System.setProperty refuses a null value, so an absent property is cleared instead of
        // set.
        if (oldLevel == null)
            System.clearProperty(Log.PROP_DEFAULT_LOGLEVEL);
        else
            System.setProperty(Log.PROP_DEFAULT_LOGLEVEL, oldLevel);
        // Dropping the log again stops the level set by the last logAt from reaching later tests.
        SysLog.setLog(null);
    }

    private String logAt(String level) {
        System.setProperty(Log.PROP_DEFAULT_LOGLEVEL, level);
        SysLog.setLog(null); // reloaded by name on next use
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The stream autoflushes and is flushed again before reading, so the buffer holds every
        // line written.
        System.setErr(new PrintStream(bos, true));
        SysLog.logDebug("debug line");
        SysLog.logWarn("warn line");
        SysLog.logError("error {0} line");
        // With an exception attached, the output must carry the exception's class and message as
        // well as the text.
        SysLog.log(Log.SYS_ERROR, new IllegalStateException("broken"), "with exception");
        // The IString pattern is formatted with its argument into "always on", unlike the plain
        // text given to logError.
        SysLog.logAlways(new com.elranex.common.i18n.IString(SysLogTest.class, -1, "always {0}", "on"));
        System.err.flush();
        return bos.toString();
    }

    @Test
    void levelFromPropertyFilters() {
        // At "error", the debug and warning lines are dropped, while the error, system error and
        // always lines appear.
        String out = logAt("error");
        assertTrue(SysLog.getSystemLog() instanceof DefaultSystemLog);
        assertEquals(Log.ERROR, SysLog.getLevel());
        assertFalse(out.contains("debug line"), out);
        assertFalse(out.contains("warn line"), out);
        // Plain text is logged as written, not read as a message pattern.
        assertTrue(out.contains("Error: error {0} line"), out);
        assertTrue(out.contains("SysError: with exception"), out);
        assertTrue(out.contains("java.lang.IllegalStateException: broken"), out);
        assertTrue(out.contains("Always: always on"), out);

        // At "debug", the lower-level lines appear as well.
        out = logAt("debug");
        assertTrue(out.contains("Debug: debug line"), out);
        assertTrue(out.contains("Warning: warn line"), out);

        // An unknown level falls back to WARNING.
        out = logAt("chatty");
        assertEquals(Log.WARNING, SysLog.getLevel());
        assertFalse(out.contains("debug line"), out);
        assertTrue(out.contains("warn line"), out);
    }
}
