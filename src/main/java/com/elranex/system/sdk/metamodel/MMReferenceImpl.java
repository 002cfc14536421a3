package com.elranex.system.sdk.metamodel;

import com.elranex.sdk.metamodel.MMReference;
import com.elranex.sdk.version.Version;

import java.io.File;

/**
 * One library needed by a MetaModel, as given by a <code>&lt;Reference&gt;</code> element of
 * the <code>&lt;Requires&gt;</code> section of its descriptor.
 */
public class MMReferenceImpl implements MMReference
{
    private String id;
    private String pubName;
    private String fileName;
    private String libName;
    private Version refVersion;
    private int libraryType;
    private String platforms;
    private boolean sharedLoader;
    private Version loadedVersion;
    private File localFile;

    /**
     * Creates a library reference.
     *
     * @param id the id of the reference, may be empty
     * @param pubName the name the library is published under
     * @param fileName the file name of the library
     * @param libName the name classes use to reference the library
     * @param refVersion the version (pattern) referenced
     * @param libraryType the library object type, one of SearchConstants.LIB_TYPE_*
     * @param platforms the platforms the library is for, ";" separated
     * @param sharedLoader true if the library is loaded by the shared class loader
     */
    public MMReferenceImpl(String id, String pubName, String fileName, String libName,
        Version refVersion, int libraryType, String platforms, boolean sharedLoader)
    {
        this.id = id;
        this.pubName = pubName;
        this.fileName = fileName;
        this.libName = libName;
        this.refVersion = refVersion;
        this.libraryType = libraryType;
        this.platforms = platforms;
        this.sharedLoader = sharedLoader;
    }

    public String getPlatforms()
    {
        return platforms;
    }

    public String getId()
    {
        return id;
    }

    public String getPubName()
    {
        return pubName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getLibName()
    {
        return libName;
    }

    public Version getRefVersion()
    {
        return refVersion;
    }

    public int getLibraryType()
    {
        return libraryType;
    }

    public Version getLoadedVersion()
    {
        return loadedVersion;
    }

    public File getLocalFile()
    {
        return localFile;
    }

    public boolean isSharedLoader()
    {
        return sharedLoader;
    }

    /**
     * Records the library file the class loader loaded, and its version.
     *
     * @param file the local file
     * @param version the version loaded
     */
    public void setLoaded(File file, Version version)
    {
        this.localFile = file;
        this.loadedVersion = version;
    }

    public String toString()
    {
        return pubName + " " + refVersion;
    }
}
