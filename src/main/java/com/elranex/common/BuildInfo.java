package com.elranex.common;

import com.elranex.sdk.model.BuildLevel;

/**
 * The release level of this build, as major.minor.fix.
 * <p>
 * It is read from the Implementation-Version in the manifest of the jar
 * that holds this class; a build without that entry is release 1.0.0,
 * the project's version. The build date comes from the system property
 * fiper.system.builddate, if set.
 */
public class BuildInfo implements BuildLevel {

    private static final String DEFAULT_VERSION = "1.0.0";

    private final int major;
    private final int minor;
    private final int fix;
    private final String buildDate;

    public BuildInfo() {
        Package p = BuildInfo.class.getPackage();
        String v = (p == null ? null : p.getImplementationVersion());
        int[] parts = parse(v);
        if (parts == null)
            parts = parse(DEFAULT_VERSION);
        major = parts[0];
        minor = parts[1];
        fix = parts[2];
        String date = System.getProperty("fiper.system.builddate");
        buildDate = (date == null ? "" : date);
    }

    /*
     * "1.2.3", "1.2" or "1.2.3-SNAPSHOT" give {1,2,3}, {1,2,0} and {1,2,3}; anything else null.
     */
    private static int[] parse(String v) {
        if (v == null)
            return null;
        String[] s = v.trim().split("[.\\-]");
        int[] r = new int[3];
        try {
            for (int i = 0; i < 3; i++)
                r[i] = (i < s.length ? Integer.parseInt(s[i]) : 0);
        } catch (NumberFormatException e) {
            return null;
        }
        return r;
    }

    public String getVersionString() {
        return major + "." + minor + "." + fix;
    }

    public int getMajorVersion() {
        return major;
    }

    public int getMinorVersion() {
        return minor;
    }

    public int getFixVersion() {
        return fix;
    }

    public String getBuildDate() {
        return buildDate;
    }

    /**
     * Orders by major, minor, then fix version.
     */
    public int compareTo(Object o) throws ClassCastException {
        BuildLevel other = (BuildLevel) o;
        int c = Integer.compare(major, other.getMajorVersion());
        if (c == 0)
            c = Integer.compare(minor, other.getMinorVersion());
        if (c == 0)
            c = Integer.compare(fix, other.getFixVersion());
        return c;
    }

    public boolean equals(Object o) {
        return (o instanceof BuildLevel) && compareTo(o) == 0;
    }

    public int hashCode() {
        return (major * 1000 + minor) * 1000 + fix;
    }

    public String toString() {
        return getVersionString();
    }
}
