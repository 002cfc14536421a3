package com.elranex.common;

import com.elranex.common.i18n.IString;
import com.elranex.common.i18n.NumberUtils;
import com.elranex.common.io.IOUtil;
import com.elranex.sdk.resmgr.ResMgr;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Assorted static helpers of the system: platform checks, string helpers
 * and the licence feature calls.
 * <p>
 * There is no licence server in this installation: {@link #isObtained}
 * answers false, and {@link #open} refuses every feature with a
 * LicenseException.
 */
public class Util {

    private static final transient Class CLASS = Util.class;

    /** The licence feature held by an instance returned from open(). */
    private final String feature;

    private Util(String feature) {
        this.feature = feature;
    }

    /**
     * One-time initialization of the process, called once per JVM by the
     * logon. Makes sure the local temporary directory can be created.
     *
     * @throws Exception if the initialization fails.
     */
    public static void initialize() throws Exception {
        File tmp = IOUtil.getLocalTempDirectory();
        if (!tmp.isDirectory())
            throw new IOException(ResMgr.getMessage(CLASS, -1,
                    "Cannot create the local temporary directory {0}", tmp.getAbsolutePath()));
    }

    /**
     * @return the string form of the object, or "" for null.
     */
    public static String toStr(Object o) {
        return (o == null ? "" : o.toString());
    }

    /**
     * @return true when running on a Windows operating system.
     */
    public static boolean isWindowsPlatform() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    /**
     * @return true if the text is a number in the default locale or in
     * plain Java notation.
     */
    public static boolean isNumber(String s) {
        return NumberUtils.isNumber(s);
    }

    /**
     * Tells whether this installation is the edition bundled with a
     * partner solver, which has its own help folder and texts.
     * This build ships only the standard edition.
     */
    public static boolean isISIGHTforAbaqus() {
        return false;
    }

    /**
     * Finds the first character that may not appear in a variable name.
     * Letters, digits, '_', '(' and ')' are allowed.
     *
     * @return the index of the first invalid character, or -1 if none.
     */
    public static int invalidNameCharIndex(String name) {
        if (name == null)
            return -1;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '(' || c == ')'))
                return i;
        }
        return -1;
    }

    /**
     * Extracts the text between the first startTag and the following
     * endTag, for example getTag("&lt;a&gt;", "&lt;/a&gt;", "x&lt;a&gt;1&lt;/a&gt;") gives "1".
     *
     * @return the enclosed text, or null if either tag is missing.
     */
    public static String getTag(String startTag, String endTag, String text) {
        if (text == null)
            return null;
        int start = text.indexOf(startTag);
        if (start < 0)
            return null;
        start += startTag.length();
        int end = text.indexOf(endTag, start);
        if (end < 0)
            return null;
        return text.substring(start, end);
    }

    /**
     * @return the name of the local host without its domain part, or
     * "localhost" if it cannot be resolved.
     */
    public static String getNonFQLocalHostName() {
        String name;
        try {
            name = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
        // An address (all digits and dots) is kept whole.
        if (!name.matches("[0-9.]+")) {
            int dot = name.indexOf('.');
            if (dot > 0)
                name = name.substring(0, dot);
        }
        return name;
    }

    /**
     * Tells whether the file name ends in one of the extensions (given
     * without the dot), ignoring case.
     */
    public static boolean fileNameHasAnyExtension(String fileName, String[] extensions) {
        if (fileName == null || extensions == null)
            return false;
        String lower = fileName.toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            if (extensions[i] != null && lower.endsWith("." + extensions[i].toLowerCase()))
                return true;
        }
        return false;
    }

    /**
     * Tells whether the licence feature is already checked out by this
     * process. No licence server serves this installation, so no feature
     * is ever held.
     */
    public static boolean isObtained(String feature) throws LicenseException {
        return false;
    }

    /**
     * Checks out the licence feature.
     *
     * @return the handle of the checked-out feature; equals(feature) is
     * true for it.
     * @throws LicenseException when the feature cannot be checked out;
     * with no licence server, always.
     */
    public static Util open(String feature) throws LicenseException {
        throw new LicenseException(new IString(CLASS, -1,
                "The licence feature \"{0}\" is not available: no licence server grants it.", feature));
    }

    /**
     * Releases a feature checked out with open().
     */
    public static void close(Util ut) throws LicenseException {
        if (ut == null)
            throw new LicenseException(new IString(CLASS, -1, "No licence feature to release."));
    }

    /**
     * A handle equals the name of its feature, or another handle of the
     * same feature.
     */
    public boolean equals(Object o) {
        if (o instanceof String)
            return feature.equals(o);
        if (o instanceof Util)
            return feature.equals(((Util) o).feature);
        return false;
    }

    public int hashCode() {
        return feature.hashCode();
    }

    public String toString() {
        return feature;
    }

    /**
     * Accepts the files of one extension (without the dot) whose name
     * contains, or does not contain, a given part; for example
     * ("pub", "update", INCLUDE) accepts "update3.pub" but not "full.pub".
     * Case is ignored.
     */
    public static class FileExtFilter implements FilenameFilter {

        /** Whether names containing the part are accepted or rejected. */
        public enum MatchingMode { INCLUDE, EXCLUDE }

        private final String ext;
        private final String namePart;
        private final MatchingMode mode;

        /**
         * @param ext the extension, without the dot; null accepts any.
         * @param namePart the part to look for in the name; null or empty
         * skips the test.
         * @param mode INCLUDE accepts names with the part, EXCLUDE names
         * without it.
         */
        public FileExtFilter(String ext, String namePart, MatchingMode mode) {
            this.ext = (ext == null ? null : ext.toLowerCase());
            this.namePart = (namePart == null ? "" : namePart.toLowerCase());
            this.mode = (mode == null ? MatchingMode.INCLUDE : mode);
        }

        public boolean accept(File dir, String name) {
            String lower = name.toLowerCase();
            if (ext != null && !lower.endsWith("." + ext))
                return false;
            if (namePart.length() == 0)
                return true;
            boolean contains = lower.indexOf(namePart) >= 0;
            return (mode == MatchingMode.INCLUDE ? contains : !contains);
        }
    }
}
