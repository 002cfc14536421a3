package com.elranex.sdk.visual.datamodel;

import com.elranex.sdk.visual.VisualDataModel2D;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualSeries;

/**
 * A base VisualDataModel intended to be subclassed to provide implementation for
 * structured data
 *
 */
public interface AbstractVisualModel2D
    extends AbstractVisualModel, VisualDataModel2D
{
    /**
     * Returns the number of data series in this visual
     *
     * @return number of data items in the series
     * @throws VisualException the visual exception
     */
    abstract public int getNumDataSeries()
        throws VisualException;

    /**
     * Returns the data for the specified series
     *
     * @param seriesNum the index of the series to retrieve
     * @return the VisualSeries for the specified series
     * @throws VisualException the visual exception
     */
    abstract public VisualSeries getDataSeries(int seriesNum)
        throws VisualException;

    /**
     * Returns the number of user series in this visual
     *
     * @return number of data items in the series
     * @throws VisualException the visual exception
     */
    abstract public int getNumUserSeries()
        throws VisualException;

    /**
     * Returns the data for the specified series
     *
     * @param seriesNum the index of the series to retrieve
     * @return the VisualSeries for the specified series
     * @throws VisualException the visual exception
     */
    abstract public VisualSeries getUserSeries(int seriesNum)
        throws VisualException;

    /**
     * Transform from raw data to 2D data.  Raw data does not conform to
     * any particular format, whereas VisualDataModel2D requires that data conform
     * to a specific format
     *
     * @param xAxisName the name of the independent axis of the graph
     * @param yAxisName the name of the dependent axis of the graph
     * @param xAxisData the x-axis values
     * @param yAxisData the y-axis values
     * @param keys the A unique identifier to identify this data SDKDemo Requirement.
     *     This key is returned when tooltip feedback is provided to listeners
     * @param dataPointNames optional name for each data point.
     * @throws VisualException the visual exception
     */
    abstract public void transform(String xAxisName, String yAxisName,
        double[] xAxisData, double[] yAxisData, long[] keys,
        String[] dataPointNames)
        throws VisualException;
}
