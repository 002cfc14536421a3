package com.elranex.sdk.generator.models;

import com.elranex.sdk.generator.SDKDescription;
import com.elranex.sdk.generator.SourceFile;

import java.io.File;
import java.util.ArrayList;

public abstract class AbstractUnitDescription extends SDKDescription
{
    /**
     * A unit description is either a single unit or a category that groups child units.
     * isUnitProper and isUnitCategory tell the two apart.
     */
    public static final int UNIT_PROPER = 0;
    public static final int UNIT_CATEGORY = 1;

    /**
     * Uses the same id, 103, as the component and plug-in executor properties.
     */
    public static final int ID_EXECUTOR = 103;
    public static final int ID_ABBR = 301;

    public static final int ID_CONVERSION_FACTOR = 302;

    public static final int ID_TAGS = 303;

    public static final int ID_BASE_UNIT = 311;

    //! List of children units this category has
    public static final int ID_DESCENDENTS = 312;

    public static final int ID_PARENT_CATEGORY = 321;

    public static final String DEFAULT_EDITOR = "";

    public static final String DEFAULT_UNIT_EXECUTOR = "com/elranex/sdk/unit/StandardUnit.class";

    public static final String DEFAULT_CATEGORY_EXECUTOR = "com/elranex/sdk/unit/StandardUnitCategory.class";

    public int getType()
    {
        return 5;
    }

    public String getTypeName()
    {
        return SDKDescription.TYPENAME_UNIT;
    }

    public abstract void setAsUnitProper();

    public abstract void setAsUnitCategory();

    public abstract boolean isUnitProper();

    public abstract boolean isUnitCategory();

    public abstract SourceFile getExecutorClass();

    public abstract void setExecutorClass(SourceFile file);

    public abstract void setExecutorClassDefaultUnit();

    public abstract void setExecutorClassDefaultCategory();

    public abstract String getBaseUnit();

    public abstract void setBaseUnit(String baseUnit);

    public abstract ArrayList<File> getDescendents();

    public abstract void setDescendents(ArrayList<File> descendentList);

    public abstract String getAbbreviation();

    public abstract void setAbbreviation(String abbr);

    public abstract double getConversionFactor();

    public abstract void setConversionFactor(double ratio);

    public abstract String getTags();

    public abstract void setTags(String tags);

    /**
     * Generates the SDK full name by reformatting the user provided input name
     * and package into a proper SDK based name.
     * @param name a name as defined by the user
     * @param packageName a package as defined by the user
     * @return fully, formatted sdk name
     */
    static public String generateFullName(String name, String packageName) {
        // A null name or package gives an empty string, never null.
        String fullSDKName = "";
        // Only plain spaces are removed, and they are removed before the package is rewritten. For
        // example, "Meter Per Second" in "com.elranex.system.unit.length" gives
        // "com.elranex.unit.length.MeterPerSecond".
        if (name != null && packageName != null) {
            // remove spaces
            String sdkUnitName = name.replaceAll(" ", "");
            // replaceAll takes a regular expression, so each dot in the pattern matches any
            // character, not only a literal dot.
            String sdkPackageName = packageName.replaceAll(" ", "").replaceAll("elranex.system.unit", "elranex.unit");
            fullSDKName = sdkPackageName + "." + sdkUnitName;
        }
        return fullSDKName;
    }

}
