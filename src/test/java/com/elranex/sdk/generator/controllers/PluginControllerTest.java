/*
 * Drives the plug-in generator's PluginController from a filled-in description to a jar, then
 * checks that jar against the meta-model registry. describe fills a PluginDescription with names,
 * two translations, a runtime class, a supporting file and a property; the controller validates it
 * and builds the jar. The jar is parsed as a descriptor, published to the local library, looked
 * up, and loaded into a second controller through setJar, where every field must come back and a
 * version change must rebuild an equivalent jar. Other tests cover change events and validation
 * errors, an empty display name, and a jar without a descriptor. The default locale is set to
 * English for the class and restored afterwards.
 */
package com.elranex.sdk.generator.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.library.common.LibraryUtil;
import com.elranex.sdk.generator.SDKChangeEvent;
import com.elranex.sdk.generator.SDKChangeListener;
import com.elranex.sdk.generator.SDKDescription;
import com.elranex.sdk.generator.SDKGeneratorException;
import com.elranex.sdk.generator.SourceFile;
import com.elranex.sdk.generator.plugin.PluginDescription;
import com.elranex.sdk.generator.validation.SDKError;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Variable;
import com.elranex.system.sdk.metamodel.MetaModelImpl;
import com.elranex.system.sdk.metamodel.MetaModelSAXHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A plug-in described through the generator's controller: its jar is read by the registry,
 * published and looked up, and loaded back for editing.
 */
class PluginControllerTest
{
    /**
     * The i18n bundle name and path come from this name in lower case: "test.gen.MyPlugin" gives
     * the bundle "test.gen.myplugin.i18n" and the German file
     * "test/gen/myplugin/i18n_de.properties".
     */
    static final String NAME = "test.gen.MyPlugin";
    /**
     * Path of GenPlugin's class file inside the jar; "$" separates the nested class from its outer
     * class in the binary name.
     */
    static final String EXECUTOR = "com/elranex/sdk/generator/controllers/PluginControllerTest$GenPlugin.class";

    /** The plug-in's runtime class. */
    public static class GenPlugin implements Runnable
    {
        /**
         * Empty on purpose: only its type is checked, through getRuntimeClassInstance after
         * publishing.
         */
        public void run()
        {
        }
    }

    /**
     * Static, so JUnit creates one directory for all tests in the class.
     */
    @TempDir
    static File tmp;

    static Locale locale;

    @BeforeAll
    static void start() throws Exception
    {
        // Kept so that end can restore it; English is set because the tests read translations such
        // as the display name through the default locale.
        locale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        Logon.initStandalone();
    }

    @AfterAll
    static void end()
    {
        Locale.setDefault(locale);
    }

    /** Describes the plug-in: names, translations, runtime class, a supporting file and a property. */
    static PluginController describe() throws Exception
    {
        // Returns a controller whose description validates without errors; callers build the jar
        // from it.
        PluginController ctrl = new PluginController();
        PluginDescription d = (PluginDescription)ctrl.getDescriptor();
        d.setName(NAME);
        d.setVersion("1.2.0");
        d.setFeatureName("gen");
        d.setDisplayName("My Generated Plug-in");
        d.setDescription("made by the generator");
        d.addPluginSubType("Distribution");
        // Both language files are created before a German translation is set, and the jar is
        // expected to hold i18n_de.properties.
        d.createI18NFile("en");
        d.createI18NFile("de");
        d.setI18NTranslation("displayname", "de", "Mein Plug-in");

        SourceFile exec = d.getExecutorClass();
        // Uses the compiled class file as the executor's source; new File(URI) needs a file: URI,
        // so this works only while test classes are loaded from a directory.
        exec.setLocalPath(new File(GenPlugin.class.getResource("PluginControllerTest$GenPlugin.class").toURI()).getPath());
        exec.setJarPath(EXECUTOR);

        File readme = new File(tmp, "readme.txt");
        Files.write(readme.toPath(), "read me".getBytes("UTF-8"));
        SourceFile sf = new SourceFile(SDKDescription.ID_SUPPORTINGFILES);
        sf.setLocalPath(readme.getPath());
        sf.setJarPath("test/gen/readme.txt");
        // The list is replaced as a whole; its one file lands in the jar at the jar path set
        // above.
        d.setSupportingFileList(new ArrayList(Collections.singletonList(sf)));

        // A real input property with default 0.01; it must survive the jar, the registry lookup
        // and the reload.
        DtScalarVariable tol = DtModelManager.createScalarVariableByTag("tolerance", EsiTypes.REAL,
            Variable.ROLE_PROPERTY, Variable.MODE_INPUT, null, null);
        tol.getValueObj().setValue(0.01);
        d.addVariable(tol);
        return ctrl;
    }

    /**
     * Keeps only problems of ERROR severity or higher and returns their message texts, so warnings
     * do not fail a test and an empty list means the description is valid.
     */
    static List errors(List list)
    {
        List result = new ArrayList();
        for (Object o : list)
            if (((SDKError)o).getSeverity() >= SDKError.ERROR)
                result.add(((SDKError)o).getMessage().getMessage());
        return result;
    }

    @Test
    void jarIsReadPublishedFoundAndLoadedBack() throws Exception
    {
        PluginController ctrl = describe();
        assertEquals(List.of(), errors(ctrl.validateModel()));
        // Builds the jar from the description just validated; the same file is parsed, published
        // and reloaded below.
        File jar = ctrl.getJar();

        // the registry reads the descriptor
        MetaModelSAXHandler h = MetaModelImpl.parseXML(jar);
        assertEquals(NAME, h.mMetaModelName);
        assertEquals("1.2.0", h.mMetaModelVersion.toString());
        assertEquals("com.elranex.system.component.Plugin", h.mSupername);
        assertEquals("gen", h.mFeature);
        assertEquals("test.gen.myplugin.i18n", h.mI18N);
        assertTrue(h.mPluginTypeNames.contains("Distribution"), h.mPluginTypeNames.toString());
        try (JarFile jf = new JarFile(jar)) {
            assertTrue(jf.getJarEntry(EXECUTOR) != null);
            assertTrue(jf.getJarEntry("test/gen/readme.txt") != null);
            assertTrue(jf.getJarEntry("test/gen/myplugin/i18n_de.properties") != null);
        }

        // published to the local library, it is found by lookup
        LibraryUtil.publishFile(jar, null);
        MetaModel mm = MetaModelManager.instance().lookupMetaModel(NAME);
        assertEquals("My Generated Plug-in", mm.getDisplayName());
        assertEquals("made by the generator", mm.getDescription());
        assertTrue(mm.getRuntimeClassInstance(Runnable.class) instanceof GenPlugin);
        assertEquals(0.01, ((DtScalarVariable)mm.getProperty("tolerance")).getValueObj().getAsReal(), 0);
        // The "Distribution" subtype added in describe must make the plug-in show up when browsing
        // by that type name.
        assertTrue(MetaModelManager.instance().browseMetaModelsByPluginTypeName("Distribution").stream()
            .anyMatch(o -> NAME.equals(((MetaModel)o).getName())));

        // loaded back for editing, and saved again
        PluginController back = new PluginController();
        // Loads the jar into a new controller; every field of the description must be rebuilt from
        // it.
        back.setJar(jar);
        PluginDescription b = (PluginDescription)back.getDescriptor();
        assertEquals(NAME, b.getName());
        assertEquals("1.2.0", b.getVersion());
        assertEquals("gen", b.getFeatureName());
        // The display name comes back as a translation key; with the English default locale it
        // resolves to the English text.
        assertEquals("My Generated Plug-in", b.getI18NTranslation(b.getDisplayName()));
        assertEquals("Mein Plug-in", b.getI18NTranslation("displayname", "de"));
        assertEquals(List.of("Distribution"), b.getPluginSubTypes());
        assertEquals(EXECUTOR, b.getExecutorClass().getJarPath());
        // The generator tags the executor class with this runtime type, although describe never
        // set it.
        assertEquals("com.elranex.sdk.runtime.Plugin", b.getExecutorClass().getAttributes().get("type"));
        assertEquals("test/gen/readme.txt", ((SourceFile)b.getSupportingFileList().get(0)).getJarPath());
        assertEquals(0.01, ((DtScalarVariable)b.getVariable("tolerance")).getValueObj().getAsReal(), 0);
        assertEquals(List.of(), errors(back.validateModel()));

        // Changing the version on the reloaded description and calling getJar again must give a
        // jar that differs only there: same runtimes, same i18n bundle, same property.
        b.setVersion("1.3.0");
        MetaModelSAXHandler h2 = MetaModelImpl.parseXML(back.getJar());
        assertEquals("1.3.0", h2.mMetaModelVersion.toString());
        assertEquals(h.mRuntimes, h2.mRuntimes);
        assertEquals(h.mI18N, h2.mI18N);
        assertTrue(h2.mVariablesXml.contains("tolerance"), h2.mVariablesXml);
    }

    @Test
    void changesAreReportedOnTheirPropertyAndValidated() throws Exception
    {
        PluginController ctrl = new PluginController();
        SDKDescription d = ctrl.getDescriptor();
        List<Integer> ids = new ArrayList<Integer>();
        // Records each change event's property id in the order the events arrive.
        ctrl.addChangeListener(new SDKChangeListener() {
            public void sdkPropertyChanged(SDKChangeEvent e) { ids.add(e.getPropertyId()); }
            public int[] getModelProperties() { return null; }
        });
        d.setFeatureName("f");
        // A leading underscore breaks the naming rule, and no description is set, so validation
        // must report both.
        d.setName("_x");
        d.setLongDescription("long");
        d.setVersion("2.0.0");
        assertEquals(List.of(SDKDescription.ID_FEATURE_NAME, SDKDescription.ID_NAME, SDKDescription.ID_LONGDESCRIPTION,
            SDKDescription.ID_VERSION), ids);
        // Four setters gave four different ids, so no two properties share an id.
        assertEquals(4, new HashSet<Integer>(ids).size(), "each property has its own id");
        // The edits made without saving must mark the controller as needing a save.
        assertTrue(ctrl.isSaveNeeded());

        // a name must begin with a letter or digit, and a description is required
        List errs = new ArrayList();
        // Collects the property id of every problem, of any severity, unlike errors.
        for (Object o : ctrl.validateModel())
            errs.add(((SDKError)o).getPropertyId());
        assertTrue(errs.contains(SDKDescription.ID_NAME) && errs.contains(SDKDescription.ID_DESCRIPTION), errs.toString());
    }

    @Test
    void jarWithEmptyDisplayNameIsLoadedBack() throws Exception
    {
        PluginController ctrl = new PluginController();
        PluginDescription d = (PluginDescription)ctrl.getDescriptor();
        d.setName("test.gen.Blank");
        d.setVersion("1.0.0");
        // An empty display name must come back as the empty string after the jar round trip.
        d.setDisplayName("");
        d.setDescription("no display name");
        PluginController back = new PluginController();
        back.setJar(ctrl.getJar());
        assertEquals("", back.getDescriptor().getDisplayName());
        assertEquals("no display name", back.getDescriptor().getDescription());
    }

    @Test
    void jarWithoutDescriptorIsRefused() throws Exception
    {
        File jar = new File(tmp, "plain.jar");
        // A jar holding only a manifest, with no descriptor inside.
        new JarOutputStream(new FileOutputStream(jar), new Manifest()).close();
        assertThrows(SDKGeneratorException.class, () -> new PluginController().setJar(jar));
    }
}
