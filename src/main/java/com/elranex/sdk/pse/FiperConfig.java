package com.elranex.sdk.pse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Specifies service your configuration service is required to provide.  The
 * configuration service determines the properties that set up the environment for
 * managing the service.
 *
 */
public interface FiperConfig {

    /**
     * Sets whether native-code support is enabled.
     *
     * @param enabled {@code true} for native support,
     *     {@code false} for no native support.
     */
    void setNativeExtensionsAllowed( boolean enabled );

    /**
     * Checks whether native-code support is enabled.
     *
     * @return {@code true} if native support is on,
     *     {@code false} otherwise.
     */
    boolean isNativeExtensionsAllowed();

    /**
     * Checks to see if the Fiper server is running inside the server.
     * 
	 * @return true if the Fiper server is running inside the server, false if
	 *         not.
     */
    boolean isInServer();

    /**
     * Obtains the Fiper Home directory. 
     * 
	 * @return the fiper home directory
     */
	File getFiperHome();

    /**
     * Sets the Fiper Home directory. 
     * 
	 * @param fiperHome the fiper home directory
     */
	void setFiperHome( File fiperHome );
	
    /**
     * Obtains the temporary script directory. 
     * 
	 * @return the temporary script directory
     */
	File getTempNativeDir();
	
    /**
     * Sets the temporary script directory. 
     * 
	 * @param tempNativeDir the temporary script directory
     */
	void setTempNativeDir( File tempNativeDir );
	
	/**
	 * {@code String} accessor.
	 *
	 * @param propertyName name of the property to obtain
	 * @param defaultVal value to use if property is not defined
	 * @return current value
	 */
	String getProperty( String propertyName,
			String defaultVal );

    /**
     * {@code int} accessor.
     *
     * @param propertyName name of the property to obtain
     * @param defaultVal value to use if property is not defined
     * @return current value
     */
    int getPropertyAsInt(
           String propertyName,
           int defaultVal );

    /**
     * {@code boolean} accessor.
     *
     * @param propertyName name of the property to obtain
     * @param defaultVal value to use if property is not defined
     * @return current value
     */
    boolean getPropertyAsBool(
           String propertyName,
           boolean defaultVal );

    /**
     * {@code String} accessor.
     *
     * @param propertyName name of the property to obtain
     * @return current value
     */
    String getProperty( String propertyName );
    
    /**
     * {@code String} mutator.
     *
     * @param property name of the property to set
     * @param value new property value
     */
    void setProperty( String property, String value );
    
    /**
     * Gets a copy of the entire property list.
     *
     * @return property list copy (never {@code null})
     */
    Properties getPropertyList();


    /**
     * Load properties from the input stream.
     *
     * @param ins the stream contain the properties
     * @throws IOException
     */
    void loadProperties( InputStream ins ) throws IOException;
    
    /**
     * Sets up the properties to initialize.
     */
    void loadPropertiesFromJVM();
    
    /**
     * Sets the name of the application using the engine.  {@code null} if none.
     *
     * @param appName the name of the application using the engine
     */
    void setAppName( String appName );
    
    /**
     * Gets the name of the application using the engine.
     *
     * @return the name of the application using the engine ({@code null} if none)
     */
    String getAppName();
}
