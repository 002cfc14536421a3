package com.elranex.sdk.pse;

import com.elranex.common.i18n.IString;

import java.io.Serializable;

/**
 * ExportOptions allows setting of various options data required on the export.
 */

public class ExportOptions implements Serializable
{
    //////////////////////////////////////////////////////////
    // Class Constants
    //////////////////////////////////////////////////////////
    private static final transient Class CLASS =
	com.elranex.sdk.pse.ExportOptions.class;
    
    //serial version ID for serialization
    static final long serialVersionUID = 1L;
    
    //////////////////////////////////////////////////////////
    // State variables
    //////////////////////////////////////////////////////////
    private boolean includeFiperFiles; // Indicates Fiper Files included/excluded
    /**
     * This stays false unless set while the PSE is local.
     */
    private boolean includeLocalFiles;

    //////////////////////////////////////////////////////////
    // Properties
    //////////////////////////////////////////////////////////

    /**
     * Indicates whether Fiper Files are included in the export.
     * 
     * @return boolean <code>true</code> if the Fiper Files
     * were included in the export file, <code>false</code> if not
     * @throws PSEException
     */
    public boolean isIncludeFiperFiles() throws PSEException
    {
	return (includeFiperFiles);
    }

    /**
     * Use to indicates whether to have the Fiper Files included in the export.
     * 
     * @param includePlSpecificExe
     *        <code>true</code> if the Fiper Files are
     *        included in the export file, <code>false</code> if not
     * @throws PSEException
     */
    public void setIncludeFiperFiles(boolean includePlSpecificExe)
	    throws PSEException
    {
	// These flags are the only serialized state; both default to false.
	this.includeFiperFiles = includePlSpecificExe;
    }

    /**
     * Indicates whether Local Files are included in the export.
     * 
     * @return boolean <code>true</code> if the local files are included in the
     * export file, <code>false</code> if not
     * @throws PSEException
     */
    public boolean isIncludeLocalFiles() throws PSEException
    {
	return (includeLocalFiles);
    }

    /**
     * Use to indicates whether to have the Local Files included in the export.
     * Only allowed when the PSE is local.
     * 
     * @param includeLocalFiles
     *        <code>true</code> if the local files are included in the export
     *        file, <code>false</code> if not
     * @throws PSEException
     */
    public void setIncludeLocalFiles(boolean includeLocalFiles)
	    throws PSEException
    {
    	// The check runs for false as well, so on a non-local PSE even clearing the flag throws.
    	if (!SysPSE.getPSE().isLocal())
    	{
    		// Throwing before the assignment leaves the earlier value unchanged.
    		throw new PSEException(new IString(CLASS, 82447, "{0} Jobs cannot support the exporting of local File system type files.", "SIMULIA Execution Engine"));
    	}

	this.includeLocalFiles = includeLocalFiles;
    }
}
