package com.elranex.common.stats;

/**
 * Descriptive statistics of arrays of values.
 */
public class Stats {

    private Stats() {
    }

    /**
     * @return the smallest value, or NaN for an empty array.
     */
    public static double min(double[] a) {
        if (a.length == 0)
            return Double.NaN;
        double m = a[0];
        for (int i = 1; i < a.length; i++)
            m = Math.min(m, a[i]);
        return m;
    }

    /**
     * @return the largest value, or NaN for an empty array.
     */
    public static double max(double[] a) {
        if (a.length == 0)
            return Double.NaN;
        double m = a[0];
        for (int i = 1; i < a.length; i++)
            m = Math.max(m, a[i]);
        return m;
    }

    /**
     * @return the arithmetic mean, or NaN for an empty array.
     */
    public static double mean(double[] a) {
        if (a.length == 0)
            return Double.NaN;
        double sum = 0;
        for (int i = 0; i < a.length; i++)
            sum += a[i];
        return sum / a.length;
    }
}
