package com.elranex.system.sdk.library;

import com.elranex.common.i18n.IString;
import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.version.Version;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;

/**
 * The LibraryRecord of the libraries of this system. A record describes one version of
 * one library object: its ID, folder path and object name, version, type, subtype, author,
 * description, creation date, attributes (name-value pairs) and references. Its contents are
 * held in memory or read on demand from the file the local library keeps them in.
 */
public class LibraryRecordImpl implements LibraryRecord
{
    static final long serialVersionUID = 3L;

    private static final transient Class CLASS = LibraryRecordImpl.class;

    private String id;
    private String objectName;
    private String folderPath = "";
    private Version version;
    private int type;
    private String subType;
    private String author;
    private String description;
    private Date createDate;
    private String[][] attributes;
    private String[][] references;
    private int instance;
    private String permission;
    private String primerVersion;
    private Object containerInfo;
    private byte[] bytes;
    private File dataFile;

    /**
     * Creates a copy of another record, with its contents.
     *
     * @param rec the record to copy
     * @throws LibraryException if rec is null or its contents cannot be read
     */
    public LibraryRecordImpl(LibraryRecord rec) throws LibraryException
    {
        if (rec == null)
            throw new LibraryException(new IString(CLASS, -1, "Cannot copy a null library record."));
        this.id = rec.getID();
        this.objectName = rec.getObjectName();
        this.folderPath = (rec.getFolderPath() == null) ? "" : rec.getFolderPath();
        this.version = rec.getVersion();
        this.type = rec.getType();
        this.subType = rec.getSubtype();
        this.author = rec.getAuthor();
        this.description = rec.getDescription();
        this.createDate = rec.getCreateDate();
        this.attributes = rec.getAttributes();
        this.references = rec.getReferences();
        if (rec instanceof LibraryRecordImpl) {
            LibraryRecordImpl other = (LibraryRecordImpl)rec;
            this.instance = other.instance;
            this.permission = other.permission;
            this.primerVersion = other.primerVersion;
            this.containerInfo = other.containerInfo;
            this.bytes = other.bytes;
            this.dataFile = other.dataFile;
        }
        else {
            this.bytes = rec.getBytes();
        }
    }

    /**
     * Creates a record that has no library behind it, e.g. for a model held as a submodel.
     *
     * @param objectCode the object ID
     * @param objectName the object name; a dotted name is split into folder path and name
     * @param subType the subtype
     * @param version the version
     * @param instance the instance number
     * @param permission the access rights of the current user
     * @param primerVersion the library version the record was made with
     * @param desc the description
     * @param containerInfo data of the container the object is held in, may be null
     * @param attrs the attributes, may be null
     * @param refs the references, may be null
     * @throws LibraryException if the name is missing
     */
    public LibraryRecordImpl(String objectCode, String objectName, String subType, Version version,
        int instance, String permission, String primerVersion, String desc, Object containerInfo,
        String[][] attrs, String[][] refs) throws LibraryException
    {
        if (objectName == null)
            throw new LibraryException(new IString(CLASS, -1, "A library record needs an object name."));
        this.id = objectCode;
        setFullName(objectName);
        this.subType = subType;
        this.version = version;
        this.instance = instance;
        this.permission = permission;
        this.primerVersion = primerVersion;
        this.description = desc;
        this.containerInfo = containerInfo;
        this.attributes = attrs;
        this.references = refs;
        this.createDate = new Date();
    }

    /**
     * Creates a record of a library.
     *
     * @param id the object ID
     * @param fullName the folder path and object name, dot separated
     * @param version the version
     * @param type the object type, one of SearchConstants.LIB_TYPE_*
     * @param subType the subtype
     * @param author the author
     * @param description the description
     * @param createDate the date the object was published
     * @param attrs the attributes, may be null
     * @param refs the references, may be null
     * @param dataFile the file holding the contents, may be null
     */
    public LibraryRecordImpl(String id, String fullName, Version version, int type, String subType,
        String author, String description, Date createDate, String[][] attrs, String[][] refs,
        File dataFile)
    {
        this.id = id;
        setFullName(fullName);
        this.version = version;
        this.type = type;
        this.subType = subType;
        this.author = author;
        this.description = description;
        this.createDate = createDate;
        this.attributes = attrs;
        this.references = refs;
        this.dataFile = dataFile;
        this.permission = "AL";
        this.instance = 1;
    }

    private void setFullName(String fullName)
    {
        int dot = fullName.lastIndexOf('.');
        if (dot < 0) {
            folderPath = "";
            objectName = fullName;
        }
        else {
            folderPath = fullName.substring(0, dot);
            objectName = fullName.substring(dot + 1);
        }
    }

    public String getID()
    {
        return id;
    }

    public String getObjectName()
    {
        return objectName;
    }

    public String getFolderPath()
    {
        return folderPath;
    }

    public String getFolderPathAndObjectName()
    {
        return (folderPath == null || folderPath.length() == 0) ? objectName : folderPath + "." + objectName;
    }

    /** Returns the folder path and object name. */
    public String getName()
    {
        return getFolderPathAndObjectName();
    }

    public String getPackageName()
    {
        return folderPath;
    }

    public Version getVersion()
    {
        return version;
    }

    /**
     * Sets the version of this record.
     *
     * @param version the new version
     */
    public void setVersion(Version version)
    {
        this.version = version;
    }

    public int getType()
    {
        return type;
    }

    public String getSubtype()
    {
        return subType;
    }

    public String getAuthor()
    {
        return author;
    }

    public String getDescription()
    {
        return description;
    }

    public Date getCreateDate()
    {
        return createDate;
    }

    public String[][] getAttributes()
    {
        return attributes;
    }

    /**
     * Returns the value of the first attribute with the given name.
     *
     * @param name the attribute name
     * @return the value, or null if there is none
     */
    public String getAttribute(String name)
    {
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                if (attributes[i] != null && attributes[i].length > 1 && name.equals(attributes[i][0]))
                    return attributes[i][1];
            }
        }
        return null;
    }

    /**
     * Replaces the attributes.
     *
     * @param attrs the new attributes
     */
    public void setAttributes(String[][] attrs)
    {
        this.attributes = attrs;
    }

    public String[][] getReferences()
    {
        return references;
    }

    /** Returns the instance number. */
    public int getInstance()
    {
        return instance;
    }

    /** Returns the access rights of the current user on this object. */
    public String getPermission()
    {
        return permission;
    }

    /** Returns the library version the record was made with. */
    public String getPrimerVersion()
    {
        return primerVersion;
    }

    /** Returns the container data, or null. */
    public Object getContainerInfo()
    {
        return containerInfo;
    }

    /** Returns the file holding the contents, or null when they are held in memory. */
    public File getDataFile()
    {
        return dataFile;
    }

    /**
     * Sets the contents held in memory.
     *
     * @param data the contents
     */
    public void setBytes(byte[] data)
    {
        this.bytes = data;
    }

    public byte[] getBytes() throws LibraryException
    {
        if (bytes != null)
            return bytes;
        if (dataFile == null)
            return null;
        try {
            return Files.readAllBytes(dataFile.toPath());
        }
        catch (IOException e) {
            throw new LibraryException(e, new IString(CLASS, -1,
                "Unable to read the contents of library object {0} version {1}.",
                getFolderPathAndObjectName(), version));
        }
    }

    public InputStream getInputStream() throws LibraryException
    {
        if (bytes == null && dataFile != null) {
            try {
                return new FileInputStream(dataFile);
            }
            catch (IOException e) {
                throw new LibraryException(e, new IString(CLASS, -1,
                    "Unable to read the contents of library object {0} version {1}.",
                    getFolderPathAndObjectName(), version));
            }
        }
        byte[] data = getBytes();
        return new ByteArrayInputStream(data == null ? new byte[0] : data);
    }

    /** Returns the folder path and object name followed by the version. */
    public String getFullName()
    {
        return getFolderPathAndObjectName() + "_" + version;
    }

    /**
     * Orders records by folder path and object name, then by version.
     */
    public int compareTo(Object o)
    {
        LibraryRecord other = (LibraryRecord)o;
        int rc = getFolderPathAndObjectName().compareTo(other.getFolderPathAndObjectName());
        if (rc == 0 && version != null && other.getVersion() != null)
            rc = version.compareTo(other.getVersion());
        return rc;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof LibraryRecord))
            return false;
        LibraryRecord other = (LibraryRecord)o;
        return getFolderPathAndObjectName().equals(other.getFolderPathAndObjectName())
            && (version == null ? other.getVersion() == null : version.equals(other.getVersion()));
    }

    public int hashCode()
    {
        return getFolderPathAndObjectName().hashCode();
    }

    public String toString()
    {
        return getFullName();
    }
}
