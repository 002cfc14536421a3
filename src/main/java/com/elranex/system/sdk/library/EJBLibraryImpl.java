/*
 * Implements the Library interface by forwarding each call to the server's library manager, doing
 * only argument preparation and result shaping locally. Each method wraps its LibMgr call in a
 * lambda and hands it to lib, which runs it through the base wrapper's invoke under the manager's
 * JNDI name and turns failures into LibraryExceptions. Calls that return lists pass through list,
 * so callers get an empty list instead of null. fetch unpacks a reply object that carries either
 * the record or the server's exception. The connection profile held by the base wrapper is the
 * only state.
 */
package com.elranex.system.sdk.library;

import com.elranex.common.i18n.IString;
import com.elranex.library.component.SearchClause;
import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.library.Library;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.library.PublishInfo;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.version.Version;
import com.elranex.system.pse.client.LibMgr;
import com.elranex.system.pse.client.LibMgrFetchReply;
import com.elranex.system.sdk.common.AbstractEJBWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The library of a connection profile with a server: every call goes to the server's library
 * manager ({@link LibMgr}), whose home is looked up in the naming context that the profile's
 * server descriptor gives. Records fetched from it carry their contents.
 */
public class EJBLibraryImpl extends AbstractEJBWrapper implements Library
{
    /**
     * Passed to every IString message this class builds.
     */
    private static final transient Class CLASS = EJBLibraryImpl.class;

    /** JNDI name of the library manager's home. */
    public static final String JNDI_LIBMGR = "elranex/LibMgrHome";

    /**
     * Nothing is asked of the server here; the first call connects.
     *
     * @param profile a connection profile with a server descriptor
     * @throws LibraryException if the profile has no server descriptor
     */
    public EJBLibraryImpl(ConnectionProfile profile) throws LibraryException
    {
        setConnectionProfile(profile);
    }

    /**
     * Calls the library manager. A LibraryException of the server is passed on; other failures,
     * among them a server that is not running, become a LibraryException around the PSEException.
     */
    private Object lib(RemoteCall call) throws LibraryException
    {
        try {
            // The lambda receives the remote object that invoke resolves for this name and casts
            // it to LibMgr; whatever the lambda returns becomes this method's result.
            return invoke(JNDI_LIBMGR, call);
        }
        catch (PSEException e) {
            // A LibraryException raised by the server arrives as the child of the PSEException;
            // rethrowing it unchanged keeps its own type and message visible to callers.
            if (e.getChildException() instanceof LibraryException) {
                throw (LibraryException)e.getChildException();
            }
            // Every other failure is reported with the PSEException's message, and the
            // PSEException is kept as the cause.
            throw new LibraryException(e, new IString(CLASS, -1, "The library of the server failed: {0}",
                e.getMessage()));
        }
    }

    private static List list(Object o)
    {
        // Only null is replaced, by a fresh empty list; any other result is cast and returned
        // without copying, so the server must answer with a List.
        return (o == null) ? new ArrayList() : (List)o;
    }

    public void move(final String name, final Version version, final String destination) throws LibraryException
    {
        // The lambda returns null because lib expects a result; every void manager method is
        // wrapped the same way.
        lib(r -> {
            ((LibMgr)r).move(name, version, destination);
            return null;
        });
    }

    public void move(final String name, final String destination) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).move(name, destination);
            return null;
        });
    }

    public void copy(final String name, final Version version, final String destination) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).copy(name, version, destination);
            return null;
        });
    }

    public void copy(final String name, final String destination) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).copy(name, destination);
            return null;
        });
    }

    public void delete(final String name, final Version version) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).delete(name, version);
            return null;
        });
    }

    public void delete(final String name) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).delete(name);
            return null;
        });
    }

    /**
     * The reply of the server holds the record or the exception of the fetch.
     */
    public LibraryRecord fetch(final String id, final Version version, final boolean followRefs)
        throws LibraryException
    {
        // The reply is unpacked here rather than in lib, because the server reports a fetch
        // failure inside the reply instead of throwing it.
        LibMgrFetchReply reply = (LibMgrFetchReply)lib(r -> ((LibMgr)r).fetch(id, version, followRefs));
        // A missing reply becomes an error, so fetch never returns null for an absent answer.
        if (reply == null) {
            throw new LibraryException(new IString(CLASS, -1, "The server gave no answer to the fetch of {0}.", id));
        }
        if (reply.getException() != null) {
            // The fetch's own exception is rethrown unchanged when it is a LibraryException; any
            // other kind is wrapped with the requested id.
            if (reply.getException() instanceof LibraryException) {
                throw (LibraryException)reply.getException();
            }
            throw new LibraryException(reply.getException(), new IString(CLASS, -1, "Fetching {0} failed.", id));
        }
        return reply.getFetchedObject();
    }

    public boolean isAccessRightsSupported() throws LibraryException
    {
        // Boolean.valueOf inside the lambda boxes the answer, because lib returns Object; the
        // unboxing here therefore never meets null.
        return ((Boolean)lib(r -> Boolean.valueOf(((LibMgr)r).isAccessRightsSupported()))).booleanValue();
    }

    public String checkAccessRights(final String name) throws LibraryException
    {
        // The server's answer is returned as is, including null.
        return (String)lib(r -> ((LibMgr)r).checkAccessRights(name));
    }

    public String checkAccessRights(final String name, final Version version) throws LibraryException
    {
        return (String)lib(r -> ((LibMgr)r).checkAccessRights(name, version));
    }

    public void manageAccessRights(final String name, final List aclObjectList) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).manageAccessRights(name, aclObjectList);
            return null;
        });
    }

    public void manageAccessRights(final String name, final Version version, final List aclObjectList)
        throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).manageAccessRights(name, version, aclObjectList);
            return null;
        });
    }

    public void renameUserInACL(final String oldID, final String newID) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).renameUserInACL(oldID, newID);
            return null;
        });
    }

    public void addDefaultACL(final String folder, final int priority, final String id, final String accessType,
        final String accessLevel) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).addDefaultACL(folder, priority, id, accessType, accessLevel);
            return null;
        });
    }

    public void removeDefaultACL(final String folder, final int priority, final String id, final String accessType,
        final String accessLevel) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).removeDefaultACL(folder, priority, id, accessType, accessLevel);
            return null;
        });
    }

    public String checkFolderAccessRights(final String folderPath) throws LibraryException
    {
        return (String)lib(r -> ((LibMgr)r).checkFolderAccessRights(folderPath));
    }

    public List getFolderAccessList(final String folderPath) throws LibraryException
    {
        // An access list the server does not send comes back as an empty list.
        return list(lib(r -> ((LibMgr)r).getFolderAccessList(folderPath)));
    }

    public void setFolderAccessList(final String folderPath, final List aclList) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).setFolderAccessList(folderPath, aclList);
            return null;
        });
    }

    public List getObjectAccessList(final String name) throws LibraryException
    {
        return list(lib(r -> ((LibMgr)r).getObjectAccessList(name)));
    }

    public List getObjectAccessList(final String name, final Version version) throws LibraryException
    {
        return list(lib(r -> ((LibMgr)r).getObjectAccessList(name, version)));
    }

    public List getDefaultACL(final String folderPath) throws LibraryException
    {
        return list(lib(r -> ((LibMgr)r).getDefaultACL(folderPath)));
    }

    public void manageDefaultACL(final List aclList, final String folderPath) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).manageDefaultACL(aclList, folderPath);
            return null;
        });
    }

    public String getAccessTypeinSystemRole(final String systemRole) throws LibraryException
    {
        return (String)lib(r -> ((LibMgr)r).getAccessTypeinSystemRole(systemRole));
    }

    public void addGroup(final String groupName, final String groupDescription) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).addGroup(groupName, groupDescription);
            return null;
        });
    }

    public void removeGroup(final String groupName) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).removeGroup(groupName);
            return null;
        });
    }

    public void addMember(final String groupName, final List memberAry) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).addMember(groupName, memberAry);
            return null;
        });
    }

    public void removeMember(final String groupName, final List memberAry) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).removeMember(groupName, memberAry);
            return null;
        });
    }

    public void checkGroupACLStatus(final String groupName, final String userName) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).checkGroupACLStatus(groupName, userName);
            return null;
        });
    }

    public void manageGroup(final String groupOldName, final List groupInfoList) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).manageGroup(groupOldName, groupInfoList);
            return null;
        });
    }

    public List getAllGroups() throws LibraryException
    {
        return list(lib(r -> ((LibMgr)r).getAllGroups()));
    }

    public List getAllMembersOfGroup(final String groupName) throws LibraryException
    {
        return list(lib(r -> ((LibMgr)r).getAllMembersOfGroup(groupName)));
    }

    public void createFolders(final String folderPath) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).createFolders(folderPath);
            return null;
        });
    }

    public void moveFolder(final String sourcePath, final String targetPath) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).moveFolder(sourcePath, targetPath);
            return null;
        });
    }

    public void copyFolder(final String sourcePath, final String targetPath) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).copyFolder(sourcePath, targetPath);
            return null;
        });
    }

    public void renameFolder(final String oldSpec, final String newSpec) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).renameFolder(oldSpec, newSpec);
            return null;
        });
    }

    public void deleteFolder(final String folderPath) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).deleteFolder(folderPath);
            return null;
        });
    }

    /**
     * The values travel to the server as one PublishInfo.
     */
    public void publish(String name, Version version, int type, String subtype, String author,
        String description, String[][] references, List aclObjectList, byte[] fileByteArray,
        String[][] attributes) throws LibraryException
    {
        // The fields are assigned by reference, so the reference, attribute and ACL arrays and the
        // byte array given by the caller are not copied here.
        PublishInfo pi = new PublishInfo();
        pi.name = name;
        pi.version = version;
        pi.type = type;
        pi.subType = subtype;
        pi.author = author;
        pi.description = description;
        pi.references = references;
        pi.acls = aclObjectList;
        pi.theBytes = fileByteArray;
        pi.nameValues = attributes;
        publish(pi);
    }

    public void publish(final PublishInfo pi) throws LibraryException
    {
        // A null info is refused locally, before the server is contacted.
        if (pi == null) {
            throw new LibraryException(new IString(CLASS, -1, "Nothing to publish was given."));
        }
        lib(r -> {
            ((LibMgr)r).publish(pi);
            return null;
        });
    }

    public void updateAttributeList(final String name, final Version version, final String[][] attributes)
        throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).updateAttributeList(name, version, attributes);
            return null;
        });
    }

    public List find(final List names, final List values) throws LibraryException
    {
        // The server receives ArrayList copies of the caller's lists, so later changes to those
        // lists do not reach the call; a null list stays null.
        final List n = (names == null) ? null : new ArrayList(names);
        final List v = (values == null) ? null : new ArrayList(values);
        return list(lib(r -> ((LibMgr)r).find(n, v)));
    }

    public List getHierarchyTree() throws LibraryException
    {
        return list(lib(r -> ((LibMgr)r).getHierarchyTree()));
    }

    public List getReferenceList(final String name, final Version version) throws LibraryException
    {
        return list(lib(r -> ((LibMgr)r).getReferenceList(name, version)));
    }

    public List findByReference(final String name, final Version version) throws LibraryException
    {
        return list(lib(r -> ((LibMgr)r).findByReference(name, version)));
    }

    public List findByFolderName(final String folderName) throws LibraryException
    {
        return list(lib(r -> ((LibMgr)r).findByFolderName(folderName)));
    }

    public List advancedFind(final SearchClause searchClause) throws LibraryException
    {
        return list(lib(r -> ((LibMgr)r).advancedFind(searchClause)));
    }

    public void updateGroupDescription(final String groupName, final String description) throws LibraryException
    {
        lib(r -> {
            ((LibMgr)r).updateGroupDescription(groupName, description);
            return null;
        });
    }

    /**
     * @return true if the server answers and its library is open
     */
    public boolean libraryAvailable()
    {
        try {
            // Every LibraryException from lib, among them one for a server that cannot be reached,
            // becomes false, so this check never throws.
            return ((Boolean)lib(r -> Boolean.valueOf(((LibMgr)r).libraryAvailable()))).booleanValue();
        }
        catch (LibraryException e) {
            return false;
        }
    }

    public ConnectionProfile getConnectionProfile()
    {
        // The field belongs to the base wrapper and is set through setProfile.
        return connectionProfile;
    }

    public void setConnectionProfile(ConnectionProfile profile) throws LibraryException
    {
        try {
            // The base wrapper refuses an unsuitable profile with a PSEException, which is
            // rewrapped here as a LibraryException with that exception as its cause.
            setProfile(profile);
        }
        catch (PSEException e) {
            throw new LibraryException(e, new IString(CLASS, -1, "The library needs a server connection profile."));
        }
    }

    public void updateLibraryRecord(final LibraryRecord libRec, final String[][] attributes, final String comment)
        throws LibraryException
    {
        // The whole record is sent to the server together with the new attributes and the comment.
        lib(r -> {
            ((LibMgr)r).updateLibraryRecord(libRec, attributes, comment);
            return null;
        });
    }
}
