package com.elranex.sdk.generator;

import com.elranex.common.BuildInfo;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.sdk.generator.controllers.JarManager;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * Base class for all types of fiper OBJECTS in the software development kit (SDK).  All SDK OBJECTS
 * load and store data using an XML file, have a name and a version, and are compiled into a JAR
 * file before being imported into the Solutions Manager.
 * </p>
 * 
 */
public abstract class SDKDescription implements SDKChangeListener
{
    /**
     * CLASS is the owner passed to every ResMgr and IString lookup in this class.
     */
    private final static transient Class CLASS = SDKDescription.class;
    
    public static final int ID_ALL                       = 0;
    
    public static final int ID_NAME                        = 10;
    public static final int ID_DESCRIPTION                 = 11;
    public static final int ID_EDITOR                      = 12;
    public static final int ID_SUPERNAME                   = 13;
    public static final int ID_SUPERVERSION                = 14;
    public static final int ID_I18N                        = 15;
    public static final int ID_MANIFEST                    = 16;
    public static final int ID_VERSION                     = 21;
    public static final int ID_SYSTEMRELEASEVERSION        = 22;
    public static final int ID_SYSTEMRELEASEREQUIREMODE    = 23;
    
    public static final int ID_DISPLAYNAME               = 17;
    public static final int ID_ICON                      = 18;
    public static final int ID_HELP                      = 19;
    public static final int ID_SUPPORTINGFILES           = 20;
    public static final int ID_LONGDESCRIPTION           = 25;
    public static final int ID_LIBRARY_REFERENCES        = 26;
    public static final int ID_FEATURE_NAME              = 24;
    
    public static final int TYPE_COMPONENT = 1;   
    public static final int TYPE_PLUGIN = 2;
    public static final int TYPE_DATATYPE = 3;
    public static final int TYPE_VISUAL = 4;
    public static final int TYPE_UNIT = 5;
    
    public static final String TYPENAME_COMPONENT = ResMgr.getMessage(CLASS, 48515, "Component");
    public static final String TYPENAME_PLUGIN = ResMgr.getMessage(CLASS, 46569, "Plug-in");
    public static final String TYPENAME_DATATYPE = ResMgr.getMessage(CLASS, 25020, "Datatype");
    public static final String TYPENAME_VISUAL = ResMgr.getMessage(CLASS, 28463, "Visual");
    public static final String TYPENAME_UNIT = ResMgr.getMessage(CLASS, 728, "Unit");	    
    
    public static final String FIPER_ICON = "com/elranex/common/gui/images/icon_default.gif";
    public static final String DEFAULT_ICON_NAME = "defaultFIPERicon.gif";
    public static final String DEFAULT_EDITOR = "com/elranex/sdk/component/DefaultComponentEditor.class";
        
    /** The text string name of the object class.  (aka Bunch Name) */
    protected String name = "";
	
    /** The text string name of the object instance. */
    protected String displayName = "";
    
  	/** The path name of the icon file. */
    protected SourceFile icon = null;

    /** The path name of the help file. */
    protected SourceFile helpFile = null;
    
    /** 
     * The version number of the object.  The format of the string is
     * <major>.<minor>.<sub>.  The version of the object will be checked when
     * it is imported and upgrading existing jobs in Solutions Manager.
     */
    protected String version = "1.0.0";
    
    /** long-description of the object instance */
    protected String description = "";
        
    /** full-description of the object instance */
    protected String longDescription = "";
    
    /** the editor function class for the object. */
    protected SourceFile editorClass;
    
    /** The superclass name of the object, if any. */
    protected String superName;
    
    /** The superclass version of the object, if any. */
    protected String superVersion;
    
    /** The system Release required for the object, if any. */
    protected String systemReleaseVersion;

    /** The name of the feature that the object is in, if any. */
    protected String featureName;

    /**
     * getSystemReleaseXml writes the version with a trailing "+" in SRRM_BY_COMPARISON mode and
     * unchanged in SRRM_BY_PATTERN mode.
     */
    public static final int SRRM_BY_COMPARISON = 0;
    public static final int SRRM_BY_PATTERN = 1;
    /** The mode of comparing the system Release required to the one used in the new deployment target, if any. */
    protected int systemReleaseRequireMode;
    
    /** The base name for the i18n files. */
    protected String i18nBaseFileName = null;
    
    /** The i18n files for the object. */
    protected HashMap i18nFiles = new HashMap();

    /**
     * A hashmap to hold the translations for this component. The keys are
     * language strings and the values are hashmaps of key/translation string
     * pairs. The translation strings are normalized and do not have the
     * "i18n:" markers in them.
     */
    private HashMap translations = new HashMap();
    
    /** The languages that i18n files exist for */
    private static HashMap i18nLanguages = null;

    /** The name of the XML file associated with this object. */
    protected String xmlFileName = null;
    
    /** The name of the manifest file associated with this object. */
    protected String manifest;

    /** Listener vector for communicating wth GUI. */
    protected List sdkChangeListenerList = null;

    /* The supporting files for the fiper object. */
    protected List supportingFileList;

    /** 
     * The list of library files that this component is dependent upon.  These libraries must be present in
	 * Solutions Manager at runtime in order for the component to run.
     */
    protected List libraryRefList;
    
    /**
     * The list of the Variables defined by this FIPER object. 
     */
    protected ArrayList varCollection = new ArrayList();

    /**
     * Constructs an instance of SDKDescription.
     */
    public SDKDescription()
    {
      	  // The default requirement is the release this SDK was built with, in SRRM_BY_COMPARISON
      	  // mode. Until either is changed, getSystemReleaseXml yields that version with a trailing
      	  // "+".
      	  systemReleaseVersion = new BuildInfo().getVersionString();
      	  systemReleaseRequireMode = SRRM_BY_COMPARISON;
   
	  // A new object starts with a "none" editor rather than null, so getEditorClass returns a
	  // SourceFile right after construction.
	  SourceFile none = new SourceFile(ID_EDITOR);
	  none.setNone(true);
	  setEditorClass(none);
      // getTypeName is abstract and is called here before any subclass field initializers have
      // run, so subclasses must not depend on their own instance fields to answer it. No listener
      // can be registered yet, so this first change event reaches nobody.
      setDisplayName(ResMgr.getMessage(CLASS, 3384, "New {0}", getTypeName()));
    }

    /**
     * Returns the integer code for the type of the FIPER Object
     *
     * @return The type code for the object.
     */
    public abstract int getType();

    /**
     * Returns the string display name for the type of the FIPER Object
     *
     * @return The display name of the object type.
     */
    public abstract String getTypeName();
    
    
    /**
     * Returns the object name (aka: Bunch Name)
     *
     * @return The name of the object.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the object name (aka: Bunch Name)
     * @param name The name of the object.
     */
    public void setName(String name)
    {
        String old = this.name;
        this.name = name;
        fireSDKChangeEvent(ID_NAME, old, name);
    }
    
    /**
     * Sets the object instance display name
     * @param displayName The displayName of the object.
     */
    public void setDisplayName(String displayName)
    {
        String old = this.displayName;
        // Check for any existing translation of the origin display name
        String translation = getI18NTranslation(old);
        // If the old value already has a translation in the current locale, the field keeps its
        // marker and the new text goes into that locale's translation map. A value starting with
        // "i18n:" always takes this branch, because the lookup returns the key with the prefix
        // stripped, which never equals the raw value. The event still reports the raw old value
        // and the new text.
        if (!translation.equals(old))
            // if found, then set the displayname i18n
            setI18NTranslation(old, displayName);
        else
            this.displayName = displayName;
        fireSDKChangeEvent(ID_DISPLAYNAME, old, displayName);
    }

    /**
     * Returns the object instance display name
     *
     * @return The displayName of the object.
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Sets the object feature name (aka: Feature Name)
     * @param featureName The feature name of the object.
     */
    public void setFeatureName(String featureName)
    {
        String old = this.featureName;
        this.featureName = featureName;
        fireSDKChangeEvent(ID_FEATURE_NAME, old, this.featureName);
    }

    /**
     * Returns the object feature name (aka: Feature Name)
     *
     * @return The name of the parent featuredef of the object.
     */
    public String getFeatureName()
    {
        return featureName;
    }

    /**
     * Returns the description of the object. This is a short description that will be used primarily as a 
     * tooltip for a component shown in the Palate.
     *
     * @return The description of the object.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the description of the object. This is a short description that will be used primarily as a 
     * tooltip for a component shown in the Palate.
     *
     * @param description The description of the object.
     */
    public void setDescription(String description)
    {
        String old = this.description;
        // Check for any existing translation of the origin description
        String translation = getI18NTranslation(old);
        // Same rule as setDisplayName: a translated or "i18n:"-prefixed description stays as the
        // marker, and only the current locale's translation changes.
        if (!translation.equals(old))
            // if found, then set the description i18n
            setI18NTranslation(old, description);
        else
            this.description = description;
        
        fireSDKChangeEvent(ID_DESCRIPTION, old, description);
    }

    /**
     * Returns the long description of the object. This is a full description meant to give the FIPER 
     * developer a sense of what the component does. 
     *
     * @return The long description of the object.
     */
    public String getLongDescription()
    {
        return longDescription;
    }

    /**
     * Sets the long description of the object. This is a full description meant to give the FIPER 
     * developer a sense of what the component does. 
     *
     * @param desc The long description of the object.
     */
    public void setLongDescription(String desc)
    {
        String old = this.longDescription;
        // Check for any existing translation of the origin description
        String translation = getI18NTranslation(old);
        // Same rule as setDisplayName, applied to the long description.
        if (!translation.equals(old))
            // if found, then set the description i18n
            setI18NTranslation(old, desc);
        else
            this.longDescription = desc;
        fireSDKChangeEvent(ID_LONGDESCRIPTION, old, desc);
   }

   /**
    * Returns the icon path name associated with the object.
    *
    * @return The icon path name.
    */
   public SourceFile getIcon()
   {
       return icon;
   }

   /**
    * Sets the location of the icon associated with the object.  The icon must
    * be located on local DISK.
    *
    * @param icon The icon source file.
    */
   public void setIcon(SourceFile icon)
   {
	   // check to see if it's the default, if so then clear out the local path
	   if (icon != null)
	   {
		   // A jar path ending in DEFAULT_ICON_NAME marks the default icon, whose local path is
		   // cleared before the icon is stored.
		   String jarPath = icon.getJarPath();
		   if ((jarPath != null) && (jarPath.endsWith(DEFAULT_ICON_NAME)))
			   icon.setLocalPath(null);
	   }
	   
       // This object re-fires every event from the files it holds. The replaced icon must
       // therefore stop forwarding, or edits to a file no longer in use would still look like
       // changes to this object.
       if (this.icon != null)
           this.icon.removeSDKChangeListener(this);
           
	   SourceFile old = this.icon;
       this.icon = icon;
       
       // No event is fired when the new icon equals the old one under SourceFile.equals, which
       // compares only the none flag and the two paths.
       fireSDKChangeEvent(ID_ICON, old, icon);
       if (this.icon != null)
           this.icon.addSDKChangeListener(this);
   }

   /**
    * Returns the help path name associated with the object.
    *
    * @return The help path name.
    */
   public SourceFile getHelpFile()
   {
       return helpFile;
   }

   /**
    * Sets the location of the help associated with the object.  The help 
    * must be located on local DISK.
    *
    * @param helpFile The help source file.
    */
   public void setHelpFile(SourceFile helpFile)
   {
       // Same hand-over as setIcon: detach the old help file, fire, then attach the new one.
       if (this.helpFile != null)
           this.helpFile.removeSDKChangeListener(this);
           
       SourceFile old = this.helpFile;
       this.helpFile = helpFile;
       fireSDKChangeEvent(ID_HELP, old, helpFile);
       if (this.helpFile != null)
           this.helpFile.addSDKChangeListener(this);
   }

   /**
    * Returns the Java class name of the editor function class.  A new instance
    * of the class is constructed by the system at runtime to be used to
    * configure the object.
    *
    * @return The editor class path name.
    */
   public SourceFile getEditorClass()
   {
       return editorClass;
   }

   public void setEditorClass(SourceFile classFile)
   {
       // The new editor is attached before the event fires, unlike setIcon. Either way, the file's
       // later changes reach this object's listeners.
       if (editorClass != null)
           editorClass.removeSDKChangeListener(this);
       
	   SourceFile old = editorClass;
       editorClass = classFile;
       if (editorClass != null)
           editorClass.addSDKChangeListener(this);
       
       fireSDKChangeEvent(ID_EDITOR, old, classFile);
   }

    /**
     * Gets the supporting files in a list.
     *
     * @return the list of supporting files        
     */          
    public List getSupportingFileList()
    {
        return supportingFileList;
    }
    
    
    
    /**
     * Sets the supporting files in the list.
     *
     * @param list list of supporting files        
     */          
    public void setSupportingFileList(List list)
    {
        // Every non-null entry of the outgoing list is detached and every non-null entry of the
        // incoming list attached, so only files in the current list forward their changes. A null
        // list is accepted on either side.
        if (supportingFileList != null)
        {
           for (Iterator i = supportingFileList.iterator(); i.hasNext();)
           {
               SourceFile srcFile = (SourceFile)i.next();
               if (srcFile != null)
                   srcFile.removeSDKChangeListener(this);
           }
        }

	    List old = supportingFileList; 
        supportingFileList = list;
        
        fireSDKChangeEvent(ID_SUPPORTINGFILES, old, list);
        
        if (supportingFileList != null)
        {
           for (Iterator i = supportingFileList.iterator(); i.hasNext();)
           {
               SourceFile srcFile = (SourceFile)i.next();
               if (srcFile != null)
                   srcFile.addSDKChangeListener(this);
           }
        }
    }
    
    
    /**
     * Return the list of library files that this component is dependent upon.  
     * These libraries must be present in Solutions Manager at runtime in order for the component to run.
     * @return A list of <SourceFile> libraries (JAR files)
     */    
    public List getLibraryRefList() 
    {
        return libraryRefList;
    }
    
    /**
     * Set the list of library files that this component is dependent upon.  
     * These libraries must be present in Solutions Manager at runtime in order for the component to run.
     * @param libRefList A list of <SourceFile> libraries (JAR files)
     */    
    public void setLibraryRefList(List libRefList) 
    {
    	// Library references are not listened to, so later changes inside these SourceFile entries
    	// raise no event here.
    	List old = this.libraryRefList;
        this.libraryRefList = libRefList;
        
        fireSDKChangeEvent(ID_LIBRARY_REFERENCES, old, libRefList);
    }

	/**
     * Returns the version string.
     */
    public String getVersion()
    {
        return version;
    }
    
    /** Returns the systemRelease version string. */
    public String getSystemReleaseVersion()
    {
        return systemReleaseVersion;
    }

    /** Returns the systemRelease version comparison mode. */
    public int getSystemReleaseRequireMode()
    {
        return systemReleaseRequireMode;
    }
    
    /** Returns the complete systemRelease string for the xml. */
    public String getSystemReleaseXml()
    {
        String result = "";
        // A null or empty version gives "". For example "5.1.0" becomes "5.1.0+" in
        // SRRM_BY_COMPARISON mode and stays "5.1.0" in any other mode.
        if (systemReleaseVersion != null && systemReleaseVersion.length() >= 1)
        {

            if (systemReleaseRequireMode == SRRM_BY_COMPARISON)
                result = systemReleaseVersion + "+";
            else
                result = systemReleaseVersion;
        }
        return result;
    }
    
    /**
     * Set the version string.
     */
    public void setVersion(String ver)
    {
        String old = version;
        this.version = ver;
        fireSDKChangeEvent(ID_VERSION, old, ver);
    }

    /**
     * Set the systemRelease version string.
     */
    public void setSystemReleaseVersion(String systemReleaseVer)
    {
        String old = systemReleaseVersion;
        this.systemReleaseVersion = systemReleaseVer;
        fireSDKChangeEvent(ID_SYSTEMRELEASEVERSION, old, systemReleaseVer);
    }

    /**
     * Set the systemRelease version comparison mode.
     */
    public void setSystemReleaseRequireMode(int srrm)
    {
        // Boxing the mode lets fireSDKChangeEvent compare by value, so setting the same mode again
        // fires nothing.
        Integer old = new Integer(systemReleaseRequireMode);
        systemReleaseRequireMode = srrm;
        fireSDKChangeEvent(ID_SYSTEMRELEASEREQUIREMODE, old, new Integer(srrm));
    }
    
    /**
     * Returns the superclass name string.
     *
     * @return The superclass name.
     */
    public String getSuperName()
    {
        return superName;
    }

    /**
     * Returns the superclass version string.
     *
     * @return The superclass version.
     */
    public String getSuperVersion()
    {
        return superVersion;
    }

    /**
     * Sets the superclass name string.
     *
     * @param name The superclass name.
     */
    public void setSuperName(String name)
    {
        String old = superName;
        superName = name;
        fireSDKChangeEvent(ID_SUPERNAME, old, name);
    }

    /**
     * Sets the superclass version string.
     *
     * @param ver The superclass version.
     */
    public void setSuperVersion(String ver)
    {
        String old = superVersion;
        superVersion = ver;
        fireSDKChangeEvent(ID_SUPERVERSION, old, ver);
    }

    /**
     * Return the manifest file name string.
     *
     * @return The manifest file name.
     */
    public String getManifest()
    {
        return manifest;
    }

    /**
     * Sets the manifest file name string.
     *
     * @param man The manifest file name.
     */
    public void setManifest(String man)
    {
        String old= manifest;
        manifest = man;
        fireSDKChangeEvent(ID_MANIFEST, old, man);
    }

    /**
     * Sets the string constaining the XML file DISK file name.
     *
     * @param filename The filename.
     */
    public void setXMLFileName(String filename)
    {
        xmlFileName = filename;
    }
    
    /**
     * Returns the string constaining the XML file DISK file name.
     *
     * @return The filename.
     */
    public String getXMLFileName()
    {
        return xmlFileName;
    }
    
    /**
     * get the i18n file for a language.
     * @param language get the i18n file for this language.
     */
    public SourceFile getI18nFile(String language)
    {
    	// Keyed by language code such as "en"; returns null when no file is set for it.
    	return (SourceFile)i18nFiles.get(language);
    }
    
    /**
     * get the i18n files in a hashmap.
     * @return A HashMap of the i18n files, with language keys.
     */
    public HashMap getI18nFiles()
    {
        // The live map is returned, so callers' edits change this object's files directly.
        return i18nFiles;
    }
    
    
    /**
     * get the base i18n file name (without extension).
     */
    public String getI18nBaseFileName()
    {
		// The base name is computed once from the current name and then cached; a later setName
		// does not change it unless setI18nBaseFileName resets it. An empty name gives "i18n", and
		// a name without dots such as "Foo" gives "foo.i18n".
		if (i18nBaseFileName == null)
		{
			if (name.equals(""))
			{
				i18nBaseFileName = "i18n";
			}
			else
			{
				int index = name.lastIndexOf(".");
				i18nBaseFileName = "";
				String base = name;
				if (index >= 0)
				{
					i18nBaseFileName = name.substring(0, index) + ".";
					base = name.substring(index + 1, name.length());
				}
				i18nBaseFileName += base.toLowerCase() + "." + "i18n";
			}
		}
		return i18nBaseFileName;
    }
    
    
    /**
     * Set the base i18n file name (without extension).
     */
    public void setI18nBaseFileName(String basename)
    {
        i18nBaseFileName = basename;
    }
    
    /**
     * set an i18n file.
     * @param language set the i18n file for this language.
     * @param sourceFile the SourceFile representing the i18n file
     */
    public void setI18nFile(String language, SourceFile sourceFile)
    {
		// Replaces any file already set for the language, without firing an event.
		i18nFiles.put(language, sourceFile);
	}

    
    /**
     * Creates an I18N file for this object, based on current settings.
     * @param language Get the I18N file for this language.
     * @return The I18N SourceFile object.
     */	
    public SourceFile createI18NFile(String language) throws SDKGeneratorException
    {
    	SourceFile i18nSourceFile = new SourceFile(ID_I18N);
		// Dots in the base name become directories. Base "foo.i18n" gives "foo/i18n.properties"
		// for "en", which carries no suffix, and "foo/i18n_ja.properties" for "ja".
		String localPath = getI18nBaseFileName().replaceAll("\\.", "/");
		if (!language.equals("en"))
			localPath += "_" + language;
		localPath += ".properties";
		// The relative form is used to build the jar path. The file itself goes under
		// JarManager.TEMP_FILES_DIR, and that full path becomes the local path.
		String relativePath = localPath;
		File i18nFile = new File(JarManager.TEMP_FILES_DIR, localPath);
		IOUtil.mkdirs(i18nFile.getParentFile());
		
		localPath = i18nFile.getPath();
        
        // Create a default hashmap of translations for the specified language, 
        // with empty values
		HashMap subMap = new HashMap();
        if (!translations.isEmpty())
        {
            HashMap enMap;
            // The new language gets the keys of the "en" map, or of whichever map the HashMap
            // yields first when there is no "en", each with an empty value to be filled in later.
            if (translations.containsKey("en"))
                enMap = (HashMap)translations.get("en");
            else
                enMap = (HashMap)translations.values().iterator().next();
            
            if (enMap != null)
            {
                for (Iterator iter = enMap.keySet().iterator(); iter.hasNext(); )
                {
                    String key = (String)iter.next();
                    subMap.put(key, ""); 
                }
            }
        }
        // If default values haven't been set, then no marker translations exist, 
        // so set them to default values. 
        if (subMap.isEmpty())
        {
            // With no existing keys, the current description and display name become the first
            // entries and the fields are switched to "i18n:" markers. The texts go into the map
            // before the setters run so they are captured before being replaced. The put that
            // follows then replaces any map the setters' lookups created for this language.
            subMap.put("description", getDescription());
            subMap.put("displayname", getDisplayName());
            setDescription("i18n:description");
            setDisplayName("i18n:displayname");
        }
        // Store the new hashmap of translations for the language in the translations hashmap
        translations.put(language, subMap);
        
		i18nSourceFile.setLocalPath(localPath);
		i18nSourceFile.setJarPath(SourceFile.generateJarPath(relativePath));
		setI18nFile(language, i18nSourceFile);
		return i18nSourceFile;						
	}
	
    /**
     * Looks up the specified key for these i18n components for the given language 
     * and returns the value of the key from the i18n values from the i18n file for
     * that language. If the key is not resolved, the key is returned. The first
     * time this is called for a given language, the i18n file for that language
     * is read and cached in memory. If the i18n file does not exist for that 
     * language, the key returned. 
     * @param key The string key to lookup in the i18n file 
     * @param language The language to return the i18n translations for.
     * @return The string that the key has been set to, or the key if it is unresolved.
     */
    public String getI18NTranslation(String key, String language) 
    {
        // Check if our translations hashmap has the language specified.
        if (!translations.containsKey(language))
            translations.put(language, new HashMap());
        // A lookup always creates a map for the language, so after any call translations holds an
        // entry for it, possibly an empty one.
        HashMap subMap = (HashMap)translations.get(language);
        
        // Check hashmap for the specified key in the language hashmap.
        if (subMap.isEmpty())
        {
            // If no translations exist in the submap, then try to load
            // them from the i18N file for the specified language 
            SourceFile fiperfile = this.getI18nFile(language);
            // The file is read only while the map is empty. A language whose file is missing, or
            // yields no pairs, is therefore looked up on disk again on every call.
            if (fiperfile != null)
            {
                File diskFile = new File(fiperfile.getLocalPath());
                if (diskFile.exists()) 
                {
                    BufferedReader reader = null;
                    try
                    {
                        reader = new BufferedReader(new InputStreamReader(new
                            FileInputStream(diskFile)));
                        String line = reader.readLine();
                        while (line != null) 
                        {
                            // Blank lines and "#" lines are skipped. Only lines that split into
                            // exactly two parts are kept, so "key=" and values that themselves
                            // contain "=" are dropped; no trimming or escape handling is done.
                            if (line.length() > 0 && !line.startsWith("#")) 
                            {
                                String[] parts = line.split("=");
                                if (parts.length == 2)
                                        subMap.put(parts[0], parts[1]);
                            }
                            line = reader.readLine();
                        }
                    }
                    catch (Exception e)
                    {
                        // A read failure is logged, and whatever pairs were read before it stay in
                        // the map.
                        SysLog.log(Log.ERROR, e, new IString(CLASS, 10148, "Error reading i18N file"));
                    }
                    finally
                    {
                        if (reader != null)
                        {
                            try
                            {
                                reader.close();
                            }
                            catch (Exception e)
                            {
                                // nothing more to do if the close fails
                            }
                        }
                    }
                }
            }
        }
        
        // A null key only forces the load; getI18NTranslations relies on this.
        if (key == null)
            return null;
        
        // Now the translations have been read
        if (key.startsWith("i18n:"))
            key = key.substring("i18n:".length(), key.length());
        
        // An unresolved key comes back without its "i18n:" prefix. Callers can tell whether a
        // translation exists only by comparing the result with the raw value.
        if (subMap.containsKey(key))
        {
            return (String)subMap.get(key);
        }
        else
            return key;
    }
    
    /**
     * Looks up the specified key for these i18n components for the current locale 
     * and returns the value of the key from the i18n values from the i18n file for
     * that language. If the key is not resolved, the key is returned. The first
     * time this is called for a given language, the i18n file for that language
     * is read and cached in memory. If the i18n file does not exist for that
     * language, the key returned. 
     * @param key The string key to lookup in the i18n file 
     * @return The string that the key has been set to, or the key if it is unresolved.
     */
    public String getI18NTranslation(String key) 
    {
        // Uses the language of the JVM default locale, e.g. "en" or "ja", the same form of code
        // used as keys of i18nFiles.
        String lang = Locale.getDefault().getLanguage();
        return getI18NTranslation(key, lang);
    }
    
    /**
     * Sets the translation of the specified key in the current locale of this 
     * Component to the specified value. The locale of the translation is set to
     * the current default locale. 
     * @param key The key to set a translation for in the Component translations
     * @param value The value to translate the key to.
     */
    public void setI18NTranslation(String key, String value)
    {
        // Get the current language string
        String lang = Locale.getDefault().getLanguage();
        setI18NTranslation(key, lang, value);
    }
    
    /**
     * Sets the translation of the specified key in the specified language of this
     * Component to the specified value. The locale of the translation is set
     * to the specified value.
     * @param key The key to set a translation for in the Component translations
     * @param language The language of the translation to set/overwrite 
     * @param value the value to translate the key to.
     */
    public void setI18NTranslation(String key, String language, String value)
    {
        // Loading first matters here. A put into an empty map would make it non-empty, and the
        // file for this language would then never be read.
        HashMap subMap = getI18NTranslations(language);
        // Now set the translation for the key.
        if (key.startsWith("i18n:"))
            key = key.substring("i18n:".length(), key.length());
        subMap.put(key, value);
    }
    
    /**
     * Get the complete translations map for this object for the specified language.
     * This method will load the i18n file for the specified language if the keys
     * for the language do not already exist as a hash map. When a language is
     * requested in this way, we assume you want it read, so it is done in this 
     * method, since this method is accessible publicly. 
     * @param language The language of the translations to get.
     * @return The translations for this SDKDescription for the specified language. 
     */
    public HashMap getI18NTranslations(String language)
    {
        // Force the i18n translations to be loaded
        getI18NTranslation(null, language);
        return (HashMap)translations.get(language);
    }
    
    /**
     * add the list of variables to the object model.
     * @param varList The variable list.
     */
    public void addVariables(List varList)
    {
        // Every element must be a Variable; null elements are ignored by addVariable.
        for (Iterator iter = varList.iterator(); iter.hasNext();)
        {
            Variable var = (Variable)iter.next();
            addVariable(var);
        }
    }
    
    /**
     * add a variable to the object model.
     * @param var The var to add to the list.
     */
    public void addVariable(Variable var)
    {
        if (var == null)
            return;
        // A variable with the same name is replaced, and the new one goes to the end of the list.
        // Names stay unique but the order can change.
        DtVariable var1 = getVariable(var.getName());
        // Check to see if the variable already exists
        if (var1 != null)
            // remove the variable, which will be re-added below
            varCollection.remove(var1);
        // add the variable to the list
        varCollection.add(var);
    }
    
    /**
     * remove a variable from the object model.
     * @param var The var to remove from the list.
     */
    public void removeVariable(Variable var)
    {
        varCollection.remove(var);
    }
	
    /**
     * Get a variable in the collection, based on name.
     * @param name The variable name to search for.
     * @return The variable, or null if it cannot be found.
     */
    public DtVariable getVariable(String name)
    {
		DtVariable var = null;
		try
		{
			// Any failure in the lookup, including an entry that is not a DtVariable, is reported
			// as not found.
			var = (DtVariable)VariableUtil.findVariable(varCollection, name);
		}
		catch (Exception e)
		{
			// lookup failed, return null
		}
		return var;
    }
    
    /**
     * Returns the list of variables defined by this fiper object.
     * @return The collection of variables defined by this object
     */    
    public List getVariables()
    {
        // The live list is returned; a caller's edits change this object's variables without
        // firing any event.
        return varCollection;
    }
    
    /**
     * Register a listener for SDKChange events.
     * @param sdkChangeListener The <code>SDKChangeListener</code> that's
     * interested in SDKChange events.
     */
    public void addSDKChangeListener(SDKChangeListener sdkChangeListener)
    {
        if (sdkChangeListenerList == null)
        {
            sdkChangeListenerList = new ArrayList();
        }
       
        // make sure that we don't add the listener twice.
        if (!sdkChangeListenerList.contains(sdkChangeListener))
            sdkChangeListenerList.add(sdkChangeListener);
    }

    /**
     * Remove a listener for SDKChange events.
     * @param sdkChangeListener The <code>SDKChangeListener</code> that's
     * no longer interested in SDKChange events.
     */
    public void removeSDKChangeListener(SDKChangeListener sdkChangeListener)
    {
        if (sdkChangeListenerList != null)
        {
            sdkChangeListenerList.remove(sdkChangeListener);
        }
    }

    /**
     * Fire an SDKChange event to all listeners.
     * @param id One of the integer codes for the object's properties.
     * @param oldValue The previous value of the object parameter.
     * @param newValue The new value of the object parameter.
     */
    protected void fireSDKChangeEvent(int id, Object oldValue, Object newValue)
    {
        // No event is fired when both values are null or the old value equals the new one. A
        // change from null to a value, or from a value to null, always fires.
        if (oldValue != null)
        {
            if (oldValue.equals(newValue))
                return;
        }
        else if (newValue == null)
            return;
		fireSDKChangeEvent(new SDKChangeEvent(id, oldValue, newValue));
	}


    /**
     * Fire an SDKChange event to all listeners.
     * @param event SDKChangeEvent instance
     */
    protected void fireSDKChangeEvent(SDKChangeEvent event)
    {
        if (sdkChangeListenerList != null)
        {
            // Listeners must not add or remove listeners during dispatch, or the ArrayList
            // iterator throws ConcurrentModificationException.
            Iterator iterator = sdkChangeListenerList.iterator();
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
     * Implementation of the SDKChangeListener interface.
     */    
    public void sdkPropertyChanged(SDKChangeEvent event)
    {
        // send the update to the listener
        fireSDKChangeEvent(event);
    }

    /**
     * @return Returns the ID_XXX int key for the object model property
     */
    public int[] getModelProperties()
    {
        // The base class reports only ID_ALL.
        return new int[]{ID_ALL};
    }
    
    /**
     * Get a collection of all i18n languages for this object
     * @return The languages by name
     */    
    public Collection getI18NLanguages()
    {
        ArrayList langList = new ArrayList();
        // i18nFiles is keyed by language code. Each code is mapped back to its display name, and
        // codes outside the six known languages are left out.
        for(Iterator it = i18nFiles.keySet().iterator(); it.hasNext();)
        {
            String key = (String)it.next();
            String lang = getI18NLanguage(key);
            if (lang != null)
                langList.add(lang);
        }
        
        return langList;
    }

    
    /**
     * The argument is a language code such as "ja", matched case-insensitively against the known
     * codes. The localized display name is returned, or null if nothing matches; a null argument
     * throws.
     */
    public static String getI18NLanguage(String language) 
    {
        initLanguages();
        Collection keys = i18nLanguages.keySet();
        for (Iterator it=keys.iterator(); it.hasNext(); )
        {
            String key = (String)it.next();
            if (language.equalsIgnoreCase((String)i18nLanguages.get(key)))
                return key;
        }
        return null;
    }
    
    public static String getI18NLanguageCode(String language)
    {
        initLanguages();
        // The argument is the display name as returned by ResMgr, not necessarily the English
        // word, so lookups must use the localized names.
        return (String)i18nLanguages.get(language);
    }

    public static Collection getAllI18NLanguages() 
    {
        initLanguages();
        return i18nLanguages.keySet();
    }
    
    private static void initLanguages()
    {
        if (i18nLanguages == null)
        {
            // Built once on first use. The display names come from ResMgr at that moment and keep
            // the locale in effect then.
            i18nLanguages = new HashMap();
            i18nLanguages.put(ResMgr.getMessage(CLASS, 2125, "English"), "en");
            i18nLanguages.put(ResMgr.getMessage(CLASS, 54810, "Japanese"), "ja");
            i18nLanguages.put(ResMgr.getMessage(CLASS, 22626, "Chinese"), "zh");
            i18nLanguages.put(ResMgr.getMessage(CLASS, 85202, "Spanish"), "es");
            i18nLanguages.put(ResMgr.getMessage(CLASS, 3899, "German"), "de");
            i18nLanguages.put(ResMgr.getMessage(CLASS, 50006, "French"), "fr");
        }
    }
}
