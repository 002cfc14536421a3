/*
 * Stand-in for the library bean of the execution server, which is not part of
 * this project. It answers the remote interface LibMgr with the server's local
 * file-system library (FileSysLibraryImpl in the server's data folder). The
 * records it gives out are detached from the server's files: a fetched record
 * carries its contents, a listed record none.
 */
package com.elranex.server.standin;

import com.elranex.library.component.SearchClause;
import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.library.Library;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.library.PublishInfo;
import com.elranex.sdk.version.Version;
import com.elranex.system.pse.client.LibMgr;
import com.elranex.system.pse.client.LibMgrFetchReply;
import com.elranex.system.sdk.library.LibraryRecordImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the library interface from the server's file-system library and hands out copies of
 * records that are detached from its files; the javax.ejb.EJBObject methods come from
 * JobBeans.Bean rather than from an EJB container, so getEJBHome and getHandle throw and remove
 * does nothing.
 */
final class LibMgrBean extends JobBeans.Bean implements LibMgr
{
    LibMgrBean(StandInServer server)
    {
        super(server);
    }

    private Library lib()
    {
        return server.getLibrary();
    }

    /**
     * A copy of the record that refers to no file of the server; with its contents if asked.
     */
    private static LibraryRecord detach(LibraryRecord rec, boolean withContents) throws LibraryException
    {
        if (rec == null) {
            return null;
        }
        LibraryRecordImpl copy = new LibraryRecordImpl(rec.getID(), rec.getFolderPathAndObjectName(),
            rec.getVersion(), rec.getType(), rec.getSubtype(), rec.getAuthor(), rec.getDescription(),
            rec.getCreateDate(), rec.getAttributes(), rec.getReferences(), null);
        if (withContents) {
            copy.setBytes(rec.getBytes());
        }
        return copy;
    }

    /**
     * The records of a list, detached; other elements as they are.
     */
    private static List detach(List list) throws LibraryException
    {
        if (list == null) {
            return null;
        }
        List result = new ArrayList(list.size());
        for (Object o : list) {
            result.add((o instanceof LibraryRecord) ? detach((LibraryRecord)o, false) : o);
        }
        return result;
    }

    public void move(String name, Version version, String destination) throws LibraryException
    {
        lib().move(name, version, destination);
    }

    public void move(String name, String destination) throws LibraryException
    {
        lib().move(name, destination);
    }

    public void copy(String name, Version version, String destination) throws LibraryException
    {
        lib().copy(name, version, destination);
    }

    public void copy(String name, String destination) throws LibraryException
    {
        lib().copy(name, destination);
    }

    public void delete(String name, Version version) throws LibraryException
    {
        lib().delete(name, version);
    }

    public void delete(String name) throws LibraryException
    {
        lib().delete(name);
    }

    public LibMgrFetchReply fetch(String id, Version version, boolean followRefs)
    {
        LibMgrFetchReply reply = new LibMgrFetchReply();
        try {
            reply.setFetchedObject(detach(lib().fetch(id, version, followRefs), true));
        }
        catch (LibraryException e) {
            reply.setException(e);
        }
        return reply;
    }

    public boolean isAccessRightsSupported() throws LibraryException
    {
        return lib().isAccessRightsSupported();
    }

    public String checkAccessRights(String name) throws LibraryException
    {
        return lib().checkAccessRights(name);
    }

    public String checkAccessRights(String name, Version version) throws LibraryException
    {
        return lib().checkAccessRights(name, version);
    }

    public void manageAccessRights(String name, List aclObjectList) throws LibraryException
    {
        lib().manageAccessRights(name, aclObjectList);
    }

    public void manageAccessRights(String name, Version version, List aclObjectList) throws LibraryException
    {
        lib().manageAccessRights(name, version, aclObjectList);
    }

    public void renameUserInACL(String oldID, String newID) throws LibraryException
    {
        lib().renameUserInACL(oldID, newID);
    }

    public void addDefaultACL(String folder, int priority, String id, String accessType, String accessLevel)
        throws LibraryException
    {
        lib().addDefaultACL(folder, priority, id, accessType, accessLevel);
    }

    public void removeDefaultACL(String folder, int priority, String id, String accessType, String accessLevel)
        throws LibraryException
    {
        lib().removeDefaultACL(folder, priority, id, accessType, accessLevel);
    }

    public String checkFolderAccessRights(String folderPath) throws LibraryException
    {
        return lib().checkFolderAccessRights(folderPath);
    }

    public List getFolderAccessList(String folderPath) throws LibraryException
    {
        return lib().getFolderAccessList(folderPath);
    }

    public void setFolderAccessList(String folderPath, List aclList) throws LibraryException
    {
        lib().setFolderAccessList(folderPath, aclList);
    }

    public List getObjectAccessList(String name) throws LibraryException
    {
        return lib().getObjectAccessList(name);
    }

    public List getObjectAccessList(String name, Version version) throws LibraryException
    {
        return lib().getObjectAccessList(name, version);
    }

    public List getDefaultACL(String folderPath) throws LibraryException
    {
        return lib().getDefaultACL(folderPath);
    }

    public void manageDefaultACL(List aclList, String folderPath) throws LibraryException
    {
        lib().manageDefaultACL(aclList, folderPath);
    }

    public String getAccessTypeinSystemRole(String systemRole) throws LibraryException
    {
        return lib().getAccessTypeinSystemRole(systemRole);
    }

    public void addGroup(String groupName, String groupDescription) throws LibraryException
    {
        lib().addGroup(groupName, groupDescription);
    }

    public void removeGroup(String groupName) throws LibraryException
    {
        lib().removeGroup(groupName);
    }

    public void addMember(String groupName, List memberAry) throws LibraryException
    {
        lib().addMember(groupName, memberAry);
    }

    public void removeMember(String groupName, List memberAry) throws LibraryException
    {
        lib().removeMember(groupName, memberAry);
    }

    public void checkGroupACLStatus(String groupName, String userName) throws LibraryException
    {
        lib().checkGroupACLStatus(groupName, userName);
    }

    public void manageGroup(String groupOldName, List groupInfoList) throws LibraryException
    {
        lib().manageGroup(groupOldName, groupInfoList);
    }

    public List getAllGroups() throws LibraryException
    {
        return lib().getAllGroups();
    }

    public List getAllMembersOfGroup(String groupName) throws LibraryException
    {
        return lib().getAllMembersOfGroup(groupName);
    }

    public void updateGroupDescription(String groupName, String description) throws LibraryException
    {
        lib().updateGroupDescription(groupName, description);
    }

    public void createFolders(String folderPath) throws LibraryException
    {
        lib().createFolders(folderPath);
    }

    public void moveFolder(String sourcePath, String targetPath) throws LibraryException
    {
        lib().moveFolder(sourcePath, targetPath);
    }

    public void copyFolder(String sourcePath, String targetPath) throws LibraryException
    {
        lib().copyFolder(sourcePath, targetPath);
    }

    public void renameFolder(String oldSpec, String newSpec) throws LibraryException
    {
        lib().renameFolder(oldSpec, newSpec);
    }

    public void deleteFolder(String folderPath) throws LibraryException
    {
        lib().deleteFolder(folderPath);
    }

    public void publish(PublishInfo pi) throws LibraryException
    {
        lib().publish(pi);
    }

    public void updateAttributeList(String name, Version version, String[][] attributes) throws LibraryException
    {
        lib().updateAttributeList(name, version, attributes);
    }

    public void updateLibraryRecord(LibraryRecord libRec, String[][] attributes, String comment)
        throws LibraryException
    {
        lib().updateLibraryRecord(libRec, attributes, comment);
    }

    public List find(List names, List values) throws LibraryException
    {
        return detach(lib().find(names, values));
    }

    public List getHierarchyTree() throws LibraryException
    {
        return lib().getHierarchyTree();
    }

    public List getReferenceList(String name, Version version) throws LibraryException
    {
        return detach(lib().getReferenceList(name, version));
    }

    public List findByReference(String name, Version version) throws LibraryException
    {
        return detach(lib().findByReference(name, version));
    }

    public List findByFolderName(String folderName) throws LibraryException
    {
        return detach(lib().findByFolderName(folderName));
    }

    public List advancedFind(SearchClause searchClause) throws LibraryException
    {
        return detach(lib().advancedFind(searchClause));
    }

    public boolean libraryAvailable()
    {
        return lib().libraryAvailable();
    }
}
