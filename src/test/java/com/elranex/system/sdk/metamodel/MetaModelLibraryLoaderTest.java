/*
 * Tests MetaModelManager lookups against the descriptors already in the library and against
 * plug-in and component descriptors that the tests publish as jars. Covers lookup by name and
 * version, browsing by subtype, plug-in type and component type, runtime and editor objects built
 * from class names in a descriptor, inherited properties, and preferences with type and limit
 * checks. TestPlugin and TestEditor are the classes named in the published descriptors, so the
 * manager creates them and the tests can check which meta-model each was bound to. The manager is
 * a shared instance and nothing here removes a published descriptor.
 */
package com.elranex.system.sdk.metamodel;

import static org.junit.jupiter.api.Assertions.*;

import com.elranex.library.common.DescriptorJar;
import com.elranex.sdk.component.ComponentEditor;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.library.common.LibraryUtil;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelNotFoundException;
import com.elranex.sdk.model.AbstractSystemExtension;
import com.elranex.sdk.preferences.Preference;
import com.elranex.sdk.preferences.PreferenceSet;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarLimitsViolatedException;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.datatype.RealValue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Meta-model lookups through the library: the shipped descriptors and a plug-in published by the test.
 */
class MetaModelLibraryLoaderTest
{
    /** The runtime class of the test's plug-in. */
    public static class TestPlugin extends AbstractSystemExtension implements Runnable
    {
        /**
         * Left empty; the class only has to be instantiable as the Runnable runtime named in the
         * plug-in descriptor.
         */
        public void run()
        {
        }
    }

    /** The editor of the test's component. */
    public static class TestEditor extends AbstractSystemExtension implements ComponentEditor
    {
        /**
         * Set by initEditor so the test can check that the editor got the component it was created
         * for.
         */
        DtComponent edited;

        public void initEditor(DtComponent dtComp, ProgressRange range)
        {
            edited = dtComp;
        }

        public void destroy(ProgressRange range)
        {
        }
    }

    @BeforeAll
    static void start() throws Exception
    {
        Logon.initStandalone();
    }

    /**
     * Keeps the order of the list, which the exact-order assertions depend on.
     */
    private static List<String> names(List l) throws Exception
    {
        List<String> n = new ArrayList<String>();
        for (Object o : l)
            n.add(((MetaModel)o).getName());
        return n;
    }

    @Test
    void lookupByNameAndVersionAndUnknownNameThrows() throws Exception
    {
        MetaModelManager mgr = MetaModelManager.instance();
        MetaModel excel = mgr.lookupMetaModel("com.elranex.component.Excel");
        assertEquals(Version.create("1.0.0"), excel.getVersion());
        // The versioned lookup returns the very instance from the unversioned one.
        assertSame(excel, mgr.lookupMetaModel("com.elranex.component.Excel", Version.create("1.0.0")));
        assertTrue(excel.isOfType(EsiTypes.ACTIVITY_COMPONENT));
        assertFalse(excel.isOfType(EsiTypes.PROCESS_COMPONENT));
        // the local library holds the installed components, so the desktop's start-up check has nothing to do
        assertTrue(SysLibrary.isLocalLibrary());
        // The installed components are already present, so the check returns false.
        assertFalse(SysLibrary.checkLibraryForPublishAll(null));
        assertThrows(MetaModelNotFoundException.class, () -> mgr.lookupMetaModel("com.elranex.component.NoSuchThing"));
        assertThrows(MetaModelNotFoundException.class,
            () -> mgr.lookupMetaModel("com.elranex.component.Excel", Version.create("2.0.0")));
    }

    @Test
    void browseListsSubtypesWithoutTheirRoots() throws Exception
    {
        MetaModelManager mgr = MetaModelManager.instance();
        // Subtypes of "datatype" include the basic value types but not the root type VARIABLE.
        List<String> types = names(mgr.browseBySubtype("datatype"));
        assertTrue(types.containsAll(List.of(EsiTypes.BOOLEAN, EsiTypes.FILE, EsiTypes.INTEGER, EsiTypes.OBJECT,
            EsiTypes.REAL, EsiTypes.STRING)), types.toString());
        assertFalse(types.contains(EsiTypes.VARIABLE));
        // The unit list holds concrete units such as Meter, but not the UNIT root.
        List<String> units = names(mgr.getUnitList());
        assertTrue(units.contains("com.elranex.unit.length.Meter"));
        assertFalse(units.contains(EsiTypes.UNIT));
        // Compared as an exact list, so the order of the returned handlers matters.
        assertEquals(List.of(EsiTypes.FILE_HANDLER, EsiTypes.FILE_FILEMGR, EsiTypes.INLINE_HANDLER, EsiTypes.URL_HANDLER),
            names(mgr.browseMetaModelsByPluginTypeName("DataHandler")));
        // Unlike the browse methods, this returns names as strings; Calculator is not a process
        // component.
        List<String> processes = mgr.browseAllComponentsOfType(EsiTypes.PROCESS_COMPONENT);
        assertTrue(processes.contains(EsiTypes.TASK_COMPONENT));
        assertFalse(processes.contains("com.elranex.component.Calculator"));
    }

    @Test
    void runtimeInstancesAndInheritedProperties() throws Exception
    {
        MetaModelManager mgr = MetaModelManager.instance();
        MetaModel real = mgr.lookupMetaModel(EsiTypes.REAL);
        // Asked for Value, REAL yields a RealValue bound to this meta-model; asked for Limit, it
        // yields null.
        Object v = real.getRuntimeClassInstance(Value.class);
        assertTrue(v instanceof RealValue);
        assertSame(real, ((RealValue)v).getMetaModel());
        assertNull(real.getRuntimeClassInstance(Limit.class));
        MetaModel task = mgr.lookupMetaModel(EsiTypes.TASK_COMPONENT);
        // The task type gives no runtime object even for Object.
        assertNull(task.getRuntimeClassInstance(Object.class));
        // The task declares no properties of its own, so its full list equals the parent-only
        // list, yet getProperty still finds the inherited fastpath.
        assertTrue(task.getPropertyList(MetaModel.PROPERTIES_MINE_ONLY).isEmpty());
        ScalarVariable fastpath = (ScalarVariable)task.getProperty("fastpath");
        assertTrue(fastpath.getValueObj().getAsBoolean());
        assertEquals(task.getPropertyList(MetaModel.PROPERTIES_PARENT_ONLY).size(), task.getPropertyList().size());
    }

    @Test
    void preferencesOfAMetaModelCheckTheirTypeAndLimit() throws Exception
    {
        PreferenceSet prefs = MetaModelManager.instance().lookupMetaModel("com.elranex.component.Excel").getPreferences();
        Preference scope = prefs.getPreference(MetaModel.SCOPE_PROPERTY_NAME);
        assertEquals(EsiTypes.STRING, scope.getType());
        assertEquals("JOB", scope.getAsString());
        assertEquals(EsiTypes.INTEGER, prefs.getPreference("maxConcurrent").getType());
        // "EVERYTHING" breaks the limit on the STRING preference, while "many" cannot be an
        // INTEGER and fails with the broader VariableException.
        assertThrows(VarLimitsViolatedException.class, () -> scope.setValue("EVERYTHING"));
        assertThrows(VariableException.class, () -> prefs.getPreference("maxConcurrent").setValue("many"));
        scope.setValue("NONE");
        // The stored "NONE" wins over the default "x".
        assertEquals("NONE", prefs.getPreferenceValue(MetaModel.SCOPE_PROPERTY_NAME, "x"));
        // The meta-model instance is shared, so the value is set back to "JOB" for any later
        // lookup that expects it.
        scope.setValue("JOB");
    }

    private static File pluginJar(Path dir, String version) throws Exception
    {
        // Writes a jar with one descriptor entry; the version goes into both the meta-model
        // version and the display name, so a lookup shows which jar it came from.
        return DescriptorJar.write(dir.resolve("plugin-" + version + ".jar").toFile(), "test/RegistryTestPlugin.xml",
            "<MetaModel name=\"test.plugin.RegistryTestPlugin\" version=\"" + version + "\""
                + " supername=\"com.elranex.system.component.Plugin\" superversion=\"1.*\">"
                + "<DisplayName>Registry test " + version + "</DisplayName><Description>test</Description>"
                + "<Runtime>" + TestPlugin.class.getName() + "</Runtime>"
                + "<PluginTypeName>RegistryTestType</PluginTypeName></MetaModel>");
    }

    @Test
    void publishedPluginJarIsFoundAndItsRuntimeCreated(@TempDir Path dir) throws Exception
    {
        // Both versions are published, so the unversioned lookup below gets 1.1.0 and
        // Version.create("1.0", true) gets 1.0.0.
        LibraryUtil.publishFile(pluginJar(dir, "1.0.0"), null);
        LibraryUtil.publishFile(pluginJar(dir, "1.1.0"), null);
        MetaModelManager mgr = MetaModelManager.instance();
        MetaModel latest = mgr.lookupMetaModel("test.plugin.RegistryTestPlugin");
        assertEquals("Registry test 1.1.0", latest.getDisplayName());
        assertEquals("Registry test 1.0.0",
            mgr.lookupMetaModel("test.plugin.RegistryTestPlugin", Version.create("1.0", true)).getDisplayName());
        // The Runtime element names TestPlugin, so asking for Runnable gives one bound to the
        // latest meta-model.
        Object rt = latest.getRuntimeClassInstance(Runnable.class);
        assertTrue(rt instanceof TestPlugin);
        assertSame(latest, ((TestPlugin)rt).getMetaModel());
        // Only this plug-in carries the type name RegistryTestType.
        assertEquals(List.of(latest), mgr.browseMetaModelsByPluginTypeName("RegistryTestType"));
        assertTrue(names(mgr.browseBySubtype("plug-in")).contains("test.plugin.RegistryTestPlugin"));
    }

    @Test
    void componentEditorIsTheFirstEditorOfTheAskedType(@TempDir Path dir) throws Exception
    {
        // Writes and publishes in one call a descriptor with two editors, the first of type
        // "other".
        DescriptorJar.publish(dir.resolve("editor.jar").toFile(), "test/EditedComponent.xml",
            "<MetaModel name=\"test.component.Edited\" version=\"1.0.0\""
                + " supername=\"com.elranex.system.component.Activity\" superversion=\"1.*\">"
                + "<Editor type=\"other\">" + TestPlugin.class.getName() + "</Editor>"
                + "<Editor type=\"" + ComponentEditor.class.getName() + "\">" + TestEditor.class.getName() + "</Editor>"
                + "</MetaModel>");
        DtComponent comp = DtModelManager.createComponent("test.component.Edited", "E1");
        // The editor of type ComponentEditor is chosen over the "other" editor listed before it,
        // and initEditor receives comp.
        ComponentEditor editor = comp.getEditor(null, null);
        assertTrue(editor instanceof TestEditor);
        assertSame(comp, ((TestEditor)editor).edited);
        assertSame(comp.getMetaModel(), ((TestEditor)editor).getMetaModel());
        // No editor is declared for Comparable, so none is created.
        assertNull(comp.getMetaModel().getEditorClassInstance(Comparable.class));
    }
}
