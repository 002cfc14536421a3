package com.elranex.desktop.sdk;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;

import javax.swing.JPanel;

/**
 * Base of desktop component editors: a panel that the host places in its editor window. It keeps
 * the meta-model; subclasses build the user interface and implement initEditor, open, apply and
 * cancel.
 */
public abstract class AbstractDesktopEditor extends JPanel implements DesktopEditor
{
    /**
     * The meta-model the editor was opened for; null until setMetaModel.
     */
    protected MetaModel metaModel = null;

    protected AbstractDesktopEditor()
    {
        super();
    }

    public MetaModel getMetaModel() throws MetaModelException
    {
        return metaModel;
    }

    public void setMetaModel(MetaModel mm) throws MetaModelException
    {
        metaModel = mm;
    }

    /**
     * Removes the editor's components; subclasses that hold other resources release them too.
     */
    public void destroy(ProgressRange range) throws SDKException
    {
        removeAll();
    }
}
