package com.elranex.sdk.preferences;

import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

import java.awt.Dimension;
import java.awt.Point;

/**
 *  A single named, typed preference.
 */
public interface Preference extends Cloneable, Comparable
{

    /**
     *  Type under which client puts Reals in the preferences
     *
     */
    public final static String TYPE_REAL = "real";

    /**
     *  Type under which client puts Integers in the preferences
     *
     */
    public final static String TYPE_INTEGER = "integer";

    /**
     *  Type under which client puts Strings in the preferences
     *
     */
    public final static String TYPE_STRING = "string";

    /**
     *  Type under which client puts Booleans in the preferences
     *
     */
    public final static String TYPE_BOOLEAN = "boolean";

    /**
     *  Type under which client puts Points in the preferences
     *
     */
    public final static String TYPE_POINT = "point";

    /**
     *  Type under which client puts Dimensions in the preferences
     *
     */
    public final static String TYPE_DIMENSION = "dimension";

    /**
     *  Creates a copy of the Preference.
     *
     *@return    The copy
     */
    public Object clone();

    /**
     *  Gets the name of the Preference.  Names should be unique within the Preference Set.
     *
     *@return    The preference tag
     */
    public String getName();

    /**
     *  Gets the type of the Preference.
     *
     *@return    The type value
     */
    public String getType();

    /**
     *  Sets the type of the Preference.
     *
     *@param  type           The new type value
     */
    public void setType(String type);

    // ***********************************************************
    // Setters and Getters
    // ***********************************************************

    /**
     *  Gets the value of the Preference as a String.
     *
     *@return                            The string value
     *@exception  VariableException      If the value cannot be read
     */
    public String getAsString()
         throws VariableException;

    /**
     *  Gets the value of the Preference as a double.
     *
     *@return                            The real value
     *@exception  VariableException      If the value cannot be read
     */
    public double getAsReal()
         throws VariableException;

    /**
     *  Gets the value of the Preference as an int.
     *
     *@return                            The integer value
     *@exception  VariableException      If the value cannot be read
     */
    public int getAsInt()
         throws VariableException;

    /**
     *  Gets the value of the Preference as a boolean.
     *
     *@return                            The boolean value
     *@exception  VariableException      If the value cannot be read
     */
    public boolean getAsBoolean()
         throws VariableException;

    /**
     *  Gets the value of the Preference as a Point.
     *
     *@return                            The point value
     *@exception  VariableException      If the value cannot be read
     */
    public Point getAsPoint()
        throws VariableException;

    /**
     *  Gets the value of the Preference as a Dimension.
     *
     *@return                            The dimension value
     *@exception  VariableException      If the value cannot be read
     */
    public Dimension getAsDimension()
        throws VariableException;

    /**
     *  Sets the value of the Preference as a String.
     *
     *@param  value  The new value value
     *@throws VariableException            The set causes an error
     */
    public void setValue(String value)
         throws VariableException;


    /**
     *  Sets the value of the Preference as a double.
     *
     *@param  value  The new value
     *@throws VariableException            The set causes an error
     */
    public void setValue(double value)
         throws VariableException;


    /**
     *  Sets the value of the Preference as an int.
     *
     *@param  value  The new value value
     *@throws VariableException            The set causes an error
     */
    public void setValue(int value)
         throws VariableException;

    /**
     *  Sets the value of the Preference as a boolean.
     *
     *@param  value  The new value value
     *@throws VariableException            The set causes an error
     */
    public void setValue(boolean value)
         throws VariableException;

    /**
     *  Sets the value of the Preference as a Value object
     *
     *@param  value  The new value value
     *@throws VariableException            The set causes an error
     */
    public void setValue(Value value)
         throws VariableException;

    /**
     *  Sets the value of the Preference as a Point
     *
     *@param  value  The new value value
     *@throws VariableException            The set causes an error
     */
    public void setValue(Point value)
        throws VariableException;

    /**
     *  Sets the value of the Preference as a Dimension
     *
     *@param  value  The new value value
     *@throws VariableException            The set causes an error
     */
    public void setValue(Dimension value)
        throws VariableException;

    /**
     *  Gets the value of the Preference as a Value object.
     *
     *@return    The value
     */
    public Value getValueObj();


    /**
     *  Gets the default value for the Preference.
     *
     *@return    The default value value
     */
    public Value getDefaultValue();


    // ******************************************************************************
    //  Helper methods
    // ******************************************************************************

    /**
     *  Get the Preference as a Variable
     *
     *@return    The variable
     */
    public Variable getVariable();


    // ******************************************************************************
    //  Event related methods
    // ******************************************************************************

    /**
     *  Adds a listener for changes of this preference.
     *
     *@param  listener  The listener to add
     */
    public void addPreferenceChangeListener( PreferenceChangeListener listener );


    /**
     *  Removes a listener for changes of this preference.
     *
     *@param  listener  The listener to remove
     */
    public void removePreferenceChangeListener( PreferenceChangeListener listener );
}
