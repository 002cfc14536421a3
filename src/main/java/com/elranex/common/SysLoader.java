package com.elranex.common;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

/**
 * The system class loader extension: one loader, child of the
 * application class loader, to which jars found at run time (server
 * support jars and their directories) are appended.
 */
public class SysLoader {

    private static final transient Class CLASS = SysLoader.class;

    /** A URLClassLoader whose addURL is reachable. */
    private static class AppendableLoader extends URLClassLoader {
        static {
            ClassLoader.registerAsParallelCapable();
        }

        AppendableLoader(ClassLoader parent) {
            super(new URL[0], parent);
        }

        synchronized void append(URL url) {
            if (!Arrays.asList(getURLs()).contains(url))
                addURL(url);
        }
    }

    private static AppendableLoader loader = null;

    private SysLoader() {
    }

    /**
     * @return the shared loader, created on first use.
     */
    public static synchronized ClassLoader getLoader() {
        if (loader == null) {
            ClassLoader parent = SysLoader.class.getClassLoader();
            if (parent == null)
                parent = ClassLoader.getSystemClassLoader();
            loader = new AppendableLoader(parent);
        }
        return loader;
    }

    /**
     * Appends a jar or class directory to the shared loader; a URL already
     * present is not added again.
     *
     * @param url the jar or directory.
     * @param setContextLoader true to also make the shared loader the
     * context class loader of the calling thread.
     */
    public static void sysAppendURL(URL url, boolean setContextLoader) {
        AppendableLoader l = (AppendableLoader) getLoader();
        l.append(url);
        if (setContextLoader)
            Thread.currentThread().setContextClassLoader(l);
    }

    /**
     * Appends every jar and zip file of the directory to the shared loader.
     *
     * @param dir the directory; a missing directory adds nothing.
     * @param recursive true to include the jars of its subdirectories.
     * @param setContextLoader true to also make the shared loader the
     * context class loader of the calling thread.
     */
    public static void sysAppendAllJars(File dir, boolean recursive, boolean setContextLoader) {
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                String name = f.getName().toLowerCase();
                if (f.isDirectory()) {
                    if (recursive)
                        sysAppendAllJars(f, true, false);
                } else if (name.endsWith(".jar") || name.endsWith(".zip")) {
                    try {
                        sysAppendURL(f.toURI().toURL(), false);
                    } catch (MalformedURLException e) {
                        SysLog.log(Log.WARNING, e, new IString(CLASS, -1, "Cannot add {0} to the class path", f.getPath()));
                    }
                }
            }
        }
        if (setContextLoader)
            Thread.currentThread().setContextClassLoader(getLoader());
    }
}
