package com.elranex.sdk.preferences;

import com.elranex.sdk.model.SystemExtension;

import java.awt.Component;

import javax.swing.Icon;

/**
 *  A PreferencePanel is the "view" of the preference.  The default implementation
 *  is for a generic entity.  This should be extended for system or other
 *  objects to create custom views of the preferences.
 */

public interface PreferencePanel extends SystemExtension
{
    /**
     *  Initializes the panel.
     */
    void initialize();


    /**
     *  The name to use for the panel.  This is used as the name for the tree
     *  node.
     *
     *@return    The panel name
     */
    String toString();


    /**
     *  Apply changes in the fields and set these properties on the preference
     *  manager.
     *
     *@return    true if the changes were applied
     */
    boolean apply();


    /**
     *  Cancel changes to the fields and process and revert to the properties
     *
     *@return    true if the cancel succeeded
     */
    boolean cancel();


    /**
     *  Get the actual panel object for display
     *
     *@return    The panel
     */
    Component getPanel();


    /**
     *  Gets the icon attribute of the PreferencePanel object
     *
     *@return    The icon value
     */
    Icon getIcon();
}
