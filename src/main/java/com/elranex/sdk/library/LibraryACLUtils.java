package com.elranex.sdk.library;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.resmgr.ResMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This is the LibraryACLUtils class.
 * It contains utility methods and constants for handling ACLObjects
 * and ACL strings.
 */
public class LibraryACLUtils
{
    // Define the trace item for this class
    private final static transient Class CLASS = LibraryACLUtils.class;

    // Private Constructor
    private LibraryACLUtils()
    {
    }

    // Access right codes
    public static final String ALTER_RIGHT      = "AL";
    public static final String MODIFY_RIGHT     = "MO";
    public static final String READ_RIGHT       = "RE";
    public static final String REFERENCE_RIGHT  = "RF";
    public static final String NONE_RIGHT       = "NO";

    // User group index
    public static final String USER_GROUP       = "U";
    public static final String FIPER_GROUP      = "FG";
    /**
     * This alias is not listed in ACCESS_LEVEL_VALUES, so setAccessLevel and indexOf do not accept
     * it.
     */
    public static final String FIPER_GROUP_ALIAS = "G";

    // Text representions of the access rights
    private static final String iAlter     = ResMgr.getMessage( CLASS, 99905, "ALTER");
    private static final String iModify    = ResMgr.getMessage( CLASS, 87942, "MODIFY");
    private static final String iRead      = ResMgr.getMessage( CLASS, 50363, "READ");
    private static final String iRefer     = ResMgr.getMessage( CLASS, 17061, "REFERENCE");
    private static final String iNone      = ResMgr.getMessage( CLASS, 73196, "NONE");

    /**
     * Index-for-index parallel to ACCESS_TYPE_VALUES, which translateACLField relies on. Both
     * arrays must keep the same order and length.
     */
    public static final String[] ACCESS_TYPE_CHOICE = {
                                                        iNone,
                                                        iRefer,
                                                        iRead,
                                                        iModify,
                                                        iAlter};

    // Access right fields
    public static final String[] ACCESS_TYPE_VALUES = {NONE_RIGHT,
                                                       REFERENCE_RIGHT,
                                                       READ_RIGHT,
                                                       MODIFY_RIGHT,
                                                       ALTER_RIGHT};

    /**
     * Comparator to sort ACLObjects by priority.
     */
    private static final Comparator sclPriorityComparator = new Comparator() {
        public int compare( Object o1, Object o2) {
            // Subtraction cannot overflow here: priorities are at least 1 from setPriority, or 0
            // from the no-arg constructor.
            return ((ACLObject) o1).getPriority() -
                    ((ACLObject) o2).getPriority();
        }
    };

    /** access rights for model objects.
    */
    public static final int[] MODEL_OBJ_ACCESS_TYPES = {
                                                    4,
                                                    3,
                                                    2,
                                                    1,
                                                    0
                                                };

    /** access rights for model object versions.
    */
    public static final int[] MODEL_VER_ACCESS_TYPES = {
                                                    2,
                                                    1,
                                                    0
                                                };

    /** access rights for objects other than models.
     */
    public static final int[] OTHER_OBJ_ACCESS_TYPES = {
                                                    4,
                                                    3,
                                                    2,
                                                    0
                                                };
     
    /** access rights for versions of objects other than models.
      */
    public static final int[] OTHER_VER_ACCESS_TYPES = {
                                                    2,
                                                    0
                                                };

    // Text representions of the access level
    private static final String iUser      = ResMgr.getMessage( CLASS, 217, "USER");
    private static final String iGroup     = ResMgr.getMessage( CLASS, 79046, "GROUP");

    /**
     * Parallel to ACCESS_LEVEL_VALUES: index 0 is user, index 1 is group.
     */
    public static final String[] ACCESS_LEVEL_CHOICE = {
                                                        iUser,
                                                        iGroup
                                                        };

    // Access level fields
    public static final String[] ACCESS_LEVEL_VALUES = {USER_GROUP,
                                                        FIPER_GROUP                 
                                                        };

    /**
     * Special access ID representing the caller's proxy (Only use on the Frontend)
     */
    public static final String ACCESS_ID_CALLER_PROXY = "#";

    /**
     * Special access ID representing all other users (Only use on the Frontend)
     */
    public static final String ACCESS_ID_ALL_OTHER_USERS = "*";

    public static boolean isLegalAccessID( String _accessID)
    {
        // For example, null, "" and " bob" are rejected because the trimmed length must equal the
        // full length.
        if (_accessID == null || _accessID.length() <= 0 ||
         _accessID.trim().length() != _accessID.length()) {
            return false;
        }
        // Commas separate fields in ACL strings, so an ID containing one could not be parsed back.
        return _accessID.indexOf( ',') < 0;
    }

    public static int indexOf( String _key, String[] _choices)
    {
        // Scans from the end and returns the first match found, ignoring case. A null key never
        // matches and gives -1.
        for( int i = _choices.length; --i >= 0; ) {
            if( _choices[i].equalsIgnoreCase( _key)) {
                return i;
            }
        }
        return -1;
    }

    public static int aclCompare( String _right1, String _right2)
    {
        // A positive result means the first right is stronger, e.g. "AL" vs "RE" gives 4 - 2 = 2.
        // An unknown right counts as -1, below "NO".
        return indexOf( _right1, LibraryACLUtils.ACCESS_TYPE_VALUES) -
         indexOf( _right2, LibraryACLUtils.ACCESS_TYPE_VALUES);
    }

    public static String translateACLField( String _srcValue,
                                            String[] _srcUniverse,
                                            String[] _tgtUniverse)
    {
        int idx = indexOf( _srcValue, _srcUniverse);
        // An unknown value gives "" rather than an exception. For example, "MO" mapped from
        // ACCESS_TYPE_VALUES to ACCESS_TYPE_CHOICE gives the localized MODIFY text.
        return (idx >= 0)? _tgtUniverse[ idx]: "";
    }

    /**
     * Translate the string passed in to an ACL object list.
     * The format for the String is:<br>
     * name,accessType,accessLevel(,name,accessType,accessLevel)...<br>
     * Priorities will be assigned based on where in the list the entry occurs.
     * @param _strObjectList the string to translate into ACLs
     * @throws ACLObjectException if unable to process the string passed in
     * @return a list of ACLObjects, sorted by priority
     */
    public static List<ACLObject> aclStringToObjectList( String _strObjectList)
     throws ACLObjectException
    {
        List aclObjectList = new ArrayList();
        // Null input gives an empty list, and so does "", which has zero tokens.
        if( _strObjectList != null) {
            // StringTokenizer skips empty fields, so "a,,RE,U" yields three tokens. Only
            // whitespace-only names reach the check below.
            StringTokenizer strTokenizer = new StringTokenizer( _strObjectList, ",");
            // Every entry needs exactly name, permission and level. For example, 6 tokens make 2
            // entries, while 4 tokens are rejected.
            if( strTokenizer.countTokens() % 3 == 0) {
                String userName, permission, type;
                // Priority follows position: "bob,RE,U,*,NO,U" gives bob priority 1 and * priority
                // 2.
                int priority = 1;
                while( strTokenizer.hasMoreTokens() )
                {
                    userName = strTokenizer.nextToken().trim();
                    permission = strTokenizer.nextToken().trim();
                    type = strTokenizer.nextToken().trim();
                    if (userName.length() < 1) {
                        throw new ACLObjectException(new IString(CLASS,
                         49336, "Cannot translate to ACL - no name given in term: ({0},{1},{2})",
                         userName, permission, type));
                    }
                    aclObjectList.add( new ACLObject( userName, permission, 
                     type, priority++ ));
                }
            } else {
                throw new ACLObjectException(new IString(CLASS, 38435,
                 "Cannot translate to ACL - string is not a list of (name,permission,type) terms: {0}",
                 _strObjectList));
            }
        }
        return aclObjectList;
    }

    /**
     * Translate the list of ACL object entries to a single string.
     * The format for the String is:<br>
     * name,accessType,accessLevel(,name,accessType,accessLevel)...<br>
     * Entries are written in order of priority.
     * @param _aclObjectList the list of ACL objects to translate
     * @return an ACL string
     */
    public static String aclObjectListToString( List<ACLObject> _aclObjectList)
    {
        StringBuffer sbACLString = new StringBuffer();
        String separator = "";
        // Sorts a copy, so the caller's list keeps its order. Priorities are not written out, so
        // gaps such as 2 and 5 come back as 1 and 2 when the string is parsed again.
        List aclSortedByPriority = aclSortedByPriority( _aclObjectList);
        for( Iterator i = aclSortedByPriority.iterator(); i.hasNext();) {
            ACLObject ao = (ACLObject) i.next();
            // The separator is empty before the first entry only, so no leading comma is written.
            // An empty list gives "".
            sbACLString.append( separator);
            separator = ",";
            sbACLString.append( ao.getAccessID());
            sbACLString.append( separator);
            sbACLString.append( ao.getAccessType());
            sbACLString.append( separator);
            sbACLString.append( ao.getAccessLevel());
        }
        return sbACLString.toString();
    }

    public static List<ACLObject> aclSortedByPriority( List<ACLObject> _aclList)
    {
        List traversalList = new ArrayList();
        traversalList.addAll( _aclList);
        // Collections.sort is stable, so entries with equal priority keep their input order.
        Collections.sort( traversalList, sclPriorityComparator);
        return traversalList;
    }
}
