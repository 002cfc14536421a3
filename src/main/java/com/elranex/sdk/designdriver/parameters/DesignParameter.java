package com.elranex.sdk.designdriver.parameters;

import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.plan.PlanChangeListener;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;

/**
 * The DesignParameter interface provides methods for accessing and modifying the information contained
 * in a DesignParameter. Each DesignParameter corresponds to one Variable in the Parameterization.
 * Specific information about the DesignParameter must be stored in the Attributes collection
 *
 * @see com.elranex.sdk.vars.Variable
 */
public interface DesignParameter
	extends Cloneable, Comparable, PlanChangeListener
{
	/**
	 * A clone of a DesignParameter can be created using this method.
	 *
	 * @return the cloned parameter
	 */
	public Object clone();

	/**
	 * Sets the VariableReference.
	 *
	 * @param aVarRef
	 *            the VariableReference to be set
	 */
	public void setVariableReference(VariableReference aVarRef);

	/**
	 * Returns the VariableReference associated with the specified DesignParameter.
	 *
	 * @return the DesignParameter's VariableReference
	 */
	public VariableReference getVariableReference();

	/**
	 * This method updates the DesignParameter to match the Variable data located in the Parameterization.
	 *
	 * @throws DesignParameterException
	 *             if an error occurs
	 */
	public void updateParameterValue()
		throws DesignParameterException;

	/**
	 * Returns the label of the DesignParameter.
	 *
	 * @return String containing the name of the parameter
	 */
	public String getName();

	/**
	 * Returns the type of the DesignParameter. The default is "real" Other possible values are: "integer", "string",
	 * "boolean".
	 *
	 * @return String type of this DesignParameter
	 * @throws DesignParameterException
	 *             if unable to obtain type from ProblemMethodInfo
	 */
	public String getType()
		throws DesignParameterException;

	/**
	 * Returns the mode of the this DesignParameter. Mode is one of IN, INOUT, or OUT. This information may be
	 * specified in the Parameterization. If not specified, IN is assumed.
	 *
	 * @return the mode or the Parameter
	 * @throws DesignParameterException
	 *             if an error occurs
	 */
	public int getMode()
		throws DesignParameterException;

	/**
	 * The category is a means of differentiating the various types of DesignParameters. Optimization creates
	 * DesignVariable objects. Design of Experiments creates Factor objects. This category string will be a reserved
	 * word or reserved number of words. Examples include: "DesignVariable" and "Response". Other categories may be
	 * added by third-parties.
	 *
	 * @return the category for this parameter, which will be the String constant defined by the implementation of that
	 *         type of parameter
	 */
	public String getCategory();

	/**
	 * This method returns a displayable label. It can be the category string or some other type of label.
	 *
	 * @return the label to be displayed on user interfaces, not null
	 */
	public String getCategoryLabel();

	/**
	 * Returns a Collection of Attributes associated with this DesignParameter.
	 *
	 * @return A Collection of Attributes associated with this DesignParameter
	 */
	public ArrayList getAttributes();

	/**
	 * Returns the named Attribute from this DesignParameter.
	 *
	 * @param attrName
	 *            name of the Attribute
	 * @return the AttributeDF
	 * @throws DesignParameterException
	 *             AttributeDF not found
	 */
	public Attribute getAttribute(String attrName)
		throws DesignParameterException;

	/**
	 * Returns the display name corresponding to the specified Attribute.
	 *
	 * @param attr
	 *            Attribute
	 * @return the display name of the specified Attribute
	 */
	public String getAttributeDisplayName(Attribute attr);

	/**
	 * Returns the allowed display values corresponding to the specified ProblemInfoAttribute.
	 *
	 * @param attr
	 *            ProblemInfoAttribute
	 * @return allowed display values of the specified ProblemInfoAttribute
	 */
	public String[] getAttributeDisplayValues(Attribute attr);

	/**
	 * Returns the type of the specified Attribute. This is a convenience function that will call the ProblemTypeInfo to
	 * get the type. It is useful for obtaining the attribute type in the AttributeFactory.
	 *
	 * @param attr
	 *            : the attribute in question.
	 * @return The Java Type of the specified Attribute
	 */
	public String getAttributeType(Attribute attr);

	/**
	 * Sets the ProblemInfoAttributes associated with this DesignParameter. The entire Collection of ProblemInfoAttributes
	 * is replaced
	 *
	 * @param attributes
	 *            A Collection of ProblemInfoAttributes to be associated with this DesignParameter
	 * @throws DesignParameterException
	 *             if an error occurs
	 */
	public void setAttributes(ArrayList attributes)
		throws DesignParameterException;

	/**
	 * Sets the Attributes associated with this DesignParameter. The entire Collection of Attributes is replaced
	 *
	 * @param aAttributes
	 *            A Collection of Attributes to be associated with this DesignParameter
	 * @param removeMappedAttributes
	 *            if true, then the previously mapped Attributes will be removed from the Mapping
	 * @throws DesignParameterException
	 *             DesignParameterException
	 * @see #setAttributes(ArrayList)
	 */
	public void setAttributes(ArrayList aAttributes, boolean removeMappedAttributes)
		throws DesignParameterException;

	/**
	 * Adds a Value Attribute to the DesignParameter with the specified type and attributeName. This method can be found
	 * on both the parentOptimizable and parentVariable flavors of DesignParameters. The method is overridden in the
	 * AbstractGroupAttribute where an Attribute may be created without any visible components, such as the
	 * "Allowed Values" Attribute.
	 *
	 * @param attributeName
	 *            the name of the Attribute
	 * @param attributeType
	 *            the type of the Attribute
	 * @throws DesignParameterException
	 *             an error occured
	 */
	public void addAttribute(String attributeName, String attributeType)
		throws DesignParameterException;

	/**
	 * Adds a value Attribute to the DesignParameter with the specified type and attributeName. This method can be
	 * found on both the parentOptimizable and parentVariable flavors of DesignParameters. The method is overridden in
	 * the AbstractGroupAttribute where an Attribute may be created without any visible components, such as the
	 * "Allowed Values" Attribute.
	 *
	 * @param attributeName
	 *            the name of the Attribute
	 * @param attributeType
	 *            the type of the Attribute
	 * @param updateIfVisible
	 *            if this parameter is set to true, then the visible values (the values that show up in the parentTable's
	 *            Property Tab) will be pulled out of the now-Attribute-less problemInfo, and put back in. This will
	 *            ensure that the newly-created attribute is properly initialized.
	 * @throws DesignParameterException
	 *             an error occured
	 * @see #addAttribute(String, String)
	 */
	public void addAttribute(String attributeName, String attributeType, boolean updateIfVisible)
		throws DesignParameterException;

	/**
	 * Adds the specified ProblemInfoAttribute to the DesignParameter. The ProblemInfoAttribute is added to the
	 * collection and then a DesignParameterChangeEvent is fired
	 *
	 * @param pia
	 *            ProblemInfoAttribute to add
	 * @throws DesignParameterException
	 *             if ProblemInfoAttribute already exists
	 */
	public void addAttribute(Attribute pia)
		throws DesignParameterException;

	/**
	 * Adds the specified ProblemInfoAttribute to the DesignParameter. The ProblemInfoAttribute is added to the
	 * collection and then a DesignParameterChangeEvent is fired
	 *
	 * @param pia
	 *            ProblemInfoAttribute to add
	 * @param updateIfVisible
	 *            if this parameter is set to true, then the visible values (the values that show up in the parentTable's
	 *            Property Tab) will be pulled out of the now-Attribute-less problemInfo, and put back in. This will
	 *            ensure that the newly-created attribute is properly initialized.
	 * @throws DesignParameterException
	 *             if ProblemInfoAttribute already exists
	 * @see #addAttribute(Attribute)
	 */
	public void addAttribute(Attribute pia, boolean updateIfVisible)
		throws DesignParameterException;

	/**
	 * This method removes the specified Attribute from this DesignParameter. If the
	 * Attribute is mapped to a Parameterization, the mapping should be removed.
	 *
	 *
	 * @param attr Attribute to be removed from this DesignParameter
	 * @param removeMapping Remove the mapping (if any) of the specified Attribute.
	 * If removeMapping is true, then the Parameterization will not be modified.
	 * @throws DesignParameterException if an error occurs
	 * @return the ValidationResult of the removal
	 */
	public ValidationResult removeAttribute( String attr, boolean removeMapping )
		throws DesignParameterException;

	/**
	 * This method removes the specified Attribute from this DesignParameter. If the
	 * Attribute is mapped to a Parameterization, the mapping should be removed.
	 *
	 *
	 * @param attr Attribute to be removed from this DesignParameter
	 * @throws DesignParameterException if an error occurs
	 * @see #removeAttribute(String, boolean)
	 * @return the ValidationResult of the removal
	 */
	public ValidationResult removeAttribute( String attr )
		throws DesignParameterException;

	/**
	 * Returns true if this DesignParameter contains an attribute with the
	 * specified name.
	 *
	 * @param name Attribute name
	 * @return boolean true if attribute exists
	 */
	public boolean hasAttribute( String name );

	/**
	 * Sets the value of the named Attribute with the input string value.
	 * An exception is thrown if the contained Attribute is not of generic Value type.
	 *
	 * @param name name of Attribute
	 * @param value value for Attribute
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignParameterException DesignParameterException
	 * @return the ValidationResult of the set
	 * @see #setAttributeValue(String, String, boolean)
	 */
	public ValidationResult setAttributeValue( String name, String value )
		throws DesignParameterException;

	/**
	 * Sets the value of the named Attribute with the input string value.
	 * An exception is thrown if the contained Attribute is not of generic Value type.
	 *
	 * @param name name of Attribute
	 * @param value value for Attribute
	 * @param notify Fire an event if true
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignParameterException DesignParameterException
	 * @return the ValidationResult of the set
	 * @see #setAttributeValue(String, String)
	 */
	public ValidationResult setAttributeValue( String name, String value, boolean notify ) throws DesignParameterException;

	/**
	 * Sets the value of the named Attribute.
	 *
	 * @param name name of Attribute
	 * @param value value for Attribute
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignParameterException DesignParameterException
	 * @see #setAttributeValue(String, double, boolean)
	 * @return the ValidationResult of the set
	 */
	public ValidationResult setAttributeValue( String name, double value )
		throws DesignParameterException;

	/**
	 * Sets the value of the named Attribute.
	 *
	 * @param name name of Attribute
	 * @param value value for Attribute
	 * @param notify Fire an event if true
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignParameterException DesignParameterException
	 * @return the ValidationResult of the set
	 * @see #setAttributeValue(String, String)
	 */
	public ValidationResult setAttributeValue( String name, double value, boolean notify )
		throws DesignParameterException;

	/**
	 * Sets the value of the named Attribute.
	 *
	 * @param name name of Attribute
	 * @param value value for Attribute
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignParameterException DesignParameterException
	 * @see #setAttributeValue(String, int, boolean)
	 * @return the ValidationResult of the set
	 */
	public ValidationResult setAttributeValue( String name, int value )
		throws DesignParameterException;

	/**
	 * Sets the value of the named Attribute.
	 *
	 * @param name name of Attribute
	 * @param value value for Attribute
	 * @param notify Fire an event if true
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignParameterException DesignParameterException
	 * @see #setAttributeValue(String, String)
	 * @return the ValidationResult of the set
	 */
	public ValidationResult setAttributeValue( String name, int value, boolean notify )
		throws DesignParameterException;

	/**
	 * Sets the value of the named Attribute.
	 *
	 * @param name name of Attribute
	 * @param value value for Attribute
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignParameterException DesignParameterException
	 * @see #setAttributeValue(String, boolean, boolean)
	 * @return the ValidationResult of the set
	 */
	public ValidationResult setAttributeValue( String name, boolean value )
		throws DesignParameterException;

	/**
	 * Sets the value of the named Attribute.
	 *
	 * @param name name of Attribute
	 * @param value value for Attribute
	 * @param notify Fire an event if true
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignParameterException DesignParameterException
	 * @see #setAttributeValue(String, String)
	 * @return the ValidationResult of the set
	 */
	public ValidationResult setAttributeValue( String name, boolean value, boolean notify )
		throws DesignParameterException;

	/**
	 * Sets the value of the named Attribute.
	 *
	 * @param name name of existing Attribute
	 * @param value Attribute containing the desired value
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignParameterException DesignParameterException
	 * @see #setAttributeValue(String, Value, boolean)
	 * @return the ValidationResult of the set
	 */
	public ValidationResult setAttributeValue( String name, Value value )
		throws DesignParameterException;

	/**
	 * Sets the value of the named Attribute.
	 *
	 * @param name name of existing Attribute
	 * @param value Attribute containing the desired value
	 * @param notify Fire an event if true
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignParameterException DesignParameterException
	 * @see #setAttributeValue(String, Value)
	 * @return the ValidationResult of the set
	 */
	public ValidationResult setAttributeValue( String name, Value value, boolean notify )
		throws DesignParameterException;

	/**
	 * During import, converts the AttributeDF string representation to the internal key.
	 *
	 * @param name name of existing Attribute
	 * @param value Attribute containing the desired value
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignParameterException DesignParameterException
	 * @return the ValidationResult
	 */
	public ValidationResult importAttribute( String name, String value )
		throws DesignParameterException;

	/**
	 * This method is called when changes have been made to Variables that will cause the DesignParameter to be updated.
	 * After this method is called, the MappedValueAttributes should be set to match their corresponding Variable values;
	 *
	 * @throws DesignParameterException
	 *             if an error occurs
	 */
	public void updateAttributeValues()
		throws DesignParameterException;

	/**
	 * This method sets the attribute corresponding to the specified attributeName.
	 *
	 * @param attributeName
	 *            name of the Attribute
	 * @throws DesignParameterException
	 *             if an error occurs
	 */
	public void updateAttributeValues(String attributeName)
		throws DesignParameterException;

	/**
	 * Updates this DesignParameter from problem info specified in the Parameterization. At this point, the variable
	 * associated with this DesignParameter must exist in the Parameterization
	 *
	 * @exception DesignParameterException
	 *                if an error occurs
	 */
	public void initializeFromProblemInfo()
		throws DesignParameterException;

	/**
	 * Updates this DesignParameterSet contained within the DtComponent to match the values of the Variables of this
	 * DesignParameter.
	 *
	 * @param aDtComponent
	 *            DtComponent containing component data id desired
	 * @return Variable that has been stored into the DtComponent
	 * @throws DesignParameterException
	 *             if an error occurs
	 */
	public Variable store(DtComponent aDtComponent)
		throws DesignParameterException;

	/**
	 * Updates this DesignParameterSet contained within the DtComponent to match the values of the Variables of this
	 * DesignParameter.
	 *
	 * @param aDtComponent
	 *            DtComponent containing component data id desired
	 * @param force
	 *            if true, then the variable will be updated even if its dtComponent is not marked as converged
	 * @return Variable that has been stored into the DtComponent
	 * @throws DesignParameterException
	 *             if an error occurs
	 */
	public Variable store(DtComponent aDtComponent, boolean force)
		throws DesignParameterException;

	/**
	 * Stores the date contained in this DesignParameter into a Data Recorder AssocParm
	 *
	 * @param aParm
	 *            AssocParm to write data to
	 * @throws DesignParameterException
	 *             if an error occurs
	 */

	public void store(AssocParm aParm)
		throws DesignParameterException;

	/**
	 * Restores this DesignParameterSet from the root node of the specified Variable's DtModel. The Variable's DtModel
	 * will be fully converged.
	 *
	 * @param aVar
	 *            Variable containing component to be examined
	 * @return boolean value that is true if restore was successful, false otherwise
	 * @throws DesignParameterException
	 *             if an error occurs
	 */
	public boolean restore(Variable aVar)
		throws DesignParameterException;

	/**
	 * Restores this DesignParameter from the root node of the specified Variable's DtModel. The Variable's DtModel may
	 * be partially converged.
	 *
	 * @param aVar
	 *            Variable containing component to be examined
	 * @param aContext
	 *            Context to use for converging aVarRef
	 * @return boolean value that is true if restore was successful, false otherwise
	 * @throws DesignParameterException
	 *             if an error occurs
	 */
	public boolean restore(Variable aVar, Context aContext)
		throws DesignParameterException;

	/**
	 * Restores this DesignParameter from the current data in the specified AssociatedParameter.
	 *
	 * @param aParm
	 *            Associated Parameter containing data to be restored into this DesignParameter
	 * @param aContext
	 *            Context containing current data
	 * @return boolean value that is true if restore was successful, false otherwise
	 * @throws DesignParameterException
	 *             if an error occurs
	 */

	public boolean restore(AssocParm aParm, Context aContext)
		throws DesignParameterException;

	/**
	 * Appends a DesignParameterChangeListener to the end of the list of currently registered listeners. When the
	 * designParameterChanged event is fired, it will be received by all the listeners in the collection. Listeners will
	 * be called in the order they were added.
	 *
	 * @param aListener
	 *            the DesignParameterChangeListener to be added
	 * @throws NullPointerException
	 *             if the specified listener is null
	 */
	public void addDesignParameterChangeListener(DesignParameterChangeListener aListener);

	/**
	 * Removes the specified designParameterChangeListener from the collection of currently registered listeners.
	 *
	 * @param aListener
	 *            the listener to remove
	 * @throws NullPointerException
	 *             if the specified listener is null
	 */
	public void removeDesignParameterChangeListener(DesignParameterChangeListener aListener);

	/**
	 * Validates all the Attributes of this DesignParameter.
	 *
	 * @return ValidationResultSet containing the set of error message to be reported to the user.
	 * @throws DesignParameterException
	 *             if an error occurs
	 */
	public ValidationResult validateAttributes()
		throws DesignParameterException;

	/**
	 * Validates the specified attributeName, returning a ValidationResult specifying any problems that occurred.
	 *
	 * @param attributeName
	 *            name of the Attribute to validate
	 * @throws DesignParameterException
	 *             if an error occurs
	 * @return ValidationResult the result of the validation check
	 */
	public ValidationResult validateAttribute(String attributeName)
		throws DesignParameterException;

	/**
	 * Validates the specified attributeName, returning a ValidationResult specifying any problems that occurred. The
	 * validation is done on attributeValue, not the value contained in the current attribute.
	 *
	 * @param attributeName
	 *            name of the Attribute to validate
	 * @param attributeValue
	 *            value of the named Attribute
	 * @throws DesignParameterException
	 *             if an error occurs
	 * @return ValidationResult the result of the validation check
	 */
	public ValidationResult validateAttribute(String attributeName, String attributeValue)
		throws DesignParameterException;

	/**
	 * Sets the flag to enable/disable validation.
	 * @param value true to enable, false to disable validation
	 */
	public void setValidationEnabled(boolean value);

	/**
	 * Returns the flag to enable/disable validation.
	 * @return boolean true if validation is enabled
	 */
	public boolean getValidationEnabled();

	/**
	 * Stores attributes into their corresponding ProblemInfo objects, and thus into the problem info data located
	 * in SynchronizeManager
	 * @throws DesignParameterException if an error occurs
	 */
	public void updateProblemInfo()
		throws DesignParameterException;

	/**
	 * Interface fields are implicitly public, static and final, and a String literal like this is
	 * a compile-time constant copied into every class that reads it. Changing the text means
	 * recompiling every user of it. Every subinterface, such as DesignVariable or Factor, inherits
	 * this name as well.
	 */
	public static final String ATTRIBUTES = "Attributes";
	/**
	 * Same rules as ATTRIBUTES: a constant inlined at compile time, so its exact text must match
	 * wherever it is compared or stored.
	 */
	public static final String MAPPED_ATTRIBUTES = "Mapped Attributes";

}
