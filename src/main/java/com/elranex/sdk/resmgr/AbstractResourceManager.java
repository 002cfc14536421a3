/*
 * Supplies the static lookup steps that resource managers share. A class gives a class loader and
 * a package; resolveName turns a relative name into a classpath path, with a double slash marking
 * where the package ends; packageChain expands that path into fallbacks that climb the package one
 * level at a time. getResourceImpl walks those fallbacks for files, and
 * lookupWithDefaultFromBundle walks them for Messages bundles, returning a default when no value
 * is found. A one-entry cache guarded by the class lock keeps the last bundle loaded, and a shared
 * set records bundle names that failed to load so they are not tried again.
 */
package com.elranex.sdk.resmgr;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * !@#$%^&*()_+ Not to be used directly. !@#$%^&*()_+ Base class for resource management. Static class to support internationalization and
 * other resource management features.
 * 
 */
public abstract class AbstractResourceManager {

    /**
     * The base bundle name is resolved against the caller's package; for example
     * com.elranex.sdk.resmgr becomes com/elranex/sdk/resmgr/Messages.
     */
    private static final String DEFAULT_BUNDLE_FILE_NAME = "Messages";
    /**
     * The last bundle loaded and the name and locale it was loaded for; getBundle sets or clears
     * all three together, so a cached bundle is returned only for its own name and locale.
     */
    private static transient String resourceBundleName;
    private static transient Locale resourceBundleLocale;
    private static transient ResourceBundle resourceBundle = null;
    /**
     * Read and grown in lookupWithDefaultFromBundle outside the class lock, hence the synchronized
     * wrapper; entries are only ever added, so a listed name yields the default value while the
     * class stays loaded.
     */
    private static transient Set<String> bundleUnavailable = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized void clear() {
        resourceBundleName = null;
        resourceBundleLocale = null;
        resourceBundle = null;
        // don't clear bundleUnavailable
    }

    /**
     * Calls resolveName(String, String)
     * 
     * @param clazz
     * @param resourceName
     * @return String
     * 
     */
    static String resolveName(Class<?> clazz, String resourceName) {
        // A null class gives a null package, so the name comes back unchanged unless it starts
        // with a slash.
        if (clazz == null) {
            return resolveName((String) null, resourceName);
        } else {
            return resolveName(getPackageName(clazz), resourceName);
        }
    }

    //
    static String resolveName(String pkg, String resourceName) { // resolute relative names into absolute for packge
        // Examples with pkg com.elranex.x: "a.wav" gives "com/elranex/x/a.wav"; "snd/a.wav"
        // gives "com/elranex/x//snd/a.wav"; "/snd/a.wav" gives "snd/a.wav". The double slash
        // marks where the package ends, so packageChain can split there.
        String result;
        if (resourceName == null)
            result = resourceName;
        else if (!resourceName.startsWith("/")) {
            if (pkg == null) {
                return resourceName;
            } else {
                String pname = convertPackageNameToUseFileSeparators(pkg);
                int x = resourceName.indexOf("/");
                // The name cannot start with a slash here, so x > 0 means it holds a subdirectory;
                // the double slash then records where the package ends, for packageChain and
                // stripDoubleSlash.
                if (x > 0) {
                    result = pname + "//" + resourceName;
                } else {
                    result = pname + "/" + resourceName;
                }
            }
        } else { // make absolute into relative by chopping first letter
            // A leading slash marks a path from the classpath root; only that character is removed
            // and the package is ignored.
            result = resourceName.substring(1);
        }
        return result;
    }

    //
    static String stripDoubleSlash(String file) { // Replace the first double slash (not at the start)
        // with a single slash
        int ix = file.indexOf("//");
        // A double slash at position 0 is left alone, and only the first one found is collapsed:
        // "com/elranex/x//snd/a.wav" becomes "com/elranex/x/snd/a.wav" because s2 starts at the
        // second slash.
        if (ix > 0) {
            String s1, s2;
            s1 = file.substring(0, ix);
            s2 = file.substring(ix + 1);
            file = s1 + s2;
        }
        return file;
    }

    //
    static void diagnosticResourceNotFound(String pkg, String relURL) {
        if (pkg == null)
            pkg = "[unknown]";
        // The exception is never thrown; it only carries a stack trace into the warning log,
        // showing the path without its double slash.
        Exception X = new Exception(ResMgr.getMessage(ResMgr.class, 22278, "Resource {0} not found, pkg= {1}",
                stripDoubleSlash(relURL), pkg));
        SysLog.log(Log.WARNING, X, new IString(ResMgr.class, 45005, "diagnosticResourceNotFound"));
    }

    //
    static URL getResourceSingle(ClassLoader cl, String name) {
        URL www = null;
        // A null loader means only the system loader is asked; otherwise the given loader goes
        // first and the system loader is asked only when it finds nothing.
        if (cl == null) {
            www = ClassLoader.getSystemResource(name);
        } else {
            www = cl.getResource(name);
            if (www == null)
                www = ClassLoader.getSystemResource(name);
        }
        return www;
    }

    //
    static URL getResourceImpl(ClassLoader cl, String pkg, String resourceName, boolean except) {
        URL result = null;
    	// The exact resolved name is tried first, and the fallback chain is built only when that
    	// fails.
    	result = getResourceSingle(cl, stripDoubleSlash(resourceName));
        if (result != null) {
        	return result;
        }
	    String pch[] = packageChain(resourceName);
        // Entry 0 of the chain is the path just tried, so the search starts at 1 and stops at the
        // first path that resolves.
        for (int x = 1; x < pch.length; x++) {
            result = getResourceSingle(cl, stripDoubleSlash(pch[x]));
            if (result != null) {
                break;
            }
        }
        // The except flag only decides whether a miss is logged; the caller gets null either way.
        if (result == null && except) {
            diagnosticResourceNotFound(pkg, resourceName);
        }
        return result;
    }

    //
    static String[] packageChain(String resourceURL) {
        String explicitName;
        String result[];
        String path = null;
        String pkgOrder = null;
        // The last double slash splits the package path from a name that may hold subdirectories;
        // without one, the last single slash does, so "a/b/c.txt" gives path "a/b" and name
        // "c.txt".
        if (resourceURL.indexOf("//") >= 0) {
            explicitName = resourceURL.substring(resourceURL.lastIndexOf("//") + 2);
            path = resourceURL.substring(0, resourceURL.lastIndexOf("//"));
        } else { // try / (may be conversion error)
            if (resourceURL.indexOf('/') >= 0) {
                explicitName = resourceURL.substring(resourceURL.lastIndexOf('/') + 1);
                path = resourceURL.substring(0, resourceURL.lastIndexOf('/'));
            } else {
                explicitName = resourceURL;
                path = "";
            }
        }
        ArrayList chain = new ArrayList();
        boolean again;
        // Example: "com/elranex/sdk//Messages" gives com/elranex/sdk/Messages,
        // com/elranex/Messages, com/Messages, Messages.
        if (explicitName.startsWith("com/elranex/")) {
            explicitName = explicitName.substring("com/elranex/".length());
        }
        do {
            pkgOrder = path;
            // Each turn adds the current path plus the name, then cuts the path back at its last
            // slash; a path with no slash becomes empty and ends the loop.
            while (pkgOrder.length() > 0) {
                chain.add(pkgOrder + '/' + explicitName);
                // Only the very first entry of the whole chain gets the extra com/elranex/
                // alternative, and only for names not starting with Message, image or resource.
                if (chain.size() == 1) {
                    if (!(explicitName.startsWith("Message") || explicitName.startsWith("image") || explicitName.startsWith("resource"))) {
                        chain.add("com/elranex/" + explicitName);
                    }
                }
                int x = pkgOrder.lastIndexOf('/');
                if (x >= 0) {
                    StringBuilder temp = new StringBuilder(512);
                    temp.append(pkgOrder);
                    temp.setLength(x);
                    pkgOrder = temp.toString();
                } else {
                    pkgOrder = "";
                }
            }
            // When the path runs out, the bare name is added; if it still holds a subdirectory,
            // everything up to its last slash is dropped and the path is walked again.
            // "com/elranex/x//snd/a.wav" gives com/elranex/x/snd/a.wav, com/elranex/snd/a.wav
            // twice, com/snd/a.wav, snd/a.wav, then com/elranex/x/a.wav, com/elranex/a.wav,
            // com/a.wav, a.wav.
            chain.add(explicitName);
            if (explicitName.indexOf('/') > 0) {
                int x = explicitName.lastIndexOf('/');
                StringBuilder temp = new StringBuilder(512);
                temp.append(explicitName).delete(0, x + 1);
                explicitName = temp.toString();
                again = true;
            } else
                again = false;
        } while (again);
        result = (String[]) chain.toArray(new String[0]);
        return result;
    }

    //
    static String convertKeyToBundleFormat(int key) {
        // Bundle keys are the decimal text of the number, so key 42 is looked up as "42".
        return Integer.toString(key);
    }

    //
    static String lookupInBundle(ResourceBundle bundle, String key) {
        String result;
        // A null bundle and a key the bundle lacks both give null, since getString reports an
        // absent key by throwing MissingResourceException.
        if (bundle != null) {
            try {
                result = bundle.getString(key);
                if (result == null) {
                    return null;
                } else {
                    return result;
                }
            } catch (MissingResourceException mre) {
                // Do nothing IF we did not find a resource database
                return null;
            }
        }
        return null;
    }

    //
    static synchronized ResourceBundle getBundle(ClassLoader cl, String bundleName, Locale locale) {
        // The cached bundle is reused only when both name and locale equal those of the last
        // successful load; a null name or locale never matches.
        if ((resourceBundleName != null && resourceBundleName.equals(bundleName)) && (resourceBundleLocale != null && resourceBundleLocale.equals(locale))) {
            return resourceBundle; // For performance only, use last resource bundle in most cases
        }
        if (bundleName != null) {
            try {
                // On failure the cache is emptied and null returned, which callers treat as a
                // missing bundle.
                resourceBundle = ResourceBundle.getBundle(bundleName, locale, cl);
                resourceBundleName = bundleName;
                resourceBundleLocale = locale;
            } catch (MissingResourceException mre) {
                // Do nothing IF we did not find a resource database
                resourceBundle = null;
                resourceBundleLocale = null;
                resourceBundleName = null;
            }
        } else {
            resourceBundle = null;
            resourceBundleLocale = null;
            resourceBundleName = null;
        }
        return resourceBundle;
    }

    //
    static String keepSingleQuote(String s) {
        int cntQuote;
        char c = 0;
        char p;
        char n;

        if (s.indexOf('\'') < 0)
            return s;

        // do some counting to figure out how to double up the single quotes
        int len = s.length();
        StringBuffer sb = new StringBuffer(len * 2);
        boolean quote = false;
        boolean insideBraces = false;
        cntQuote = 0;
        for (int ix = 0; ix < len; ix++) {
            c = s.charAt(ix);
            if (ix - 1 >= 0)
                p = s.charAt(ix - 1);
            else
                p = 0;
            if (ix + 1 < len)
                n = s.charAt(ix + 1);
            else
                n = 0;
            if (c == '{')
                insideBraces = true;
            else if (c == '}')
                insideBraces = false;
            // Outside braces the quotes in each run are counted from zero: a lone quote gains a
            // partner, while an existing pair stays as it is. "don't" becomes "don''t" because the
            // character after the quote is t. "don''t" is unchanged because the first quote has a
            // quote after it and the second has one before it. Any other character resets the
            // count.
            if (c == '\'' && !insideBraces) {
                quote = cntQuote % 2 == 0;
                cntQuote++;
                if (quote) {
                    if (n != '\'')
                        sb.append('\'');
                } else {
                    if (p != '\'')
                        sb.append('\'');
                }
            } else {
                cntQuote = 0;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    //
    static String convertPackageNameToUseFileSeparators(String s) {
        // For example "com.elranex.sdk" becomes "com/elranex/sdk".
        char c[] = s.toCharArray();
        for (int ix = 0; ix < c.length; ix++) {
            if (c[ix] == '.')
                c[ix] = '/';
        }
        return new String(c);
    }

    //
    static ClassLoader getClassLoader(Object clsObj) {
        ClassLoader cl = null;
        if (clsObj != null) {
            // A Class argument gives its own loader, and any other object gives its class's
            // loader; null gives null, which getResourceSingle treats as the system loader.
            if (clsObj instanceof Class) {
                cl = ((Class) clsObj).getClassLoader();
            } else if (clsObj.getClass() == null) {
                return cl;
            } else {
                cl = clsObj.getClass().getClassLoader();
            }
        }
        return cl;
    }

    //
    static String getPackageName(Object clsObj) {
        if (clsObj != null) {
            // When no Package object is available the result is null, which resolveName treats as
            // no package.
            if (clsObj instanceof Class) {
                Class cls = (Class) clsObj;
                if (cls.getPackage() == null)
                    return null;
                else
                    return cls.getPackage().getName();
            } else if (clsObj.getClass() == null) {
                return null;
            } else if (clsObj.getClass().getPackage() == null) {
                return null;
            } else {
                return clsObj.getClass().getPackage().getName();
            }
        } else {
            return null;
        }
    }

    // Looks the key up in the package's Messages bundle and then in the bundles of the package chain;
    // returns the default value when no value is found
    static String lookupWithDefaultFromBundle(ClassLoader cl, String pkg, String resourceName, String defaultValue, Locale locale,
            boolean throwMissingResourceException) {
        // The package com.elranex.sdk.resmgr gives com/elranex/sdk/resmgr/Messages; with no
        // package the path is plain Messages, and the chain search below is skipped.
        String rbRelURL = resolveName(pkg, DEFAULT_BUNDLE_FILE_NAME);
        String valueInBundle = null;
        ResourceBundle rb;
        boolean found = false;

        if (bundleUnavailable.contains(rbRelURL)) {
            return defaultValue;
        }
        rb = getBundle(cl, rbRelURL, locale);
        if (rb != null) {
            found = true;
            // If the package's own bundle loads but lacks the key, a false flag returns the
            // default at once; a true flag throws nothing and instead lets the search go on to the
            // parent packages' bundles.
            if ((valueInBundle = lookupInBundle(rb, resourceName)) == null) {
                if (!throwMissingResourceException)
                    return defaultValue;
            }
        }
        if (valueInBundle == null && pkg != null) {
            // For com/elranex/sdk/resmgr/Messages the search goes on with
            // com/elranex/sdk/Messages, com/elranex/Messages, com/Messages and Messages; names
            // starting with Message get no extra com/elranex/ entry.
            String pch[] = packageChain(rbRelURL);
            for (int x = 1; x < pch.length; x++) { // leading member is input name
                if (bundleUnavailable.contains(pch[x]))
                    continue;
                rb = getBundle(cl, pch[x], locale);
                if (rb != null) {
                    found = true;
                    valueInBundle = lookupInBundle(rb, resourceName);
                    if (valueInBundle != null) {
                        break;
                    } else if (!throwMissingResourceException) {
                        return defaultValue;
                    }
                }
                // A chain name is marked missing only while no bundle at all has loaded in this
                // call; after any bundle loads, later failures are not recorded.
                if (!found) {
                    bundleUnavailable.add(pch[x]);
                }
            }
        }
        // The package's own bundle name is marked only when no bundle in the whole chain loaded,
        // so later calls for that package return the default without loading anything.
        if (!found) {
            bundleUnavailable.add(rbRelURL);
        }
        return valueInBundle == null ? defaultValue : valueInBundle;
    }

    /**
     * Package-private, so only classes in this package can extend it.
     */
    AbstractResourceManager() {
    }
}
