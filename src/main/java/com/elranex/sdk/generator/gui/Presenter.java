/*
 * Keeps the ordered list of pages and tells listeners when it changes, and gives pages the shared
 * metamodel, controller, root page and drag-and-drop handler.
 */
package com.elranex.sdk.generator.gui;

import com.elranex.sdk.generator.controllers.SDKController;
import com.elranex.sdk.metamodel.MetaModel;

import java.util.List;

public interface Presenter
{
    /**
     * Add the incoming page to the presenter at the given position.
     */
    void addPage(Page p, int position);

    void addPage(Page p);

    void removePage(Page p);

    List getPageList();

    void addPageListChangeListener(PageListChangeListener l);

    void removePageListChangeListener(PageListChangeListener l);

    Page getRootPage();

    void setDnDHandler(SDKDnDHandler dndHandler);

    void setMetaModel(MetaModel model);

    MetaModel getMetaModel();
    
    SDKController getController();
}
