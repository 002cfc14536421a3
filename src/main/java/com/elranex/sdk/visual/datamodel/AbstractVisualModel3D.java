package com.elranex.sdk.visual.datamodel;

import com.elranex.sdk.visual.VisualDataModel3D;
import com.elranex.sdk.visual.VisualException;

/**
 * An abstract interface for manipulating 3-D data
 *
 */
public interface AbstractVisualModel3D
    extends AbstractVisualModel, VisualDataModel3D
{

    /**
     * Get the data array with the following format: <br>
     * [dataindex][index] where dataindex is used by get_Z(dataindex, indey) in the
     * SurfacePlot. <br>
     * hence double[numDatasets][length]
     *
     * @param index the index
     *
     * @return double[numDataSets][length] double[x,y,z][data]
     */
    public double[] getData(final int index);

    /**
     * Retrieves the key of the data item at the given indices
     *
     * @return NULL if key does not exist
     */
    public long[] getKeys();

    /**
     * Transform.
     *
     * @param xAxisData the x axis data
     * @param yAxisData the y axis data
     * @param zAxisData the z axis data
     * @param keys the keys
     * @param dataPointNames the data point names
     *
     * @throws VisualException the visual exception
     */
    public abstract void transform(
        double[] xAxisData,
        double[] yAxisData,
        double[] zAxisData,
        long[] keys,
        String[] dataPointNames)
        throws VisualException;

    /**
     * Validates contour or surface plot data
     * check axis ranges if requested
     * check x values for monotonic requirements, if requested
     *
     * @param xMin the x min
     * @param xMax x max
     * @param yMin y min
     * @param yMax y max
     * @param zMin z min
     * @param zMax z max
     * @param xMustBeMonotonic the x must be monotonic
     * @param yMustBeMonotonic the y must be monotonic
     */
    public abstract void validateValues(
        double xMin, double xMax,
        double yMin, double yMax,
        double zMin, double zMax,
        boolean xMustBeMonotonic,
        boolean yMustBeMonotonic);

}
