/*
 * Base for web editors that stores a component editor scheme and a map of arbitrary user data
 * keyed by any object. The setParameters method required by WebEditor is left to subclasses.
 */
package com.elranex.sdk.webapi.editor;

import com.elranex.sdk.webapi.component.ComponentEditorScheme;
import com.elranex.sdk.webapi.exception.WebEditorException;

import java.util.HashMap;

public abstract class AbstractWebEditor implements WebEditor {

    private ComponentEditorScheme mScheme;
    private HashMap userData;

    public AbstractWebEditor() {
        userData = new HashMap();
    }

    public void setScheme(ComponentEditorScheme scheme) throws WebEditorException {
        mScheme = scheme;
    }

    public ComponentEditorScheme getScheme() throws WebEditorException {
        return mScheme;
    }

    // user data helper functions

    public Object getUserData(Object key) throws WebEditorException {
        return userData.get(key);
    }

    public void setUserData(Object key, Object payload) throws WebEditorException {
        userData.put(key, payload);
    }

    /**
     * A null argument empties the current map in place; otherwise the given map itself becomes the
     * store, so later changes made through either reference are seen by both.
     */
    public void setAllUserData(HashMap data) throws WebEditorException {
        if (data == null) {
            // clear it:
            userData.clear();
        } else {
            userData = data;
        }
    }

    public HashMap getAllUserData() throws WebEditorException {
        return userData;
    }
}
