/*
 * Tests a file-based library reached through SysLibrary: publishing and fetching by version,
 * searching by attribute and by search clause, moving, copying, renaming and deleting folders, and
 * the check that fills a library lacking the system components. The library is global state, so
 * open saves the current profile and installs one on a fresh temporary folder before each test,
 * and restore puts the saved profile back afterwards. Each published model's content is its name
 * followed by its version as bytes, so a fetch shows by its bytes which version it returned.
 */
package com.elranex.system.sdk.library;

import static org.junit.jupiter.api.Assertions.*;

import com.elranex.library.common.SearchConstants;
import com.elranex.library.component.AttributeObject;
import com.elranex.library.component.FolderObject;
import com.elranex.library.component.SearchClause;
import com.elranex.library.exception.LibraryObjectNotFoundException;
import com.elranex.library.exception.VersionControlException;
import com.elranex.sdk.library.Library;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.version.Version;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The local library through SysLibrary: publish, fetch, find and folders, on a library folder of
 * the test; the check that fills a library lacking the system components.
 */
class FileSysLibraryImplTest
{
    /**
     * JUnit creates a new empty directory for each test, and open places the library below it.
     */
    @TempDir
    Path dir;

    private ConnectionProfile profile;
    /**
     * The library's profile from before the test, put back by restore so later tests are
     * unaffected.
     */
    private ConnectionProfile saved;
    private Library lib;

    @BeforeAll
    static void start() throws Exception
    {
        Logon.initStandalone();
    }

    @BeforeEach
    void open() throws Exception
    {
        Properties p = new Properties();
        p.setProperty("Sys_ServerSupportDir", "");
        // The system property must be set before the profile is built so that
        // "$registry.test.dir/lib" resolves to dir/lib, as publishAndFetchVersions checks.
        System.setProperty("registry.test.dir", dir.toString());
        p.setProperty("Sys_LocalLibraryDir", "$registry.test.dir/lib");
        profile = new ConnectionProfile(p);
        // Read before setLibrary replaces it, or the profile to restore would be lost.
        saved = SysLibrary.getLibrary().getConnectionProfile();
        SysLibrary.setLibrary(profile);
        // Taken after setLibrary so that it is the instance on this test's folder.
        lib = SysLibrary.getLibrary();
    }

    @AfterEach
    void restore() throws Exception
    {
        SysLibrary.setLibrary(saved);
    }

    /**
     * For example "models.beam" and "1.0.0" store the bytes "models.beam1.0.0" with the one
     * attribute kind set to the given kind.
     */
    private void publish(String name, String version, String kind) throws Exception
    {
        lib.publish(name, Version.create(version), SearchConstants.LIB_TYPE_MODEL, "model", "tester", "a " + kind,
            null, null, (name + version).getBytes(), new String[][] { { "kind", kind } });
    }

    /**
     * Full names join folder path, object name and version, as in "models.truss_1.0.0".
     */
    private static List<String> names(List l)
    {
        List<String> n = new ArrayList<String>();
        for (Object o : l)
            n.add(((LibraryRecord)o).getFullName());
        return n;
    }

    @Test
    void publishAndFetchVersions() throws Exception
    {
        assertEquals(dir.resolve("lib").toFile(), SysLibrary.getResolvedLocalLibraryDir(profile));
        publish("models.beam", "1.0.0", "beam");
        publish("models.beam", "1.2.0", "beam");
        // A null version gives the latest, here 1.2.0 rather than 1.0.0.
        LibraryRecord latest = lib.fetch("models.beam", null, false);
        assertEquals(Version.create("1.2.0"), latest.getVersion());
        assertEquals("models", latest.getFolderPath());
        assertEquals("beam", latest.getObjectName());
        // Version.create("1.0", true) picks 1.0.0 here, as the returned bytes show.
        assertArrayEquals("models.beam1.0.0".getBytes(), lib.fetch("models.beam", Version.create("1.0", true), false).getBytes());
        assertThrows(LibraryObjectNotFoundException.class, () -> lib.fetch("models.beam", Version.create("2.0.0"), false));
        assertThrows(LibraryObjectNotFoundException.class, () -> lib.fetch("models.truss", null, false));
        // Publishing under Version.LATEST is refused rather than stored.
        assertThrows(VersionControlException.class, () -> lib.publish("models.beam", Version.LATEST, 1, "", "", "",
            null, null, new byte[0], null));

        // another instance on the same folder sees the objects, and later changes
        SysLibrary.setLibrary(profile);
        // setLibrary with the same profile yields a new instance on the same folder.
        Library other = SysLibrary.getLibrary();
        assertNotSame(lib, other);
        assertEquals(Version.create("1.2.0"), other.fetch("models.beam", Version.LATEST, false).getVersion());
        lib.delete("models.beam", Version.create("1.2.0"));
        // The delete made through lib is seen by other, whose latest falls back to 1.0.0.
        assertEquals(Version.create("1.0.0"), other.fetch("models.beam", null, false).getVersion());
    }

    @Test
    void findByAttributeAndSearchClause() throws Exception
    {
        publish("models.beam", "1.0.0", "beam");
        publish("models.truss", "1.0.0", "truss");
        publish("parts.bolt", "1.0.0", "bolt");
        // Name and value differ in case from the published "kind" and "truss", yet still match.
        assertEquals(List.of("models.truss_1.0.0"), names(lib.find(Arrays.asList("KIND"), Arrays.asList("Truss"))));
        SearchClause c = new SearchClause(SearchConstants.OR);
        c.addAttribute(new AttributeObject("kind", SearchConstants.OPR_LIKE, "b%"));
        c.addAttribute(new AttributeObject(SearchConstants.COL_OM_OBJECTNAME, SearchConstants.OPR_EQUALTO, "truss"));
        // In the OR clause "b%" matches beam and bolt and the name match adds truss; the results
        // are in full-name order.
        assertEquals(List.of("models.beam_1.0.0", "models.truss_1.0.0", "parts.bolt_1.0.0"), names(lib.advancedFind(c)));
        SearchClause and = new SearchClause(SearchConstants.AND);
        and.addClause(c);
        and.addAttribute(new AttributeObject(SearchConstants.COL_OM_PACKAGENAME, SearchConstants.OPR_NOTEQUALTO, "parts"));
        // The AND wraps the OR clause and drops parts.bolt through its package name.
        assertEquals(List.of("models.beam_1.0.0", "models.truss_1.0.0"), names(lib.advancedFind(and)));
    }

    @Test
    void foldersMoveCopyAndDelete() throws Exception
    {
        publish("models.beam", "1.0.0", "beam");
        lib.createFolders("archive.old");
        // The moved folder becomes archive.models and its object's full name follows it.
        lib.moveFolder("models", "archive");
        assertEquals(List.of("archive.models.beam_1.0.0"), names(lib.findByFolderName("archive.models")));
        // The copy keeps the object name and content, so its bytes still read "models.beam1.0.0".
        lib.copy("archive.models.beam", Version.create("1.0.0"), "work");
        assertArrayEquals("models.beam1.0.0".getBytes(), lib.fetch("work.beam", null, false).getBytes());
        List<String> folders = new ArrayList<String>();
        for (Object o : lib.getHierarchyTree())
            folders.add(((FolderObject)o).getFullName());
        // Every folder is listed by full name in sorted order, including the empty archive.old,
        // and "models" is gone after the move.
        assertEquals(List.of("archive", "archive.models", "archive.old", "work"), folders);
        // Deleting archive removes its subfolders and their objects, while the copy in work stays.
        lib.deleteFolder("archive");
        assertThrows(LibraryObjectNotFoundException.class, () -> lib.fetch("archive.models.beam", null, false));
        assertEquals("work.beam", lib.fetch("work.beam", null, false).getFolderPathAndObjectName());
    }

    @Test
    void renameFolderOntoAClashLeavesTheFolderWhole() throws Exception
    {
        publish("models.beam", "1.0.0", "beam");
        publish("models.truss", "1.0.0", "truss");
        publish("work.truss", "1.0.0", "truss");
        // Both folders hold a truss, so the rename fails and models keeps both of its objects.
        assertThrows(VersionControlException.class, () -> lib.renameFolder("models", "work"));
        assertEquals(List.of("models.beam_1.0.0", "models.truss_1.0.0"), names(lib.findByFolderName("models")));
    }

    @Test
    @Timeout(120)
    void publishAllFillsALibraryLackingTheSystemComponents() throws Exception
    {
        // The check shows JOptionPane dialogs, which a headless machine cannot display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the check asks through dialogs");
        publish("models.beam", "1.0.0", "beam");
        String root = "com.elranex.system.component.Component";
        assertThrows(LibraryObjectNotFoundException.class, () -> lib.fetch(root, null, false));
        // the user answers OK to every question
        Timer user = new Timer(200, e -> {
            // Every 200 ms, on the event thread, each showing window holding an option pane gets
            // OK set as its value, standing in for the user's click.
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w.isShowing() ? optionPane(w) : null;
                if (pane != null)
                    pane.setValue(JOptionPane.OK_OPTION);
            }
        });
        user.start();
        try {
            assertFalse(SysLibrary.checkLibraryForPublishAll(null));
        } finally {
            // Stopped in finally so that the timer does not keep firing into later tests if the
            // check throws.
            user.stop();
        }
        assertEquals(root, lib.fetch(root, null, false).getFolderPathAndObjectName());
        // With the timer stopped, any dialog shown here would stall until the 120-second timeout.
        assertFalse(SysLibrary.checkLibraryForPublishAll(null));
    }

    /**
     * Depth-first search of the component tree; returns the first JOptionPane found, or null.
     */
    private static JOptionPane optionPane(Component c)
    {
        if (c instanceof JOptionPane)
            return (JOptionPane)c;
        if (c instanceof Container)
            for (Component k : ((Container)c).getComponents()) {
                JOptionPane p = optionPane(k);
                if (p != null)
                    return p;
            }
        return null;
    }
}
