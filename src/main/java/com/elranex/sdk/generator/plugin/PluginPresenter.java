package com.elranex.sdk.generator.plugin;

import com.elranex.sdk.generator.controllers.PluginController;
import com.elranex.sdk.generator.controllers.SDKController;
import com.elranex.sdk.generator.gui.AbstractPresenter;
import com.elranex.sdk.generator.gui.Page;
import com.elranex.sdk.resmgr.ResMgr;

import java.util.ArrayList;
import java.util.Iterator;

public class PluginPresenter extends AbstractPresenter
{
    private static final transient Class CLASS = PluginPresenter.class;

    /**
     * Resolved when the presenter is built, with "Plug-in" as the fallback text.
     */
    private String name = ResMgr.getMessage(CLASS, 70956, "Plug-in");

    public PluginPresenter()
    {
        super();
    }

    public PluginPresenter(PluginController controller)
    {
        // This constructor neither builds the page list nor registers listeners; only
        // setController does.
        this.controller = controller;
    }

    public SDKController getController()
    {
        // A controller is created on first request when none was given.
        if (controller == null) controller = new PluginController();
        return controller;
    }

    public void setController(PluginController c)
    {
        controller = c;
        // The page list is rebuilt on every call. Each page is registered for both descriptor
        // changes and validation events.
        pageList = createPageList();
        for (Iterator iter = pageList.iterator(); iter.hasNext();)
        {
            Page page = (Page) iter.next();
            // c is used only inside the loop, so a null c goes through when the page list is
            // empty.
            c.getDescriptor().addSDKChangeListener(page);
            c.addValidationListener(page);
        }
    }

    public Page getRootPage()
    {
        return rootPage;
    }

    public ArrayList createPageList()
    {
        return new ArrayList();
    }
}
