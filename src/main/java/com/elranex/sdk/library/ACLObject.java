package com.elranex.sdk.library;

import com.elranex.common.i18n.IString;

import java.io.Serializable;

/**
 * This is the ACLObject class.
 * It contains methods for operating on ACLObjects.
 */
public class ACLObject implements Serializable
{
    // Define the trace item for this class
    private final static transient Class CLASS = ACLObject.class;

    // Private data members:
    private String accessID;        // User name or '*' for all other or '#' for caller or access of current folder
    private String accessType;      // Access type (NO, RF, RE, MO, AL only)
    private String accessLevel;     // Access level (U - user list, FG - group)
    private int priority;           // Priority (i.e. 1, 2, 3, etc.)

    static final long serialVersionUID = 2744410404489233267L;

    /**
     * Package-private and unvalidated. An object built here has null ID, type and level and
     * priority 0 until the setters run, so getters and toString may see those values.
     */
    ACLObject()
    {
    }
    /**
     * Get AccessID
     * @return the accessID associated with the ACLObject
     */
    public String getAccessID()
    {
        return accessID;
    }

    /**
     * Get AccessType
     * @return the accessType associated with the ACLObject
     */
    public String getAccessType()
    {
        return accessType;
    }

    /**
     * Get AccessLevel
     * @return the accessLevel associated with the ACLObject
     */
    public String getAccessLevel()
    {
        return accessLevel;
    }

    /**
     * Get Priority
     * @return the priority associated with the ACLObject
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * Constructor that creates ACLObject with access id, access type, access
     * level and priority
     * @param _id access id
     * @param _type access type
     * @param _level access level
     * @param _priority priority
     * 
     * @throws ACLObjectException
     */
    public ACLObject(String _id, String _type, String _level, int _priority)
     throws ACLObjectException
    {
        // Each setter validates its argument. The first failure throws, and no partially built
        // object reaches the caller.
        setAccessID(_id);
        setAccessType(_type);
        setAccessLevel(_level);
        setPriority(_priority);
    }

    /**
     * Convert ACLObject to a String, e.g.:
     *    name1::permission1::userType1::priority1
     * @return the string form of this ACLObject
     */
    public String toString()
    {
        // Uses "::" between fields, not the comma format of LibraryACLUtils.aclObjectListToString.
        // This form cannot be parsed by aclStringToObjectList.
        return accessID + "::" + accessType + "::"  + accessLevel+ "::" + priority;
    }

    /**
     * Sets AccessID, requiring it to be legal.
     * @param _id the new access ID
     * @throws ACLObjectException
     */
    public void setAccessID(String _id)
     throws ACLObjectException
    {
        // A legal ID is non-null, non-empty, has no leading or trailing whitespace and contains no
        // comma.
        if (!LibraryACLUtils.isLegalAccessID(_id)) {
            throw new ACLObjectException(new IString(CLASS, 81708,
             "Invalid ACLObject access ID : {0}", _id));
        }
        accessID = _id;
    }

    /**
     * Sets AccessType, requiring it to be legal, AL, MO, RE, NO, or RF.
     * @param _type the new access type
     * @throws ACLObjectException
     */
    public void setAccessType(String _type)
     throws ACLObjectException
    {
        // The match ignores case and a null type never matches, so null is rejected.
        int idx = LibraryACLUtils.indexOf(_type, 
         LibraryACLUtils.ACCESS_TYPE_VALUES);
        if (idx < 0) {
            throw new ACLObjectException(new IString(CLASS, 81284,
             "Invalid ACLObject access type : {0}", _type));
        }
        // Stores the canonical constant rather than the caller's string, e.g. "re" is kept as
        // "RE".
        accessType = LibraryACLUtils.ACCESS_TYPE_VALUES[idx];
    }

    /**
     * Sets AccessLevel, requiring it to be legal, U, or FG.
     * @param _level the new access level
     * @throws ACLObjectException
     */
    public void setAccessLevel(String _level)
     throws ACLObjectException
    {
        // Only "U" and "FG" in any case are accepted. The alias "G" is not in ACCESS_LEVEL_VALUES
        // and is rejected.
        int idx = LibraryACLUtils.indexOf(_level, 
         LibraryACLUtils.ACCESS_LEVEL_VALUES);
        if (idx < 0) {
            throw new ACLObjectException(new IString(CLASS, 54676,
             "Invalid ACLObject access level : {0}", _level));
        }
        accessLevel = LibraryACLUtils.ACCESS_LEVEL_VALUES[idx];
    }

    /**
     * Sets Priority.
     * @param _priority the new priority
     * @throws ACLObjectException
     */
    public void setPriority(int _priority)
     throws ACLObjectException
    {
        // Priorities start at 1, so 0 and negatives are rejected. aclStringToObjectList numbers
        // entries 1, 2, 3 and so on.
        if (_priority <= 0) {
            throw new ACLObjectException(new IString(CLASS, 52735,
             "Invalid ACLObject priority : {0}", new Integer(_priority)));
        }
        priority = _priority;
    }
}
