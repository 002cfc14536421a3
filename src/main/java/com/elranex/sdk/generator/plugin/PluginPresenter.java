/*
 * Builds the plug-in editor's pages and wires them to a PluginController. createPageList makes the
 * name, runtime, supporting-files and translation pages and hands each this presenter and the
 * current controller, creating a default controller if none is set. setController replaces the
 * controller, rebuilds the page list, and registers every new page for the descriptor's change
 * events and the controller's validation events.
 */
package com.elranex.sdk.generator.plugin;

import com.elranex.common.generator.gui.PluginRuntimePage;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.generator.SDKGeneratorException;
import com.elranex.sdk.generator.controllers.PluginController;
import com.elranex.sdk.generator.controllers.SDKController;
import com.elranex.sdk.generator.gui.AbstractPresenter;
import com.elranex.sdk.generator.gui.I18nPage;
import com.elranex.sdk.generator.gui.NamePage;
import com.elranex.sdk.generator.gui.Page;
import com.elranex.sdk.generator.gui.SupportingFilesAndAffinitiesPage;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.ResMgr;

import java.util.ArrayList;
import java.util.Iterator;

public class PluginPresenter extends AbstractPresenter
{
    private static final transient Class CLASS = PluginPresenter.class;

    private String name = ResMgr.getMessage(CLASS, 70956, "Plug-in");

    public PluginPresenter()
    {
        super();
    }

    public PluginPresenter(PluginController controller)
    {
        // Unlike setController, this stores the controller without building pages or registering
        // any listeners.
        this.controller = controller;
    }

    public SDKController getController()
    {
        if (controller == null) controller = new PluginController();
        return controller;
    }

    public void setController(PluginController c)
    {
        controller = c;
        // The controller is set first so that createPageList passes c to each page instead of
        // building a new one.
        pageList = createPageList();
        for (Iterator iter = pageList.iterator(); iter.hasNext();)
        {
            Page page = (Page) iter.next();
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
        // The pages of a plug-in: its names, its runtime class and types, its requirements and
        // its translations. Each page shows the descriptor of this presenter's controller.
        ArrayList list = new ArrayList();
        list.add(new NamePage());
        list.add(new PluginRuntimePage());
        list.add(new SupportingFilesAndAffinitiesPage());
        list.add(new I18nPage());
        for (Iterator iter = list.iterator(); iter.hasNext();)
        {
            Page page = (Page) iter.next();
            page.setPresenter(this);
            try
            {
                // A page that rejects the controller is logged and still kept in the list.
                page.setController(getController());
            }
            catch (SDKGeneratorException e)
            {
                SysLog.log(Log.ERROR, e, new IString(CLASS, -1, "Cannot show the plug-in page {0}", page.getName()));
            }
        }
        return list;
    }
}
