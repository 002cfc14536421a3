package com.elranex.sdk.pse;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.server.ServerDescriptor;
import com.elranex.system.pse.PSEImpl;
import com.elranex.system.sdk.runtime.LocalPSE;

/**
 *  Acts as a factory for PSE objects.  The connection profile determines
 *  which object type is initialized.
 *  Users may not call the constructor.
 */

public class SysPSE
{
    /**
     * Owner class for the IString messages raised here.
     */
    private static final transient Class CLASS = SysPSE.class;
    /**
     * Shared singleton. Every setPSE call replaces it, and it is read and written only inside
     * synchronized static methods.
     */
    private static PSE impl=null;
    
    /**
     * Create a new instance of SysPSE.  The constructor is private to prevent
     * user instantiation.
     */
    private SysPSE()
    {
    }

    /**
     * Get a reference  to a new PSE object for interfacing to the PSE environment.
     * This is made a singleton for efficiency reasons, since a single reference should be sufficient.
     *
     * @return      A reference to a new (singleton) PSE object.
     *
     *
     */
    public final static synchronized PSE getPSE() throws PSEException
    {
        // First check to see if the impl class has already been loaded.
        if (impl == null)
        {
            // Impl has not been loaded yet. 
            // Inside the server a connection profile is created on demand.
            // 
            if (SysFiper.getFiperConfig().isInServer()) {
            	// create a connection profile for this server
            	try {
            		// In the server the PSE is created lazily from an empty profile with a
            		// ServerDescriptor built from null. Any failure, including Errors, is wrapped
            		// in a PSEException.
            		ConnectionProfile emptyProfile = new ConnectionProfile();
            		emptyProfile.setDescriptor(new ServerDescriptor(null));
            		setPSE(emptyProfile);
            	} catch (Throwable t) {
            		throw new PSEException(t, new IString(CLASS, 87959,
            		"Failed to create in-server connection profile."));          		
            	} 
            } else {
        		// Outside the server, SysFiper init or initConnection must run before the first
        		// call.
        		throw new PSEException(new IString(CLASS, 97892,
                "PSE interface is not initialized."));
        	}
        }
        return impl;
    }  
    
    /**
     * Helper method to enable connection profiles to initialize the impl.
     * @param cp
     * @throws PSEException
     */
    public final static synchronized void setPSE(ConnectionProfile cp) throws PSEException {
    	// cp must not be null. A local profile yields LocalPSE; any other profile yields PSEImpl.
    	if (cp.isLocal()) {
    		impl = new LocalPSE(cp);
    	} else {
    		impl = new PSEImpl(cp);    		
    	}       
    }
    
    /**
     * Indicate whether the system has been started in the application server environment.
     * @return
     */
    public static boolean inServer() {
    	return SysFiper.getFiperConfig().isInServer();
    }

}
