/*
 * A marker unit for a unit that could not be found. It supplies a localized display name,
 * description and abbreviation through ResMgr, each with an English fallback, reports a factor of
 * 0.0 and belongs to the shared SystemCategory instance. Members it does not override come from
 * StandardUnit.
 */
package com.elranex.sdk.unit.defaults;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.unit.StandardUnit;
import com.elranex.sdk.vars.UnitCategory;
import com.elranex.sdk.vars.UnitException;

/**
 * The UnknownUnit is a stub
 */
public class
UnknownUnit
extends
    StandardUnit
{
    private static final transient Class    CLASS =
        UnknownUnit.class;

    public String
    getDisplayName()
    {
        return ResMgr.getMessage(CLASS, 16961, "UnknownUnit");
    }

    public String
    getDescription()
    {
        return ResMgr.getMessage(CLASS, 51247,
    "A special unit that indicates that the specified unit could not be " +
    "found in the library. Such a case will prevent the model from " +
    "running, and can only be remedied by adding the unit to the library.");
    }

    public String
    getAbbreviation()
    {
        // The abbreviation is a short phrase read from the message table, not a unit symbol.
        return ResMgr.getMessage(CLASS, 3907, "Unit Not Found");
    }

    public int
    getFunction()
    {
        return(2);
    }

    public double
    factor()
    {
        return(0.0);
    }

    public String
    getTypeName()
    {
        return("com.elranex.unit.defaults.not_found.NotFound");
    }

    public UnitCategory
    getCategory()
        throws UnitException
    {
        // The same SystemCategory singleton that Unitless returns, so both units report one
        // category object.
        return(SystemCategory.instance());
    }
}
