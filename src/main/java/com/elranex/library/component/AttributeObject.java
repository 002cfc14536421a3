package com.elranex.library.component;

import com.elranex.common.Util;

import java.io.Serializable;

/**
 * Holds one search condition: an attribute name, an operator and one value, or two values for a
 * range. Only the constructors trim and uppercase. The setters store text as given, so call
 * trimAll and setAllToUpperCase afterwards if normalized fields are needed.
 */
public class AttributeObject implements Serializable
{
    /**
     * Changing this value makes instances serialized under the old value unreadable.
     */
    static final long serialVersionUID = 1L;

    /**
     * This constructor should be used if the value of this
     * <code>AttributeObject</code> will NOT be a range of values.
     *
     * @param   attrName    the name of the attribute
     * @param   oper        the operator for this attribute
     * @param   val         the value of this attribute
     */
    public AttributeObject (String attrName, String oper, String val)
    {
        attributeName = attrName;
        operator = oper;
        value = val;
        // A null value2 marks a single-value condition, and toString then leaves out the second
        // value.
        value2 = null;
        // Normalizing in the constructor means input such as " size " and "SIZE" end up as equal
        // fields.
        trimAll();
        setAllToUpperCase();
    }


    /**
     * This constructor should be used if the value of this
     * <code>AttributeObject</code> will be a range of values.
     *
     * @param   attrName    the name of the attribute
     * @param   oper        the operator for this attribute
     * @param   val         the min value of this range
     * @param    val2       the max value of this range
     */
    public AttributeObject (String attrName, String oper, String val, String val2)
    {
        attributeName = attrName;
        operator = oper;
        value = val;
        value2 = val2;
        trimAll();
        setAllToUpperCase();
    }


    /**
     * Returns only that portion of this <code>AttributeObject</code> which
     * represents the attribute's name (leaving out the operator and value(s)).
     *
     * @return     String representing the attribute's name
     */
    public String getAttributeName ()
    {
        return( attributeName );
    }


    /**
     * Returns only that portion of this <code>AttributeObject</code> which
     * represents the operator (leaving out the attribute's name and value(s)).
     *
     * @return     String representing the operator
     */
    public String getOperator ()
    {
        return( operator );
    }


    /**
     * Returns only that portion of this <code>AttributeObject</code> which
     * represents the attribute's value (leaving out the attribute's name and operator).
     *
     * @return     String representing the attribute's value
     */
    public String getValue ()
    {
        return( value );
    }


    /**
     * Returns only that portion of this <code>AttributeObject</code> which
     * represents the attribute's second value (leaving out the attribute's name and operator).
     *
     * @return     String representing the attribute's second value
     */
    public String getValue2 ()
    {
        return( value2 );
    }


    /**
     * Sets the attribute's name field.
     *
     * @param   s    String representing the attribute's name
     */
    public void setAttributeName (String s)
    {
        attributeName = s;
    }


    /**
     * Sets the operator field.
     *
     * @param   s    String representing the operator
     */
    public void setOperator (String s)
    {
        operator = s;
    }


    /**
     * Sets the attribute's value field.
     *
     * @param   s    String representing the attribute's value
     */
    public void setValue (String s)
    {
        value = s;
    }


    /**
     * Sets the attribute's value2 field.
     *
     * @param   s    String representing the attribute's second value
     */
    public void setValue2 (String s)
    {
        value2 = s;
    }


    /**
     * This is a convenience method which sets all the internal entries for this
     * <code>AttributeObject</code> to uppercase.
     */
    public void setAllToUpperCase ()
    {
        // Null fields are skipped, so a partly filled object can be normalized without failing.
        // toUpperCase uses the default locale.
        if( attributeName != null )
            attributeName = attributeName.toUpperCase();

        if( operator != null )
            operator = operator.toUpperCase();

        if( value != null )
            value = value.toUpperCase();

        if( value2 != null )
            value2 = value2.toUpperCase();
    }


    /**
     * This is a convenience method which trims all the internal entries of
     * leading and trailing whitespace
     */
    public void trimAll ()
    {
        // Null fields are skipped here as well. Only leading and trailing whitespace is removed,
        // not inner spaces.
        if( attributeName != null )
            attributeName = attributeName.trim();

        if( operator != null )
            operator = operator.trim();

        if( value != null )
            value = value.trim();

        if( value2 != null )
            value2 = value2.trim();
    }


    /**
     * Returns a string representing this <code>AttributeObject</code>.
     *
     * @return     the <code>String</code> of this <code>AttributeObject</code>.
     */
    public String toString ()
    {
        // For example, name "SIZE", operator ">" and value "10" give "SIZE > 10". Adding value2
        // "20" gives "SIZE > 10,20".
        String rtnVal = Util.toStr( attributeName ) + " " + Util.toStr( operator ) + " " + Util.toStr( value );
        if( value2 != null )
        {
            rtnVal += ( "," + Util.toStr( value2 ) );
        }

        return( rtnVal );
    }


    private String attributeName = null;
    private String operator = null;
    private String value = null;
    private String value2 = null;
}
