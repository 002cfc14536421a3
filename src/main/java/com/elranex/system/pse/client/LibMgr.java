/*
 * Declares the remote EJB contract through which clients run library operations on the server:
 * moving, copying and deleting objects, fetching and publishing them, managing access lists,
 * groups and folders, updating attributes and searching. A client gets an instance from
 * LibMgrHome.create() and then calls these methods. Each call crosses the remote boundary, so
 * every method declares RemoteException. Every method except fetch and libraryAvailable also
 * declares LibraryException, which reaches the caller directly; a fetch carries its failure inside
 * the reply instead.
 */
package com.elranex.system.pse.client;

import com.elranex.library.component.SearchClause;
import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.library.PublishInfo;
import com.elranex.sdk.version.Version;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Remote interface for LibMgr, the library of the server. The calls are those of
 * {@link com.elranex.sdk.library.Library} that the server answers; a fetch
 * returns its record, or the failure, in a {@link LibMgrFetchReply}.
 */

public interface LibMgr extends EJBObject {

    /**
     * Each object operation here comes as a pair that differs only in whether a Version is passed
     * along with the name.
     */
    void move(String name, Version version, String destination) throws LibraryException, RemoteException;

    void move(String name, String destination) throws LibraryException, RemoteException;

    void copy(String name, Version version, String destination) throws LibraryException, RemoteException;

    void copy(String name, String destination) throws LibraryException, RemoteException;

    void delete(String name, Version version) throws LibraryException, RemoteException;

    void delete(String name) throws LibraryException, RemoteException;

    /**
     * Fetches an object; the reply holds the record with its contents, or the
     * exception that the fetch raised.
     */
    LibMgrFetchReply fetch(String id, Version version, boolean followRefs) throws RemoteException;

    /**
     * Returns a boolean, while the checkAccessRights methods below return a String, so callers
     * must read the answer in the form the server supplies.
     */
    boolean isAccessRightsSupported() throws LibraryException, RemoteException;

    String checkAccessRights(String name) throws LibraryException, RemoteException;

    String checkAccessRights(String name, Version version) throws LibraryException, RemoteException;

    /**
     * The access lists here and in the other ACL methods are raw Lists, so the element class is
     * not checked at compile time and client and server must agree on it.
     */
    void manageAccessRights(String name, List aclObjectList) throws LibraryException, RemoteException;

    void manageAccessRights(String name, Version version, List aclObjectList) throws LibraryException, RemoteException;

    void renameUserInACL(String oldID, String newID) throws LibraryException, RemoteException;

    /**
     * Takes the same five parameters as removeDefaultACL, naming the folder, a priority and the
     * id, access type and access level of the entry.
     */
    void addDefaultACL(String folder, int priority, String id, String accessType, String accessLevel)
        throws LibraryException, RemoteException;

    void removeDefaultACL(String folder, int priority, String id, String accessType, String accessLevel)
        throws LibraryException, RemoteException;

    /**
     * Folder access is read and written as a whole list through getFolderAccessList and
     * setFolderAccessList, apart from the per-object lists.
     */
    String checkFolderAccessRights(String folderPath) throws LibraryException, RemoteException;

    List getFolderAccessList(String folderPath) throws LibraryException, RemoteException;

    void setFolderAccessList(String folderPath, List aclList) throws LibraryException, RemoteException;

    List getObjectAccessList(String name) throws LibraryException, RemoteException;

    List getObjectAccessList(String name, Version version) throws LibraryException, RemoteException;

    List getDefaultACL(String folderPath) throws LibraryException, RemoteException;

    void manageDefaultACL(List aclList, String folderPath) throws LibraryException, RemoteException;

    String getAccessTypeinSystemRole(String systemRole) throws LibraryException, RemoteException;

    void addGroup(String groupName, String groupDescription) throws LibraryException, RemoteException;

    void removeGroup(String groupName) throws LibraryException, RemoteException;

    /**
     * Members are passed as one raw List for a single group, so several can be added or removed in
     * one remote call.
     */
    void addMember(String groupName, List memberAry) throws LibraryException, RemoteException;

    void removeMember(String groupName, List memberAry) throws LibraryException, RemoteException;

    void checkGroupACLStatus(String groupName, String userName) throws LibraryException, RemoteException;

    void manageGroup(String groupOldName, List groupInfoList) throws LibraryException, RemoteException;

    List getAllGroups() throws LibraryException, RemoteException;

    List getAllMembersOfGroup(String groupName) throws LibraryException, RemoteException;

    void updateGroupDescription(String groupName, String description) throws LibraryException, RemoteException;

    void createFolders(String folderPath) throws LibraryException, RemoteException;

    void moveFolder(String sourcePath, String targetPath) throws LibraryException, RemoteException;

    void copyFolder(String sourcePath, String targetPath) throws LibraryException, RemoteException;

    void renameFolder(String oldSpec, String newSpec) throws LibraryException, RemoteException;

    void deleteFolder(String folderPath) throws LibraryException, RemoteException;

    /**
     * Publishes an object; the PublishInfo holds its contents.
     */
    void publish(PublishInfo pi) throws LibraryException, RemoteException;

    /**
     * The attributes come as a two-dimensional String array whose layout the signature does not
     * fix; updateLibraryRecord takes the same form along with a whole LibraryRecord and a comment.
     */
    void updateAttributeList(String name, Version version, String[][] attributes)
        throws LibraryException, RemoteException;

    void updateLibraryRecord(LibraryRecord libRec, String[][] attributes, String comment)
        throws LibraryException, RemoteException;

    /**
     * The search terms come as two separate untyped lists, and the result is a raw List as well.
     */
    List find(List names, List values) throws LibraryException, RemoteException;

    List getHierarchyTree() throws LibraryException, RemoteException;

    /**
     * Both reference methods take a name and a Version, and both return raw Lists.
     */
    List getReferenceList(String name, Version version) throws LibraryException, RemoteException;

    List findByReference(String name, Version version) throws LibraryException, RemoteException;

    List findByFolderName(String folderName) throws LibraryException, RemoteException;

    /**
     * Unlike find, the search terms come as one SearchClause object rather than as parallel lists.
     */
    List advancedFind(SearchClause searchClause) throws LibraryException, RemoteException;

    /**
     * Tells whether the library of the server can be used (its store is open).
     */
    boolean libraryAvailable() throws RemoteException;
}
