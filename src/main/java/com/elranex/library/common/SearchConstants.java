/*
 * Holds the shared constants for library search and browse: numeric library type codes, SQL
 * comparison operators and boolean joiners, search mode tags, the names of four tables and their
 * columns, delimiter characters and metamodel type names. Every member is an interface field and
 * so implicitly public, static and final. Code reads them by name or by implementing the
 * interface, and nothing here computes or checks a value.
 */
package com.elranex.library.common;

/**
 * Constants used by library search and browse.
 */
public interface SearchConstants {
    /*
    uploadFile constants
    */
    public static final int LIB_TYPE_NONE = 0;
    /**
     * Real library type codes run from 1 to 6, and LIB_TYPE_NONE (0) sits outside that range.
     */
    public static final int LIB_TYPE_MODEL = 1;
    public static final int LIB_TYPE_METAMODEL = 2;
    public static final int LIB_TYPE_JAR = 3;
    public static final int LIB_TYPE_LIB = 4;
    public static final int LIB_TYPE_PROG = 5;
    public static final int LIB_TYPE_DATA = 6;

    /**
     * Lists the six real library types in code order, so a loop over it visits 1 through 6 and
     * never LIB_TYPE_NONE. A new type has to be added here as well as declared above. The array
     * reference is final, but any caller can still overwrite its elements.
     */
    public static final int[] LIB_TYPE_LIST = new int[]{LIB_TYPE_MODEL,
            LIB_TYPE_METAMODEL,
            LIB_TYPE_JAR,
            LIB_TYPE_LIB,
            LIB_TYPE_PROG,
            LIB_TYPE_DATA};

    /*
    Operators
    */
    public static final String OPR_LIKE = "LIKE";
    /**
     * The operator values are SQL text. BETWEEN takes two operands, while each of the others takes
     * one.
     */
    public static final String OPR_NOTLIKE = "NOT LIKE";
    public static final String OPR_BETWEEN = "BETWEEN";
    public static final String OPR_GREATERTHAN = ">";
    public static final String OPR_LESSTHAN = "<";
    public static final String OPR_GREATERTHANEQUALTO = ">=";
    public static final String OPR_LESSTHANEQUALTO = "<=";
    public static final String OPR_EQUALTO = "=";
    public static final String OPR_NOTEQUALTO = "!=";

    /*
    Boolean Operators
    */
    public static final int AND = 1;
    /**
     * Unlike the operators above, the boolean joiners are int codes rather than SQL words.
     */
    public static final int OR = 2;

    /**
     * mode is used with search to identify type of search to perform
     */
    public static final String KEYWORD = "KEYWORD";
    /**
     * FROM_BROWSE holds the text BROWSE, not its own name, so comparisons have to use the
     * constant.
     */
    public static final String FROM_BROWSE = "BROWSE";
    public static final String FROM_SEARCH = "SEARCH";

    /*
    GLOBAL TABLE NAMES
    */
    public static final String TBL_OBJECTMASTER = "OBJECTMASTER";
    public static final String TBL_OBJECTVERSIONMASTER = "OBJECTVERSIONMASTER";
    public static final String TBL_OBJECTNAMEVALUE = "OBJECTNAMEVALUE";
    public static final String TBL_OBJECTREFERENCELIST = "OBJECTREFERENCELIST";

    /*
    OBJECTMASTER COLUMNS
    */
    public static final String COL_OM_OBJECTID = "OBJECTID";
    public static final String COL_OM_OBJECTNAME = "OBJECTNAME";
    public static final String COL_OM_PACKAGENAME = "PACKAGENAME";
    public static final String COL_OM_OBJECTTYPE = "OBJECTTYPE";
    public static final String COL_OM_OBJECTSUBTYPE = "OBJECTSUBTYPE";
    public static final String COL_OM_DESCRIPTION = "DESCRIPTION";

    /*
    OBJECTVERSIONMASTER COLUMNS
    */
    public static final String COL_OVM_OBJECTID = "OBJECTID";
    /**
     * The version column is named OBJECTVERSION, and OBJECTVERSIONID is a separate column.
     */
    public static final String COL_OVM_VERSIONID = "OBJECTVERSION";
    public static final String COL_OVM_DESCRIPTION = "DESCRIPTION";
    public static final String COL_OVM_CREATEDATE = "CREATEDATE";
    public static final String COL_OVM_AUTHOR = "AUTHORID";
    public static final String COL_OVM_INTERNALLOCATIONID = "INTERNALLOCATIONID";
    public static final String COL_OVM_OBJECTVERSIONID = "OBJECTVERSIONID";

    /*
    OBJECTNAMEVALUE COLUMNS
    */
    public static final String COL_ONV_OBJECTID = "OBJECTID";
    /**
     * OBJECTNAMEVALUE uses the same OBJECTID, OBJECTVERSION and OBJECTVERSIONID column names as
     * OBJECTVERSIONMASTER.
     */
    public static final String COL_ONV_VERSIONID = "OBJECTVERSION";
    public static final String COL_ONV_ATTRIBUTENAME = "ATTRIBUTENAME";
    public static final String COL_ONV_ATTRIBUTEVALUE = "ATTRIBUTEVALUE";
    public static final String COL_ONV_OBJECTVERSIONID = "OBJECTVERSIONID";

    /*
    OBJECTREFERENCELIST COLUMNS
    */
    public static final String COL_ORL_OBJECTVERSIONID = "OBJECTVERSIONID";
    public static final String COL_ORL_OBJECTREFERENCE = "OBJECTREFERENCE";


    /*
    DELIMITERs
    */
    public static final String DELIMITER = "@";
    public static final String SEPARATOR = "#";

    /*
    OTHERS
    */
    public static final String COL_OMVV_ID = "ID";
    /**
     * Both ID constants hold the same column name, ID.
     */
    public static final String COL_ONVV_ID = "ID";

    public static final String PLUGIN_NAME = "ptn";

    public static final String MM_NAME = "mmtype";
    public static final String MM_TYPE_COMPONENT = "component";
    public static final String MM_TYPE_DATATYPE = "datatype";
    /**
     * The plug-in type value contains a hyphen, unlike the other type names.
     */
    public static final String MM_TYPE_PLUGIN = "plug-in";
    public static final String MM_TYPE_VISUAL = "visual";
    public static final String MM_TYPE_UNIT = "unit";
    public static final String MM_TYPE_LIMIT = "limit";

    /**
     * Lists all six metamodel type names in declaration order, and its elements stay writable like
     * those of LIB_TYPE_LIST.
     */
    public static final String[] MM_TYPE_LIST = new String[]{MM_TYPE_COMPONENT,
            MM_TYPE_DATATYPE,
            MM_TYPE_PLUGIN,
            MM_TYPE_VISUAL,
            MM_TYPE_UNIT,
            MM_TYPE_LIMIT};

    public static final String FILE_NAME = "filename";
    /**
     * In java.text.SimpleDateFormat terms this is a two-digit month, a two-digit day and a
     * four-digit year, month first. Lowercase mm would mean minutes instead.
     */
    public static final String SEARCH_DATE_FORMAT = "MM-dd-yyyy";
}
