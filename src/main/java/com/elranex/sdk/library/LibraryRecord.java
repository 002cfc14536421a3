package com.elranex.sdk.library;

import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.version.Version;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * This is the LibraryRecord interface. A user should use this
 * interface to access the data in a Library record.
 */
public interface LibraryRecord extends Serializable, java.lang.Comparable
{
    /**
     * Interface fields are implicitly public, static and final. Java serialization reads the
     * version number only from the field declared in each concrete class, so a class implementing
     * this interface declares its own.
     */
    static final long serialVersionUID = 3L;
    /**
     * Get ID
     * @return ID for this record
     */
    public String getID();

    /**
     * Get object's name
     * @return name of the object
     */
    public String getObjectName();

    /**
     * Get package's name
     * @return name of the package
     */
    public String getFolderPath();

    /**
     * Return folder path, then '.', then object name.
     * If no folder, just returns the object name.
     * @return Folder path, then '.', then object name.
     */
    public String getFolderPathAndObjectName();
    
    /**
     * Get the name of this item referenced by
     * @return name
     */
    public String getName();

    /**
     * Get the name of this item referenced by
     * @return name
     */
    public String getPackageName();

    /**
     * Get the version
     * @return the Version
     */
    public Version getVersion();

    /**
     * Get the type
     * @return the type
     */
    public int getType();

    /**
     * Get the subtype
     * @return the subtype
     */
    public String getSubtype();

    /**
     * Get the author
     * @return the author
     */
    public String getAuthor();

    /**
     * Get the description
     * @return the Description
     */
    public String getDescription();

    /**
     * Get the Creation Date
     * @return the Creation Date
     */
    public Date getCreateDate();

    /**
     * Get the attributes
     * @return the array of attributes of an object
     */
    public String[][] getAttributes();

    /**
     * Get the references
     * @return the references
     */
    public String[][] getReferences();

    /**
     * Convert the fileByteArray to a byte array.
     * @return the file contents
     * @throws LibraryException
     */
    public byte[] getBytes()
        throws LibraryException;

    /**
     * Fetch the data as an InputStream.
     *
     * @return InputStream for data
     * @throws LibraryException if the stream cannot be obtained
     */
    public InputStream getInputStream()
        throws LibraryException;

    /**
     * Get fullName
     * @return the fullName
     */
    public String getFullName();

}
