package com.elranex.sdk.preferences;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.vars.VariableException;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Collection;

/**
 *  A set of named preferences.
 */
public interface PreferenceSet
{
    /**
     *  Adds a preference.
     *
     *@param  pref  The preference
     */
    public void addPreference( Preference pref );


    /**
     *  Adds a preference.
     *
     *@param  type              The first argument
     *@param  name              The second argument
     *@exception  SDKException  If the preference cannot be added
     */
    public void addPreference( String type, String name )
        throws SDKException;


    /**
     *  Gets the preferenceNames attribute of the PreferenceSet object
     *
     *@return    The preferenceNames value
     */
    public Collection getPreferenceNames();


    /**
     *  Gets the preference attribute of the PreferenceSet object
     *
     *@param  name  The preference name
     *@return       The preference value
     */
    public Preference getPreference( String name );


    /**
     *  Gets the preferences attribute of the PreferenceSet object
     *
     *@return    The preferences value
     */
    public Collection getPreferences();


    /**
     *  Gets the preferenceValue attribute of the PreferenceSet object
     *
     *@param  name              The preference name
     *@param  defaultValue      The default value
     *@return                   The preferenceValue value
     *@exception  VariableException  If the value cannot be read
     */
    public String getPreferenceValue( String name, String defaultValue )
          throws VariableException;


    /**
     *  Gets the preferenceValue attribute of the PreferenceSet object
     *
     *@param  name              The preference name
     *@param  defaultValue      The default value
     *@return                   The preferenceValue value
     *@exception  VariableException  If the value cannot be read
     */
    public double getPreferenceValue( String name, double defaultValue )
          throws VariableException;


    /**
     *  Gets the preferenceValue attribute of the PreferenceSet object
     *
     *@param  name              The preference name
     *@param  defaultValue      The default value
     *@return                   The preferenceValue value
     *@exception  VariableException  If the value cannot be read
     */
    public int getPreferenceValue( String name, int defaultValue )
          throws VariableException;


    /**
     *  Gets the preferenceValue attribute of the PreferenceSet object
     *
     *@param  name              The preference name
     *@param  defaultValue      The default value
     *@return                   The preferenceValue value
     *@exception  VariableException  If the value cannot be read
     */
    public boolean getPreferenceValue( String name, boolean defaultValue )
          throws VariableException;


    /**
     *  Gets the preferenceValue attribute of the PreferenceSet object
     *
     *@param  name              The preference name
     *@param  defaultValue      The default value
     *@return                   The preferenceValue value
     *@exception  VariableException  If the value cannot be read
     */
    public Point getPreferenceValue( String name, Point defaultValue )
        throws VariableException;


    /**
     *  Gets the preferenceValue attribute of the PreferenceSet object
     *
     *@param  name              The preference name
     *@param  defaultValue      The default value
     *@return                   The preferenceValue value
     *@exception  VariableException  If the value cannot be read
     */
    public Dimension getPreferenceValue( String name, Dimension defaultValue )
        throws VariableException;


    /**
     *  Checks whether a preference exists.
     *
     *@param  name  The preference name
     *@return       true if the preference exists
     */
    public boolean hasPreference( String name );
}
