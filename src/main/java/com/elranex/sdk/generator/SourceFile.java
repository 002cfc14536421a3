package com.elranex.sdk.generator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Data structure representing a source file and optional attributes.
 * </p>
 * 
 */
public class SourceFile
{
    /** The path to the source code on DISK. */
    private String localPath;
    
    /** The path and filename to place the code into the JAR file. */
    private String jarPath;

    /** A hashmap of attribute/value pairs to add to the fip file entry. */
    private HashMap attributes = null;

    /** The integer code for property of the object represented by the diskFile. */
    private int propertyId = -1;
    
    /** Listener vector for communicating wth GUI. */
    protected List sdkChangeListenerList = null;
        
    protected boolean none = false;
    protected boolean isDefault = false;
    
    /**
     * Static and shared by every instance. It maps an old jar directory to the directory it was
     * moved to, so generateJarPath sends later files from that directory to the same place.
     * Entries are only added here, never removed.
     */
    private static HashMap pathCache = new HashMap();
    /**
     * Constructs an instance of the class with mandatory fields specified.
     *
     */
    public SourceFile(int propertyId)
    {
        // The property id tags every event this file fires, e.g. ID_ICON or ID_EDITOR.
        setPropertyId(propertyId);
    }
      
    /**
     * Returns the local path.
     */
    public String getLocalPath()
    {
        return localPath;
    }

    /**
     * Sets the local path and regenerates the jar path from it.
     */
    public void setLocalPath(String localPath)
    {
        setLocalPath(localPath, true);
    }

    /**
     * Sets the local path and, if requested, regenerates the jar path from it.
     */
    public void setLocalPath(String localPath, boolean isNewLocalPath)
    {
        // Only an equal non-null path returns early. Otherwise listeners are notified and, when
        // isNewLocalPath is true, the jar path is regenerated, replacing any jar path set by hand.
        if (this.localPath != null && this.localPath.equals(localPath))
            return;
        
        this.localPath = localPath;
        // notify the listeners
        fireSDKChangeEvent();
        // Passing false keeps the current jar path unchanged.
        if (!isNewLocalPath)
            return;
        setJarPath(generateJarPath(localPath));
    }

    /**
     * Converts a local path (absolute path to the resource) into a jar path
     * (relative path within generated jar file), recording paths created, so
     * the same file will get the same jar path i.e multiple jobs might exist in
     * different locations, but contain the same files, so we need to reuse the
     * file location.
     * @param localPath Absolute path on disk
     * @return jarPath Generated relative path in jar
     */
    public static String generateJarPath(String localPath)
    {
        String jarPath = localPath;
        // The jar path starts at the first "com/", or at the first "org/" when there is no "com/".
        // For example C:\work\src\com\foo\Icon.gif becomes "com/foo/Icon.gif".
        int index = 0;
        if (localPath != null)
        {
        	// convert backslashes to forward ones
        	localPath = localPath.replace('\\', '/');
            // look for the base of a filename, using com or org as the start
            index = localPath.indexOf("com/");
            if (index < 0)
            {
                index = localPath.indexOf("org/");
            }
            if (index > -1)
                jarPath = localPath.substring(index);
            
            File diskFile = new File(jarPath);
        	// A path with neither marker is made relative by stripping a filesystem root, compared
        	// without case. For example "/tmp/x.gif" becomes "tmp/x.gif" where "/" is a root.
        	File[] roots = File.listRoots();
        	for (int i=0; i < roots.length; i++)
        	{
        		String drive = roots[i].getAbsolutePath().toLowerCase();
        		if (jarPath.toLowerCase().startsWith(drive))
        		{
        			jarPath = diskFile.getAbsolutePath().substring(drive.length()).replace('\\', '/');
        			diskFile = new File(jarPath);
        			break;
        		}
        	}
            
            // If this directory was moved earlier through setJarPath, the cached target directory
            // is used with the same file name.
            if (pathCache.containsKey(diskFile.getParent()))
            {
                String localJarPath = (String)pathCache.get(diskFile.getParent());
                jarPath = localJarPath + "/" + diskFile.getName();
            }
        }
        return jarPath;
    }
    
    /**
     * Returns the jar file path and name.
     */
    public String getJarPath()
    {
        return jarPath;
    }
    
    /**
     * Sets the jar path name and updates the local path cache.
     */
    public void setJarPath(String jarPath)
    {
        // if we're doing an update and we've replaced the filename only
        // then cache the pathname.
        if (this.jarPath != null && jarPath != null)
        {
            // When only the directory changes and the file name stays the same, the old directory
            // is mapped to the new one in pathCache. For example "com/a/x.gif" followed by
            // "com/b/x.gif" records "com/a" to "com/b", and the new directory is stored with
            // forward slashes.
            File fileNew = new File(jarPath);
            String dirSubdirNew = fileNew.getParent();
            if (dirSubdirNew != null)
            {
                String dirSubdirOld = dirSubdirNew.replace('\\', '/');
                File fileOld = new File(this.jarPath);
                String dirSubdirCurrent = fileOld.getParent();
                if (fileNew.getName().equals(fileOld.getName()))
                    pathCache.put(dirSubdirCurrent, dirSubdirOld);
            
            }
        }
        
        this.jarPath = jarPath;
        // notify the listeners
        fireSDKChangeEvent();
    }

    /**
     * Add an attribute to the list of file attributes.
     * @param key The key string.
     * @param value The string value for the key.
     */
    public void addAttribute(String key, String value)
    {
        if (attributes == null)
            attributes = new HashMap();
        // Setting an identical value fires nothing; a new key or a changed value fires one event.
        if (attributes.containsKey(key))
        {
            String old = (String)attributes.get(key);
            if (old == null ? value != null : !old.equals(value))
            {
                attributes.put(key, value);
                fireSDKChangeEvent();
            }
        }
        else
        {
            attributes.put(key, value);
            fireSDKChangeEvent();
        }
    }
    
    /**
     * Remove an attribute from the list of file attributes.
     * @param key The key string.
     */
    public void removeAttribute(String key)
    {
        if (attributes != null)
        {
            if (attributes.containsKey(key))
            {
                attributes.remove(key);
                fireSDKChangeEvent();
            }
        }
    }

    
    /**
     * Get the hashmap of file attributes.
     * @return attributes Hashmap of key/value pairs.
     */
    public HashMap getAttributes()
    {
        // Null until an attribute has been added.
        return attributes;
    }
    
    /**
     * Overrides Object.toString.
     * @see java.lang.Object#toString()
     * @return string representation of the class.
     */
    public String toString()
    {
        return "Jar Path = " + jarPath + "          LocalPath = " + localPath;
    }

    /**
     * Overrides Object.equals.
     * @see java.lang.Object#equals(Object)
     * @return whether or not the object is the same as this.
     */
    public boolean equals(Object obj)
    {
        boolean bstatus = true;
        
        if (obj == null)
            return false;
        
        if (obj instanceof SourceFile)
        {
            SourceFile that = (SourceFile)obj;
            String thatLocalPath = that.getLocalPath();
            String thatJarPath = that.getJarPath();
            
            // Equality covers only the none flag and the two paths; propertyId, isDefault and
            // attributes are ignored. SDKDescription relies on this to skip events when a file is
            // replaced by an equal one.
            if (that.isNone() != this.isNone())
                return false;
            
            if (thatLocalPath != null)
            {
                if (!thatLocalPath.equals(this.localPath))
                    return false;
            }
            else
            {
                if (this.localPath != null)
                    return false;
            }
            if (thatJarPath != null)
            {
                if (!thatJarPath.equals(this.jarPath))
                    return false;
            }
            else
            {
                if (this.jarPath != null)
                    return false;
            }
		}
		else
			bstatus = false;
		return bstatus;
	}

    /**
     * Gets the integer code for property of the object represented by the diskFile.
     */
    public int getPropertyId()
    {
        return propertyId;
    }
    
    /**
     * Sets the integer code for property of the object represented by the diskFile.
     */
    public void setPropertyId(int propertyId)
    {
        this.propertyId = propertyId;
    }
    
    /**
     * Register a listener for <code>SDKChange</code> events.
     * @param sdkChangeListener The <code>SDKChangeListener</code> that's
     * interested in <code>SDKChange</code> events.
     */
    public void addSDKChangeListener(SDKChangeListener sdkChangeListener)
    {
        // lazy creation
        if (sdkChangeListenerList == null)
        {
            sdkChangeListenerList = new ArrayList();
        }
       
        if (!sdkChangeListenerList.contains(sdkChangeListener))
            sdkChangeListenerList.add(sdkChangeListener);
    }
    
    /**
     * Remove a listener for <code>SDKChange</code> events.
     * @param sdkChangeListener The <code>SDKChangeListener</code> that's
     * no longer interested in <code>SDKChange</code> events.
     */
    public void removeSDKChangeListener(SDKChangeListener sdkChangeListener)
    {
        if (sdkChangeListenerList != null)
        {
            sdkChangeListenerList.remove(sdkChangeListener);
        }
    }
    
    /**
     * Fire an <code>SDKChangeEvent</code> event to all listeners.
     */
    private void fireSDKChangeEvent()
    {
		if (sdkChangeListenerList != null)
		{ 
			Iterator iterator = sdkChangeListenerList.iterator();
            // The event carries null as the old value and this file as the new one, tagged with
            // propertyId so the owner can tell which of its properties changed.
            SDKChangeEvent event = new SDKChangeEvent(propertyId, null, this);
			while (iterator.hasNext())
			{
				SDKChangeListener fiperListener = (SDKChangeListener)iterator.next();
				if (fiperListener != null)
				{
					// send the update to the listener
					fiperListener.sdkPropertyChanged(event);
				}
			}
		}
    }
    
    /**
     * Returns whether this is a "none" type source file.
     */
    public boolean isNone()
    {
        return none;
    }
    
    /**
     * Set this as a "none" type source file.
     */
    public void setNone(boolean none)
    {
        // Setting the none or default flag fires no event.
        this.none = none;
    }

    /**
     * Returns whether this is a "default" type source file.
     */
    public boolean isDefault()
    {
        return isDefault;
    }
    
    /**
     * Set this as a "default" type source file.
     */
    public void setDefault(boolean isDefault)
    {
        this.isDefault = isDefault;
    }

    
}
