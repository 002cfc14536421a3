package com.elranex.sdk.unit.defaults;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.unit.StandardUnitCategory;
import com.elranex.sdk.unit.UnitMgr;
import com.elranex.sdk.vars.Unit;
import com.elranex.sdk.vars.UnitCategory;
import com.elranex.sdk.vars.UnitException;
import com.elranex.sdk.vars.UnitProper;

/**
 * SystemCategory contains the Unitless and UnknownUnit units.
 * The category itself is com.elranex.system.unit.UnitCategory.
 * The Unitless unit is com.elranex.unit.defaults.unitless.Unitless.
 * The UnknownUnit is com.elranex.unit.defaults.not_found.NotFound.
 */
public class
SystemCategory
extends
    StandardUnitCategory
{
    private static final transient Class    CLASS =
        SystemCategory.class;

    /**
     * Created lazily by instance(). Unitless and UnknownUnit both return this one object from
     * getCategory().
     */
    private static UnitCategory             singleInstance = null;
                                        
    public String
    getDisplayName()
    {
        return ResMgr.getMessage(CLASS, 6227, "SystemCategory");
    }

    public String
    getDescription()
    {
        return ResMgr.getMessage(CLASS, 39032,
        "The default unit category in Isight and Fiper that holds the internal Unitless and UnknownUnit units.");
    }

    public String
    getTypeName()
    {
        return("com.elranex.unit.defaults.Defaults");
    }

    /**
     * Returns the fixed "hidden" category com.elranex.system.unit.UnitCategory,
     * inside which the other defaults are contained.
     */
    public UnitCategory
    getCategory()
        throws UnitException
    {
        // Looks the category up by name through UnitMgr on each call instead of returning this
        // object.
        return(UnitMgr.instance().getUnitCategory("com.elranex.system.unit.UnitCategory"));
    }

    /**
     * The base unit for <i>this</i> unit category is always set to "unitless".
     */
    public UnitProper
    getBaseUnit()
        throws UnitException
    {
        // The base is the unitless unit, even though this category also holds the not-found unit.
        return(UnitMgr.instance().unitless());
    }

    /**
     * Returns true if the specified unit is in the category "defaults",
     * and false otherwise.  The defaults category only includes the
     * units "unitless" and "notFound".
     */
    public boolean
    contains(Unit theUnit)
        throws UnitException
    {
        // Any failure returns false instead of propagating, including a null theUnit (its equals
        // call throws) or a failed UnitMgr lookup. Both lookups run before either result is
        // tested.
        try {
            boolean unitless = theUnit.equals(UnitMgr.instance().unitless());
            boolean notFound = theUnit.equals(UnitMgr.instance().unitNotFound());
            return(unitless || notFound);
        } catch (Throwable ex) {
            return(false);
         }
    }

    public static UnitCategory
    instance()
    {
        // The first call creates the object, and every later call returns that same object.
        if (singleInstance == null) {
            singleInstance = new SystemCategory();
        }
        return(singleInstance);
    }
}
