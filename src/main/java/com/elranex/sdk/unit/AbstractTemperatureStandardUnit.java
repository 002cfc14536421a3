/*
 * Converts a numeric value between temperature units by way of Kelvin. The source unit's toKelvin
 * turns a copy of the value into Kelvin, and this unit's fromKelvin turns that into its own scale.
 * Subclasses supply both directions and a formula string; UnitMgr decides whether the two units
 * are related.
 */
package com.elranex.sdk.unit;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.AbstractUnitProper;
import com.elranex.sdk.vars.UnitException;
import com.elranex.sdk.vars.UnitProper;
import com.elranex.sdk.vars.Value;

/**
 * Custom AbstractTemperatureStandardUnit to handle temperature conversions.
 *
 */
public abstract class AbstractTemperatureStandardUnit extends
														AbstractUnitProper {
	
	private static final transient Class CLASS = AbstractTemperatureStandardUnit.class;

	/* (non-Javadoc)
	 * @see com.elranex.sdk.vars.UnitProper#convertFrom(com.elranex.sdk.vars.Value, com.elranex.sdk.vars.UnitProper)
	 */
	public Value convertFrom(Value val, UnitProper oldUnit) throws UnitException
	{	
		// If the units are not related, the try block is skipped and the incompatibility exception
		// at the end is thrown.
		if (UnitMgr.instance().verifyKinship(oldUnit, this) == true) {
			
			try {
			
				if (val.isNumericallyRepresentable() == false)
					throw new UnitException();
				
				Value cnvVal = val;
				
				// A unitless source returns the caller's own value object unchanged, not a copy.
				if (UnitMgr.instance().isUnitless(oldUnit) == false) {
					
					if ( (oldUnit instanceof AbstractTemperatureStandardUnit) == false ) {
						throw new UnitException(new IString(CLASS, 11993, "Attempting to convert from a {0} to as a \"AbstractTemperatureStandardUnit\"", new Object [] {oldUnit.getTypeName()}));
					}
					
					// Cloning first lets toKelvin change the copy without altering the caller's
					// val.
					cnvVal = fromKelvin( ((AbstractTemperatureStandardUnit)oldUnit).toKelvin((Value)val.clone()) ); 
				}
					
				return cnvVal;
				
			} catch (Throwable t) {
				// Catches everything thrown inside the try, including the UnitExceptions thrown
				// just above, and rewraps it as a single conversion failure naming both units.
				throw new UnitException(t, new IString(CLASS, 73765, "Failed to convert from {0} to {1}", oldUnit.getTypeName(), getTypeName()));
			}	
				
		}
		
		throw new UnitException(new IString(CLASS, 27031, "Attempting to convert from a {0} to a {1} which are incompatible", oldUnit.getCategory().getTypeName(), getCategory().getTypeName()));
	}
	
	public abstract Value toKelvin(Value C);

	public abstract Value fromKelvin(Value Kelvin);
	
	public abstract String getConversionFormula();

}
