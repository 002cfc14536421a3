package com.elranex.sdk.vars;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.AbstractSystemExtension;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;

/**
 * Base for units. A unit persists only its type name, in a vUnitType tag. Display name,
 * description and category are read from the metamodel on first use and cached.
 */
abstract public class AbstractUnit extends AbstractSystemExtension implements Unit {
    
    private static final transient Class CLASS = AbstractUnit.class;

    protected static final String TAG_TYPE = "vUnitType";
    
    private String unitType = null;
    private String displayName = null;
    private String description = null; 
    private UnitCategory category = null;

    /**
     * Version of this unit object last persisted.
     */
    protected Version unitWritten = null;

    @Override
    public String getDisplayName() throws UnitException {
        // Computed once. Later calls return the cached string even if metaModel is replaced.
        if (displayName == null) {
            try {
				displayName = metaModel.getDisplayName();
			} catch (final MetaModelException e) {
				throw new UnitException( e, 
					new IString( CLASS, 90145,
						"Unable to retrieve the display name of this unit, {0}",
						 new Object[]{ getTypeName() } ));
			}
        }
        return displayName;
    }

    @Override
    public String getDescription() throws UnitException {
        if (description == null) {
            try {
				description = metaModel.getDescription();
			} catch (final MetaModelException e) {
				throw new UnitException( e, 
					new IString( CLASS, 54779,
						"Unable to retrieve the description of this unit, {0}",
						 new Object[]{ getTypeName() } ));
			}
        }
        return description;
    }

    @Override
    public String getTypeName() {
        if (unitType == null) {
            // metaModel must be set before the first call, or this throws.
            unitType = metaModel.getName();
        }
        return unitType;
    }

    @Override
    public UnitCategory getCategory() throws UnitException {
        if (category == null) {
            try {
				// A unit's category is the runtime instance of its parent metamodel.
				category = (UnitCategory)metaModel.getSuper().getRuntimeClassInstance(Unit.class);
			} catch (final MetaModelException e) {
				throw new UnitException( e, 
					new IString( CLASS, 40461,
						"Unable to retrieve the category of this unit, {0}",
						 new Object[]{ getTypeName() } ));
			}
        }
        return category;
    }

    /**
     * This overloads equals(Unit) and does not override Object.equals, so collections and
     * equals(Object) do not use it. Two units are equal when their type names are equal.
     */
    @Override
    public boolean equals(final Unit unit) throws UnitException {
        try {
            return unit.getTypeName().equals(getTypeName());
        } catch (final Throwable e) {
            throw new UnitException( e,
				new IString( CLASS, 13709,
					"Unable to determine if this unit, {0}, is equal to the unit {1}.",
					 getTypeName(), unit.getTypeName() ));
		}
    }

    @Override
    public void restore(final Version writeVersion, final String s) throws VariableException {
        
        // Restore value type information
        unitType = getTag(TAG_TYPE, s);    
        if(unitType == null)
            return;

        // The latest unit metamodel is always used
        Version intendedRestoreVersion = Version.LATEST;
        
        try {
            // unitType and metaModel change, and any cached display name, description or
            // category is cleared so it is read again from the new metamodel.
            metaModel = MetaModelManager.instance().lookupMetaModel( 
                unitType, intendedRestoreVersion );
            displayName = null;
            description = null;
            category = null;
        } catch (final MetaModelException e) {
            throw new VarInitException(e, new IString( CLASS, 7480,
                "Unable to find unit metamodel {0}",
                 unitType ));
        }
    }

    @Override
    public String store() throws VariableException {
        String s = getTypeName();
        // With no type name nothing is written, and restore of "" then finds no tag.
        if (s == null) return "";

        StringBuffer buf = new StringBuffer(50);
        buf.append("<");
        buf.append(TAG_TYPE);
        buf.append(">");
        buf.append(s);
        buf.append("</");
        buf.append(TAG_TYPE);
        buf.append(">");

        return buf.toString();
    }

    /**
     * Gets the version number for the object that was most recently
     * deserialized.  Not implemented for units.
     * @exception com.elranex.sdk.version.VersionException always.
     */
    @Override
    public Version getLoadVersion() throws VersionException {
        throw new VersionException( new IString( CLASS, 96597,
            "Method \"getLoadVersion()\" is currently not implemented for units." ));        
    }

    /**
     * Sets the Version number for the object that has been most recently
     * created because of deserialization.  Not implemented for units.
     * @param loadVersion The Version used to parse the file as an object
     * graph.
     * @exception com.elranex.sdk.version.VersionException always.
     */
    @Override
    public void setLoadVersion(final Version loadVersion) throws VersionException {
        throw new VersionException( new IString( CLASS, 18837, 
            "Method \"setLoadVersion()\" is currently not implemented for units." ));        
    }

    /**
     * Gets the Version number for the object written to persistent storage.
     * @return The version that was most recently written out (to the XDF file
     * for XDF files for example)
     * @see setWrittenVersion(Version)
     * @exception com.elranex.sdk.version.VersionException when the class
     * does not support the Versioned interface.
     */
    @Override
    public Version getWrittenVersion() throws VersionException {
        return unitWritten;
    }

    /**
     * Sets the Version number for the object written to persistent storage.
     * For example, when creating an object in memory which has not been
     * read from an XDF file, SETTING the written version is 
     * appropriate to specify the version that the object should be written
     * over.
     * @param writeVersion The Version used to determine how the file would 
     * be saved to disk.
     * @see getWrittenVersion()
     * @exception com.elranex.sdk.version.VersionException if the argument
     * writeVersion is null or not specific.
     */
    @Override
    public void setWrittenVersion(final Version writeVersion) throws VersionException {
        // Only a non-null, specific version is accepted.
        if( ( writeVersion == null ) || ( ! writeVersion.isSpecific() )) {
            throw new VersionException( new IString( CLASS, 18450, 
                "Last written metamodel Version for Unit is null or invalid." ));        
        }
        unitWritten = writeVersion;
    }    
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow. Cached strings and the category instance are shared with the
        // original.
        return super.clone();	
    }

	/**
	 * Same rules as the limit's tag reader: the first occurrence only, null when a tag is missing,
	 * "" when the content is empty.
	 */
	protected String getTag(String tag, String s) {
		String retVal = null;
		int tagLength = tag.length() + 2;

		int tagStartPos = s.indexOf("<" + tag + ">");
		if (tagStartPos >= 0) {
			int tagEndPos = s.indexOf("</" + tag + ">", tagStartPos);
			if (tagEndPos >= 0) {
				if (tagEndPos > tagStartPos + tagLength)
					retVal = s.substring(tagStartPos + tagLength, tagEndPos);
				else
					retVal = "";
			}
		}
		return (retVal);
	}
}
