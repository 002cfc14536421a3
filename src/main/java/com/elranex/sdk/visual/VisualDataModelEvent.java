package com.elranex.sdk.visual;

/**
 * Provides an interface for events that can be pushed to the VisualDataModel 
 */
public interface VisualDataModelEvent
{
}
