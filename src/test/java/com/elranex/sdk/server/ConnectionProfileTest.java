/*
 * Tests ConnectionProfile loading, saving and equality, and ServerDescriptor reading a
 * descriptor.xml that names a ServerSupport class. Profiles are property files with Sys_ keys. A
 * profile with an empty Sys_ServerSupportDir reads as local and is saved with
 * Sys_LibraryType=local. TestServerSupport supplies fixed config and logon properties, which the
 * descriptor test reads back through ServerDescriptor.
 */
package com.elranex.sdk.server;

import static org.junit.jupiter.api.Assertions.*;

import com.elranex.sdk.exception.IException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarOutputStream;

import javax.naming.InitialContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Connection profiles and server descriptors.
 */
class ConnectionProfileTest
{
    /** The server support class the test descriptor names. */
    public static class TestServerSupport implements ServerSupport
    {
        /**
         * Returns one non-secret "host" property with the value "localhost", which the descriptor
         * test reads with getValue.
         */
        public List getConfigProperties()
        {
            return Arrays.asList(new PropertyInfo("host", "Host", "localhost", false));
        }

        public List getLogonProperties()
        {
            // The second entry, "pw", is built as secret. The descriptor test fetches it at index
            // 1, so this order matters.
            return Arrays.asList(new PropertyInfo("user"), new PropertyInfo("pw", "Password", null, true));
        }

        public String getServerName()
        {
            return "Test server";
        }

        public InitialContext getInitialContext(File jmsServerHome)
        {
            // None of the tests here ask for a context.
            return null;
        }
    }

    @Test
    void localProfileLoadAndSave(@TempDir Path dir) throws Exception
    {
        File f = dir.resolve("local.cpr").toFile();
        // The description "My Local" becomes toString, and the empty support dir makes the profile
        // local.
        Files.writeString(f.toPath(), "Sys_ProfileDescription=My Local\nSys_ServerSupportDir=\nSys_LocalLibraryDir=/data/lib\n");
        ConnectionProfile cp = new ConnectionProfile(f);
        assertTrue(cp.isLocal());
        assertEquals("My Local", cp.toString());
        // The library dir is changed before saving to a new file, so the saved copy must hold the
        // new value.
        cp.setLocalLibraryDir("/data/lib2");
        File saved = dir.resolve("saved.cpr").toFile();
        cp.saveProfile(saved);
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(saved)) {
            p.load(in);
        }
        assertEquals("local", p.getProperty("Sys_LibraryType"));
        // Reloading the saved file must give the new dir and record that file as its source.
        ConnectionProfile again = new ConnectionProfile(saved);
        assertEquals("/data/lib2", again.getLocalLibraryDir());
        assertEquals(saved, again.getLoadedFrom());
        // A profile file that does not exist raises IException.
        assertThrows(IException.class, () -> new ConnectionProfile(dir.resolve("none.cpr").toFile()));
    }

    @Test
    void profilesOfOneFileAreOneKey(@TempDir Path dir) throws Exception
    {
        File f = dir.resolve("local.cpr").toFile();
        Files.writeString(f.toPath(), "Sys_ProfileDescription=My Local\n");
        // Two profiles loaded from one file collapse to a single HashSet entry, so equals and
        // hashCode follow the file. A profile built with no file differs from one loaded from a
        // file.
        assertEquals(1, new HashSet<ConnectionProfile>(List.of(new ConnectionProfile(f), new ConnectionProfile(f))).size());
        assertFalse(new ConnectionProfile().equals(new ConnectionProfile(f)));
    }

    @Test
    void serverDescriptorLoadsItsSupportClass(@TempDir Path dir) throws Exception
    {
        // The descriptor names support.jar, so an empty jar is created at that path first.
        new JarOutputStream(new FileOutputStream(dir.resolve("support.jar").toFile())).close();
        Files.writeString(dir.resolve("descriptor.xml"), "<server desc=\"Test remote\">"
            + "<supportclass name=\"" + TestServerSupport.class.getName() + "\" jar=\"support.jar\"/>"
            + "<provider dir=\"jms\"/></server>");
        ServerDescriptor sd = new ServerDescriptor(dir.toFile());
        assertEquals("Test remote", sd.getDescription());
        assertEquals("Test server", sd.getServerName());
        // These lists come from TestServerSupport, so the indices follow the order it returns.
        PropertyInfo pw = (PropertyInfo)sd.getLogonProperties().get(1);
        assertEquals("pw", pw.getName());
        assertTrue(pw.isSecret());
        assertEquals("localhost", ((PropertyInfo)sd.getConfigProperties().get(0)).getValue());

        // A descriptor with no supportclass element is refused with IException.
        Files.writeString(dir.resolve("descriptor.xml"), "<server desc=\"x\"/>");
        assertThrows(IException.class, () -> new ServerDescriptor(dir.toFile()));
    }
}
