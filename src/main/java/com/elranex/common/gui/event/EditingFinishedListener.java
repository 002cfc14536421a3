package com.elranex.common.gui.event;

import java.util.EventListener;

/**
 * Notified when editing of a field has finished.
 */
public interface EditingFinishedListener extends EventListener
{
    public void editingFinished(EditingFinishedEvent event);
}
