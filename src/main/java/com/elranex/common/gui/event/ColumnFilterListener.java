package com.elranex.common.gui.event;

import java.util.EventListener;

/**
 * Notified when the set of shown columns changes.
 */
public interface ColumnFilterListener extends EventListener
{
    public void columnListChanged(ColumnFilterEvent event);
}
