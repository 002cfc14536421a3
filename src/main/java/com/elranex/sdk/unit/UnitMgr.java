package com.elranex.sdk.unit;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.unit.defaults.Unitless;
import com.elranex.sdk.unit.defaults.UnknownUnit;
import com.elranex.sdk.vars.Unit;
import com.elranex.sdk.vars.UnitCategory;
import com.elranex.sdk.vars.UnitException;
import com.elranex.sdk.vars.UnitProper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UnitMgr is responsible maintaining the known {@link UnitProper}, {@link UnitCategory},
 * and unknown units in a JVM instance.  This manager also exposes handy utility methods that
 * operate on Units.
 */
public final class UnitMgr
{
	private static final transient Class<UnitMgr> CLASS = UnitMgr.class;

	// Different types of units that UnitMgr will serve up
	private static volatile UnitProper unitless = null;
	private static volatile UnknownUnit unitNotFound = null;
	
	// Instance of UnitMgr in this JVM
	private static UnitMgr sysUnitMgr = null;

	// Units already loaded, keyed by the name they were requested with
	// (program name or meta-model name)
	private Map<String, Unit> units = new HashMap<String, Unit>();
	
	/**
	 * Private, so instance() is the only way to obtain the manager.
	 */
	private UnitMgr() {
		// Units will be added to the map as they are requested 
	}
	
	/**
	 * Returns the instance of UnitMgr in this JVM instance
	 * 
	 * @return the UnitMgr instance for this JVM
	 */
	public static synchronized UnitMgr instance()
	{
		// Created lazily under the class lock, since instance() is static synchronized.
		if (sysUnitMgr == null) 
			sysUnitMgr = new UnitMgr();
		
		return sysUnitMgr;
	}
	
	/**
	 * @return the Unitless instance
	 */
	public UnitProper unitless()
	{
		// Double-checked locking requires volatile storage
		if (unitless == null) {
			synchronized(this) {
				if (unitless == null)
					unitless = new Unitless();
			}
		}
		return unitless;
	}
	
	/**
	 * @return the unknown unit instance
	 */
	public UnknownUnit unitNotFound()
	{
		// Double-checked locking requires volatile storage
		if (unitNotFound == null) {
			synchronized(this) {
				if (unitNotFound == null)
					unitNotFound = new UnknownUnit();
			}
		}
		return unitNotFound;
	}
	
	/**
	 * Get a unit by the unit name.  If the unit has not been requested previously, an
	 * instance will be instantiated as indicated by the unit's MetaModel.
	 * 
	 * @param programName is the name of the unit as indicated by the MetaModel
	 * @return the unit as request by the given unit name
	 */
	public Unit getUnit(String programName)
	{
		// Attempt to get the unit from the private unit map
		Unit unit = null;
		
		// A cached name is answered without touching the meta-model. Only successful loads are
		// stored, so a name that resolves to the unknown unit is looked up again on every call.
		if (hasUnitInSys(programName) == true)
			return getUnitInSys(programName);
		
		// .. attempt to retrieve the unit from the MetaModel source
		try
		{
			// The unitless name skips the meta-model and is cached under that name.
			if (programName.equals("com.elranex.unit.defaults.unitless.Unitless") == true){
				putUnitInSys(programName, unitless());
				return unitless();
			}			
			// The unit is stored under the meta-model's name, which need not equal programName.
			return getUnit(MetaModelManager.instance().lookupMetaModel(programName));
		}
		catch (MetaModelException me) 
		{
			// Retry with the legacy name normalized, if that changes it
			String resolvedName = handleLegacyName(programName);
			// Every change handleLegacyName makes shortens the name, so this recursion ends. Once
			// the name stops changing, the unknown unit is returned.
			if (programName.equals(resolvedName) == false) {
				unit = getUnit(resolvedName);
			}
			else {
				unit = unitNotFound();
			}
		}
		
		return unit;
	}

	/**
	 * Get a unit based from a meta-model instance.  If this is the
	 * first time this unit has been accessed, an instance will be
	 * created and stored in the local manager.  In this instance
	 * the unit is stored in by the name of the meta-model.
	 * 
	 * @param unitMetaModel the meta-model of the unit
	 * @return the unit, or the unknown unit if it cannot be created
	 */
	public Unit getUnit(MetaModel unitMetaModel)
	{
		Unit u = null;
		
		try
		{
			// Attempt to get the unit class from the meta-model
			u = (Unit)unitMetaModel.getRuntimeClassInstance(Unit.class);
			
			if (u != null) {
				// A null runtime instance also falls through to the unknown unit, which is not
				// cached.
				putUnitInSys(unitMetaModel.getName(), u);
				return u;
			}
		} 
		catch (MetaModelException me) 
		{
			// Errors are printed and swallowed so that callers always receive a Unit.
			me.printStackTrace();
		}
			
		// Returning unknown unit should be undesired behavior... but no exception either
		return unitNotFound();
	}
	
	/**
	 * Get the unit by unit name, this method will return the unit as a
	 * {@link UnitProper} instance when appropriate.
	 * 
	 * @param unitName is the name of the unit by its name
	 * @return the loaded UnitProper
	 */
	public UnitProper getUnitProper(String unitName) throws UnitException
	{
		// Unitless units carry function 3, not 1, so the second test accepts them.
		if (isUnitProper(unitName) == true || isUnitless(unitName) == true)
			return (UnitProper)getUnit(unitName);
		// Unrecognised names land here too, since they resolve to the unknown unit.
		throw new UnitException(new IString(CLASS, 46547, "The unit {0} is not a UnitProper", unitName));
	}
	
	/**
	 * @param unitName is the name of the unit by its name
	 * @return the loaded UnitCategory
	 */
	public UnitCategory getUnitCategory(String unitName) throws UnitException
	{
		if (isUnitCategory(unitName) == true)
			return (UnitCategory)getUnit(unitName);
		throw new UnitException(new IString(CLASS, 9402, "The unit {0} is not a UnitCategory", unitName));
	}
	
	/** 
	 * Determines if the given unit is an instance of {@link UnitProper}.
	 * 
	 * @param unitName to test for the function
	 * @return True if the unit literal represents a unit proper, false otherwise
	 */
	public boolean isUnitProper(String unitName)
	{
		// getUnit falls back to the unknown unit rather than null, so an unrecognised name is
		// tested here instead of throwing.
		return isUnitProper(getUnit(unitName));
	}
	
	/** 
	 * Determines if the given unit is an instance of {@link UnitProper}.
	 * 
	 * @param unit to test for the function
	 * @return True if the unit literal represents a unit proper, false otherwise
	 */
	public boolean isUnitProper(Unit unit)
	{
		// 1: unit proper
		return (unit.getFunction() == Unit.UNIT_PROPER);
	}
	
	/** 
	 * Determines if the given unit is an instance of {@link UnitCategory}.
	 * 
	 * @param unitName to test for the function
	 * @return True if the unit literal represents a unit category, false otherwise
	 */
	public boolean isUnitCategory(String unitName)
	{
		return isUnitCategory(getUnit(unitName));
	}
	
	/** 
	 * Determines if the given unit is an instance of {@link UnitCategory}.
	 * 
	 * @param unit to test for the function
	 * @return True if the unit literal represents a unit category, false otherwise
	 */
	public boolean isUnitCategory(Unit unit)
	{
		// 0: unit category
		return (unit.getFunction() == Unit.UNIT_CATEGORY);
	}

	/** 
	 * Determines if the given unit is an instance of {@link UnknownUnit}.
	 * 
	 * @param unitName to test for the function
	 * @return True if the unit literal represents a unknown unit, false otherwise
	 */
	public boolean isUnitUnknown(String unitName)
	{
		return isUnitUnknown(getUnit(unitName));
	}
	
	/** 
	 * Determines if the given unit is an instance of {@link UnknownUnit}.
	 * 
	 * @param unit to test for the function
	 * @return True if the unit literal represents a unknown unit, false otherwise
	 */
	public boolean isUnitUnknown(Unit unit)
	{
		// 2: unknown unit
		return (unit.getFunction() == Unit.UNIT_UNKNOWN);
	}
	
	/** 
	 * Determines if the given unit is an instance of {@link Unitless}.
	 * 
	 * @param unitName to test for the function
	 * @return True if the unit literal represents a unitless unit, false otherwise
	 */
	public boolean isUnitless(String unitName)
	{
		return isUnitless(getUnit(unitName));
	}
	
	/** 
	 * Determines if the given unit is an instance of {@link Unitless}.
	 * 
	 * @param unit to test for the function
	 * @return True if the unit literal represents a unitless unit, false otherwise
	 */
	public boolean isUnitless(Unit unit)
	{
		// 3: unitless
		return (unit.getFunction() == Unit.UNIT_LESS);
	}
	
	/**
	 * Test two units for dimensional equality.  This method will return
	 * if the given unit names are either both Unitless or both units where
	 * their categories have matching base units.
	 * 
	 * @param firstUnitName to compare for dimensional equality
	 * @param secondUnitName to compare for dimensional equality
	 * @return True the given units are of matching or compatible types and categories, false otherwise
	 */
	public boolean verifyKinship(String firstUnitName, String secondUnitName) throws UnitException
	{
		// Return false if either of the units are null
		if (firstUnitName == null || secondUnitName == null)
			return false;
		// Names are resolved first, so unrecognised names are compared as the unknown unit.
		return verifyKinship(getUnit(firstUnitName), getUnit(secondUnitName));
	}
	
	/**
	 * Test two units for dimensional equality.  This method will return
	 * if the given units are either both Unitless or both units where
	 * their categories have matching base units.
	 * 
	 * @param firstUnit to compare for dimensional equality
	 * @param secondUnit to compare for dimensional equality
	 * @return True the given units are of matching or compatible types and categories, false otherwise
	 */
	public boolean verifyKinship(Unit firstUnit, Unit secondUnit) throws UnitException
	{
		// Retrieve the associated unit category if any associated with the unit...
		UnitCategory firstCategory = firstUnit.getCategory();
		UnitCategory secondCategory = secondUnit.getCategory();
		
		// If they both have categories, then verify they are both equal or compatible
		if (firstCategory != null && secondCategory != null) {
			// Compare the base unit of their respective categories
			UnitProper firstCatBaseUnit = firstCategory.getBaseUnit();
			UnitProper secondCatBaseUnit = secondCategory.getBaseUnit();
			// If they are equal, then they are compatible
			if (firstCatBaseUnit.equals(secondCatBaseUnit))
				return true;
			// Else, determine if either are unitless
			else
				return (this.isUnitless(firstCatBaseUnit) || this.isUnitless(secondCatBaseUnit));
		}
		// Reached when either unit has no category.
		return false;
	}
	

	
	public List<UnitCategory> getAvailableCategories() throws UnitException
	{
		List<UnitCategory> availCategories = new ArrayList<UnitCategory>();
			try {
				// Every unit meta-model is instantiated and cached as a side effect, but only
				// those whose function marks them as categories are returned.
				for (MetaModel mm : (List<MetaModel>)MetaModelManager.instance().getUnitList()) {
					
					Unit unit = getUnit(mm);
					if (isUnitCategory(unit) == true)
						availCategories.add((UnitCategory)unit);
				}
			} catch (MetaModelException e) {
				throw new UnitException(e);
			}
		return availCategories;
	}
	
	/**
	 * @param name
	 * @return True if the UnitMgr has accessed the corresponding name in the MetaModel, false otherwise
	 */
	private synchronized boolean hasUnitInSys(String name)
	{
		// These three accessors share the instance lock, so the HashMap is never touched by two
		// threads at once.
		return units.containsKey(name);
	}
	
	/**
	 * Useful to acccess a unit all at once.
	 * 
	 * @param name of the unit, either a program name or metamodel name
	 * @return the unit that corresponds to the given name, null if no such unit in this manager
	 */
	private synchronized Unit getUnitInSys(String name)
	{
		return units.get(name);
	}
	
	/**
	 * Use this method when accessing a unit all at once.
	 * 
	 * @param name of the unit, either a program name or metamodel name
	 * @param unit to store in this unit manager
	 */
	private synchronized void putUnitInSys(String name, Unit unit)
	{
		units.put(name, unit);
	}
	
	/**
	 * Convenience method to strip out additional underscores and spaces to 
	 * create a clean program ID.
	 * 
	 * @param origName original name of the cases
	 * @return a cleaned-up name
	 */
	private String handleLegacyName(String origName)
	{
		// Clean up spaces, underscores and legacy path segments
		String spaceRemovedName = origName
			.replaceAll(" ", "")
			.replaceAll("_", "")
			.replaceAll("english\\.", "")
			.replaceAll("metric\\.", "")
			.replaceAll("centicentimeter", "centimeter")
			.replaceAll("kilokilometer", "kilometer");
		
		// Correct legacy acceleration unit names
		if (spaceRemovedName.contains("acceleration")) {
			// These run after the earlier replacements, so the patterns see names already free of
			// spaces, underscores and the english./metric. segments.
			spaceRemovedName = spaceRemovedName
				.replaceAll("kilometerpersecondsquared\\.MeterPerSecondSquared", "KilometerPerSecondSquared")
				.replaceAll("millimeterpersecondsquared\\.MeterPerSecondSquared", "MillimeterPerSecondSquared")
				.replaceAll("yardpersecondsquared\\.FeetPerSecondSquared", "YardPerSecondSquared")
				.replaceAll("inchpersecondsquared\\.FeetPerSecondSquared", "InchPerSecondSquared");
		}
		
		// Determine if intermediary path segments should be removed/collapsed
		String[] programNameParts = spaceRemovedName.split("\\.");
		// Only the last two segments are compared, ignoring case, and at most one pair is
		// collapsed per call. For example, "a.b_c.Foot.foot" loses its underscore and then
		// collapses to "a.bc.foot".
		int len = programNameParts.length;
		if (len >= 2) {
			String lastPart = programNameParts[len-1];
			String secondToLastPart = programNameParts[len-2];
			// If they are matching
			if (lastPart.toLowerCase().equals(secondToLastPart.toLowerCase())) {
				// Then create a new program name that does not have the second to last part
				String newPName = new String();
				// Keeps every segment before the duplicated pair, each followed by a dot.
				for (int i = 0; i < len-2; i++) {
					newPName += programNameParts[i] + ".";
				}
				newPName += lastPart;
				spaceRemovedName = newPName;
			}
		}
		return spaceRemovedName;
		
	}
	
	/**
	 * Prints each available category with its member units, or NO MEMBERS when the member list is
	 * null.
	 */
	public static void main(String[] args)
	{
		try
		{
			// Standalone initialization comes before any meta-model lookup.
			Logon.initStandalone();
			List<UnitCategory> categories = UnitMgr.instance().getAvailableCategories();
			for (UnitCategory cat : categories)
			{
				System.out.println(cat.getDisplayName());
				List m = cat.getMemberUnits();
				if (m != null) {
				for (UnitProper p : (List<UnitProper>)m) {
					System.out.println("\t"+p.getDisplayName());
				}
				} else {
					System.out.println("\tNO MEMBERS");
				}
				
			}

			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
