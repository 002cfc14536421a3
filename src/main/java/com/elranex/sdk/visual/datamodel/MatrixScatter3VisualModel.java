package com.elranex.sdk.visual.datamodel;

/**
 * A data model for convert raw data to a set of 3-D series
 *
 */
public interface MatrixScatter3VisualModel
    extends GridScatter3VisualModel
{
}
