package com.elranex.sdk.visual.datamodel;

/**
 * Abstract interface for handling ContourPlot data
 *
 */
public interface MatrixContourVisualModel
    extends GridContourVisualModel
{
}
