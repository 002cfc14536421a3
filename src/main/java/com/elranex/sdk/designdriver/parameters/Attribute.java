package com.elranex.sdk.designdriver.parameters;

import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

/**
 * An Attribute holds the type-specific data associated with a ProblemInfo. Examples of Attributes that
 * belong to a ProblemInfo are the Baseline and Levels attributes belonging to Factor ProblemInfo.  The
 * Allowed Values attribute belongs to a Design Variable ProblemInfo.  Levels and Allowed Values are both
 * examples of Group Attributes.  Baseline is an example of a Value Attribute.
 */
public interface Attribute
	extends Cloneable, Comparable
{
	/**
	 * Clones the specified Attribute to create a new Attribute.
	 * @return the cloned Attribute.
	 */
	public Object clone();

	/**
	 * Returns the name of the attribute.
	 * @return Name of the attribute.
	 */
	public String getName();

	/**
	 * Returns the name of the Attribute for display to the user.
	 * The default is the attribute name.
	 * @return String the Attribute name
	 */
	public String getDisplayName();

	/**
	 * Sets the display name of this Attribute.  This name is an aid to the user.
	 * The deafult is the attribute name.
	 * @param text the name of the Attribute
	 * @throws VariableException invalid variable name
	 * @throws DtModelException if DtComponent cannot be stored
	 */
	public void setDisplayName(String text)
		throws VariableException, DtModelException;

	/**
	 * Returns the type of the specified Attribute. Examples include "integer", "real", "bolean", "string"
	 * @return the type of the Attribute
	 */
	public String getType();

	/**
	 * Returns the rank of the Variable associated with the Attribute.  0 is scalar, 1 is one-dimensional
	 * array, 2 is two-dimensional array.
	 * @return rank of variable associated witb this Attribute
	 * @throws DtModelException if the DtModel cannot be created
	 */
	public int getRank()
		throws DtModelException;

	/**
	 * Returns the visibility of this Attribute.
	 * @return boolean true if this Attribute is visible
	 * @throws DtModelException if unable to obtain problemInfo data from parent DtComponent
	 */
	public boolean isVisible()
		throws DtModelException;

	/**
	 * Converts the value of this Attribute to a String.
	 * @return the value of this Attribute as a String
	 * @throws VariableException if the Attribute cannont be converted to a String
	 */
	public String getAsString()
		throws VariableException;

	/**
	 * Converts the value of this Attribute to a double.
	 * @return the value of this Attribute as a double
	 * @throws VariableException if the Attribute cannot be converted to a double
	 */
	public double getAsReal()
		throws VariableException;

	/**
	 * Converts the value of this Attribtue to an int.
	 * @return the value of this Attribute as an int
	 * @throws VariableException f the Attribute cannot be converted to an int
	 */
	public int getAsInt()
		throws VariableException;

	/**
	 * Converts the value of this Attribtue to a long.
	 * @return the value of this Attribute as a long
	 * @throws VariableException f the Attribute cannot be converted to a long
	 */
	public long getAsLong()
		throws VariableException;

	/**
	 * Converts the Value to a boolean.
	 * @return the value of this Attribute as a boolean
	 * @throws VariableException If this Attribute cannot be converted to a boolean
	 */
	public boolean getAsBoolean()
		throws VariableException;

	/**
	 * Sets the value of this Attribute. The input value will be interpreted by the JVM.
	 * @param value String containing the value for this Attribute
	 * @throws DesignParameterException if invalid value is specified
	 */
	public void setValue(String value)
		throws DesignParameterException;

	/**
	 * Sets the value of this Attribute.
	 * @param value double value for this Attribute
	 * @throws DesignParameterException if an error occurs
	 */
	public void setValue(double value)
		throws DesignParameterException;

	/**
	 * Sets the value of this Attribute.
	 * @param value int value for this Attribute
	 * @throws DesignParameterException if an error occurs
	 */
	public void setValue(int value)
		throws DesignParameterException;

	/**
	 * Sets the value of this Attribute.
	 * @param value boolean value for this Attribute
	 * @throws DesignParameterException if an error occurs
	 */
	public void setValue(boolean value)
		throws DesignParameterException;

	/**
	 * Sets the value of this Attribute.
	 * @param value Value for this Attribute
	 * @throws DesignParameterException if an error occurs
	 */
	public void setValue(Value value)
		throws DesignParameterException;

	/**
	 * Returns the Value of this Attribute.
	 * @return the Value of this Attribute
	 */
	public Value getValueObj();

	/**
	 * Returns the default Value of this Attribute.  If no default is specified,
	 * this method will return null.
	 * @return the default Value of this Attribute
	 */
	public Value getDefaultValue();

	/**
	 * Returns the Variable associated with this Attribute.
	 * @return the Variable associated with this Attribute.
	 */
	public Variable getVariable();

	/**
	 * Specifies the allowed values of this Attribute.
	 * @param values allowedValues for this Attribute
	 * @throws DesignParameterException if an error occurs
	 */
	public void setAllowedValues(double[] values)
		throws DesignParameterException;

	/**
	 * Specifies the allowed values of this Attribute.
	 * @param values allowedValues for this Attribute
	 * @throws DesignParameterException if an error occurs
	 */
	public void setAllowedValues(int[] values)
		throws DesignParameterException;

	/**
	 * Specifies the allowed values of this Attribute.
	 * @param values allowedValues for this Attribute
	 * @throws DesignParameterException if an error occurs
	 */
	public void setAllowedValues(String[] values)
		throws DesignParameterException;

	/**
	 * Specifies the allowed values of this Attribute along with separate display values.
	 * For example, this Attribute may internally contain a key values but the user may want to see a different value.
	 * @param values allowedValues for this Attribute
	 * @param display display values allowed for this Attribute
	 * @throws DesignParameterException if an error occurs
	 */
	public void setAllowedValues(String[] values, String[] display)
		throws DesignParameterException;

	/**
	 * Sets this Attribute's lower bound to the specified value.
	 * @param value lower bound of this Attribute
	 * @param truncate flag to determine whether value should be truncated
	 * @throws DesignParameterException error occurred
	 */
	public void setLowerBound(double value, boolean truncate)
		throws DesignParameterException;

	/**
	 * Sets this Attribute's upper bound to the specified value.
	 * @param value upper bound of this Attribute
	 * @param truncate truncate values that exceed the upper bound
	 * @throws DesignParameterException error occurred
	 */
	public void setUpperBound(double value, boolean truncate)
		throws DesignParameterException;

	/**
	 * Sets this Attribute to its default value.
	 * This method will always succeed.  See setValue(int) for more information.
	 * @throws DesignParameterException error occurred
	 */
	public void setToDefaultValue()
		throws DesignParameterException;

	/**
	 * Maps this Attribute to the specified VariableReference of the Parameterization.
	 * @param ref the VariableReference mapped to this Attribute
	 * @param ignoreCurrent if true, then the mapped Attribute should not contain a mappedVariableReference.
	 * This condition should be true when the user is setting the value of this Attribute
	 * @throws DesignParameterException if the desired mapping is not allowed
	 */
	public void setMappedVariableReference(VariableReference ref, boolean ignoreCurrent)
		throws DesignParameterException;

	/**
	 * Returns the VariableReference that maps to this Attribute
	 * @return VariableReference that maps to this Attribute
	 */
	public VariableReference getMappedVariableReference();

	/**
	 * Returns true if this Attribute is mapped to the Parameterization
	 * @return boolean true if Attribute is mapped
	 */
	public boolean isMapped();

}
