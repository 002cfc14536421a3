package com.elranex.common;

import java.io.File;

/**
 * Locates the branding files (icons, splash images) an installation may
 * supply in the folder "branding" of its home directory
 * (fiper.system.esihome). Callers fall back to their built-in resources
 * when a file does not exist.
 */
public class Branding {

    /** The folder of the installation home holding the branding files. */
    public static final String BRANDING_DIR = "branding";

    private Branding() {
    }

    /**
     * @param name the file name, for example "frameicon.gif".
     * @return the file in the branding folder; it may not exist. Never null.
     */
    public static File getFile(String name) {
        String home = System.getProperty("fiper.system.esihome");
        if (home == null || home.length() == 0)
            home = System.getenv("FIPER_HOME");
        File dir = (home == null || home.length() == 0 ? new File(BRANDING_DIR) : new File(home, BRANDING_DIR));
        return new File(dir, name);
    }
}
