package com.elranex.sdk.visual.datamodel;

/**
 * A 2-D abstract interface for manipulating data by adding one data item at a time
 *
 */
public interface ImageVisualModel
    extends AbstractVisualModel2D
{
}
