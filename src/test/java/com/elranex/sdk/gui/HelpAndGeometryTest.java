/*
 * Checks two GUI behaviours, each needing a real display. publish writes and publishes a component
 * meta-model jar, with or without an HTML help page, and helpPageOf opens ComponentHelpGUILauncher
 * on a new component of it and returns the text of the page the help dialog loads. The first test
 * expects the component's own page when one is given and a "No help is available" page otherwise.
 * The second stores a frame's bounds under a key and restores them into another frame.
 */
package com.elranex.sdk.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.gui.wizard.HelpDialog;
import com.elranex.library.common.LibraryUtil;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.server.Logon;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Windows of the GUI part: the component help viewer and the stored geometry of a frame. Both
 * need a display: run under xvfb-run with java.awt.headless=false.
 */
class HelpAndGeometryTest
{
    /** Publishes a component meta-model; with help, its jar holds the page named by UserHelp. */
    private static void publish(File dir, String name, String help) throws Exception
    {
        // The manifest's Name attribute points at the descriptor entry and Meta-Model marks the
        // jar as a meta-model.
        File jar = new File(dir, name + ".jar");
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().putValue("Name", "test/" + name + ".xml");
        mf.getMainAttributes().putValue("Meta-Model", "true");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
            out.putNextEntry(new JarEntry("test/" + name + ".xml"));
            // When help is given, UserHelp names test/help/<name>.html, the entry written just
            // below, so the reference and the page match.
            out.write(("<MetaModel name=\"test.help." + name + "\" version=\"1.0.0\""
                + " supername=\"com.elranex.system.component.Activity\" superversion=\"1.*\">"
                + "<DisplayName>" + name + "</DisplayName>"
                + (help == null ? "" : "<UserHelp type=\"html\">test/help/" + name + ".html</UserHelp>")
                + "</MetaModel>").getBytes(StandardCharsets.UTF_8));
            if (help != null) {
                out.putNextEntry(new JarEntry("test/help/" + name + ".html"));
                out.write(help.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Publishing makes "test.help.<name>" available to DtModelManager.createComponent in
        // helpPageOf.
        LibraryUtil.publishFile(jar, null);
    }

    /** Shows the help of a new component of the meta-model and returns the text of the page shown. */
    private static String helpPageOf(String name) throws Exception
    {
        ComponentHelpGUILauncher launcher = new ComponentHelpGUILauncher(new JPanel());
        // showHelp runs on the event thread; its checked exceptions are wrapped because a Runnable
        // cannot throw them.
        SwingUtilities.invokeAndWait(() -> {
            try {
                launcher.showHelp(DtModelManager.createComponent("test.help." + name, "C1"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Takes the first showing HelpDialog; if none is showing, the AssertionError at the end is
        // thrown.
        for (Window w : Window.getWindows()) {
            if (w instanceof HelpDialog && w.isShowing()) {
                // the page loads in the background; a page that cannot be read stays null
                URL page = null;
                // Polls every 20 ms for up to 10000 ms, about 500 tries, before giving up with
                // null.
                for (long end = System.currentTimeMillis() + 10000; page == null && System.currentTimeMillis() < end; ) {
                    Thread.sleep(20);
                    page = ((HelpDialog)w).getPage();
                }
                // Disposing the owner also disposes the dialog, so a later call does not find this
                // dialog still showing.
                w.getOwner().dispose();
                if (page == null)
                    return null;
                // Reads the page the dialog actually shows, whether from the jar or the fallback
                // page.
                try (InputStream in = page.openStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        throw new AssertionError("no help dialog");
    }

    @Test
    void helpViewerShowsTheComponentsHtmlHelpElseTheNoHelpPage(@TempDir File dir) throws Exception
    {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        // Needed before publishing and creating components.
        Logon.initStandalone();
        publish(dir, "WithHelp", "<html><body><p>Widget help</p></body></html>");
        publish(dir, "WithoutHelp", null);
        String help = helpPageOf("WithHelp");
        assertTrue(help != null && help.contains("Widget help"), help);
        String none = helpPageOf("WithoutHelp");
        // A component with no UserHelp must still get a page, the fallback text.
        assertTrue(none != null && none.contains("No help is available"), none);
    }

    @Test
    void frameGeometryIsStoredAndRestored()
    {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        JFrame frame = new JFrame();
        JFrame next = new JFrame();
        try {
            frame.setBounds(20, 30, 300, 250);
            Utils.storeGUIPreferences(frame, "geometryTest");
            // A different frame restores the bounds, so they must come from what was stored under
            // "geometryTest", not from the first frame.
            Utils.restoreGUIPreferences(next, "geometryTest");
            assertEquals(new Rectangle(20, 30, 300, 250), next.getBounds());
        } finally {
            frame.dispose();
            next.dispose();
        }
    }
}
