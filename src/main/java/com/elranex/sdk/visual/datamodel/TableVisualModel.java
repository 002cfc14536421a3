package com.elranex.sdk.visual.datamodel;

/**
 * A table based data model built on AbstractVisualModel
 *
 */
public interface TableVisualModel
    extends AbstractVisualModel
{
}
