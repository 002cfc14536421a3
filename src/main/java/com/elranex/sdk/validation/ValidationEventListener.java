package com.elranex.sdk.validation;

import java.util.EventListener;

/**
 * Interface for ValidationEvent listeners
 */
public interface ValidationEventListener extends EventListener {

    /**
     * Notification that a validation event occurred.
     *
     * @param event validation event object relating to this occurrence
     */
    void valEventOccurred(ValidationEvent event);
}
