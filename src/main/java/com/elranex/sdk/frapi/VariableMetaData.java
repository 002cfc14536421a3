package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.common.utils.StringMgr;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * This class encapsulates a bunch of meta information about a variable, but
 * information not about its type, size, direction etc. A good place to put any
 * information that needs to be attached to a variable but isn't currently
 * actually part of the variable entity itself.
 */
public class VariableMetaData
{
	// Class Name to use in ResMgr file lookups
    private static final transient Class<VariableMetaData> CLASS = VariableMetaData.class;

    // All of these items have to do with the displayed name of a variable
    private VariableDescriptor parentVariableDescriptor = null;

    /**
     * These are derived caches. setVariablePath and setParentVariableDescriptor clear the two path
     * caches, and setDisplayName clears cachedDisplayName. A change of parent descriptor also
     * clears cachedDisplayName.
     */
    private String cachedFullPathNameWithoutIndexes = null;
    private String cachedFullPathName = null;
    private String cachedDisplayName = null;
    private String displayName = null;
    private String[] variablePath;
    private String vpathString;
    private String vpathStringShort;

	/**
	 * Get the display name of the variable, with the indexes of the parent
	 * descriptor (if any) appended, for example: 
	 * Dinam.Reactions.Forces[1][5]
	 * <br><br>
	 * Falls back to the full path name if no display name is set.
	 */
    public String getDisplayName() throws ResultException
    {
    	// First, return the cache (if any)
        if (this.cachedDisplayName != null)
        {
			// It's cached
            return this.cachedDisplayName;
        }

		// Calculate the display name.

		// We have a display name, so we don't use variablePath.  Insert index info
		// if that info is available.
        if (this.displayName != null)
        {
            // Indexes come only from the parent descriptor. Without one, or with null indexes, the
            // display name is used unchanged.
            if (this.parentVariableDescriptor != null)
            {
                int[] indices = this.parentVariableDescriptor.getIndexes();
                if (indices != null)
                {
                	// Any index part already in the display name is replaced
                	// by the descriptor's indexes.
                    int jj = this.displayName.indexOf('[');

                    // Everything from the first '[' on is dropped before the descriptor's indexes
                    // are appended. "Forces[0]" and "Forces" both become "Forces[" plus the
                    // indexes plus "]".
                    if (jj >= 0)
                    {
                    	cachedDisplayName = 
                    			this.displayName.substring(0, jj) 
								+ '[' 
								+ VariableDescriptor.indexesToString(indices) 
								+ ']';
                    }
                    else
                    {
                    	cachedDisplayName =
                    			this.displayName 
								+ '[' 
								+ VariableDescriptor.indexesToString(indices) 
								+ ']';
                    }
                }
            }
            // This is also reached when no indexes apply.
            if (this.cachedDisplayName == null)
            {
                this.cachedDisplayName = this.displayName;
            }
            return this.cachedDisplayName;
        }
        
        // If all else fails, just return the full name
        return getFullPathName();
    }

    /**
     * Get the variable path as a single string with all segments separated by dots. 
     * @return Fully-qualified path WITHOUT the indices, in upper case.
	 */
    String getFullPathNameWithoutIndexes() throws ResultException
    {
		// The name is cut at the first '[' and upper-cased: "Dinam.Forces[1]" gives
		// "DINAM.FORCES".
		if (this.cachedFullPathNameWithoutIndexes == null)
		{
			String fullName = getFullPathName();

			int jj = fullName.indexOf("[");
		
			if (jj >= 0) {
				fullName = fullName.substring(0, jj);
			}
			cachedFullPathNameWithoutIndexes = StringMgr.getString(fullName.toUpperCase());
		}
		return this.cachedFullPathNameWithoutIndexes;
	}

    
    /**
     * Get the variable path as a single string with all segments separated by dots.
     * It combines the vpathString with any indexes that this variable has. If this
     * variable is an array, the "parent variable descriptor" will have a set of
     * indexes.
     */
    public String getFullPathName() throws ResultException
    {
        if (this.cachedFullPathName == null)
        {
        	String fullName = "";
        	
            // variablePath takes precedence over the descriptor's name; displayName is not
            // consulted here.
            if (this.variablePath != null)
            {
                if (this.parentVariableDescriptor != null)
                {
                    int[] indices = this.parentVariableDescriptor.getIndexes();
                    if (indices != null)
                    {
						fullName = this.vpathString + '[' + VariableDescriptor.indexesToString(indices) + ']';
                    }
                    else
                    {
						fullName = this.vpathString;
                    }
                }
                else
                {
					fullName = this.vpathString;
                }
            }
            else
            {
                // Fall back, just get the name of the currently set descriptor.
                if (this.parentVariableDescriptor != null)
                {
                    fullName = parentVariableDescriptor.getName();
                }
                else
                {
                    // Thrown when neither a path nor a parent descriptor has been set. Nothing is
                    // cached, so a later call retries.
                    throw new ResultException(new IString(CLASS, 12968, "VariableMetaData displayName is not set and fallback variablePath is not set and fallback parentVariableDescriptor is not set, giving up!"));
                }
            }
            this.cachedFullPathName = StringMgr.getString(fullName);
        }
        
        return this.cachedFullPathName;
    }

    public void setDisplayName(String displayName) throws ResultException
    {
        this.displayName = StringMgr.getString(displayName);
        this.cachedDisplayName = null;
    }

    public void setDisplayNameFromDescriptor(VariableDescriptor vd)
    {
        try
        {
            if (vd != null)
            {
                // This copies the other descriptor's display name field, not its computed display
                // name, so that descriptor's indexes are not carried over.
                setDisplayName(vd.getVariableMetaData().displayName);
            }
        }
        catch (ResultException ex)
        {
            // Can't obtain descriptor info, so the name stays unchanged.
        	SysLog.log(Log.WARNING, ex);
        }
    }

    public String[] getVariablePath() throws ResultException
    {
        return variablePath;
    }

    public void setVariablePath(String[] variablePath) throws ResultException
    {
        // A null path is ignored, leaving the previous path and caches in place.
        if (variablePath == null)
        {
            return;
        }
        this.variablePath = StringMgr.getStringArray(variablePath);
        StringBuffer sb = new StringBuffer(100);
        for ( int ii = 0; ii < this.variablePath.length; ii++ )
        {
            if ( ii != 0 )
            {
                sb.append(".");
            }
            sb.append(this.variablePath[ii]);
        }
        vpathString = StringMgr.getString(sb.toString());
        sb = new StringBuffer(100); // clear buffer for reuse
        // For {"A","B","C"}, vpathString is "A.B.C" and vpathStringShort is "A.B", all but the
        // last segment. A single segment gives an empty short path.
        for ( int ii = 0; ii < this.variablePath.length-1; ii++ )
        {
            if ( ii != 0 )
            {
                sb.append(".");
            }
            sb.append(this.variablePath[ii]);
        }
        vpathStringShort = StringMgr.getString(sb.toString());
        this.cachedFullPathNameWithoutIndexes = null;
        this.cachedFullPathName = null;
    }

	public VariableDescriptor getParentVariableDescriptor() {
		return parentVariableDescriptor;
	}

	void setParentVariableDescriptor(VariableDescriptor parentVariableDescriptor) {
		this.parentVariableDescriptor = parentVariableDescriptor;
        this.cachedFullPathNameWithoutIndexes = null;
        this.cachedFullPathName = null;
        this.cachedDisplayName = null;
	}
	
    // Called when a VariableMetaData is deserialized. Uses the
    // StringMgr so that we can have some canonical strings (saves memory)
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        stream.defaultReadObject();
        
        // Use the StringMgr to create canonical strings
        this.cachedFullPathName = StringMgr.getString(cachedFullPathName);
        this.cachedFullPathNameWithoutIndexes = StringMgr.getString(cachedFullPathNameWithoutIndexes);
        this.displayName = StringMgr.getString(displayName);
        this.variablePath = StringMgr.getStringArray(variablePath);
        this.vpathString = StringMgr.getString(vpathString);
        this.vpathStringShort = StringMgr.getString(vpathStringShort);
    }
}
