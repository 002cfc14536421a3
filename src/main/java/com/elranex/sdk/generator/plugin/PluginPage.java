/*
 * Base for plug-in editor pages: only a PluginController is accepted, and it then loads the page's
 * data, while any other kind clears the controller and throws. The page name is built once from
 * getPageName and cached, and the page listens to no model properties.
 */
package com.elranex.sdk.generator.plugin;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.generator.SDKGeneratorException;
import com.elranex.sdk.generator.controllers.PluginController;
import com.elranex.sdk.generator.controllers.SDKController;
import com.elranex.sdk.generator.gui.AbstractPage;

public abstract class PluginPage extends AbstractPage
{
    private static final transient Class CLASS = PluginPage.class;


    private String pageName = null;

    public void setController(SDKController controller) throws SDKGeneratorException
    {
        if (controller instanceof PluginController)
        {
            this.controller = (PluginController)controller;
            // instanceof is false for null, so this check always passes here; a null argument goes
            // to the else branch and throws.
            if (this.controller != null) loadData();
        }
        else
        {
            this.controller = null;
            throw new SDKGeneratorException(new IString(CLASS, 54243,
                    "Wrong controller type set on Plug-in page"));
        }
    }

    public String getName()
    {
        // Setting the name to null makes the next call rebuild it from getPageName.
        if (pageName == null)
        {
            pageName = getPageName();
        }
        return pageName;
    }

    public void setName(String name)
    {
        pageName = name;
    }

    /**
     * Builds a page-name summarizing the page's function.
     */
    protected abstract String getPageName();

    /**
     * Defines the property Id's to listen to.
     *
     * @return an empty array.
     */
    public int[] getModelProperties()
    {
        return new int[] { };
    }
}
