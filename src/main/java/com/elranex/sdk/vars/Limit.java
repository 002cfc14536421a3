package com.elranex.sdk.vars;

import com.elranex.sdk.model.SystemExtension;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionedElement;

import java.io.Serializable;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Contains information relating to a variable's Limits. A variable is said to have 
 * Limits when there exists some range or predefined set of values that have some 
 * particular meaning to the vaiable and design space of the problem. 
 * 
 * NOTE: If a variable has limits it <b>MUST</b> have defined Limits. 
 * Defining a Limit with no values restricts the variable to a zero range or 
 * discrete set (i.e., if defined, the Limit is empty).
 *
 */
public interface Limit extends Serializable, Cloneable, VersionedElement,
		SystemExtension {

	/** Constant value representing an undefined limit */
	public static final int UNDEFINED = 0;

	/** Constant value representing a discrete limit */
	public static final int DISCRETE  = 1;

	/** Constant value representing a range limit */
	public static final int RANGE     = 2;

	
	/**
	 * Persists the limit to a string
	 * @return String representing the remaining contents of the limit
	 * @exception VariableException
	 */
	public String store() throws VariableException;

	/**
	 * relies on concrete implementation via factories
	 */
	public void restore(Version version, String buffer) throws VariableException;

	
	/**
	 * Relies on concrete implementation via factories
	 * @param version version of XML being restored
	 * @param nodeStr XML to be used for restore operation.
	 * @param msgs reference property file.
	 * @exception VariableException
	 */
	public void restore(Version version, String nodeStr, ResourceBundle msgs) throws VariableException;

	/** 
	 * Verifies that the limit is valid with respect to the
	 * specified set of allowed values
	 */
	public void verify(Value value) throws VarLimitsViolatedException, VariableException;

	/** 
	 * Returns a copy of this object 
	 * @return a clone of this limit
	 */
	public Object clone() throws CloneNotSupportedException;

	/**
	 * Returns the category of this limit (Discrete | Range)
	 * @return the category of this limit - range or discrete
	 */
	public int getCategory();

	/**
	 * Returns a List of the allowed values
	 * @return list of allowed values as an unmodifiable list
	 */
	public List getAllowedValueList();

	/**
	 * Returns a List of the allowed values - if values have a "display" value,
	 * that is returned instead.
	 * 
	 * @return list of allowed values as an unmodifiable list
	 */
	public List getAllowedValueDisplayList();	

	/**
	 * Sets the allowed values
	 * @param values Array of String representing list of allowed values
	 * @exception VariableException 
	 */
	public void setAllowedValues(String[] values) throws VariableException;

	/**
	 * Sets the allowed values. This method should only be used by
	 * a 'managed' limit object.
	 * 
	 * @param values [] String representing list of allowed values
	 * @param displayValues [] String representing list of display values, where values are displayed differently
	 * than stored (example - units, which display as abbreviation and store as symbol)
	 * @exception VariableException 
	 * @see com.elranex.sdk.vars.UnitProper
	 */
	public void setAllowedValues(String[] values,String[] displayValues) throws VariableException;
	
	/**
	 * Sets the allowed values
	 * @param values [] of ints representing list of allowed values
	 * @exception VariableException 
	 */
	public void setAllowedValues(int values[]) throws VariableException;

	/**
	 * Sets the allowed values
	 * @param values [] of doubles representing list of allowed values
	 * @exception VariableException 
	 */
	public void setAllowedValues(double values[]) throws VariableException;
	
	
	/**
	 * Sets the allowed values
	 * @param values [] of Value objects representing list of allowed values
	 * @exception VariableException 
	 */
	public void setAllowedValues(Value[] values) throws VariableException;
	
	
	/**
	 * Returns the lower limit when the limit is a range. This method may throw an 
	 * exception and only be retrievable for real numbers. This should change.
	 * 
	 * @return The lower bound of the limit as a value.
	 */
	public Value getLowerBound();	

	/**
	 * Returns the upper limit when the limit is a range. This method may throw an 
	 * exception and only be retrievable for real numbers. This should change. 
	 * @return The upper bound of the limit as a Value (generic)
	 */
	public Value getUpperBound();


	/**
	 * Sets the lower limit when the limit is a range
	 * @param bound Lower bound to be set. 
	 *
	 * @exception VariableException 
	 */
	public void setLowerBound(double bound) throws VariableException;

	/**
	 * Sets the inclusiveness flag for the lower range bound
	 * @param bInclusive The boolean value sets the lower range limits inclusive flag to true or false
	 */
	public void setLowerInclusive(boolean bInclusive);

	/**
	 * Returns whether the lower limit is inclusive when the limit is a range
	 * @see com.elranex.sdk.vars.Limit#getLowerBound
	 */
	public boolean isLowerInclusive();

	/**
	 * Sets the upper limit when the limit is a range
	 * @param bound The upper range bound  
	 * @exception VariableException 
	 */
	public void setUpperBound(double bound) throws VariableException;

	/**
	 * Sets the inclusiveness flag for the Upper range bound
	 * @param bInclusive The boolean value sets the Upper range limit's inclusive flag to true or false 
	 */
	public void setUpperInclusive(boolean bInclusive);

	/**
	 * Returns whether the upper limit is inclusive when the limit is a range
	 * @see com.elranex.sdk.vars.Limit#getUpperBound
	 */
	public boolean isUpperInclusive();

	/** 
	 * Allows one to signal to the limit what type of value is being checked. A class 
	 * can be supplied as a String which will be used to coerce values in the range or
	 * discrete set to the same type as that passed into this method.
	 * 
	 * Allows for the possibility of enforcing a type restriction on the limit by coercing the individual element of the 
	 * limit to the correct type. When a limit is being used by a variable to validate a value it is 
	 * a good idea to use this method to force the limit to know the type of the value being 
	 * compared. Limits can be coerced to all valid data types - numeric, string, boolean, variable, component, etc.
	 * Use this method when restoring values prior to calling verify(), or you won't get a consistent validate, as
	 * the object being verified is not of the same type, the limits.  
	 * @param type String representing valid data type 
	 */
	public void setValueType(String type);


	/** 
	 * Retrieves the type of value that the Value is in the limit. 
	 * 
	 * @return a string representing the type of variable, by class name 
	 * @see #setValueType(String)
	 */
	public String getValueType();

	/**
	 * Returns the value as a string
	 * @return String representing the limits
	 * @exception VariableException
	 */
	public String getAsString() throws VariableException;

	/**
	 * Sets the limit as a string
	 * @param value String representing the limit to be set
	 * @exception VariableException 
	 */
	public void setValue(String value) throws VariableException;

	/**
	 * Assignment operator.
	 * @param other limit to assign from.
	 * @exception VariableException 
	 */
	public void assignFrom(Limit other) throws VariableException;
	
	/**
	 * Indicates if the Limit is defined or not. The limit will be defined if:
	 * - userCategory is not null AND
	 * - EITHER the category type is discrete and the allowed value list is not defined OR
	 *   the category is a range and one or both bounds are defined
	 * 
	 * If the limit is not defined it is completely unrestrictive - thus all values
	 * pass validation.  	 
	 *
	 */
	public boolean isDefined();
	
	/**
	 * Adds a limit change listener.
	 * @param listener
	 */
	public void addLimitChangeListener(LimitChangeListener listener);

	/**
	 * Removes a limit change listener.
	 * @param listener
	 */
	public void removeLimitChangeListener(LimitChangeListener listener);

	/**
	 * Removes all limit change listeners
	 *
	 */
	public void removeAllListeners();
}
