/*
 * One named data series: value arrays per dimension, a key per point with key-to-index lookup,
 * point labels and their position, min and max bounds, infinity flags per point, and an
 * annotation.
 */
package com.elranex.sdk.visual;

public interface VisualSeries {

    public String getName();
    public String getDisplayName();
    public int getNumValues(int dim);
    public double[] getValues(int dim);
    public long[] getKeys();
    public long getKey(int index);
    public int keyToIndex(long key);
    public String[] getPointLabels();
    public int getPointLabelPosition();
    public void setPointLabelPosition(int position);
    public String getPointLabels(int index);
    /**
     * The two check flags choose which axes' ranges are tested against the given limits.
     */
    public void validateValues(double minX, double maxX, double minY, double maxY, boolean checkX, boolean checkY);
    public double getMinX();
    public double getMaxX();
    public double getMinY();
    public double getMaxY();
    public boolean isNegativeInfinity(int index);
    public boolean isPositiveInfinity(int index);
    public VisualAnnotation getAnnotation();

    
}
