package com.elranex.sdk.preferences;

import java.util.EventObject;

/**
 *  Event fired when a preference changes.
 */
public class PreferenceChangeEvent extends EventObject
{

    /**
     * Protected, so subclasses can replace it. getSource() is the firer, not the preference.
     */
    protected Preference preference;


    /**
     *  The PreferenceChangeEvent constructor.
     *
     *@param  source      The object that is firing the event
     *@param  pref        The preference
     */
    public PreferenceChangeEvent( Object source, Preference pref )
    {
        // EventObject rejects a null source with IllegalArgumentException. pref is stored
        // unchecked and may be null.
        super( source );
        preference = pref;
    }


    /**
     *  Gets the preference attribute of the PreferenceChangeEvent object
     *
     *@return    The preference
     */
    public Preference getPreference()
    {
        return preference;
    }
}
