package com.elranex.sdk.vars;

/**
 * Unit Types include categories and members.
 *
 */
public interface UnitProper extends Unit 
{   
	/** 
	 * Returns the symbol for the unit (a string) 
	 * @return symbol of unit type
	 * @exception UnitException
	 */
	public String getSymbol() throws UnitException;

	/** Returns the type abbreviation (a string) 
	 * @return abbreviation of type name
	 * @exception UnitException
	 */
	public String getAbbreviation() throws UnitException;

	/** 
	 * Returns tags for the this unit. Tags are terms specific to a unit - for 
	 * example, lbf might have the following tags allowed: pounds, pounds-force, etc.
	 * @return String[] of tags for this unit
	 */
	public String[] getTags() throws UnitException;
	
	/**
	 * This converts a value of one unit to a Value of the
	 * unspecified type assuming the converation is linear. A linear 
	 * conversion expresses a unit as U = mV + b, where m is the slope and b
	 * is the offset. Testing will ensure that conversion does not take place
	 * if either the unit being converted from or the unit being converted to
	 * is not of this function type. An exception will be thrown if this occurs.
	 *    
	 * @param fromV the value to convert from
	 * @param fromU the unit type that the value being converted is in
	 * @return Value the converted unit value of the same category type as <code>fromV</code>
	 * @exception UnitException
	 */
	public Value convertFrom(Value fromV, UnitProper fromU) throws UnitException;
}
