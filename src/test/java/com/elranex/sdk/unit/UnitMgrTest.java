/*
 * Tests UnitMgr against the unit meta-models available after a standalone logon. Its main method
 * must print each category with its units tab-indented below it, and no "Unit Category" heading.
 * The lookups tell proper units, categories, unitless and unknown names apart, and kinship holds
 * only within a category. UnitProper.convertFrom must convert within a category, leave its
 * argument unchanged and refuse a unit from another category.
 */
package com.elranex.sdk.unit;

import static org.junit.jupiter.api.Assertions.*;

import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.UnitException;
import com.elranex.sdk.vars.UnitProper;
import com.elranex.system.sdk.datatype.RealValue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Units of the shipped unit meta-models: listing, lookups and conversions.
 */
class UnitMgrTest
{
    @BeforeAll
    static void start() throws Exception
    {
        Logon.initStandalone();
    }

    @Test
    void mainListsEveryCategoryWithItsUnits()
    {
        // System.out is swapped for a buffer while main runs and restored in finally, so a failure
        // inside main cannot leave output redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            UnitMgr.main(new String[0]);
        }
        finally {
            System.setOut(out);
        }
        String s = buf.toString();
        // Each category name ends its line and each unit follows on a tab-indented line.
        // "Length\n\tCentimeter\n" requires Centimeter to come directly after its category.
        for (String expected : new String[] { "Length\n\tCentimeter\n", "\tMeter\n", "Temperature\n", "\tFahrenheit\n",
            "Mass\n", "Time\n", "Velocity\n", "SystemCategory\n" })
            assertTrue(s.contains(expected), expected + " missing in:\n" + s);
        assertFalse(s.contains("Unit Category"), s);
    }

    @Test
    void lookupsAndKinds() throws Exception
    {
        UnitMgr mgr = UnitMgr.instance();
        assertTrue(mgr.isUnitProper("com.elranex.unit.length.Inch"));
        assertTrue(mgr.isUnitCategory("com.elranex.system.unit.length"));
        assertTrue(mgr.isUnitless("com.elranex.unit.defaults.unitless.Unitless"));
        // Furlong is reported as unknown, while Inch counts as a proper unit.
        assertTrue(mgr.isUnitUnknown("com.elranex.unit.length.Furlong"));
        assertEquals("km", mgr.getUnitProper("com.elranex.unit.length.Kilometer").getSymbol());
        assertEquals("com.elranex.unit.length.Meter",
            mgr.getUnitCategory("com.elranex.system.unit.length").getBaseUnit().getTypeName());
        // Kinship holds between two lengths and fails between a length and a mass.
        assertTrue(mgr.verifyKinship("com.elranex.unit.length.Foot", "com.elranex.unit.length.Mile"));
        assertFalse(mgr.verifyKinship("com.elranex.unit.length.Foot", "com.elranex.unit.mass.Pound"));
    }

    @Test
    void conversionsThroughTheBaseUnitAndKelvin() throws Exception
    {
        UnitMgr mgr = UnitMgr.instance();
        UnitProper m = mgr.getUnitProper("com.elranex.unit.length.Meter");
        UnitProper km = mgr.getUnitProper("com.elranex.unit.length.Kilometer");
        RealValue v = new RealValue(2.5);
        // Converting 2.5 km gives 2500 m. The next assertion shows v is still 2.5, so convertFrom
        // returns a new value and does not change its argument.
        assertEquals(2500.0, m.convertFrom(v, km).getAsReal(), 1e-9);
        assertEquals(2.5, v.getAsReal(), 0.0);
        // One foot converts to 0.3048 m, checked to within 1e-12.
        assertEquals(0.3048, m.convertFrom(new RealValue(1.0), mgr.getUnitProper("com.elranex.unit.length.Foot")).getAsReal(), 1e-12);
        UnitProper c = mgr.getUnitProper("com.elranex.unit.temperature.Celsius");
        UnitProper f = mgr.getUnitProper("com.elranex.unit.temperature.Fahrenheit");
        // Temperatures need an offset as well as a factor: 100 C is 212 F, -40 is the same on both
        // scales, and 0 C is 273.15 K.
        assertEquals(212.0, f.convertFrom(new RealValue(100.0), c).getAsReal(), 1e-9);
        assertEquals(-40.0, c.convertFrom(new RealValue(-40.0), f).getAsReal(), 1e-9);
        assertEquals(273.15, mgr.getUnitProper("com.elranex.unit.temperature.Kelvin").convertFrom(new RealValue(0.0), c).getAsReal(), 1e-9);
        // Converting grams to meters crosses categories and throws UnitException.
        assertThrows(UnitException.class, () -> m.convertFrom(new RealValue(1.0), mgr.getUnitProper("com.elranex.unit.mass.Gram")));
    }
}
