/*
 * Checks the standalone logon. With an installation directory, it yields a local connection
 * profile and a local PSE. With the directory cleared, it fails with a message that names
 * FIPER_HOME. A second test checks that a console logon given a profile file that does not exist
 * returns null, is not cancelled and asks for no retry.
 */
package com.elranex.system.sdk.server;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.sdk.pse.LogonFailedException;
import com.elranex.sdk.pse.SysFiper;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.server.Logon;
import com.elranex.system.sdk.runtime.LocalPSE;

import java.util.Properties;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The standalone start with and without an installation directory.
 */
public class StandaloneStartTest
{
    @Test
    void startsWithHomeAndFailsWithoutOne() throws Exception
    {
        Logon logon = Logon.initStandalone();
        ConnectionProfile cp = logon.getConnectionProfile();
        assertTrue(cp.isLocal());
        assertTrue(SysPSE.getPSE() instanceof LocalPSE);

        // Only the system property and the config value are cleared below, so the failing case is
        // skipped when the FIPER_HOME environment variable is set.
        Assumptions.assumeTrue(System.getenv("FIPER_HOME") == null);
        String home = System.getProperty("fiper.system.esihome");
        System.clearProperty("fiper.system.esihome");
        // The home is held both as a system property and in the config, so clearing only one would
        // leave the other for the logon to find.
        SysFiper.getFiperConfig().setProperty("fiper.system.esihome", null);
        try {
            LogonFailedException e = assertThrows(LogonFailedException.class, () -> Logon.initStandalone());
            assertTrue(e.getMessage().contains("FIPER_HOME"), e.getMessage());
        } finally {
            // Both copies are restored so that later tests log on with the original home.
            System.setProperty("fiper.system.esihome", home);
            SysFiper.getFiperConfig().setProperty("fiper.system.esihome", home);
        }
    }

    @Test
    void consoleLogonWithoutPromptNeedsAKnownProfile()
    {
        Properties props = new Properties();
        props.setProperty(Logon.PROP_PROFILE, "/no/such/profile.cpr");
        LogonConsole console = new LogonConsole(false);
        assertNull(console.doLogon(true, 0, 0, props, null, true));
        assertTrue(!console.isCancelled() && !console.shouldRetry());
    }
}
