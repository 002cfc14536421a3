package com.elranex.sdk.visual.datamodel;

import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualDataModel;

/**
 * A base VisualDataModel intended to be subclassed to provide implementation for
 * structured data
 *
 */
public interface AbstractVisualModel
    extends VisualDataModel
{
    /**
     * Returns the visual config for this viewer
     *
     * @return Returns the configuration for the visual data
     */
    VisualConfig getVisualConfig();
}
