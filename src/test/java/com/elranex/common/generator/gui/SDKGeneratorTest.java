/*
 * Drives the generator window on the event dispatch thread. It starts a new plug-in and checks its
 * four pages. It shows that saving without a name and description writes no jar. It then fills the
 * name, the description and the runtime page's three text fields, saves a jar, parses the jar's
 * meta-model, loads it back and checks the fields again. The test is skipped on a headless machine
 * and runs with English as the default locale. An error thrown inside the Swing callback is passed
 * out through an array and rethrown on the test thread.
 */
package com.elranex.common.generator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.sdk.generator.SDKDescription;
import com.elranex.sdk.generator.gui.Page;
import com.elranex.sdk.generator.plugin.PluginDescription;
import com.elranex.sdk.server.Logon;
import com.elranex.system.sdk.metamodel.MetaModelImpl;
import com.elranex.system.sdk.metamodel.MetaModelSAXHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The generator window (needs a display): a new plug-in is described on its pages, saved as a jar
 * and loaded back.
 */
class SDKGeneratorTest
{
    /** The runtime class of the plug-in. */
    public static class Runner implements Runnable
    {
        /**
         * Empty on purpose: the class exists so its compiled class file can be named as the
         * plug-in's runtime and its name found in the saved runtimes.
         */
        public void run()
        {
        }
    }

    @TempDir
    File tmp;

    /**
     * Collects text fields depth-first in component order, which the test relies on when it picks
     * fields by index. A JTextField is not searched further, because the else-if skips it as a
     * container.
     */
    static List<JTextField> textFields(Container c, List<JTextField> out)
    {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField)
                out.add((JTextField)child);
            else if (child instanceof Container)
                textFields((Container)child, out);
        }
        return out;
    }

    @Test
    void describeSaveAndLoad() throws Throwable
    {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        Locale locale = Locale.getDefault();
        // Page names are compared as English strings, so the default locale is switched here and
        // restored after the window work.
        Locale.setDefault(Locale.ENGLISH);
        Logon.initStandalone();
        ElranexLookAndFeel.initLookAndFeel();
        File jar = new File(tmp, "gen.jar");
        // The path of Runner's compiled class file, found on the classpath relative to this test's
        // package, is what the runtime page expects in its second field.
        String classFile = new File(Runner.class.getResource("SDKGeneratorTest$Runner.class").toURI()).getPath();
        // A one-element array, because the lambda cannot assign a local. It keeps the original
        // throwable instead of the wrapper invokeAndWait would add.
        Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            SDKGenerator g = new SDKGenerator();
            try {
                g.setVisible(true);
                g.newPlugin();
                List<String> names = new ArrayList<String>();
                for (Object p : g.getPages())
                    names.add(((Page)p).getName());
                assertEquals(List.of("Name", "Plug-in", "Requirements", "Languages"), names);

                // a plug-in without a name and a description is not saved
                assertFalse(g.save(jar).isEmpty());
                // save returns a list of problems; a non-empty list means nothing was written.
                assertFalse(jar.exists());

                PluginDescription d = (PluginDescription)g.getController().getDescriptor();
                d.setName("test.gen.WindowPlugin");
                d.setDescription("described in the window");
                Page runtime = (Page)g.getPages().get(1);
                List<JTextField> fields = textFields((Container)runtime.getUI(), new ArrayList<JTextField>());
                // The runtime page's fields in order: the plug-in types as a comma-separated list,
                // the class file path and the package name.
                fields.get(0).setText("Distribution, Sampler");
                fields.get(1).setText(classFile);
                fields.get(2).setText("com.elranex.common.generator.gui");
                assertEquals(List.of(), g.save(jar));
                assertFalse(g.getController().isSaveNeeded());

                MetaModelSAXHandler h = MetaModelImpl.parseXML(jar);
                assertEquals("test.gen.WindowPlugin", h.mMetaModelName);
                // The saved type list starts with Plugin, followed by the two types typed in.
                assertEquals(List.of("Plugin", "Distribution", "Sampler"), h.mPluginTypeNames);
                assertTrue(h.mRuntimes.containsValue(Runner.class.getName()), h.mRuntimes.toString());

                g.load(jar);
                SDKDescription b = g.getController().getDescriptor();
                assertEquals("test.gen.WindowPlugin", b.getName());
                assertEquals("described in the window", b.getDescription());
                assertFalse(g.getController().isSaveNeeded());
                fields = textFields((Container)((Page)g.getPages().get(1)).getUI(), new ArrayList<JTextField>());
                assertEquals("Distribution, Sampler", fields.get(0).getText());
                assertTrue(fields.get(1).getText().endsWith("SDKGeneratorTest$Runner.class"), fields.get(1).getText());
                // The package comes back in slash form after loading.
                assertEquals("com/elranex/common/generator/gui", fields.get(2).getText());
            }
            catch (Throwable t) {
                failure[0] = t;
            }
            finally {
                // Disposed in finally so the window closes whether or not an assertion failed.
                g.dispose();
            }
        });
        Locale.setDefault(locale);
        if (failure[0] != null)
            throw failure[0];
    }
}
