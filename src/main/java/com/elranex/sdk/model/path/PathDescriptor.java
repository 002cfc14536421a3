package com.elranex.sdk.model.path;

import com.elranex.common.io.ExternalizableUtil;
import com.elranex.common.utils.StringMgr;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Represents the name hierarchy as a String array. There are different
 * namePath formats supported: 1) a dot-separated string where all path element
 * appear under a dot represents a full path. 2) The concatenated string
 * representing all the elements in the path appears in the example: <br>
 * PathDescriptor stuff = new PathDescriptor("root.comp.subcomp.var");
 * 
 * for (int i = 0; i < stuff.nameArray.length; i++) {
 * System.out.println(stuff.nameArray[i]); } will in turn produce....
 * 
 * root comp subcomp var
 * 
 * and if the following API is called..... System.out.println(stuff.toString());
 * each of the path element will be separated with a dot.... root.comp.subcomp.var
 * 
 * 
 */
public class PathDescriptor implements Comparable, Externalizable
{
	static final transient long serialVersionUID = 4L;

	/**
	 * The dot is escaped because String.split takes a regular expression, where a bare dot matches
	 * any character.
	 */
	protected static final transient String ESCAPE_DOT = "\\.";

	protected static final transient char DOT = '.';

	protected transient String namePathStringCache;

	protected String[] nameArray;

	protected int hashCode = 0;

	/**
	 * Empty constructor
	 */
	public PathDescriptor()
	{
	}

	/**
	 * Constructor that accepts a namePath string array representing the path.
	 * 
	 * @param namePath
	 * @throws PathException
	 */
	public PathDescriptor(String[] namePath) throws PathException
	{
		init(namePath);
	}

	public PathDescriptor(String namePath) throws PathException
	{
		// Split drops trailing empty names, so "a.b." gives two names while "a..b" gives an empty
		// middle name.
		init(namePath.split(ESCAPE_DOT));
	}

	/**
	 * Adds each name's hash to the field, so it expects a zero hash on entry. The sum ignores
	 * order, so "a.b" and "b.a" share a hash code.
	 */
	protected final void init(String[] namePath) throws PathException
	{
		// Initilize the fields
		nameArray = StringMgr.getStringArray(namePath);
		for (int i = 0; i < namePath.length; i++)
		{
			hashCode += namePath[i].hashCode();
		}
	}

	private void initNamePathString(String[] name)
	{
		// Capacity is the name lengths plus one per separating dot, e.g. "root" and "comp" give 4
		// + 1 + 4 = 9.
		int strlength = 0;
		for (int i = 0; i < name.length; i++)
		{
			if (i != 0)
			{
				strlength += 1;
			}
			strlength += name[i].length();
		}
		StringBuffer namePathString = new StringBuffer(strlength);

		// Loop thru all the name hierachies and build the full path.
		for (int i = 0; i < name.length; i++)
		{
			namePathString.append(name[i]);
			if (i + 1 < name.length)
			{
				namePathString.append(DOT);
			}
		}
		namePathStringCache = StringMgr.getString(namePathString.toString());
	}

	/**
	 * Method to split a string a array based on deliminating character. eg "var1.var2" is split into
	 * array with 2 elements ("var1" and "var2")
	 * 
	 * @param stringPath
	 * @return Array of strings
	 * @throws PathException
	 */
	protected String[] splitString(String stringPath) throws PathException
	{
		return stringPath.split(ESCAPE_DOT);
	}

	/**
	 * This method returns the base name of a path descriptor (e.g., for
	 * "AA.BB.CC" , "CC" is the base name )<br>
	 * Note, in some special case full path descriptor name will happen to be
	 * just the base name.
	 * @return String baseName
	 * @throws PathException
	 */
	public String getBaseName() throws PathException
	{
		// Throws ArrayIndexOutOfBoundsException when the name array is empty.
		return nameArray[nameArray.length - 1];
	}

	/**
	 * This method getNameArray
	 * @return String[]
	 */
	public String[] getNameArray()
	{
		// The internal array is returned; changing it changes this path without updating the
		// stored hash code.
		return nameArray;
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o)
	{
		PathDescriptor that = (PathDescriptor) o;
		return StringMgr.compare(nameArray, that.nameArray, true);
	}

	/**
	 * Two PathDescriptors are equal if their name arrays have the same length
	 * and compare equal.
	 * 
	 * @param obj
	 * @return boolean
	 */
	public boolean equals(Object obj)
	{
		boolean isEqual = false;
		PathDescriptor that = null;

		// A runtime path carries iterations and a different hash, so it never equals a plain path.
		if (obj instanceof PathDescriptor && !(obj instanceof RuntimePathDescriptor))
		{
			that = (PathDescriptor) obj;
			// Arrays of different lengths are unequal without calling compareTo.
			if (nameArray.length == that.nameArray.length)
			{
				if (compareTo(obj) == 0)
				{
					isEqual = true;
				}
			}
		}
		return isEqual;
	}

	/**
	 * Returns the stored hash code.
	 * 
	 * @return int hashCode
	 */
	public int hashCode()
	{
		return hashCode;
	}

	/**
	 * The cache is transient, so after readExternal it is rebuilt on the first call.
	 */
	public synchronized String getNamePathString()
	{
		if (namePathStringCache == null)
		{
			initNamePathString(nameArray);
		}
		return namePathStringCache;
	}

	/**
	 * This method returns a string representing a the unique value for this
	 * class. the array string will be dot separated. For instance:
	 * "root.case2.cond1.c1.global.asAComponent".
	 * 
	 * @return String path descriptor string
	 */
	public String toString()
	{
		return getNamePathString();
	}

	/**
	 * Implements the readExternal method of the Externalizable interface.
	 * @param input An <code>ObjectInput</code>
	 * @exception IOException
	 * @exception ClassNotFoundException
	 */
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
	{
		nameArray = ExternalizableUtil.readStringArray(input, false, true);
		// The stored hash is read back rather than recomputed; the read order must match
		// writeExternal.
		hashCode = input.readInt();
	}

	/**
	 * Implements the writeExternal method of the Externalizable interface.
	 * @param output An <code>ObjectOutput</code>
	 * @exception IOException
	 */
	public void writeExternal(ObjectOutput output) throws IOException
	{
		// The write order must match readExternal: names first, then the hash code.
		ExternalizableUtil.writeStringArray(output, nameArray, false);
		output.writeInt(hashCode);
	}
}
