package com.elranex.desktop.sdk.gui.events;

import java.util.EventListener;

/**
 * Notified when the selected variable of a chooser changes.
 */
public interface VariableSelectionListener extends EventListener
{
    public void variableSelectionChanged(VariableSelectionEvent event);
}
