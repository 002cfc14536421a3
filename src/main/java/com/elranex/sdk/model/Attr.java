package com.elranex.sdk.model;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.Value;

/**
 * The classes implementing this interface should document the type
 * to which they wrap.  All StringType classes should use the type name,
 * as TypeCode may convert various
 *
 */
public interface Attr extends Comparable, Cloneable
{

    /**
     * Retrieves the name of the attribute as defined in the metamodel.
     *
     * @return String The name of attribute as defined in metamodel.
     *
     * @exception  IException
     */
    public String getName() throws IException;

    /**
     * Retrieves the displayName of the attribute for this variable.
     * This will try to return a cached string before attempting to query
     * the underlying metamodel.
     * If a displayName has not been explicitly set then the Attr shall
     * return the standard displayName, as defined in the metamodel.
     * Attribute displayName overrides upward in aggregate -
     * scalars inherits from an array's (if parent is array),
     * scalars inherits from an aggregate's (if parent is member),
     * array's inherits from an aggregate's (if parent is member),
     * Lowest most defined attribute Displayname always applies.

     * @return String displayName of the attribute.
     *
     * @exception  IException
     */
    public String getDisplayName() throws IException;

    /**
     * Sets the displayName of the attribute
     * Attribute displayName overrides upward in aggregate -
     * scalars inherits from an array's (if parent is array),
     * scalars inherits from an aggregate's (if parent is member),
     * array's inherits from an aggregate's (if parent is member),
     * Lowest most defined attribute Displayname always applies.
     *
     * @exception  IException
     */
    public void setDisplayName(String displayName) throws IException;

    /**
     * Returns the int value of the attribute.
     *
     * @return long  Value of attribute as long
     *
     * @exception  IException
     */
    public long getAsInt() throws IException;

    /**
     * Returns a String representation of the value.
     *
     * @return String  String representation of the value.
     *
     * @exception  IException
     */
    public String getAsString() throws IException;

    /**
     * Returns the double value of the variable.
     *
     * @return double Value of attribute as double.
     *
     * @exception  IException
     */
    public double getAsReal() throws IException;

    /**
     * Returns the boolean value of the variable.
     *
     * @return boolean Value of the attribute as boolean.
     *
     * @exception  IException
     */
    public boolean getAsBoolean() throws IException;

    /**
     * Sets the value with the input String, even if an
     * aggregate or array StringType.
     *
     * @param value  The String value to set attribute with.
     *
     * @exception  IException
     */
    public void setValue(String value) throws IException;

    /**
     * Sets the value with the input int.
     *
     * @param value  The int value to set attribute with.
     *
     * @exception  IException
     */
    public void setValue(int value) throws IException;

    /**
     * Sets the value of StringType with the input double.
     *
     * @param value  The double value to set attribute with.
     *
     * @exception  IException
     */
    public void setValue(double value) throws IException;

    /**
     * Sets the value with the input boolean.
     * @param value  The boolean value to set attribute with.
     *
     * @exception  IException
     */
    public void setValue(boolean value) throws IException;

    /**
     * Sets the value of the StringType with the input unit.
     *
     * @param value  The Value with which to set the value of the StringType.
     *
     * @exception  IException
     */
    public void setValue(Value value) throws IException;

    /**
     * Returns the value.
     *
     * @return Value Value of StringType.
     *
     * @exception  IException
     */
    public Value getValue() throws IException;

    /**
     * Returns the typeName as defined in the metamodel.
     *
     * @return String The String name of the Annotation type
     *
     * @exception IException
     */
    public String getType() throws IException;

    /**
     * Get the rank of the attribute as defined in the metamodel.
     *
     * @return int The rank of the Annotation StringType.
     */
    public int getRank();

    /**
     * Retrieves the appropriate StringType editor based on the StringType
     * of the attribute.
     *
     * @return Object An instance of the editor of the type
     *                of the Attr.
     *
     * @exception  IException
     */
    public Object getEditor(Class type) throws IException;

    /**
     * Sets the limit of the attribute.  Will throw error if the attribute
     * does not support a Limit. Thrown when the types are not of the same type.
     *
     * @param limit  Limit with same type as the StringType of the attribute.
     *
     * @exception  IException
     */
    public void setLimit(Limit limit) throws IException;

    /**
     * Returns the Limit of the attribute.
     *
     * @return Limit The limit of the attribute.
     *
     * @exception  IException 
     */
    public Limit getLimit() throws IException;

    /**
     * Simple clone method.
     *
     * @return Object The cloned object
     */
    public Object clone() throws CloneNotSupportedException;

}
