/*
 * Holds one series of points for drawing: a value array per dimension, a key and an optional label
 * per point, and an annotation. The arrays are kept as given, not copied, and the getters return
 * them directly, so validateValues changes what callers see when it writes finite bounds over
 * infinite x and y values. Per-point flags record which points were negative or positive infinity.
 * A per-dimension sign memory lets a later call with new bounds move those points again. The
 * extreme getters look only at finite values, so their results shift once infinities are clipped.
 */
package com.elranex.system.sdk.visual;

import com.elranex.sdk.visual.VisualAnnotation;
import com.elranex.sdk.visual.VisualSeries;

import java.util.Arrays;

/**
 * One data series of a 2D data model: the values of each dimension (index 0
 * x, 1 y), a key and an optional label per point, and an annotation.
 * validateValues replaces infinite values by the given bounds and remembers
 * which points were infinite, so a renderer can draw them at the edge.
 */
public class VisualSeriesImpl implements VisualSeries
{
    private final String name;
    private final String displayName;
    private final double[][] values;
    private final long[] keys;
    private final String[] pointLabels;
    private final VisualAnnotation annotation;
    private int pointLabelPosition = 0;
    private boolean[] negInf;
    private boolean[] posInf;
    private final int[][] infSign = new int[2][];

    public VisualSeriesImpl(String name, String displayName, double[][] values, long[] keys,
                            String[] pointLabels, VisualAnnotation annotation)
    {
        this.name = name;
        // A missing display name falls back to the series id.
        this.displayName = displayName == null ? name : displayName;
        this.values = values == null ? new double[0][] : values;
        // The point count comes from the first dimension, and is 0 when there are no values at
        // all.
        int n = this.values.length > 0 && this.values[0] != null ? this.values[0].length : 0;
        // Without keys every point gets key 0, so keyToIndex(0) then finds index 0 and any other
        // key finds nothing.
        this.keys = keys == null ? new long[n] : keys;
        this.pointLabels = pointLabels;
        this.annotation = annotation;
        // The infinity flags have one entry per key, and that count also bounds the points clip
        // visits.
        negInf = new boolean[this.keys.length];
        posInf = new boolean[this.keys.length];
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public int getNumValues(int dim)
    {
        if (dim < 0 || dim >= values.length || values[dim] == null)
            return 0;
        return values[dim].length;
    }

    public double[] getValues(int dim)
    {
        if (dim < 0 || dim >= values.length || values[dim] == null)
            return new double[0];
        return values[dim];
    }

    public long[] getKeys()
    {
        return keys;
    }

    public long getKey(int index)
    {
        return keys[index];
    }

    public int keyToIndex(long key)
    {
        // A linear search that returns the first match, or -1 if there is none.
        for (int i = 0; i < keys.length; i++)
        {
            if (keys[i] == key)
                return i;
        }
        return -1;
    }

    public String[] getPointLabels()
    {
        return pointLabels;
    }

    public int getPointLabelPosition()
    {
        return pointLabelPosition;
    }

    public void setPointLabelPosition(int position)
    {
        pointLabelPosition = position;
    }

    public String getPointLabels(int index)
    {
        if (pointLabels == null || index < 0 || index >= pointLabels.length)
            return null;
        return pointLabels[index];
    }

    public void validateValues(double minX, double maxX, double minY, double maxY, boolean checkX, boolean checkY)
    {
        // The flags are cleared first because both dimensions set the same per-point arrays, so a
        // point infinite in x or in y is flagged without saying which.
        Arrays.fill(negInf, false);
        Arrays.fill(posInf, false);
        if (checkX)
            clip(0, minX, maxX);
        if (checkY)
            clip(1, minY, maxY);
    }

    private void clip(int dim, double min, double max)
    {
        if (dim >= values.length || values[dim] == null)
            return;
        double[] v = values[dim];
        // The memory is rebuilt, all zero, when the dimension's point count changes, which forgets
        // earlier infinities.
        if (infSign[dim] == null || infSign[dim].length != v.length)
            infSign[dim] = new int[v.length];
        for (int i = 0; i < v.length && i < negInf.length; i++)
        {
            // The remembered sign matters on later calls: a +Infinity y clipped to maxY 10 becomes
            // 10, and a second call with maxY 20 still moves it to 20 because infSign is 1. NaN
            // values are left alone.
            if (v[i] == Double.NEGATIVE_INFINITY || infSign[dim][i] < 0)
            {
                infSign[dim][i] = -1;
                negInf[i] = true;
                v[i] = min;
            }
            else if (v[i] == Double.POSITIVE_INFINITY || infSign[dim][i] > 0)
            {
                infSign[dim][i] = 1;
                posInf[i] = true;
                v[i] = max;
            }
        }
    }

    public double getMinX()
    {
        return extreme(0, true);
    }

    public double getMaxX()
    {
        return extreme(0, false);
    }

    public double getMinY()
    {
        return extreme(1, true);
    }

    public double getMaxY()
    {
        return extreme(1, false);
    }

    /**
     * The smallest or largest finite value of a dimension, NaN when it has none.
     */
    private double extreme(int dim, boolean min)
    {
        double r = Double.NaN;
        for (double d : getValues(dim))
        {
            if (Double.isNaN(d) || Double.isInfinite(d))
                continue;
            // The first finite value seeds r; for {3, -Infinity, 7} the minimum is 3, and it
            // becomes 0 after validateValues clips with minX 0.
            if (Double.isNaN(r) || (min ? d < r : d > r))
                r = d;
        }
        return r;
    }

    public boolean isNegativeInfinity(int index)
    {
        // An index outside the points gives false rather than an exception.
        return index >= 0 && index < negInf.length && negInf[index];
    }

    public boolean isPositiveInfinity(int index)
    {
        return index >= 0 && index < posInf.length && posInf[index];
    }

    public VisualAnnotation getAnnotation()
    {
        return annotation;
    }

    public String toString()
    {
        return "VisualSeries[" + name + ", " + keys.length + " points]";
    }
}
