package com.elranex.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.pse.PartnerInfoId;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.library.LibraryRecordImpl;

/**
 * Locator for a referenced entity. This class defines where an item is Referenced from.<br>
 */
public class ReferenceLocation
{
    /**
     * Localizable strings bundle name.
     */
    private static final transient Class CLASS = ReferenceLocation.class;

    /**
     * Symbol for library pre-fetch behavior.
     * Before model execution begins all library objects that this model
     * references will be downloaded from the library, unzipped and placed
     * under primers control.
     */
    public static final int FETCH_BEFORE_RUN = 0;
    
    /**
     * Symbol for library pre-fetch behavior.
     * Before model execution begins the object is located in the
     * primer cache and used from there.
     */
    public static final int FETCH_ON_FIRST_USE = 1;
    
    /**
     * Symbol for library pre-fetch behavior.
     * Downloads during execution causing longer runtimes.
     */
    public static final int FETCH_ON_EACH_USE = 2;
    
    /**
     * Location kinds kept in type. TYPE_UNKNOWN (0) stays in effect until one of the
     * set...Location methods runs.
     */
    public static final int TYPE_LIBRARY = 1;
    public static final int TYPE_SUBMODEL = 2;
    public static final int TYPE_PARTNER = 3;
    public static final int TYPE_UNKNOWN = 0;



    /**
     * Read by getLocationTypeName() to choose which fields it uses.
     */
    private int type = TYPE_UNKNOWN; // see types above

    // Set if type == PARTNER.
    private PartnerInfoId partnerId;
    
    // Set if type == LIBRARY.
    // Set if type == SUBMODEL. Used for submodels pointing to external entities.
    private LibraryRecord modelDetails;
    
    /** When should this entity, if in a library, be pulled into the primer cache */
    private int libraryFetchMode = FETCH_BEFORE_RUN;
 
    /**
     * Creates an instance for where the object is referenced by a Partner Code.
     *
     * @param partnerId partner id
     * @param details the model details
     * @param version the model version
     *
     * @throws DtModelException
     */
    public void setPartnerLocation(PartnerInfoId partnerId, LibraryRecord details,
                                   Version version)
    throws DtModelException
    {
        // type and partnerId are assigned before the record is built, so if building fails they
        // keep the new values while modelDetails keeps its previous one.
        this.type = TYPE_PARTNER;
        this.partnerId = partnerId;
 
        try
        {
            // The version is set on the new LibraryRecordImpl built from details.
            this.modelDetails = new LibraryRecordImpl(details);
            ((LibraryRecordImpl)this.modelDetails).setVersion(version);
        }
        catch (LibraryException e)
        {
            throw new DtModelException(e, new IString(CLASS, 29062,
                                                      "Failed to create partner details."));
        }
    }

    /**
     * Creates an instance for where the object is referenced by a Library.
     *
     * @param details model details
     * @param version model version
     *
     * @throws DtModelException 
     */
    public void setLibraryLocation(LibraryRecord details, Version version)
    throws DtModelException
    {
        // partnerId is left as it was; only a partner location sets it.
        this.type = TYPE_LIBRARY;
 
        try
        {
            this.modelDetails = new LibraryRecordImpl(details);
            ((LibraryRecordImpl)this.modelDetails).setVersion(version);
        }
        catch (LibraryException e)
        {
            throw new DtModelException(e, new IString(CLASS, 29062,
                                                      "Failed to create partner details."));
        }
    }

    /**
     * Initialize this object for reference to a model in a library.
     *
     * @param details model details
     */
    public void setSubmodelLocation(LibraryRecord details)
    {
        // The record is stored as given; no version is applied here.
        this.type = TYPE_SUBMODEL;
        this.modelDetails = details;
    }
    
    /**
     * Initialize this object as a local reference (in a different file) by
     * specifying a component whose model is this reference. Details for the
     * model will be generated from the component provided.
     *
     * @param component 
     * @throws DtModelException
     */
    public void setSubmodelLocation(DtComponent component)
    throws DtModelException
    {
        this.type = TYPE_SUBMODEL;
        
        // Stays empty when the component has no readable "description" property. Any failure in
        // that lookup is swallowed.
        String desc = "";
       
        //description is stored as property, so check to see if component
        //was set up with that property set.
        try
        {
            desc =
                component.getPropertyVarCollection().
                getScalar("description").getValueObj().getAsString();
        }
        catch (Throwable t)
        {
            //must not exist, so Leave desc as an empty string.
        }
       
        try
        {
            // The record is built only from the component's ID, name and description, with
            // Version.LATEST and instance 1. The other fields are empty strings or null.
            this.modelDetails = new LibraryRecordImpl(
                                                  component.getID(), // objectCode
                                                  component.getName(), // objectname
                                                  "", // subType
                                                  Version.LATEST,
                                                  1, // instance number
                                                  "", // permission
                                                  "", // libraryPrimerVersion
                                                  desc, // objectDescription
                                                  null, // containerInfo
                                                  (String[][]) null,
                                                  (String[][]) null);
        }
        catch (LibraryException e)
        {
            throw new DtModelException(e, new IString(CLASS, 571, 
            		"Failed to create submodel details."));
        }
        
    }
    
    /**
     * Null until a location has been set.
     */
    public LibraryRecord getModelDetails()
    {
        return this.modelDetails;
    }

    /**
     * Get the name of the location type (ie "Isight Library")
     *
     * @return the localized location type name
     */
    public String getLocationTypeName()
    {
        String ret = "";
    
        // TYPE_SUBMODEL needs a non-null modelDetails and TYPE_PARTNER a non-null partnerId.
        // Otherwise this throws NullPointerException.
        switch (this.type)
        {
        case TYPE_LIBRARY:
            ret = ResMgr.getMessage(CLASS, 11803, "Isight Library");
            break;
        case TYPE_SUBMODEL:
            ret = ResMgr.getMessage(CLASS, 46979, "Submodel \"{0}\"",
                                    this.modelDetails.getObjectName());
            break;
        case TYPE_PARTNER:
            ret = ResMgr.getMessage(CLASS, 31893, "Partner \"{0}\"",
                                    this.partnerId.getDisplayName());
            break;
        case TYPE_UNKNOWN:
        default:
            ret = ResMgr.getMessage(CLASS, 63293, "Unknown");
        }

        return ret;
    }
    
    /**
     * Get the reference location type.
     * 
     * @return the location type
     */
    public int getType()
    {
        return type;
    }
    
    public PartnerInfoId getPartnerId()
    {
        return partnerId;
    }
    
    public int getLibraryFetchMode()
    {
        return libraryFetchMode;
    }
    
    /**
     * Any value other than FETCH_ON_FIRST_USE or FETCH_ON_EACH_USE, for example 7 or -1, is stored
     * as FETCH_BEFORE_RUN.
     */
    public void setLibraryFetchMode(int fetchMode)
    {
        // default fetch mode is FETCH_BEFORE_RUN.
        if (fetchMode != FETCH_ON_FIRST_USE &&
            fetchMode != FETCH_ON_EACH_USE )
        {
            fetchMode = FETCH_BEFORE_RUN;
        }

        this.libraryFetchMode = fetchMode;
    }
}
