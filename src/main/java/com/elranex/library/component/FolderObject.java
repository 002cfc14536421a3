package com.elranex.library.component;

import java.io.Serializable;
import java.text.Collator;

/**
 * Folder record that sorts by name. equals is not overridden, so two folders that compare as 0 are
 * still unequal objects.
 */
public class FolderObject implements Serializable, Comparable
{
	/**
	 * Changing this value makes previously serialized folders unreadable.
	 */
	static final long serialVersionUID = 3L;

	/**
	 * This constructor is used to store a Folder's information into an
	 * object (as opposed to just having a Vector holding each Folder's information).
	 * The package name will be set to null.
	 *
	 * @param   folderID the keyID (String) of the Folder
	 * @param   parentID the keyID (String) of the Parent Folder
	 * @param   name     the name of the folder
	 * @param   perm     the effective permission for this folder
	 */
	public FolderObject (String folderID, String parentID, String name, String perm)
	{
		this.folderID = folderID;
		this.parentID = parentID;
		this.name = name;
		this.permission = perm;
		// The package name starts as null, so getFullName returns the bare name until
		// setPackageName is called.
		pkgName = null;
	}


	/**
	 * This constructor is for package use only.  It creates an empty FolderObject.
	 */
	FolderObject () { }


	/**
	 * Gets the folderID for this <code>FolderObject</code>.
	 *
	 * @return     the folderID.
	 */
	public String getFolderID ()
	{
		return( folderID );
	}


	/**
	 * Gets the parentID for this <code>FolderObject</code>.
	 *
	 * @return     the parentID.
	 */
	public String getParentID ()
	{
		return( parentID );
	}


	/**
	 * Gets the name for this <code>FolderObject</code>.
	 *
	 * @return     the name.
	 */
	public String getName ()
	{
		return( name );
	}


  /**
   * Gets the package name for this <code>FolderObject</code>.
   *
   * @return     the package name
   */
  public String getPackageName ()
  {
    return pkgName;
  }


	/**
	 * Gets the permission for this <code>FolderObject</code>.
	 *
	 * @return     the permission.
	 */
	public String getPermission ()
	{
		return( permission );
	}


	/**
	 * Sets the folderID for this <code>FolderObject</code>.
	 *
	 * @param   fID    String key to folder within the database.
	 */
	public void setFolderID (String fID)
	{
		folderID = fID;
	}


	/**
	 * Sets the parentID for this <code>FolderObject</code>.
	 *
	 * @param   pID    String key to parent within the database.
	 */
	public void setParentID (String pID)
	{
		parentID = pID;
	}


	/**
	 * Sets the name for this <code>FolderObject</code>.
	 *
	 * @param   name    the folder name
	 */
	public void setName (String name)
	{
		this.name = name;
	}


  /**
   * Sets the package name for this <code>FolderObject</code>.
   *
   * @param   pkgName    the package name
   */
  public void setPackageName (String pkgName)
  {
    this.pkgName = pkgName;
  }


	/**
	 * Sets the permission for this <code>FolderObject</code>.
	 *
	 * @param   perm    String representing the permission
	 */
	public void setPermission (String perm)
	{
		permission = perm;
	}


	/**
	 * Returns the folder name as a string representation of the
     * FolderObject Object
	 *
	 * @return     the name of this <code>FolderObject</code>.
	 */
	public String toString ()
	{
		// Returns null for a folder built with the empty constructor whose name was never set.
		return( name );
	}


	/**
	 * Compares by name using the default locale's collator.
	 */
	public int compareTo (Object rhs)
  {
		// Any argument that is not a FolderObject compares as 0 rather than throwing. Order
		// follows the default locale's collator, so sorting can differ between locales.
		if( rhs instanceof FolderObject )
      return Collator.getInstance().compare( getName(), ((FolderObject)rhs).getName() );
		else
      return 0;
	}


  /**
   * This method will return the package qualified full name of the folder.
   *
   * @return  fully qualified package name of this <code>FolderObject</code>
   */
  public String getFullName ()
  {
    // A null or empty package name both yield the bare name. For example, package "a.b" and name
    // "F" give "a.b.F".
    if( pkgName != null && pkgName.length() != 0 )
      return pkgName + "." + name;
    else
      return name;
  }


	private String  folderID;
	private String  parentID;
	private String  name;
  private String  pkgName;
	private String  permission; //Effective permission for this folder.
}
