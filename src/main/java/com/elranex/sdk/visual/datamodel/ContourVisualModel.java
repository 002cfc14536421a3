package com.elranex.sdk.visual.datamodel;

/**
 * A data model for convert raw data to a set of 3-D data points
 *
 */
public interface ContourVisualModel
    extends AbstractVisualModel3D
{
}
