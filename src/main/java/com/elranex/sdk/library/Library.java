package com.elranex.sdk.library;

import com.elranex.library.component.SearchClause;
import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.pse.PSEStatusListener;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.version.Version;

import java.awt.Frame;
import java.util.List;

/**
 * This is the standard Library interface. All Library implementations
 * implement this interface. This interface defines the methods used to
 * interface with the library.
 *
 */
public interface Library
{
    /**
     * Interface fields are implicitly public, static and final, so every Library implementation
     * and caller shares this one value of 2000 and can use descMax unqualified. It is a
     * compile-time constant, so other classes copy the value in when they are compiled. After a
     * change, classes built against the old value keep using it until they are recompiled.
     */
    public final static int descMax = 2000;

    /**
     * Move an object from the source folder to the destination folder.
     * @param name  the object name to move
     * @param version  the version of the object to move
     * @param destination the destination folder path.
     * @throws LibraryException
     */
    public void move(String name, Version version, String destination) throws LibraryException;

    /**
     * Move an object from the source folder to the destination folder.
     * @param name  the object name to move, this version is the most
     *              current version of the object (not necessarily the
     *              latest version of the object).
     * @param destination the destination folder path.
     * @throws LibraryException
     */
    public void move(String name, String destination) throws LibraryException;
 
    /**
     * Copy an object from the source folder to the destination folder.
     * @param name  the object name to copy
     * @param version  the version of the object to copy
     * @param destination the destination folder path.
     * @throws LibraryException if can not apply copy command.
     */
    public void copy(String name, Version version, String destination) throws LibraryException;

    /**
     * Copy an object from the source folder to the destination folder.
     * @param name the object name to copy, this version is the most
     *              current version of the object (not necessarily the
     *              latest version of the object).
     * @param destination the destination folder path.
     * @throws LibraryException if can not apply copy command.
     */
    public void copy(String name, String destination) throws LibraryException;

    /**
     * Delete an object with a specific version exists in library
     * @param name  name of the object.
     * @param version  version of the object.
     * @throws LibraryException
     */
    public void delete(String name, Version version) throws LibraryException;

    /**
     * Deletes an object. All versions of the object will be deleted. Security
     * permissions will apply.
     * @param name  name of the object.
     * @throws LibraryException
     */
    public void delete(String name) throws LibraryException;

    /**
     * Fetches a item from the library. It starts by searching for
     * the id.name_version, "id.name_default", id.name.
     * id may be a Project, Block, BMF, Password file, etc.
     * Specifying version is optional
     * @param id the name of the object to fetch
     * @param version the version of the object to fetch, or null to
     * fetch the most recent version in the system.
     * @param followRefs follow reference links upon fetch
     * @return LibraryRecord a Library Record
     * @throws LibraryException
     */
    public LibraryRecord fetch(String id, Version version,
        boolean followRefs) throws LibraryException;

    /**
     * Check if (user management) access rights are supported by the library
     * @return boolean true if access rights are supported
     * @throws LibraryException
     */
    public boolean isAccessRightsSupported() throws LibraryException;

    /**
     * Returns the current user access rights for the object named.
     * @param name  name of the version group.
     * @return the string representing access rights for the
     * current user.
     * @throws LibraryException
     */
    public String checkAccessRights(String name) throws LibraryException;

    /**
     * Returns the current user access rights for object with name, version.
     * @param name  name of the version group.
     * @param version  the version of the object.
     * @return the string representing access rights for the
     * current user.
     * @throws LibraryException
     */
    public String checkAccessRights(String name,Version version)
        throws LibraryException;

    /**
     * Manage access rights for the object named.
     * @param name name of the version group.
     * @param aclObjectList the association list of the acl assigned to the object
     * @throws LibraryException
     */
    public void manageAccessRights(String name, List aclObjectList)
        throws LibraryException;

    /**
     * Manage access rights for the object named with version
     * @param name name of the version group.
     * @param version version of the object that the acl list applied to
     * @param aclObjectList the association list of the acl assigned to the object
     * @throws LibraryException
     */
    public void manageAccessRights(String name, Version version, List aclObjectList)
        throws LibraryException;
    
    /**
     * Called when an existing user is renamed
     * @param oldID  the original ID
     * @param newID  the new ID to use
     * @throws LibraryException
     */
    public void renameUserInACL(String oldID, String newID) throws LibraryException;

    /**
     * Add the defaultACL string to the folder's defaultACL string if it does not already exist
     * @param folder Name of the folder that requesting to add default ACL
     * @param priority priority number for ACL string
     * @param id default user ID for ACL string
     * @param accessType access type for ACL string
     * @param accessLevel access level for ACL string
     * @return none
     * @throws LibraryException
     */
    public void addDefaultACL(String folder, int priority, String id, String accessType, String accessLevel) throws LibraryException;

    /**
     * Remove the defaultACL string from the folder's defaultACL string if it exist
     * @param folder Name of the folder that requesting to remove default ACL
     * @param priority priority number for ACL string
     * @param id default user ID for ACL string
     * @param accessType access type for ACL string
     * @param accessLevel access level for ACL string
     * @return none
     * @throws LibraryException
     */
    public void removeDefaultACL(String folder, int priority, String id, String accessType, String accessLevel) throws LibraryException;
	
    /**
     * Retrieve the accesstype of current user on the given folder
     * @param folderPath dot-delimited path, without leading dot, of the folder
     * @return String accesstype given by caller
     * @throws LibraryException
     */
    public String checkFolderAccessRights(String folderPath) throws LibraryException;

    /**
     * Retrieve the accesslist of given folder
     * @param folderPath dot-delimited path, without leading dot, of the folder
     * @return List accesslist of given folder
     * @throws LibraryException
     */
    public List getFolderAccessList(String folderPath) throws LibraryException;

    /**
     * Set the accesslist to the given folder
     * @param folderPath dot-delimited path, without leading dot, of the folder
     * @param aclList ACL list assigned to the given folder
     * @return none
     * @throws LibraryException
     */
    public void setFolderAccessList(String folderPath, List aclList) throws LibraryException;

    /**
     * Retrieve the accesslist of a given object (the latest version)
     * @param name     name of the version group
     * @return List accesslist of the given object
     * @throws LibraryException
     */
    public List getObjectAccessList(String name) throws LibraryException;

    /**
     * Retrieve the access list of a given object with specific version
     * @param name    name of the version 
     * @param version version of the object
     * @return List accesslist of the given object
     * @throws LibraryException
     */
    public List getObjectAccessList(String name, Version version) throws LibraryException;

    /**
     * Retrieve the defaultACL of a given folder
     * @param folderPath dot-delimited path, without leading dot, of the folder
     * @return List accesslist of the defaultACL
     * @throws LibraryException
     */
    public List getDefaultACL(String folderPath) throws LibraryException;

    /**
     * Set the defaultACL of a given folder
     * @param aclList ACL list assigned to the given folder
     * @param folderPath dot-delimited path, without leading dot, of the folder
     * @return none
     * @throws LibraryException
     */
    public void manageDefaultACL(List aclList, String folderPath) throws LibraryException;

    /**
     * Finds the assigned access type associated with the given System Role
     * @param systemRole System Role
     * @return String corresponding to the user's access
     * @throws LibraryException
     */
    public String getAccessTypeinSystemRole(String systemRole) throws LibraryException;

    /**
     * Add a group of user(s) to library
     * @param groupName Name of the group
     * @param groupDescription Group description
     * @return none
     * @throws LibraryException
     */
    public void addGroup(String groupName, String groupDescription)throws LibraryException;

    /**
     * Remove a group of user(s) from library
     * @param groupName Name of the group
     * @return none
     * @throws LibraryException
     */
    public void removeGroup(String groupName)throws LibraryException;

    /**
     * Update list of user(s) to a group in library for given group name
     * @param groupName Name of the group
     * @param memberAry Array of user names
     * @return none
     * @throws LibraryException
     */
    public void addMember(String groupName,List memberAry)throws LibraryException;

    /**
     * Update list of user(s) to a group in library for given group name
     * @param groupName Name of the group
     * @param memberAry Array of user names
     * @return none
     * @throws LibraryException
     */
    public void removeMember(String groupName,List memberAry)throws LibraryException;

    /**
     * Check whether group was used in any acl/defaultACL
     * @param groupName Name of the group
     * @param userName  Name of the user
     * @return none
     * @throws LibraryException
     */
    public void checkGroupACLStatus(String groupName, String userName)throws LibraryException;

    /**
     * Update list of user/group
     * @param groupOldName Original name of the group 
     * @param groupInfoList List of user(s) assigned to the group
     * @return none
     * @throws LibraryException
     */
    public void manageGroup(String groupOldName, List groupInfoList)throws LibraryException;

    /**
     * Retrieve all of user groups defined in the Library Management, the order of groups specified same as Library Management
     * @return List of user groups
     * @throws LibraryException
     */
    public List getAllGroups()throws LibraryException;

    /**
     * Retrieve members of a given group
     * @return List of members
     * @throws LibraryException
     */
    public List getAllMembersOfGroup(String groupName)throws LibraryException;
    
    /**
     * Creates the specified folder within the library.
     * @param folderPath dot-delimited path, without leading dot, of the folder
     * @return none
     * @throws LibraryException
     */
    public void createFolders(String folderPath) throws LibraryException;

    /**
     * Move the specified folder to another folder within the library.
     * @param sourcePath dot-delimited path, without leading dot, of the source folder
     * @param targetPath dot-delimited path, without leading dot, of the target folder
     * @return none
     * @throws LibraryException
     */
    public void moveFolder(String sourcePath, String targetPath) throws LibraryException;

    /**
     * Copy the specified folder to another folder within the library.
     * @param sourcePath dot-delimited path, without leading dot, of the source folder
     * @param targetPath dot-delimited path, without leading dot, of the target folder
     * @return none
     * @throws LibraryException
     */
    public void copyFolder(String sourcePath, String targetPath) throws LibraryException;

    /**
     * Rename the specified folder to another folder name within the library.
     * @param oldSpec dot-delimited path, without leading dot, of the source folder
     * @param newSpec dot-delimited path, without leading dot, of the target folder
     * @return none
     * @throws LibraryException
     */
    public void renameFolder(String oldSpec, String newSpec) throws LibraryException;

    /**
     * Delete the specified folder within the library.
     * @param folderPath dot-delimited path, without leading dot, of the folder
     * @return none
     * @throws LibraryException
     */
    public void deleteFolder(String folderPath) throws LibraryException;

    /**
     * Check a file into library.
     * @param name  name of the GenomeGroup
     * @param version version of the GenomeGroup
     * @param type type of the GenomeGroup
     * @param subtype sub-type of the GenomeGroup
     * @param author author of the GenomeGroup
     * @param description description of the GenomeGroup
     * @param references referece list of the GenomeGroup
     * @param aclObjectList list of ACL objects applied to the GenomeGroup
     * @param fileByteArray array of the GenomeGroup to be published
     * @param attributes ProductDefinition's attributes
     */
    public void publish(String name, Version version, int type,
        String subtype, String author, String description,
        String[][] references, List aclObjectList,
        byte[] fileByteArray,String[][] attributes) throws LibraryException;

    /**
     * @param pi This PublishInfo bean info contains all the info needed for
     *           a publish.
     * @throws LibraryException
     */
    public void publish( PublishInfo pi)
        throws LibraryException;

    /**
     * Update name-value pair attributes of an object in the library
     * @param name  a version group name
     * @param version specific version of the version group
     * @param attributes  name-value pair attrubutes of the object
     * @throws LibraryException exception
     */
    public void updateAttributeList(String name, Version version, String[][] attributes)
      throws LibraryException;

    /**
     * Finds objects in the library that match the specified name-value pair lists.
     * @param names  list of attribute names.
     * @param values list of corresponding values.
     * @throws LibraryException
     */
    public List find(List names, List values) throws LibraryException;

    /**
     * Get hierarchical folder tree
     * @return a list of folders and packages created in the given library
     * @throws LibraryException
     */
    public List getHierarchyTree() throws LibraryException;

    /**
     * Get a reference list of certain module object that were published into Library
     * @param name  name of the package
     * @param version version of the package
     * @return the reference list of the module object
     * @throws LibraryException
     */
    public List getReferenceList(String name, Version version)
      throws LibraryException;

    /**
     * Find library records in the Library which reference the given object
     * @param name    name of the object
     * @param version version of the object
     * @return reference list which include the referenced object
     * @throws LibraryException
     */
    public List findByReference(String name, Version version) throws LibraryException;

    /**
     * Find library records in the Library with specific folder name
     * @param folderName   folder name string
     * @return List of library records
     * @throws LibraryException
     */
    public List findByFolderName(String folderName) throws LibraryException;

    /**
     * Finds objects in the library that match the given search criteria
     * @param searchClause  SearchClause containing search criteria
     * @throws LibraryException
     */
    public List advancedFind(SearchClause searchClause) throws LibraryException;

    /**
     * Update a group description
     * @param groupName  Group name
     * @param description  Group description
     * @throws LibraryException
     */
    public void updateGroupDescription(String groupName, String description) throws LibraryException;

    /**
     * Ask the library controller if a library is available or not, i.e.:
     * non-NULL database connection, etc.
     * @return boolean indicating if library is available or not
     */
    public boolean libraryAvailable();

    /**
    * Get the current connection profile.
    *
    * @return the current connection profile.
    * @see ConnectionProfile
    */
    public ConnectionProfile getConnectionProfile();

    /**
     * Set the connection profile. This method contains the logic for
     * whether to keep the database active or not.
     * @param profile the connection profile to use.
     * @throws LibraryException
     * @see ConnectionProfile
     */
    public void setConnectionProfile( ConnectionProfile profile)
        throws LibraryException;

    /**
     * Update fileByteArray and/or attributes of LibraryRecord
     * @param libRec LibraryRecord to be updated
     * @param attributes the updated ProductDefinition's attributes
     * @param comment comment on the version being changed.
     * @throws LibraryException
     **/
    public void updateLibraryRecord( LibraryRecord libRec,
                                     String[][] attributes,
                                     String comment)
        throws LibraryException;

    /**
     * Set Notification status to framework
     * @param notifType notification type
     * @param parentFrame parent frame
     */
    public void setNotificationMode( int notifType, Frame parentFrame);

    /**
     * Add PSE status listeners to received PSE Status Change Events from
     * the Library's framework.
     *
     * @param pseStatusListener PSE Status Listener
     */
    public void addPSEStatusLister( PSEStatusListener pseStatusListener);

    /**
     * Remove PSE status listeners to received PSE Status Change Events from
     * the Library's framework.
     *
     * @param pseStatusListener PSE Status Listener
     */
    public void removePSEStatusListener( PSEStatusListener pseStatusListener);
}
