package com.elranex.sdk.metamodel;

import com.elranex.sdk.version.Version;

import java.io.File;

/**
 * Describes one library that a MetaModel needs, as returned by MetaModel.getReferenceList. It
 * keeps two versions: the one referenced and the one the classloader actually loaded. getPlatforms
 * returns a single ";"-separated string rather than a list, and getPubName decides whether
 * libraries can share one classloader.
 */
public interface MMReference
{
	/**
	 * returns a list of platforms separated by ";".
	 * 
	 * @return returns a list of platforms
	 */
	public String getPlatforms();

	/**
	 * returns the id of the library reference
	 * 
	 * @return returns the id
	 */
	public String getId();

	/**
	 * returns the public name of the library, which is used to control if
	 * libraries may be shared using a single classloader
	 * 
	 * @return returns the public name
	 */
	public String getPubName();

	/**
	 * returns the file name of the library
	 * 
	 * @return returns the file name
	 */
	public String getFileName();

	/**
	 * returns the name of the library, which can be referenced by a class in a
	 * classloader
	 * 
	 * @return returns the name of the library
	 */
	public String getLibName();

	/**
	 * returns the version of the library
	 * 
	 * @return returns the version
	 */
	public Version getRefVersion();

	/**
	 * returns the type library that references the library
	 * 
	 * @return returns the type
	 */
	public int getLibraryType();

	/**
	 * returns the version of the library that was loaded by the classloader
	 * 
	 * @return returns the version
	 */
	public Version getLoadedVersion();

	/**
	 * returns the {@link File} object that references the library
	 * 
	 * @return returns the local file of the library
	 */
	public File getLocalFile();
    /**
    	 * returns true if this library should be loaded by the shared classloader
    	 * 
    	 * @return returns true if this library should be loaded by the shared
    	 *         classloader
    	 */
    public boolean isSharedLoader();
}
