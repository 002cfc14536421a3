package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.component.DefaultPluginAPI;
import com.elranex.sdk.component.PluginAPI;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * A plug-in of a component (or of an approximation): a named element of a plug-in meta-model with
 * its properties.
 */
public class DtPluginImpl extends DtExecutableImpl implements DtPlugin
{
    private static final transient Class CLASS = DtPluginImpl.class;

    private transient PluginAPI api;

    public DtPluginImpl(MetaModel metaModel, String id, String name)
    {
        super(metaModel, id, name);
    }

    /**
     * Returns the API of the plug-in from its meta-model (the default API when it names none).
     */
    public PluginAPI getAPI() throws DtModelException
    {
        if (api == null)
        {
            PluginAPI a = null;
            try
            {
                if (metaModel != null)
                    a = (PluginAPI) metaModel.getRuntimeClassInstance(PluginAPI.class);
            }
            catch (Exception e)
            {
                a = null;
            }
            if (a == null)
                a = new DefaultPluginAPI();
            try
            {
                a.initialize(this);
            }
            catch (SDKException e)
            {
                throw new DtModelException(e, new IString(CLASS, -1, "Cannot initialize the API of plug-in \"{0}\".", name));
            }
            api = a;
        }
        return api;
    }

    public void setModelManager(com.elranex.sdk.model.DtModelManager mgr) throws DtModelException
    {
        if (mgr == null && modelManager != null)
            forgetModelTree(modelManager);
        else
            modelManager = mgr;
    }
}
