package com.elranex.desktop.sdk.gui.events;

import java.util.EventListener;

/**
 * Notified when the variable list of a chooser changes.
 */
public interface VariableListListener extends EventListener
{
    public void variableListChanged(VariableListEvent event);
}
