/*
 * Holds a connection profile that is read from or written to a properties file. It carries a
 * description, an optional server descriptor resolved under the server home directory, a local
 * library directory, a prompt flag, and values for the descriptor's config properties. The
 * Properties and File constructors both feed initProfile, and saveProfile writes the same keys
 * back and records the target file. Equality and hashing depend on that recorded file, while
 * ordering depends on the description, so the two can disagree.
 */
package com.elranex.sdk.server;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class ConnectionProfile implements Comparable
{
    private static final transient Class CLASS = ConnectionProfile.class;
    
    /**
     * Holds the raw Sys_ServerSupportDir text as read; saveProfile writes the descriptor's
     * directory name instead, and the setter does not rebuild the descriptor.
     */
    private String             serverSupportDir      = "";
    private ServerDescriptor   descriptor            = null;
    private String             profileDesc           = "";
    /**
     * After loading this is true exactly when no descriptor was built; saveProfile uses it to
     * choose between local and shared output.
     */
    private boolean            local                 = false;
    private String             localLibraryDir       = "";
    /**
     * Set by the File constructor and by saveProfile, and otherwise null, in which case equals and
     * hashCode fall back to identity.
     */
    private File               loadedFrom;
    private boolean            promptForExtendedCredentials;
    
    public ConnectionProfile()
    {
    }
    
    public ConnectionProfile(Properties connectionProperties) throws IException
    {
        initProfile(connectionProperties);
    }
    
    public ConnectionProfile(File profile)
        throws IException
    {
        this.loadedFrom = profile;
        
        Properties props = new Properties();
        try 
        {
            // The stream is closed in finally even when load fails, and any IOException is
            // reported with the file's absolute path.
            FileInputStream in = new FileInputStream(profile);
            try
            {
                props.load(in);
            }
            finally
            {
                in.close();
            }
        } 
        catch (IOException e)
        {
            throw new IException(
                e, 
                new IString(
                    CLASS, 
                    40011, 
                    "Failed to load connection profile {0}",
                    profile.getAbsolutePath()));
        }
        
        initProfile(props);        
    }

    /**
     * <p>Fill out this ConnectionProfile from the given Properties.</p>
     * 
     * @param props
     * @throws IException
     */
    private void initProfile(Properties props) throws IException
    {
        this.serverSupportDir = 
            props.getProperty("Sys_ServerSupportDir", "");
        
        // A blank or whitespace-only value means no server descriptor is built, which later marks
        // the profile as local.
        if (this.serverSupportDir.trim().length() > 0)
        {
            File serverHomeDir = ServerDescriptor.getServerHomeDir();
            this.descriptor = new ServerDescriptor(
                new File(serverHomeDir, this.serverSupportDir));
        }
        this.profileDesc = props.getProperty("Sys_ProfileDescription", "");
        
        // local is recomputed here from the descriptor, so the Sys_LibraryType key written by
        // saveProfile has no effect when a profile is loaded.
        if (this.descriptor == null)
        {
            this.local = true;
        }
        else
        {
            this.local = false;
        }
        this.localLibraryDir = props.getProperty("Sys_LocalLibraryDir", "");
        // Only the text true, in any letter case, turns prompting on; a missing key or any other
        // text gives false.
        this.promptForExtendedCredentials = Boolean.valueOf(props.getProperty("Sys_PromptForExtendedCredentials", "false"));
        
        if (this.descriptor != null)
        {
            List<PropertyInfo> requiredProps = this.descriptor.getConfigProperties();
            // Each config property of the descriptor takes its value from the file, or its own
            // default when the key is absent. An empty value in the file still counts as present
            // and overrides the default.
            for (PropertyInfo descProp : requiredProps)
            {
                String appProp = props.getProperty(descProp.getName());
                if (appProp == null)
                {
                    descProp.setValue(descProp.getDefaultValue());
                }
                else
                {
                    descProp.setValue(appProp);
                }
            }
        }        
    }
    
    public void saveProfile(File profile) throws IException
    {
        // Recording the file changes equals and hashCode, so a profile held in a hash-based
        // collection should not be saved while it is there.
        this.loadedFrom = profile;
        
        Properties props = new Properties();
        props.setProperty("Sys_ProfileDescription", this.profileDesc);
        
        if (this.descriptor == null)
        {
            props.setProperty("Sys_ServerSupportDir", "");
        }
        else
        {
            // Only the last path element is stored, because initProfile resolves it against the
            // server home directory; a support dir of home/alpha is saved as alpha.
            props.setProperty("Sys_ServerSupportDir", this.descriptor.getServerSupportDir().getName());
        }

        if (this.local)
        {
            props.setProperty("Sys_LibraryType", "local");
            props.setProperty("Sys_LocalLibraryDir", this.localLibraryDir);
        }
        else
        {
            props.setProperty("Sys_LibraryType", "shared");
            props.setProperty("Sys_LocalLibraryDir", "");
            // The prompt flag is written only for shared profiles, so a local profile saved with
            // prompting on reloads with it off.
            props.setProperty("Sys_PromptForExtendedCredentials", Boolean.toString(this.promptForExtendedCredentials));
        }
        
        if (this.descriptor != null)
        {
            List<PropertyInfo> requiredProps = this.descriptor.getConfigProperties();
            for (PropertyInfo info : requiredProps)
            {
                // A config property whose value is null makes Properties.setProperty throw
                // NullPointerException.
                props.setProperty(info.getName(), info.getValue());
            }
        }
        
        try 
        {
            FileOutputStream out = new FileOutputStream(profile);
            try
            {
                props.store(out, "Fiper Connection Profile");
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            throw new IException(
                e, 
                new IString(
                    CLASS, 
                    931, 
                    "Failed to save connection profile {0}.",
                    profile.getAbsolutePath()));
        }
    }

    public String getServerSupportDir()
    {
        return this.serverSupportDir;
    }

    public void setServerSupportDir(String serverSupportDir)
    {
        this.serverSupportDir = serverSupportDir;
    }

    public ServerDescriptor getDescriptor()
    {
        return this.descriptor;
    }

    public void setDescriptor(ServerDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public String getProfileDesc()
    {
        return this.profileDesc;
    }

    public void setProfileDesc(String profileDesc)
    {
        this.profileDesc = profileDesc;
    }
    
    public boolean isLocal()
    {
        return local;
    }
    
    public void setLocal(boolean local)
    {
        this.local = local;
    }

    public String getLocalLibraryDir()
    {
        return localLibraryDir;
    }
    
    public void setLocalLibraryDir(String localLibraryDir)
    {
        this.localLibraryDir = localLibraryDir;
    }

    public String toString()
    {      
        return getProfileDesc();
    }

    /**
     * Sorts by description ignoring case, so "alpha" comes before "Beta". A null or non-profile
     * argument throws ClassCastException, and profiles with the same description compare as 0 even
     * when equals treats them as different.
     */
    public int compareTo(Object o)
    {
        if ((o instanceof ConnectionProfile) && (o != null))
        {
            String thisDesc = getProfileDesc();
            String oDesc = ((ConnectionProfile)o).getProfileDesc();
            
            return thisDesc.compareToIgnoreCase(oDesc);
        }
        else
        {
            throw new ClassCastException("Cannot compare given type to ConnectionProfile.");
        }
    }

    public File getLoadedFrom()
    {
        return this.loadedFrom;
    }
    
    public boolean equals(Object obj)
    {
        if ((obj instanceof ConnectionProfile) && (obj != null))
        {
            File thisFrom = getLoadedFrom();
            File objFrom = ((ConnectionProfile)obj).getLoadedFrom();
            
            // A profile without a file equals only itself. One with a file equals any profile
            // recorded from the same path, and never one whose file is null.
            if (thisFrom == null)
            {
                return this == obj;
            }
            return thisFrom.equals(objFrom);            
        }
        else
        {
            return false;
        }
    }

    public int hashCode()
    {
        File from = getLoadedFrom();
        // Mirrors equals: uses the identity hash when there is no file and the file's hash
        // otherwise.
        return (from == null) ? System.identityHashCode(this) : from.hashCode();
    }

    public boolean isPromptForExtendedCredentials()
    {
        return this.promptForExtendedCredentials;
    }
    
    public void setPromptForExtendedCredentials(boolean prompt)
    {
        this.promptForExtendedCredentials = prompt;
    }
}
