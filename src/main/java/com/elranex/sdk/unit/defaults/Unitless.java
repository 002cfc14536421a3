/*
 * A placeholder unit for values that carry no real unit: its symbol is a single space, its factor
 * is 1.0 and conversion into it returns the value untouched. Names and descriptions come from
 * ResMgr with English fallbacks, and the unit belongs to the shared SystemCategory instance.
 */
package com.elranex.sdk.unit.defaults;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.unit.StandardUnit;
import com.elranex.sdk.vars.UnitCategory;
import com.elranex.sdk.vars.UnitException;
import com.elranex.sdk.vars.UnitProper;
import com.elranex.sdk.vars.Value;

/**
 * Unitless is also a stub
 */
public class
Unitless
extends
    StandardUnit
{
    private static final transient Class    CLASS =
        Unitless.class;

    public String
    getDisplayName()
    {
        return ResMgr.getMessage(CLASS, 29825, "None");
    }

    public String
    getDescription()
    {
        return ResMgr.getMessage(CLASS, 8593,
            "The default unit in Isight that serves as a place holder for the unit of a parameter.");
    }

    public String
    getSymbol()
    {
        // The symbol is a single space rather than an empty string.
        return(" ");
    }

    public int
    getFunction()
    {
        return(3);
    }

    public Value
    convertFrom(Value theValue, UnitProper fromUnit)
        throws UnitException
    {
        // fromUnit is ignored and the same Value object comes back, so conversion into this unit
        // is an identity whatever the source unit is.
        return(theValue);
    }

    public double
    factor()
    {
        return(1.0);
    }

    public String
    getTypeName()
    {
        return("com.elranex.unit.defaults.unitless.Unitless");
    }

    public UnitCategory
    getCategory()
        throws UnitException
    {
        // Shares the lazily created SystemCategory singleton with UnknownUnit.
        return(SystemCategory.instance());
    }
}
