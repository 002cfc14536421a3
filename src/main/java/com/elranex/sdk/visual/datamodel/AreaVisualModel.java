package com.elranex.sdk.visual.datamodel;

/**
 * A data model for convert raw data to a set of 2-D series
 *
 */
public interface AreaVisualModel
    extends LineVisualModel
{
}
