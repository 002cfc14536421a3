package com.elranex.common.gui.event;

import java.util.EventListener;

/**
 * Notified when an entry field is mapped to a parameter or unmapped.
 */
public interface ParameterMappedListener extends EventListener
{
    public void parameterMapped(ParameterMappedEvent event);
}
