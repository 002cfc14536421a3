package com.elranex.sdk.library;

import com.elranex.common.io.IOUtil;
import com.elranex.sdk.version.Version;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * PublishInfo is an encapsulation of all the information used to
 * publish an object.
 */
public final class PublishInfo implements Serializable
{
    public String name;
    public Version version;
    public int type = 0;
    public String subType;
    public String author;
    public String description;
    public List acls;
    public String[][] references;
    public String[][] nameValues;
    public String feature;
    public String filename;
    
    // Contents of the object to publish; see setBytes.
     
    public byte[] theBytes;

    static final long serialVersionUID = 1L;

    /**
     * Add an entry to the reference list
     * @param name the name of the referenced object
     * @param version the version of the referenced object.
     */
    public void addReference( String name,
      Version version)
    {
        // Empty names and null versions are rejected before anything is added.
        if( name == null || name.length() == 0 || version == null) {
            throw new IllegalArgumentException();
        }

        // Each reference is stored as a pair: name, then the version in string form.
        String[] theRef = new String[] { name, version.toString()};
        if( references == null) {
            references = new String[][] { theRef};
        } else {
            // The array grows by one slot per call, copying all existing entries each time.
            int length = references.length;
            String[][] result = new String[ length +1][];
            System.arraycopy( references, 0, result, 0, length);

            result[ length] = theRef;
            references = result;
        }
    }

    /**
     * Add an access control objcet to the list of access controls.
     * @param newACLObject new acl object to add to the list
     */
    public void addAcl( ACLObject newACLObject) {
        if (newACLObject == null) {
            throw new IllegalArgumentException();
        }
        // The list is created on first use, so acls stays null until an ACL is added.
        if (acls == null) {
            acls = new ArrayList();
        }
        acls.add( newACLObject);
    }

    /**
     * Add an entry to the nameValues, unless the same pair is already present
     * @param name the name of the entry
     * @param value the value of the entry
     */
    public void addNameValue( String name,
      String value)
    {
        if( name == null || name.length() == 0 ||
         value == null || value.length() == 0) {
            throw new IllegalArgumentException();
        }
        // A pair is skipped only when both name and value match. For example, adding ("x","1")
        // twice keeps one entry, while ("x","2") adds a second entry for "x".
        if( nameValues != null) {
            for( int n=0; n<nameValues.length; n++) {
                if( name.equals( nameValues[n][0])) {
                    if( value.equals( nameValues[n][1])) {
                        return;
                    }
                }
            }
        }
        String[] theRef = new String[] {name, value};
        if( nameValues == null) {
            nameValues = new String[][] { theRef};
        } else {
            int length = nameValues.length;
            String[][] result = new String[ length +1][];
            System.arraycopy( nameValues, 0, result, 0, length);

            result[ length] = theRef;
            nameValues = result;
        }
    }

    /**
     * Set the bytes of the object to publish by sending in a File.
     * WARNING: This method will load the entire file into memory.
     * @param file the file with the contents of the object to publish
     * in
     * @throws IOException in case the file can't be found
     */
    public void setBytes( File file)
     throws IOException
    {
        // Replaces any earlier contents, holding the whole file in memory.
        theBytes = IOUtil.readFile( file.getAbsolutePath());
    }

}
