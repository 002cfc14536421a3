package com.elranex.sdk.pse;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.system.sdk.common.AbstractEJBWrapper;
import com.elranex.system.sdk.common.FiperConfigImpl;

import java.awt.Frame;
import java.io.File;
import java.util.Properties;

/**
 * Static entry point. It holds one FiperConfigImpl for the whole JVM, and SysPSE reads it to
 * decide whether code runs in the server.
 */
public class SysFiper {
	private static FiperConfigImpl fiperConfig;
	static {
		fiperConfig = new FiperConfigImpl();
	}
	
    /**
     * Initialize fiper in default mode.
     * @throws IException 
     */
    public static void defaultInit(File propertiesFile) throws IException {
    	// Order matters. The JVM properties are loaded first so that esihome and templib can be
    	// read from them. The environment is then set up before any connection is made.
    	getFiperConfig().loadPropertiesFromJVM();
    	setFiperEnv(getFiperConfig().getProperty("fiper.system.esihome"),
				getFiperConfig().getProperty("fiper.system.templib"),
				true);

		initConnection(propertiesFile);
    }
    
    public static void defaultInit(ConnectionProfile profile) throws IException {
    	getFiperConfig().loadPropertiesFromJVM();
    	setFiperEnv(getFiperConfig().getProperty("fiper.system.esihome"),
				getFiperConfig().getProperty("fiper.system.templib"),
				true);

   		initConnection(profile);
    }

	/**
	 * During fiper startup it is necessary to set the fiper home directory. This allows the native 
	 * library to be loaded.
	 * 
	 * @param system
	 * @param env
	 */
	public static void setFiperEnv(String system, String env) {
		setFiperEnv(system, env, true);
	}
	/**
	 * During fiper startup it is necessary to set the fiper home directory. This allows the native 
	 * library to be loaded.
	 * 
	 * @param system
	 * @param env
	 */
	public static void setFiperEnv(String system, String env, boolean override) {
        // system must not be null, because new File(null) throws NullPointerException. A null env
        // leaves the temp native directory and its system property as they were.
        fiperConfig.setFiperHome(new File(system));
        if (env != null)
        fiperConfig.setTempNativeDir(new File(env));
        // The two-argument overload always passes true here.
        fiperConfig.setNativeExtensionsAllowed(override);
        
		System.setProperty("fiper.system.esihome", system);
		if (env != null) {
			System.setProperty("fiper.system.templib", env);
		}
	}

    public static void initConnection(ConnectionProfile cp) throws IException {
        // The PSE is set before the library. If setPSE throws, the library keeps its earlier
        // setting.
        SysPSE.setPSE(cp);
        SysLibrary.setLibrary(cp);
    }

    /**
     * Initialize Fiper using then specified ConnectionProfile.
     * @param cp  The ConnectionProfile to use.
     * @throws IException
     */
	public static void init(ConnectionProfile cp) throws IException {
        // Unlike initConnection, this also reloads JVM properties and resets the fiper
        // environment.
        defaultInit(cp);
	}
	
	public static void initConnection(Properties p) throws IException {
        ConnectionProfile cp = new ConnectionProfile(p);
        initConnection(cp);
    }

	/**
	 * @param p
	 * @throws IException
	 */
	public static void init(Properties p) throws IException {
	    ConnectionProfile cp = new ConnectionProfile(p);
	    defaultInit(cp);
	}
	
	public static void initConnection(File propertiesFile) throws IException {
        ConnectionProfile cp = new ConnectionProfile(propertiesFile);
        initConnection(cp);
    }

	/**
	 * @param propertiesFile
	 * @throws IException
	 */
	public static void init(File propertiesFile) throws IException {
	    defaultInit(propertiesFile);
	}


	/**
	 * Get the fiper configuration.
	 * @return FiperConfig
	 */
	public static FiperConfig getFiperConfig() {
		return fiperConfig;
	}

    public static void setConnectionNotificationMode(int mode, Frame parent) throws IException {
        // The same mode and parent frame are applied to both the PSE and the library.
        SysPSE.getPSE().setNotificationMode(mode, parent);
        SysLibrary.getLibrary().setNotificationMode(mode, parent);
    }

    public static void setConnectionAbandonment(boolean allowed) throws IException {
        // Only an AbstractEJBWrapper PSE supports abandonment; for any other PSE this does
        // nothing. The library is assumed to be a wrapper whenever the PSE is one, otherwise the
        // cast throws ClassCastException.
        if (SysPSE.getPSE() instanceof AbstractEJBWrapper) {           
            ((AbstractEJBWrapper) SysPSE.getPSE()).allowConnectionAbandonment(allowed);
            ((AbstractEJBWrapper) SysLibrary.getLibrary()).allowConnectionAbandonment(allowed);
        }
    }
}
