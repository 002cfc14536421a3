package com.elranex.sdk.unit;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.AbstractUnitProper;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.UnitException;
import com.elranex.sdk.vars.UnitProper;
import com.elranex.sdk.vars.Value;

/**
 * Base unit proper class from which most units with linear conversion
 * factors can inherit.	
 */
public class StandardUnit extends AbstractUnitProper
{
	private static final transient Class CLASS = StandardUnit.class;
	

	/**
	 * Name of the meta-model property holding the conversion factor
	 */
	public static final String CONVERSIONFACTOR_PARAM_NAME = "conversion";
	/** Used to cache the conversion factor after initial retrieval from the meta-model */
	private double conversionFactor = 0.0;
	
	
	/**
	 * Converts linearly through the category's base unit; a unitless source passes through
	 * unchanged.
	 */
	public Value convertFrom(Value val, UnitProper oldUnit) throws UnitException
	{	
		if (UnitMgr.instance().verifyKinship(oldUnit, this) == true) {
			
		try {
			if (val.isNumericallyRepresentable() == false)
				throw new UnitException(new IString(CLASS, 36511, "The Value from the mapped parameter is not numerically representable"));
			
			Value cnvVal = val;
			
			if (UnitMgr.instance().isUnitless(oldUnit) == false) {
				
				if ( (oldUnit instanceof StandardUnit) == false ) {
					throw new UnitException(new IString(CLASS, 30076, "Attempting to convert from a {0} to as a \"StandardUnit\"", new Object [] {oldUnit.getTypeName()}));
				}
				
				StandardUnit srcUnit = (StandardUnit)oldUnit; 
				// Scales up to the base unit, then down to this one. For example, 2.5 with a
				// source factor of 1000 and a target factor of 0.01 gives 2.5 * 1000 / 0.01 =
				// 250000.
				double newVal = (val.getAsReal() * srcUnit.factor()) / this.factor();
				
				// The result is a clone, so the caller's Value is never changed.
				cnvVal = (Value)val.clone();
				cnvVal.setValue(newVal);
			}
				
			return cnvVal;
			} catch (Throwable t) {
				throw new UnitException(t, new IString(CLASS, 73765, "Failed to convert from {0} to {1}", oldUnit.getTypeName(), getTypeName()));
			}	
				
		}
		
		throw new UnitException(new IString(CLASS, 27031, "Attempting to convert from a {0} to a {1} which are incompatible", oldUnit.getCategory().getTypeName(), getCategory().getTypeName()));
	}
	
	/**
	 * All conversion calculations within a StandardUnit are based on the factor of the unit.
	 * 
	 * @return the factor to this unit from the base unit of the category.
	 * @exception UnitException Thrown when the factor cannot be retrieved from the meta-model.
	 */
	public double factor() throws UnitException {
		// 0.0 marks the factor as not yet read, so a factor stored as 0 is fetched again on every
		// call.
		if (conversionFactor == 0.0) {
			try {
				// A property that is not a ScalarVariable, or any failure reading it, ends in the
				// UnitException below.
				ScalarVariable factorVar = (ScalarVariable)metaModel.getProperty(CONVERSIONFACTOR_PARAM_NAME);
				conversionFactor = factorVar.getValueObj().getAsReal();	
			} catch (Throwable t) {
				throw new UnitException(t, new IString(CLASS, 5019, "Unable to get the conversion factor from the unit's metamodel"));
			}
		}
		return conversionFactor;
	}
}
