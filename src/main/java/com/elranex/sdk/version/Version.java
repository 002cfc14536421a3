/*
 * Represents a three-part major.minor.incremental version, where Integer.MAX_VALUE in a component
 * acts as a wildcard printed as "*". Instances come from the public constructors, from the string
 * parser reached through create, or from the makeLatest factories. The parser and the factories
 * validate components through initVersion before they write any wildcard in. create,
 * isLegalVersion and the makeLatest methods keep one-entry memos of their last call in static
 * fields, under the Version class lock. create also shares a map of parsed versions keyed by
 * canonical string. compareTo, equals and hashCode work on the three fields, while includes treats
 * wildcards as matching any value.
 */
package com.elranex.sdk.version;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.resmgr.ResMgr;

import java.io.Serializable;
import java.util.HashMap;

public final class Version
    implements Comparable, Serializable
{
    static final long serialVersionUID = 1L;
    private static final transient Class CLASS = Version.class;
    /**
     * Components are 0 or positive, and LATEST_VNUM in a component marks a wildcard; wildcards are
     * written directly after validation because initVersion rejects LATEST_VNUM.
     */
    private int majorVersion;
    private int minorVersion;
    private int incrVersion;
    /**
     * Built lazily by toString and reused; being transient, it is rebuilt after deserialization.
     */
    private transient String toStringValue;
    public static final int VERSION_STRING_MAX_LEN = 24;
    /**
     * Localized words for the initVersion and testSpecific error messages, looked up once at class
     * initialization.
     */
    private static final transient String VVAL_ILLEGAL = ResMgr.getMessage(Version.CLASS, 36115, "illegal");
    private static final transient String VVAL_OUTRANGE = ResMgr.getMessage(Version.CLASS, 13946, "out of range");
    private static final transient String VNAME_MAJOR = ResMgr.getMessage(Version.CLASS, 20365, "Major");
    private static final transient String VNAME_MINOR = ResMgr.getMessage(Version.CLASS, 62074, "Minor");
    private static final transient String VNAME_INCR = ResMgr.getMessage(Version.CLASS, 33065, "Incremental");
    /**
     * 0.0.0, which isLegalVersion reports as not legal; it is built with the unchecked two-int
     * constructor because initVersion rejects a major of 0.
     */
    public static final transient Version UNKNOWN = new Version(0, 0);
    public static final transient Version INITIAL = new Version(1, 0);
    /**
     * Integer.MAX_VALUE doubles as the wildcard marker, so no concrete component may reach it.
     */
    private static final transient int LATEST_VNUM = 0x7fffffff;
    /**
     * All three components are wildcards, so it prints as "*.*.*" and includes every version.
     */
    public static final transient Version LATEST = new Version(LATEST_VNUM, LATEST_VNUM);
    /**
     * Values for the pattern argument of create.
     */
    public static final transient boolean MAKE_VERSION = false;
    public static final transient boolean MAKE_PATTERN = true;
    /**
     * Parsed versions keyed by their canonical toString form, guarded by the map's own monitor in
     * create.
     */
    private static transient HashMap madeVersions = new HashMap();
    /**
     * Memo for makeLatestIncremental: the last major/minor pair asked for and its result.
     */
    private static transient int lastLatestIncrementalMajorVersionInt = -10;
    private static transient int lastLatestIncrementalMinorVersionInt = -10;
    private static transient Version lastLatestIncrementalVersion = null;
    /**
     * Memo for makeLatestMinor: the last major asked for and its result.
     */
    private static transient int lastMajorMinorVersionInt = -1;
    private static transient Version lastMajorMinorVersion = null;
    /**
     * Memo for create: the last expression, its pattern flag and the result.
     */
    private static transient String lastCreateVersionExpr;
    private static transient boolean lastCreateMakePattern = false;
    private static transient Version lastCreateVersion;
    /**
     * Memo for isLegalVersion, keyed by reference identity rather than equals.
     */
    private static transient boolean lastLegalVersionValue;
    private static transient Version lastLegalVersion;

    /**
     * Leaves all components at 0, the same value as UNKNOWN, without validation.
     */
    public Version()
    {
        majorVersion = 0;
        minorVersion = 0;
        incrVersion = 0;
    }

    /**
     * Validated through initVersion, so major must be 1 or more and each component must stay below
     * LATEST_VNUM.
     */
    public Version(int major, int minor, int incr)
        throws VersionException
    {
        initVersion(major, minor, incr);
    }

    /**
     * Parses up to three dot-separated integers, and missing trailing components keep the defaults
     * in tokens, so "2" gives 2.0.0. The fourth slot in tokens exists only to catch a fourth
     * component, which makes the input invalid.
     */
    private Version(String version, boolean pattern)
        throws VersionException
    {
        if(version == null)
            throw new VersionException(new IString(CLASS, 37976, "Cannot construct Version object: argument is null."));
        String tokens[] = {
            "1", "0", "0", "0"
        };
        boolean valid = true;
        int i = 0;
        int iNumDigits = 0;
        // The appended dot lets every component, including the last, be found by indexOf.
        String vx = version + ".";
        // Parse dot-separated components; in pattern mode a "*" must be followed only by further "*" components
        do
        {
            if(i >= tokens.length)
                break;
            int d;
            if((d = vx.indexOf('.')) < 0)
                break;
            // An empty component is rejected, whether from a leading dot, "1..2", a trailing dot
            // or an empty input.
            if(d < 1)
            {
                valid = false;
                break;
            }
            String t = vx.substring(0, d);
            vx = vx.substring(d + 1);
            if("*".equals(t))
            {
                if(!pattern)
                {
                    valid = false;
                    // Parsing carries on after this, but valid can no longer become true, so the
                    // constructor ends by throwing.
                    continue;
                }
                // Consumes the remaining components, each of which must be "*", and advances i so
                // that a fourth component is still caught; "1.*.*" leaves iNumDigits at 1.
                for(i++; valid && i < tokens.length && (d = vx.indexOf('.')) >= 0;)
                {
                    if(d < 1)
                    {
                        valid = false;
                        break;
                    }
                    t = vx.substring(0, d);
                    vx = vx.substring(d + 1);
                    if("*".equals(t))
                        i++;
                    else
                        valid = false;
                }

                continue;
            }
            try
            {
                // Converting the parsed int back to text normalises forms such as "007"; a
                // negative value passes here and is rejected by initVersion.
                tokens[i++] = String.valueOf(Integer.parseInt(t));
                iNumDigits++;
            }
            catch(NumberFormatException e)
            {
                valid = false;
            }
        } while(true);
        if(i >= tokens.length)
            valid = false;
        if(!valid)
            if(pattern)
                throw new VersionException(new IString(CLASS, 47460, "Cannot construct Version object: argument \"{0}\" not in format \"(*|<major-#>.(*|<minor-#>.(*|<incremental-#>)))\".", version));
            else
                throw new VersionException(new IString(CLASS, 24601, "Cannot construct Version object: argument \"{0}\" not in format \"<major-#>.<minor-#>.<incremental-#>\".", version));
        // Wildcard slots still hold their numeric defaults, so they are validated as 1.0.0 first
        // and only replaced afterwards.
        initVersion(Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]));
        // The count of numeric components decides which trailing parts become wildcards: in
        // pattern mode "1.2" becomes 1.2.*, "1" becomes 1.*.* and "*" becomes *.*.*.
        if(pattern)
        {
            if(iNumDigits <= 2)
                incrVersion = LATEST_VNUM;
            if(iNumDigits <= 1)
                minorVersion = LATEST_VNUM;
            if(iNumDigits <= 0)
                majorVersion = LATEST_VNUM;
        }
    }

    /**
     * Parses a specific version; any wildcard is rejected.
     */
    public static Version create(String version)
        throws VersionException
    {
        return create(version, false);
    }

    public static Version create(String version, boolean pattern)
        throws VersionException
    {
        // Fast path: repeating the exact previous call returns the previous result without
        // touching the map.
        synchronized(Version.class)
        {
            if(lastCreateVersionExpr != null && version != null && lastCreateVersionExpr.equals(version) && lastCreateMakePattern == pattern)
                return lastCreateVersion;
        }
        synchronized(madeVersions)
        {
            // The lookup uses the caller's string, so it hits only when that string is already
            // canonical. "1.2.3" can hit, while "01.2.3" is parsed anew and stored under "1.2.3".
            Version v = (Version)madeVersions.get(version);
            if(v != null)
            {
                // A cached wildcard version, such as the preloaded "*.*.*", is refused when a
                // specific version was asked for.
                if(!pattern && !v.isSpecific())
                    throw new VersionException(new IString(CLASS, 24601, "Cannot construct Version object: argument \"{0}\" not in format \"<major-#>.<minor-#>.<incremental-#>\".", version));
            } else
            {
                v = new Version(version, pattern);
                madeVersions.put(v.toString(), v);
            }
            synchronized(Version.class)
            {
                // The memo is recorded only after success, so a failing expression is parsed again
                // on every call.
                lastCreateVersionExpr = version;
                lastCreateMakePattern = pattern;
                lastCreateVersion = v;
            }
            return v;
        }
    }

    /**
     * A version is legal when it is non-null and not 0.0.0; the answer is memoised for the last
     * reference passed in.
     */
    public static boolean isLegalVersion(Version v)
    {
        synchronized(Version.class)
        {
            if(lastLegalVersion == v)
                return lastLegalVersionValue;
            boolean value = v != null && !UNKNOWN.equals(v);
            lastLegalVersionValue = value;
            lastLegalVersion = v;
            return value;
        }
    }

    /**
     * Builds major.minor.*; the constructor validates major and minor before the wildcard is set.
     */
    public static Version makeLatestIncremental(int major, int minor)
        throws VersionException
    {
        synchronized(Version.class)
        {
            if(lastLatestIncrementalMajorVersionInt == major && lastLatestIncrementalMinorVersionInt == minor)
                return lastLatestIncrementalVersion;
            Version v = new Version(major, minor, 0);
            v.incrVersion = LATEST_VNUM;
            lastLatestIncrementalMajorVersionInt = major;
            lastLatestIncrementalMinorVersionInt = minor;
            lastLatestIncrementalVersion = v;
            return v;
        }
    }

    /**
     * Builds major.*.*; major is validated the same way before both wildcards are set.
     */
    public static Version makeLatestMinor(int major)
        throws VersionException
    {
        synchronized(Version.class)
        {
            if(lastMajorMinorVersionInt == major)
                return lastMajorMinorVersion;
            Version v = new Version(major, 0, 0);
            v.minorVersion = LATEST_VNUM;
            v.incrVersion = LATEST_VNUM;
            lastMajorMinorVersionInt = major;
            lastMajorMinorVersion = v;
            return v;
        }
    }

    /**
     * Unvalidated, and the incremental part copies minor, so (1, 0) gives 1.0.0 and (LATEST_VNUM,
     * LATEST_VNUM) gives *.*.*.
     */
    private Version(int major, int minor)
    {
        majorVersion = major;
        minorVersion = minor;
        incrVersion = minor;
    }

    /**
     * Checks major, then minor, then incremental, and stops at the first problem so the message
     * names that component. Major must lie in 1..LATEST_VNUM-1, minor and incremental in
     * 0..LATEST_VNUM-1. The fields are assigned only when all checks pass.
     */
    private void initVersion(int major, int minor, int incr)
        throws VersionException
    {
        String what = VNAME_MAJOR;
        int whatVal = major;
        String problem = null;
        if(major <= 0)
            problem = VVAL_ILLEGAL;
        else
        if(major >= LATEST_VNUM)
            problem = VVAL_OUTRANGE;
        if(problem == null)
        {
            what = VNAME_MINOR;
            whatVal = minor;
            if(minor < 0)
                problem = VVAL_ILLEGAL;
            else
            if(minor >= LATEST_VNUM)
                problem = VVAL_OUTRANGE;
        }
        if(problem == null)
        {
            what = VNAME_INCR;
            whatVal = incr;
            if(incr < 0)
                problem = VVAL_ILLEGAL;
            else
            if(incr >= LATEST_VNUM)
                problem = VVAL_OUTRANGE;
        }
        if(problem != null)
            throw new VersionException(new IString(CLASS, 16618, "Cannot construct Version object: {0} version number \"{1}\" is {2}.", what, new Integer(whatVal), problem));
        majorVersion = major;
        minorVersion = minor;
        incrVersion = incr;
    }

    /**
     * Each getter throws when its own component is a wildcard: for 1.*.* the major getter succeeds
     * and the minor getter throws.
     */
    public int getMajorVersionNumber()
        throws VersionException
    {
        testSpecific(majorVersion, VNAME_MAJOR);
        return majorVersion;
    }

    public int getMinorVersionNumber()
        throws VersionException
    {
        testSpecific(minorVersion, VNAME_MINOR);
        return minorVersion;
    }

    public int getIncrementalVersionNumber()
        throws VersionException
    {
        testSpecific(incrVersion, VNAME_INCR);
        return incrVersion;
    }

    private void testSpecific(int higherVal, String higherName)
        throws VersionException
    {
        if(higherVal == LATEST_VNUM)
            throw new VersionException(new IString(CLASS, 62425, "Cannot get {0} version number -- version \"{1}\" has wildcards.", higherName, toString()));
    }

    public boolean isSpecific()
    {
        return majorVersion < LATEST_VNUM && minorVersion < LATEST_VNUM && incrVersion < LATEST_VNUM;
    }

    /**
     * True only when the incremental part alone is a wildcard, as in 1.2.*.
     */
    public boolean isLatestIncremental()
    {
        return majorVersion < LATEST_VNUM && minorVersion < LATEST_VNUM && incrVersion == LATEST_VNUM;
    }

    /**
     * True only when major is concrete and both lower parts are wildcards, as in 1.*.*.
     */
    public boolean isLatestMinor()
    {
        return majorVersion < LATEST_VNUM && minorVersion == LATEST_VNUM && incrVersion == LATEST_VNUM;
    }

    /**
     * Orders by major, then minor, then incremental. Wildcards hold the largest int, so they sort
     * after every concrete value: 1.2.* is greater than 1.2.999.
     */
    public int compareTo(Object a)
    {
        if(a == null)
            throw new ClassCastException((new IString(CLASS, 27863, "Cannot compare Version object to null.")).getMessage());
        if(this == a)
            return 0;
        if(!(a instanceof Version))
            throw new ClassCastException((new IString(CLASS, 73958, "Cannot compare Version object to object of type {0}.", a.getClass().getName())).getMessage());
        Version v = (Version)a;
        int iRtn = majorVersion - v.majorVersion;
        if(iRtn == 0)
        {
            iRtn = minorVersion - v.minorVersion;
            if(iRtn == 0)
                iRtn = incrVersion - v.incrVersion;
        }
        return iRtn;
    }

    public boolean equals(Object a)
    {
        if(a == null)
            return false;
        if(this == a)
            return true;
        if(!(a instanceof Version))
            return false;
        Version v = (Version)a;
        return majorVersion == v.majorVersion && minorVersion == v.minorVersion && incrVersion == v.incrVersion;
    }

    /**
     * Matches v against this version as a pattern, deciding at the highest differing component,
     * which must be a wildcard in this. For example, 1.*.* includes 1.5.7, but 1.2.* does not
     * include 1.3.0. A fully specific version includes only an equal one.
     */
    public boolean includes(Version v)
    {
        if(v == null)
            return false;
        if(majorVersion == v.majorVersion)
        {
            if(minorVersion == v.minorVersion)
                return incrVersion == v.incrVersion || incrVersion == LATEST_VNUM;
            else
                return minorVersion == LATEST_VNUM;
        } else
        {
            return majorVersion == LATEST_VNUM;
        }
    }

    /**
     * A wildcard replaces its component and every lower one, so output is cut at the highest
     * wildcard, as in "1.*.*".
     */
    public String toString()
    {
        if(toStringValue == null)
            if(majorVersion == LATEST_VNUM)
            {
                toStringValue = "*.*.*";
            } else
            {
                StringBuffer sb = new StringBuffer();
                sb.append(majorVersion);
                sb.append('.');
                if(minorVersion == LATEST_VNUM)
                {
                    sb.append("*.*");
                } else
                {
                    sb.append(minorVersion);
                    sb.append('.');
                    if(incrVersion == LATEST_VNUM)
                        sb.append("*");
                    else
                        sb.append(incrVersion);
                }
                toStringValue = sb.toString();
            }
        return toStringValue;
    }

    /**
     * Hashes the canonical string, which agrees with equals because equal fields give the same
     * string.
     */
    public int hashCode()
    {
        return toString().hashCode();
    }

    /**
     * Runs after all static field initializers, so INITIAL and LATEST already exist; create can
     * then return them for "1.0.0" and, with pattern true, for "*.*.*".
     */
    static 
    {
        madeVersions.put(INITIAL.toString(), INITIAL);
        madeVersions.put(LATEST.toString(), LATEST);
    }
}
