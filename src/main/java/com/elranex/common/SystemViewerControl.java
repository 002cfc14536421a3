package com.elranex.common;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * Opens files in the application the desktop associates with them.
 */
public class SystemViewerControl {

    private static final transient Class CLASS = SystemViewerControl.class;

    private static SystemViewerControl instance = null;

    private SystemViewerControl() {
    }

    /**
     * @return the shared instance.
     */
    public static synchronized SystemViewerControl instance() {
        if (instance == null)
            instance = new SystemViewerControl();
        return instance;
    }

    /**
     * Shows the file (or folder) with the desktop's viewer for its type.
     * Where the desktop API is not supported, the platform's open command
     * (xdg-open, open or start) is run.
     *
     * @throws IException if the file does not exist or no viewer starts.
     */
    public void displayFile(File file) throws IException {
        if (file == null || !file.exists())
            throw new IException(new IString(CLASS, -1, "The file {0} does not exist.",
                    (file == null ? null : file.getPath())));
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(file);
                return;
            }
            String os = System.getProperty("os.name", "").toLowerCase();
            String[] cmd;
            if (os.startsWith("windows"))
                cmd = new String[] { "cmd", "/c", "start", "\"\"", file.getAbsolutePath() };
            else if (os.startsWith("mac"))
                cmd = new String[] { "open", file.getAbsolutePath() };
            else
                cmd = new String[] { "xdg-open", file.getAbsolutePath() };
            new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException | RuntimeException e) {
            throw new IException(e, new IString(CLASS, -1, "Cannot start a viewer for {0}", file.getPath()));
        }
    }
}
