package com.elranex.sdk.preferences;

import com.elranex.sdk.exception.SDKException;

/**
 *  Listener for preference changes.
 */
public interface PreferenceChangeListener
{
    /**
     *  Called when a preference has changed.
     *
     *@param  event         The change event
     *@exception  SDKException  If handling the change fails
     */
    public void preferenceChanged( PreferenceChangeEvent event )
        throws SDKException;
}
