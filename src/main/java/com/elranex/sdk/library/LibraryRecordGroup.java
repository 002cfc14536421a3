package com.elranex.sdk.library;

import com.elranex.sdk.version.Version;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the version records of one library object. Ordering uses folder path plus object name.
 */
public class LibraryRecordGroup implements Serializable, java.lang.Comparable
{
    private String ID;          // database ID for the group / short name
    private String objectName;  // short name of the fileByteArray.
    private String folderPath;  // path of the package.
    private String description; // description for groups.
    private int type;           // GenomeGroup type that user wants to fetch.
    private String subType;     // GenomeGroup subType that user wants to fetch.
    private Version latestVersion; // latest version of this group
    private String accessRight; // access right of the group
    private List   libRecList;  // the list of library records

    static final long serialVersionUID = 4L;

    public LibraryRecordGroup(String ID, String objectName, String folderPath,
        String description, int type, String subType, List libRecList,
        Version latestVersion, String accessRight)
    {
        // Both ID and objectName are replaced if either one is null, so they never end up half
        // set.
        if (ID != null && objectName != null) {
            this.ID = ID;
            this.objectName = objectName;
        } else {
            this.ID = "INVALID-ID";
            this.objectName = "UNKNOWN";
        }
        if (folderPath != null) {
            this.folderPath = folderPath;
        } else {
            this.folderPath = "";
        }
        if (description != null) {
            this.description = description;
        } else {
            this.description = "";
        }
        this.type = type;
        this.subType = subType;
        // The list is kept by reference, not copied. Later changes through addLibraryRecord are
        // seen by whoever passed it in and by getVersionGroup callers.
        if (libRecList != null) {
            this.libRecList = libRecList;
        } else {
            this.libRecList = new ArrayList();
        }
        if (latestVersion != null) {
            this.latestVersion = latestVersion;
        } else {
            this.latestVersion = Version.UNKNOWN;
        }
        if (accessRight != null) {
            this.accessRight = accessRight;
        } else {
            // A missing right defaults to "NO", the weakest right.
            this.accessRight = LibraryACLUtils.NONE_RIGHT;
        }
    }

    /**
     * Get ID
     * @return ID for this record
     */
    public String getID()
    {
        return ID;
    }

    /**
     * Get object's name
     * @return name of the object
     */
    public String getObjectName()
    {
        return objectName;
    }

    /**
     * Get package's name
     * @return name of the package
     */
    public String getFolderPath()
    {
        return folderPath;
    }

    /**
     * Return folder path, then '.', then object name.
     * If no folder, just returns the object name.
     * @return Folder path, then '.', then object name.
     */
    public String getFolderPathAndObjectName() {
        // Relies on folderPath being non-null. The constructor ensures this, but setPackageName
        // stores null as given. Example: "models" and "beam" give "models.beam".
        return (folderPath.length() < 1)? objectName:
         folderPath + '.' + objectName;
    }

    /**
     * get the name of this item referenced by
     * @return name
     */
    public String getName()
    {
        return objectName;
    }

    /**
     * get the name of this item referenced by
     * @return name
     */
    public String getPackageName()
    {
        return folderPath;
    }

    /**
     * Get the Description
     * @return the Description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Get the type
     * @return the type
     */
    public int getType()
    {
        return type;
    }

    /**
     * Get the subtype
     * @return the subtype (can be null)
     */
    public String getSubtype()
    {
        return subType;
    }

    /**
     * Get the list of library records
     * @return the list of library records
     */
    public List getVersionGroup()
    {
        return libRecList;
    }

    /**
     * Get the version
     * @return the version
     */
    public Version getLatestVersion()
    {
        return latestVersion;
    }

    /**
     * Get the group access rights
     * @return the rights
     */
    public String getAccessRight()
    {
        return accessRight;
    }

    /**
     * Set ID
     * @param id The database ID to set
     */
    public void setID(String id)
    {
        this.ID =  id;
    }

    /**
     * Set object's name
     * @param name The object short name to set
     */
    public void setName(String name)
    {
        this.objectName =  name;
    }

    /**
     * Set package's name
     * @param name The package short name to set
     */
    public void setPackageName(String name)
    {
        this.folderPath =  name;
    }

    /**
     * Set the Description
     * @param description The description to set
     */
    public void setDescription(String description)
    {
        this.description =  description;
    }

    /**
     * Set the type
     * @param type The type to set
     */
    public void setType(int type)
    {
        this.type =  type;
    }

    /**
     * Set the subtype
     * @param subtype The subtype to set
     */
    public void setSubtype(String subtype)
    {
        this.subType =  subtype;
    }

    /**
     * Set the list of library records
     * @param libRecList The list of library records
     */
    public void setVersionGroup(List libRecList)
    {
        this.libRecList =  libRecList;
    }

    /**
     * Set the latest version for this object
     * @param latestVersion The version to set
     */
    public void setLatestVersion(Version latestVersion)
    {
        this.latestVersion =  latestVersion;
    }

    /**
     * Set the group access rights
     * @param accessRight the access rights.
     */
    public void setAccessRight(String accessRight)
    {
        this.accessRight =  accessRight;
    }

    /**
     * Add a newly created LibraryRecord to the version group
     * @param record the libRec to be added to the version group
     */
    public void addLibraryRecord(LibraryRecord record)
    {
        // Appends to the same list object returned by getVersionGroup.
        libRecList.add(record);
    }
    
    /**
     * Returns the folder path and object name of this group.
     * @return the folder path and object name
     */
    public String toString() {
        return this.getFolderPathAndObjectName();
    }

    /**
     * Any object that is not a group compares as equal (0). The Collator follows the default
     * locale, so the order can differ between locales.
     */
    public int compareTo( Object o) {
        if (o instanceof LibraryRecordGroup) {
            return Collator.getInstance().compare(
                this.getFolderPathAndObjectName(),
                ((LibraryRecordGroup)o).getFolderPathAndObjectName());
        } else return 0;
    }

    public String getFullName()
    {

        // Gives the same result as getFolderPathAndObjectName, but also accepts a null folderPath.
        if (folderPath == null || folderPath.length() == 0)
        {
            return objectName;
        }
        else
        {
            return folderPath + "." + objectName;
        }
    }
}
