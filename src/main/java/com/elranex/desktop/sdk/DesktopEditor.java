package com.elranex.desktop.sdk;

import com.elranex.sdk.component.ComponentEditor;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;

/**
 * Editor of a component shown by the desktop program (editor type
 * EsiTypes.EDITOR_TYPE_DESKTOP). The host calls initEditor, then open when the editor is shown,
 * apply or cancel when the user closes it, and destroy when it is no longer used.
 */
public interface DesktopEditor extends ComponentEditor
{
    /**
     * Called just before the editor is shown.
     */
    public void open() throws SDKException;

    /**
     * Called when the user accepts the changes (OK or Apply).
     */
    public void apply() throws SDKException;

    /**
     * Called when the user discards the changes.
     */
    public void cancel() throws SDKException;

    /**
     * The meta-model the editor was opened for.
     */
    public MetaModel getMetaModel() throws MetaModelException;

    public void setMetaModel(MetaModel mm) throws MetaModelException;
}
