package com.elranex.sdk.visual.datamodel;

import com.elranex.sdk.visual.VisualAnnotation;
import com.elranex.sdk.visual.VisualException;

/**
 * A 2-D abstract interface for Six Sigma data, using an overloaded transform method
 * to accept an additional VisualAnnotation for Six Sigma bands
 *
 */
public interface SixSigmaVisualModel
    extends AbstractVisualModel2D
{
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
     * @param sixSigmaBands the Six Sigma Bands to transfer to the Visual
     * @param mustBeMonotonic ignored by SixSigma Models
     * @param numDatasets ignored by SixSigma Models
     * @throws VisualException the visual exception
     */
    void transform(String xAxisName, String yAxisName,
        double[] xAxisData, 
        double[] yAxisData,
        long[] keys,
        String[] dataPointNames,
        VisualAnnotation sixSigmaBands,
        boolean mustBeMonotonic,
        int numDatasets)
        throws VisualException;
}
