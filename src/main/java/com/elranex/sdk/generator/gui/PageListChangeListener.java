package com.elranex.sdk.generator.gui;

import java.util.List;

/**
 * Registered through Presenter.addPageListChangeListener.
 */
public interface PageListChangeListener
{
    /**
     * Event to indicate the page list in the presenter has changed
     */
    void pageListChanged(List l);
}
