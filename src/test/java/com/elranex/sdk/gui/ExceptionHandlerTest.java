/*
 * Checks that the static ExceptionHandler methods reach ExceptionHandlerImpl. By reflection it
 * reads the private instance() method and proxy field and checks the implementation type. With
 * System.err captured and no log set, it reports two errors and looks for their lines in the
 * output. When a display is present it also waits for the message boxes, counts them and hides
 * them.
 */
package com.elranex.sdk.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.SysLog;
import com.elranex.system.sdk.gui.ExceptionHandlerImpl;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * ExceptionHandler reaches ExceptionHandlerImpl: a log line always, a message box on a display.
 */
class ExceptionHandlerTest {

    /**
     * Taken when the test instance is created, before any test swaps System.err.
     */
    private final PrintStream oldErr = System.err;

    @AfterEach
    void restore() {
        // Undoes both global changes, so later tests see the original error stream and no log.
        System.setErr(oldErr);
        SysLog.setLog(null);
    }

    @Test
    void reportsReachTheImplementation() throws Exception {
        Method instance = ExceptionHandler.class.getDeclaredMethod("instance");
        instance.setAccessible(true);
        Field proxy = ExceptionHandler.class.getDeclaredField("proxy");
        proxy.setAccessible(true);
        assertTrue(proxy.get(instance.invoke(null)) instanceof ExceptionHandlerImpl);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Autoflush, so each println reaches the buffer at once.
        System.setErr(new PrintStream(bos, true));
        // With no log set, the test expects the report lines on System.err.
        SysLog.setLog(null);
        ExceptionHandler.showError(null, new IllegalArgumentException("bad input"), "Cannot read x", "Input Error");
        ExceptionHandler.showSystemError(null, new IllegalStateException("broken"),
                                         new IString(ExceptionHandlerTest.class, -1, "Step {0} failed", 3));
        System.err.flush();
        String out = bos.toString();
        // The line is built from the "Error" prefix, then the title, then the message; the
        // exception's toString follows separately.
        assertTrue(out.contains("Error: Input Error: Cannot read x"), out);
        assertTrue(out.contains("java.lang.IllegalArgumentException: bad input"), out);
        // The IString's argument 3 fills the {0} in its text, giving "Step 3 failed" after the
        // "SysError" prefix.
        assertTrue(out.contains("SysError: Step 3 failed"), out);

        // Without a display only the log lines can be checked.
        if (GraphicsEnvironment.isHeadless()) return;
        // On a display the user gets a message box titled with the type of error.
        JDialog box = null;
        // The box appears asynchronously, so this polls up to 50 times at 100 ms, about 5 seconds,
        // for a showing dialog titled "Input Error".
        for (int i = 0; i < 50 && box == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && "Input Error".equals(((JDialog)w).getTitle())) box = (JDialog)w;
            }
        }
        assertNotNull(box, "no message box");
        // One box for each of the two reports.
        assertEquals(2, countShowing());
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog) {
                JDialog d = (JDialog)w;
                SwingUtilities.invokeLater(() -> d.setVisible(false));
            }
        }
    }

    /**
     * Waits 300 ms for late windows, then counts showing dialogs on the event thread; the array
     * lets the lambda return the count.
     */
    private static int countShowing() throws Exception {
        int[] n = new int[1];
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) if (w.isShowing() && w instanceof JDialog) n[0]++;
        });
        return n[0];
    }
}
