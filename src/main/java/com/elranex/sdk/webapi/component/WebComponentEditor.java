package com.elranex.sdk.webapi.component;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.SystemExtension;
import com.elranex.sdk.webapi.editor.WebEditor;
import com.elranex.sdk.webapi.exception.WebEditorException;

/**
 * <code>WebComponentEditor</code> defines the
 * <code>ComponentRenderer</code> that an Elranex Workffow
 * System application developer can make available to
 * application users to manage an <code>DtComponent</code>
 * via a HTML Web browser.
 */
public interface WebComponentEditor
        extends WebEditor, SystemExtension {

    /**
     * The server calls this method to obtain the declared
     * component from the editor after the user performed any
     * necessary changes during editing.
     *
     * @return  Edited declared component.
     * @throws  com.elranex.sdk.webapi.exception.WebEditorException if unable to
     *                                             serve this operation for any reason.
     *                                             The returning object may contain changes.
     */
    public DtComponent getComponent()
            throws WebEditorException;

}
