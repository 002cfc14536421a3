package com.elranex.sdk.vars;

import com.elranex.sdk.model.SystemExtension;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionedElement;

import java.io.Serializable;

/**
 * Defines the interface that unit members and categories must implement. This
 * includes one UnitCategory and one or more UnitProper objects.
 *
 */
public interface Unit extends Serializable, Cloneable, VersionedElement, SystemExtension {

	// the following constants must be defined for the UnitLookup factory
	// to be able to determine the type of unit object to instantiate.

	/** Unit Category class type */
	public static final int UNIT_CATEGORY = 0;

	/** UnitProper class type */
	public static final int UNIT_PROPER = 1;

	/** Unknown unit class type */
	public static final int UNIT_UNKNOWN = 2;

	/** Unitless class type - a special type of unit proper with no symbol */
	public static final int UNIT_LESS = 3;

	/**
	 * Returns the specific unit type represented by this object. This might be
	 * "UnitProper" or "UnitCategory" in most cases. Depending on class type,
	 * the corresponding Unit Factory will be called.
	 * @return the unit type as a string
	 */
	public abstract String getTypeName();

	/**
	 * Retrieves the display name of this unit. This will be the name for a unit
	 * category, a name plus "unit" for UnitProper
	 * @return the display name of this unit
	 * @exception UnitException
	 */
	public abstract String getDisplayName() throws UnitException;

	/**
	 * Retrieves the description (must have one).
	 * @return Description string, may be empty but not null
	 * @exception UnitException
	 */
	public abstract String getDescription() throws UnitException;

	/** 
	 * Returns the unit category if this variable's unit exists in a category.
	 * Return null otherwise.
	 * @see Unit#UNIT_CATEGORY
	 * @see Unit#UNIT_PROPER
	 * @see Unit#UNIT_LESS
	 * @exception UnitException
	 */
	public abstract UnitCategory getCategory() throws UnitException;

	/**
	 * Returns the conversion function associated with this unit. It will be
	 * LINEAR for units. For unit categories the function will be L_NONE
	 * @return constant keyword identifying function type
	 */
	public abstract int getFunction();

	/**
	 * Equality test. 
	 * @param other
	 * @return true if equal, false otherwise
	 * @exception UnitException
	 */
	public boolean equals(Unit other) throws UnitException;

	/** 
	 * Stores XML representation of object.
	 * @return String of XML for entire object
	 * @exception VariableException
	 */
	public abstract String store() throws VariableException;

	/**
	 * Reads XML for all parameter of the Unit category.
	 *
	 * @param version Not used
	 * @param nodeStr XML representation of object
	 * @exception VariableException
	 * @see #store()
	 */
	public void restore(Version version, String nodeStr) throws VariableException;

	/** shallow copy. This method must deep copy all elements internal to UnitCategory except the Type object itself. */
	public Object clone() throws CloneNotSupportedException;
}
