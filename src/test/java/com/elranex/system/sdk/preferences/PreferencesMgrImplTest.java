/*
 * Writes preferences through the static PreferencesMgr and checks them with a new
 * PreferencesMgrImpl that reads the same preferences file, so only saved values count. The second
 * test edits the default preferences panel of the Excel component metamodel, applies and saves it,
 * and reads the stored values back the same way.
 */
package com.elranex.system.sdk.preferences;

import static org.junit.jupiter.api.Assertions.*;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.preferences.DefaultPreferencesPanel;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.server.Logon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Preferences kept by the PreferencesMgr, read again by a new store as a new JVM would.
 */
class PreferencesMgrImplTest
{
    @Test
    void putAndSaveSurviveANewStore() throws Exception
    {
        // The nanoTime suffix keeps values from earlier runs out of the name count checked below.
        String sub = "RegistryTest" + System.nanoTime();   // the store outlives the run
        PreferencesMgr.put(sub, "dir", "/tmp/x");
        PreferencesMgr.putInt(sub, "count", 7);
        PreferencesMgr.putPoint(sub, "at", new Point(3, 4));
        PreferencesMgr.putDimension(sub, "size", new Dimension(640, 480));
        PreferencesMgr.savePreferences();
        // Put after the last save, so the new store must not see it.
        PreferencesMgr.put(sub, "unsaved", "x");

        PreferencesMgrImpl again = new PreferencesMgrImpl(PreferencesMgrImpl.getPreferencesFile());
        assertEquals("/tmp/x", again.get(sub, "dir"));
        assertEquals(7, again.getInt(sub, "count", 0));
        assertEquals(new Point(3, 4), again.getPoint(sub, "at"));
        assertEquals(new Dimension(640, 480), again.getDimension(sub, "size", null));
        assertNull(again.get(sub, "unsaved"));
        // A missing key returns the given default, true.
        assertTrue(again.getBoolean(sub, "missing", true));
        // The four names are dir, count, at and size; unsaved is absent.
        assertEquals(4, again.getPreferences(sub).getPreferenceNames().size());
        // An unknown subsystem gives null, not an empty preferences object.
        assertNull(again.getPreferences("NoSuchSubsystem"));
    }

    /**
     * Finds a preference's editor on the panel. A text field or combo box is the component right
     * after the JLabel reading "name:", while a check box carries the name as its own text. Throws
     * an AssertionError naming the preference when neither is found.
     */
    private static Component editorOf(DefaultPreferencesPanel panel, String name)
    {
        Component[] c = panel.getComponents();
        for (int i = 0; i < c.length; i++) {
            if (c[i] instanceof JLabel && ((JLabel)c[i]).getText().equals(name + ":"))
                return c[i + 1];
            if (c[i] instanceof JCheckBox && ((JCheckBox)c[i]).getText().equals(name))
                return c[i];
        }
        throw new AssertionError(name);
    }

    @Test
    void defaultPanelAppliesEditedComponentPreferences() throws Exception
    {
        Logon.initStandalone();
        MetaModel excel = MetaModelManager.instance().lookupMetaModel("com.elranex.component.Excel");
        DefaultPreferencesPanel panel = new DefaultPreferencesPanel(excel);
        ((JTextField)editorOf(panel, "maxConcurrent")).setText("4");
        ((JTextField)editorOf(panel, "launchTimeout")).setText("");
        ((JCheckBox)editorOf(panel, "visible")).setSelected(true);
        ((JComboBox)editorOf(panel, MetaModel.POLICY_PROPERTY_NAME)).setSelectedItem("ANY");
        // apply reports success after the four edits; the cleared launchTimeout field removes that
        // key from the store.
        assertTrue(panel.apply());
        PreferencesMgr.savePreferences();

        PreferencesMgrImpl again = new PreferencesMgrImpl(PreferencesMgrImpl.getPreferencesFile());
        assertEquals("4", again.get(excel.getName(), "maxConcurrent"));
        assertEquals("true", again.get(excel.getName(), "visible"));
        assertEquals("ANY", again.get(excel.getName(), MetaModel.POLICY_PROPERTY_NAME));
        assertNull(again.get(excel.getName(), "launchTimeout"));
        // With no stored value, the metamodel's preferences still give 60.0 rather than the 0.0
        // fallback.
        assertEquals(60.0, excel.getPreferences().getPreferenceValue("launchTimeout", 0.0), 0.0);
    }
}
