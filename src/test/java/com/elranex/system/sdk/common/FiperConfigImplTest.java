/*
 * Checks that loading JVM system properties into a configuration merges them with what was already
 * set, so a value such as the installation directory set earlier is not lost. It also covers
 * clearing the home directory and reading properties as integers and booleans.
 */
package com.elranex.system.sdk.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The configuration keeps what was set on it when the JVM properties are loaded again: the
 * installation directory taken from FIPER_HOME must survive SysFiper.defaultInit.
 */
public class FiperConfigImplTest
{
    @Test
    void reloadingJvmPropertiesMergesInsteadOfReplacing()
    {
        // The nanoTime suffix keeps the key unique, so it cannot collide with a real system
        // property or one left by another test.
        String key = "fiper.test.reload." + System.nanoTime();
        FiperConfigImpl config = new FiperConfigImpl();
        config.setProperty(FiperConfigImpl.PROP_ESIHOME, "/opt/home-from-env");
        config.setProperty(key, "kept");
        System.setProperty(key + ".jvm", "7");
        try {
            // After the reload, the previously set key must still hold "kept", and the JVM
            // property must appear alongside it, parsed as 7.
            config.loadPropertiesFromJVM();
            assertEquals("kept", config.getProperty(key));
            assertEquals(7, config.getPropertyAsInt(key + ".jvm", 0));
            // Checked only when the JVM itself does not set the home property, because a JVM value
            // could then decide the home directory.
            if (System.getProperty(FiperConfigImpl.PROP_ESIHOME) == null) {
                assertEquals(new File("/opt/home-from-env"), config.getFiperHome());
            }
        } finally {
            // Cleared in finally so the temporary system property does not leak into later tests
            // even if an assertion fails.
            System.clearProperty(key + ".jvm");
        }
        // Both the property and the stored home are cleared, so that getFiperHome has nothing left
        // to fall back on.
        config.setProperty(FiperConfigImpl.PROP_ESIHOME, null);
        config.setFiperHome(null);
        if (System.getProperty(FiperConfigImpl.PROP_ESIHOME) == null) {
            assertNull(config.getFiperHome());
        }
        assertEquals(false, config.getPropertyAsBool("fiper.test.none", false));
        // The string "yes" is read as true, while a missing key yields the supplied default of
        // false.
        config.setProperty("fiper.test.bool", "yes");
        assertEquals(true, config.getPropertyAsBool("fiper.test.bool", false));
    }
}
