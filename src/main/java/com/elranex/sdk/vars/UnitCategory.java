package com.elranex.sdk.vars;

import java.util.List;

/**
 * This is a category grouping UnitProper members. getMemberUnits includes the unit returned by
 * getBaseUnit.
 */
public interface UnitCategory extends Unit
{
	/**
	 * Returns the base unit
	 * @return base unit
	 * @exception UnitException
	 */
	public UnitProper getBaseUnit() throws UnitException;
	
	/**
	 * Returns an unmodifiable list of the members of this unit category
	 * 
	 * @return all units that are members of this unit category, including the base.
	 * @exception UnitException
	 */	
	public List<UnitProper> getMemberUnits() throws UnitException;

	/**
	 * Indicates if the argument is a member of this category.
	 * @param unit UnitProper in category to search for
	 * @return true if unit is in this category, false otherwise.
	 * @exception UnitException
	 */
	public boolean contains(Unit unit) throws UnitException;
}
