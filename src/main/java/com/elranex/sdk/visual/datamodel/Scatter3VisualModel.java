package com.elranex.sdk.visual.datamodel;

/**
 * A data model for convert raw data to a set of 3-D series
 *
 */
public interface Scatter3VisualModel
    extends AbstractVisualModel3D
{
}
