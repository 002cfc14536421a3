package com.elranex.sdk.generator.gui;

import com.elranex.sdk.generator.controllers.SDKController;
import com.elranex.sdk.metamodel.MetaModel;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * This class is the base class for the Presenter interface.
 *
 */
public abstract class AbstractPresenter implements Presenter
{
    protected Page rootPage = null;
    protected List pageList = null;
    /**
     * This list is created eagerly, whereas pageList stays null when the no-argument constructor
     * is used.
     */
    protected List listenerList = new ArrayList();

    protected SDKController controller = null;

    protected MetaModel metamodel = null;

    public SDKDnDHandler sdkDnDHandler;

    /**
     * Construct a new AbstractPresenter with no params.
     */
    public AbstractPresenter()
    {

    }

    /**
     * Construct a new AbstractPresenter.
     *
     * @param controller the controller to use as the model for this class
     */
    public AbstractPresenter(SDKController controller)
    {
        this.controller = controller;

        // This calls a subclass method from the constructor. Subclass field initializers have not
        // run yet, so those fields still hold their default values here.
        pageList = createPageList();

        //register each page for change and validation events so that
        //the pages are updated after a validation action occurs.
        for (Iterator iter = pageList.iterator(); iter.hasNext();)
        {
            Page page = (Page) iter.next();
            // The controller and its descriptor must be non-null. Each page is registered for both
            // change and validation events.
            controller.getDescriptor().addSDKChangeListener(page);
            controller.addValidationListener(page);
        }

        // Validation runs at once so the pages show an error state from the start.
        controller.validateModel();
    }

    /**
     * Does nothing in this base class.
     *
     * @param page the page to add to the this presenter
     * @param pos the depth of the page (primary=1, sub-page=2,
     * sub-sub-page=3, and so on)
     */
    public void addPage(Page page, int pos)
    {

    }

    /**
     * Does nothing in this base class.
     *
     * @param page the page to add to the this presenter
     */
    public void addPage(Page page)
    {

    }

    /**
     * Does nothing in this base class.
     *
     * @param page the page to remove from this presenter
     */
    public void removePage(Page page)
    {

    }

    /**
     * Returns all of the pages for this presenter.
     *
     * @return the pages for this presenter
     */
    public List getPageList()
    {
        return this.pageList;
    }

    /**
     * Creates the page list for this presenter.
     *
     */
    protected abstract ArrayList createPageList();

    /**
     * Returns the controller for this presenter.
     *
     * @return the current controller
     */
    public abstract SDKController getController();

    /**
     * This allows the listeners to be notified when a change occurs
     * to an SDKObject that may cause the page list to change as well.
     */
    public void addPageListChangeListener(PageListChangeListener listener)
    {
        if (!listenerList.contains(listener))
            listenerList.add(listener);
    }

    /**
     * Removes a page list change listener.
     */
    public void removePageListChangeListener(PageListChangeListener listener)
    {
        if (listenerList.contains(listener))
            listenerList.remove(listener);
    }

    /**
     * @param mm The metamodel to set.
     */
    public void setMetaModel(MetaModel mm)
    {
        metamodel = mm;
    }

    /**
     * Gets my metamodel.
     * @return Returns the metamodel.
     */
    public MetaModel getMetaModel()
    {
        return metamodel;
    }

    public void setDnDHandler(SDKDnDHandler sdkDnDHandler)
    {
        this.sdkDnDHandler = sdkDnDHandler;
        // If no root page is set yet, the handler is stored but no drop target is installed. The
        // root page's UI must be a JPanel.
        if(rootPage != null)
        {
            DropTarget dt = new DropTarget((JPanel)rootPage.getUI(),
                    DnDConstants.ACTION_COPY_OR_MOVE,
                    sdkDnDHandler);
            dt.setActive(true);
        }
    }
}
