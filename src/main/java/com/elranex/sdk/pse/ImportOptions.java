package com.elranex.sdk.pse;

import java.io.Serializable;

/**
 * ImportOptions allows setting of various options data required on the import.
 */

public class ImportOptions implements Serializable
{
    //////////////////////////////////////////////////////////
    // Class Constants
    //////////////////////////////////////////////////////////
    
    //serial version ID for serialization
    static final long serialVersionUID = 1L;
    
    //////////////////////////////////////////////////////////
    // State variables
    //////////////////////////////////////////////////////////
    private boolean includeFiperFiles; // Indicates Fiper Files included/excluded
    /**
     * Unlike ExportOptions, the setter for this flag does not check whether the PSE is local.
     */
    private boolean includeLocalFiles;
    /**
     * Defaults to false, which leaves the imported job archivable.
     */
    private boolean makePermanent;     // Make job archivable upon import

    //////////////////////////////////////////////////////////
    // Properties
    //////////////////////////////////////////////////////////

    /**
     * Indicates whether Fiper Files are included in the import.
     * 
     * @return boolean <code>true</code> if the Fiper Files
     * were included in the import file, <code>false</code> if not
     * @throws PSEException
     */
    public boolean isIncludeFiperFiles() throws PSEException
    {
	return (includeFiperFiles);
    }

    /**
     * Use to indicates whether to have the Fiper Files included in the import.
     * 
     * @param includePlSpecificExe
     *        <code>true</code> if the Fiper Files are
     *        included in the import file, <code>false</code> if not
     * @throws PSEException
     */
    public void setIncludeFiperFiles(boolean includePlSpecificExe)
	    throws PSEException
    {
	this.includeFiperFiles = includePlSpecificExe;
    }

    /**
     * Indicates whether Local Files are included in the import.
     * 
     * @return boolean <code>true</code> if the local files are included in the
     * import file, <code>false</code> if not
     */
    public boolean isIncludeLocalFiles()
    {
	// Unlike the other accessors, this declares no PSEException, so callers need no handler.
	return (includeLocalFiles);
    }

    /**
     * Use to indicates whether to have the Local Files included in the import.
     * 
     * @param includeLocalFiles
     *        <code>true</code> if the local files are included in the import
     *        file, <code>false</code> if not
     * @throws PSEException
     */
    public void setIncludeLocalFiles(boolean includeLocalFiles)
	    throws PSEException
    {
	// No locality check here, so any value is accepted on any PSE.
	this.includeLocalFiles = includeLocalFiles;	
    }

    /**
     * Indicates whether job should be marked permanent inside new system,
     * or archivable.
     * 
     * @return boolean <code>true</code> if the job should be marked as permanent,
     * and thus not preassigned for purge.
     */
    public boolean isMakePermanent() throws PSEException
    {
    return (makePermanent);
    }
    
    /**
     * Sets whether job should be stored as permanent, and thus not preassigned
     * for purging.
     * 
     * @param makePermanent
     *        <code>true</code> if the job should be made permanent
     */
    public void setMakePermanent(boolean makePermanent) throws PSEException
    {
    // True keeps the job from being preassigned for purging.
    this.makePermanent = makePermanent;   
    }
}
