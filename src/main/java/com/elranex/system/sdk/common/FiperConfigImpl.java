package com.elranex.system.sdk.common;

import com.elranex.sdk.pse.FiperConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The configuration service of one JVM. It keeps its own property list, filled from the JVM
 * properties and from property streams, and the settings of the installation (home directory,
 * temporary native directory, native extensions).
 * <p>
 * Loading the JVM properties merges them into the list: a value set here that the JVM does not
 * define (for example an installation directory taken from the environment) is kept.
 */
public class FiperConfigImpl implements FiperConfig
{
    private static final transient Class CLASS = FiperConfigImpl.class;

    /** Property naming the installation directory. */
    public static final String PROP_ESIHOME = "fiper.system.esihome";

    /** Property naming the temporary native directory. */
    public static final String PROP_TEMPLIB = "fiper.system.templib";

    /** Property telling whether this JVM runs inside the server. */
    public static final String PROP_INSERVER = "fiper.system.inserver";

    private final Properties properties = new Properties();

    private File fiperHome = null;

    private File tempNativeDir = null;

    private boolean nativeExtensionsAllowed = false;

    private String appName = null;

    /**
     * Creates the configuration with the current JVM properties, so that it can be read before
     * the system is initialized.
     */
    public FiperConfigImpl()
    {
        loadPropertiesFromJVM();
    }

    public synchronized void setNativeExtensionsAllowed(boolean enabled)
    {
        nativeExtensionsAllowed = enabled;
    }

    public synchronized boolean isNativeExtensionsAllowed()
    {
        return nativeExtensionsAllowed;
    }

    public boolean isInServer()
    {
        return getPropertyAsBool(PROP_INSERVER, false);
    }

    /**
     * The home set through setFiperHome, otherwise the directory named by the property
     * fiper.system.esihome, otherwise null.
     */
    public synchronized File getFiperHome()
    {
        if (fiperHome != null) {
            return fiperHome;
        }
        String home = properties.getProperty(PROP_ESIHOME);
        if (home == null || home.length() == 0) {
            return null;
        }
        return new File(home);
    }

    public synchronized void setFiperHome(File fiperHome)
    {
        this.fiperHome = fiperHome;
        if (fiperHome != null) {
            properties.setProperty(PROP_ESIHOME, fiperHome.getPath());
        }
    }

    public synchronized File getTempNativeDir()
    {
        if (tempNativeDir != null) {
            return tempNativeDir;
        }
        String dir = properties.getProperty(PROP_TEMPLIB);
        if (dir == null || dir.length() == 0) {
            return null;
        }
        return new File(dir);
    }

    public synchronized void setTempNativeDir(File tempNativeDir)
    {
        this.tempNativeDir = tempNativeDir;
        if (tempNativeDir != null) {
            properties.setProperty(PROP_TEMPLIB, tempNativeDir.getPath());
        }
    }

    public String getProperty(String propertyName, String defaultVal)
    {
        String val = properties.getProperty(propertyName);
        return (val == null) ? defaultVal : val;
    }

    /**
     * A value that is not an integer gives the default.
     */
    public int getPropertyAsInt(String propertyName, int defaultVal)
    {
        String val = properties.getProperty(propertyName);
        if (val == null) {
            return defaultVal;
        }
        try {
            return Integer.parseInt(val.trim());
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * "true", "yes", "on" and "1" read as true, "false", "no", "off" and "0" as false, ignoring
     * case; anything else gives the default.
     */
    public boolean getPropertyAsBool(String propertyName, boolean defaultVal)
    {
        String val = properties.getProperty(propertyName);
        if (val == null) {
            return defaultVal;
        }
        val = val.trim();
        if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes")
                || val.equalsIgnoreCase("on") || val.equals("1")) {
            return true;
        }
        if (val.equalsIgnoreCase("false") || val.equalsIgnoreCase("no")
                || val.equalsIgnoreCase("off") || val.equals("0")) {
            return false;
        }
        return defaultVal;
    }

    public String getProperty(String propertyName)
    {
        return properties.getProperty(propertyName);
    }

    /**
     * A null value removes the property.
     */
    public void setProperty(String property, String value)
    {
        synchronized (this) {
            if (value == null) {
                properties.remove(property);
            } else {
                properties.setProperty(property, value);
            }
            if (PROP_ESIHOME.equals(property)) {
                fiperHome = null;
            } else if (PROP_TEMPLIB.equals(property)) {
                tempNativeDir = null;
            }
        }
    }

    public Properties getPropertyList()
    {
        Properties copy = new Properties();
        synchronized (properties) {
            copy.putAll(properties);
        }
        return copy;
    }

    public void loadProperties(InputStream ins) throws IOException
    {
        Properties loaded = new Properties();
        loaded.load(ins);
        for (Enumeration e = loaded.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            setProperty(key, loaded.getProperty(key));
        }
    }

    /**
     * Merges the JVM properties into the property list. Properties that only this list holds are
     * kept.
     */
    public void loadPropertiesFromJVM()
    {
        Properties sys = System.getProperties();
        synchronized (sys) {
            for (Enumeration e = sys.propertyNames(); e.hasMoreElements();) {
                Object key = e.nextElement();
                if (key instanceof String) {
                    String val = sys.getProperty((String) key);
                    if (val != null) {
                        setProperty((String) key, val);
                    }
                }
            }
        }
    }

    public synchronized void setAppName(String appName)
    {
        this.appName = appName;
    }

    public synchronized String getAppName()
    {
        return appName;
    }
}
