package com.elranex.sdk.visual.datamodel;

/**
 * An abstract class for manipulating data by adding one data item at a time
 *
 */
public interface PieVisualModel
    extends AbstractVisualModel2D
{
}
