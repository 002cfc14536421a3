package com.elranex.common.i18n;

import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.version.Version;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * This class represents a localized string that contains a key message
 * identifier and the value of any arguments to pass to a message formatter.
 * The localized message is built through ResMgr from the package, the
 * bundle id, the default message and the arguments.
 *
 * @see IStringIfc
 */
public class IString implements IStringIfc, Serializable {

    static final long serialVersionUID = 2L;

    private static final transient Class CLASS = IString.class;
    /**
     * Transient, so after deserialization it is null and getClassLoader resolves it again.
     */
    private transient ClassLoader classloader = null;
    private String metamodelName = null;
    private Version version = null;
    private String pkg = null;
    private String className = null;
    private int bundleId = 0;
    private String defaultMsg = null;
    protected Object[] args = null;
    private String[] metaName = new String[0];

    private static final transient String[] transMetaName = {"com.elranex.component",
            "com.elranex.plugin",
            "com.elranex.visual",
            "com.elranex.limit",
            "com.elranex.datatype"};

    /**
     * Creates a message without arguments.
     *
     * @param key resource bundle identifier
     */
    public IString(Class clss, int key, String defaultMsg) {
        constructorImpl(null, null, clss, key, defaultMsg, null);
    }

    /**
     * Creates a message with a single argument.
     */
    public IString(Class clss, int key, String defaultMsg, Object arg) {
        // Passing an Object[] as the single argument selects this constructor, which wraps the
        // array as one argument instead of spreading it.
        constructorImpl(null, null, clss, key, defaultMsg, new Object[]{arg});
    }

    /**
     * Creates a message with any number of arguments.
     */
    public IString(Class clss, int key, String defaultMsg, Object ... args) {
        constructorImpl(null, null, clss, key, defaultMsg, args);
    }

    private IString(String mmName, Version version,
                    String pkg, String className, int key,
                    String defaultMsg, Object[] args) {
        constructorImpl(mmName, version, pkg, className, key, defaultMsg, args);
    }

    /**
     * The toString method presents and returns the default locale's message.
     */
    public String toString() {
        // An empty argument array is treated like no arguments.
        if ((args != null) && (args.length != 0))
            return ResMgr.getLoaderMsg(getClassLoader(),
                    pkg,
                    bundleId,
                    defaultMsg,
                    args,
                    Locale.getDefault());
        else
            return ResMgr.getLoaderMsg(getClassLoader(),
                    pkg,
                    bundleId,
                    defaultMsg,
                    Locale.getDefault());
    }

    public String getMessage() {
        if ((args != null) && (args.length != 0))
            return ResMgr.getLoaderMsg(getClassLoader(),
                    pkg,
                    bundleId,
                    defaultMsg,
                    args,
                    Locale.getDefault());
        else
            return ResMgr.getLoaderMsg(getClassLoader(),
                    pkg,
                    bundleId,
                    defaultMsg,
                    Locale.getDefault());
    }

    public String getMessage(Locale loc) {
        if ((args != null) && (args.length != 0))
            return ResMgr.getLoaderMsg(getClassLoader(),
                    pkg,
                    bundleId,
                    defaultMsg,
                    args,
                    loc);
        else
            return ResMgr.getLoaderMsg(getClassLoader(),
                    pkg,
                    bundleId,
                    defaultMsg,
                    loc);
    }

    public String getComponent() {
        return metamodelName;
    }

    public String getMetamodelName() {
        return metamodelName;
    }

    public Version getVersion() {
        return version;
    }

    public String getPackage() {
        return pkg;
    }

    public int getBundleId() {
        return bundleId;
    }

    public String getDefaultMsg() {
        return defaultMsg;
    }

    public Object[] getArgs() {
        return args;
    }

    private void constructorImpl(String metamodelName,
                                 Version version,
                                 Class clss,
                                 int bundleId,
                                 String defaultMsg,
                                 Object[] args) {
        String pkg = null;
        String cn = null;

        // A null class leaves pkg and className null, so the message has no bundle.
        if (clss != null) {
            if (clss.getPackage() != null)
                pkg = clss.getPackage().getName();
            cn = clss.getName();

            // Override metamodelName and classloader values if the package is in a transMetaName
            for (int i = 0; i < transMetaName.length; i++) {
                // indexOf matches the prefix anywhere in the package, and the first entry in array
                // order wins. A match replaces any metamodelName passed in.
                if (pkg != null && pkg.indexOf(transMetaName[i]) > -1) {
                    metamodelName = transMetaName[i];
                    classloader = clss.getClassLoader();
                    break;
                }
            }
        }

        constructorImpl(metamodelName, version, pkg, cn, bundleId, defaultMsg, args);
    }

    private void constructorImpl(String mmName, Version version,
                                 String pkg, String className, int key,
                                 String dm, Object[] a) {
        metamodelName = mmName;
        this.className = className;
        this.version = version;

        // The bundle id is only kept when a package is known
        if (pkg != null) {
            this.pkg = pkg;
            bundleId = key;
        }

        // Arguments are kept only with a default message. Without one they are dropped and a
        // fallback message from this class's bundle is used.
        if (dm != null) {
            defaultMsg = dm;
            if (a != null)
                args = a;
        } else
            defaultMsg = ResMgr.getMessage(CLASS,
                    47228,
                    "-- no default message value supplied --");

    }

    private ClassLoader getClassLoader() {
        if (metamodelName != null) {
            if (classloader != null)
                return classloader;
            else
                try {
                    // Capitalize the first letter after ".component." and ask
                    // the MetaModelManager for the loader of that name
                    int ind = pkg.indexOf(".component.");
                    // A package without ".component.", such as "com.elranex.plugin.x", skips the
                    // lookup and returns the still-null loader.
                    if (ind > 0) {
                        // ".component." is 11 characters long, so pre ends with its trailing dot.
                        // For example, "com.elranex.component.calc.util" becomes
                        // "com.elranex.component.Calc.util"; only the first letter after the dot
                        // is raised.
                        String pre = pkg.substring(0, (ind + 11));
                        String trailer = pkg.substring(ind + 11);
                        String firstchar = trailer.substring(0, 1);
                        trailer = trailer.substring(1);
                        String classFullName = pre + firstchar.toUpperCase() + trailer;
                        // MetaModelManager.instance(String) is found by reflection. If the class
                        // or method is missing or the call fails, the catch returns null without
                        // caching, so the next call tries again.
                        Class clz = Class.forName("com.elranex.sdk.metamodel.MetaModelManager");
                        Class[] argsCls = new Class[1];
                        argsCls[0] = String.class;
                        Object[] argsVal = new Object[1];
                        argsVal[0] = classFullName;
                        Method meth = clz.getDeclaredMethod("instance", argsCls);
                        classloader = (ClassLoader) meth.invoke(null, argsVal);
                    }
                } catch (Exception e) {
                    return null;
                }

            return classloader;

        } else if (pkg != null)
            return Thread.currentThread().getContextClassLoader();
        return null;
    }

    /**
     * A helper method for rebuilding IStrings instances.
     */
    public static IString restore(String mmName, Version version,
                                  String pkg, String className, int key,
                                  String dm, Object[] a) {
        // This skips the transMetaName matching, so no loader is captured; getClassLoader resolves
        // one on first use.
        return new IString(mmName, version, pkg, className, key, dm, a);
    }

    public String getClassName() {
        return className;
    }
}
