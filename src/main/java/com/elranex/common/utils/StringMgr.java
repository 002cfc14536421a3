package com.elranex.common.utils;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * A pool of canonical strings. Equal strings obtained through getString
 * are the same object, which saves memory where many result rows and
 * descriptors repeat the same names. Strings no longer used elsewhere
 * drop out of the pool.
 */
public class StringMgr {

    private static final WeakHashMap<String, WeakReference<String>> pool =
            new WeakHashMap<String, WeakReference<String>>();

    private StringMgr() {
    }

    /**
     * @return the canonical string equal to s, or null for null.
     */
    public static String getString(String s) {
        if (s == null)
            return null;
        synchronized (pool) {
            WeakReference<String> ref = pool.get(s);
            String canonical = (ref == null ? null : ref.get());
            if (canonical == null) {
                canonical = s;
                pool.put(canonical, new WeakReference<String>(canonical));
            }
            return canonical;
        }
    }

    /**
     * @return a new array holding the canonical strings of the elements,
     * or null for null.
     */
    public static String[] getStringArray(String[] a) {
        if (a == null)
            return null;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = getString(a[i]);
        return r;
    }

    /**
     * @return a copy of the string that holds no more characters than it
     * needs, or null for null.
     */
    public static String extractMinimalString(String s) {
        return (s == null ? null : new String(s.toCharArray()));
    }

    /**
     * Compares two strings; null sorts before any string.
     *
     * @param ignoreCase true to compare without regard to case.
     */
    public static int compare(String s1, String s2, boolean ignoreCase) {
        if (s1 == s2)
            return 0;
        if (s1 == null)
            return -1;
        if (s2 == null)
            return 1;
        return (ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2));
    }

    /**
     * Compares two string arrays element by element; when one is a prefix
     * of the other, the shorter sorts first. Null sorts first.
     */
    public static int compare(String[] a1, String[] a2, boolean ignoreCase) {
        if (a1 == a2)
            return 0;
        if (a1 == null)
            return -1;
        if (a2 == null)
            return 1;
        int n = Math.min(a1.length, a2.length);
        for (int i = 0; i < n; i++) {
            int c = compare(a1[i], a2[i], ignoreCase);
            if (c != 0)
                return c;
        }
        return Integer.compare(a1.length, a2.length);
    }
}
