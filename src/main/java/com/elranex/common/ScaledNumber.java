package com.elranex.common;

import java.text.NumberFormat;

/**
 * Formats a quantity with a unit prefix that keeps the number short, for
 * example toString(1536, 2, "B") gives "1.50 KB".
 * Byte units ("B") scale by 1024, other units by 1000.
 */
public class ScaledNumber {

    private static final String[] PREFIXES = { "", "K", "M", "G", "T", "P", "E" };

    private ScaledNumber() {
    }

    /**
     * @param value the quantity.
     * @param decimals the number of decimals shown for a scaled value.
     * @param unit the unit appended after the prefix, e.g. "B".
     */
    public static String toString(long value, int decimals, String unit) {
        return toString((double) value, decimals, unit);
    }

    /**
     * @param value the quantity.
     * @param decimals the number of decimals shown for a scaled value.
     * @param unit the unit appended after the prefix, e.g. "B".
     */
    public static String toString(double value, int decimals, String unit) {
        String u = (unit == null ? "" : unit);
        double base = ("B".equals(u) ? 1024.0 : 1000.0);
        double v = value;
        int p = 0;
        while (Math.abs(v) >= base && p < PREFIXES.length - 1) {
            v /= base;
            p++;
        }
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(false);
        // An unscaled whole number is shown without decimals ("512 B").
        int d = (p == 0 && v == Math.rint(v) ? 0 : Math.max(0, decimals));
        nf.setMinimumFractionDigits(d);
        nf.setMaximumFractionDigits(d);
        return nf.format(v) + " " + PREFIXES[p] + u;
    }
}
