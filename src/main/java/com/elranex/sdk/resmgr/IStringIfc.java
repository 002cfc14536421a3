package com.elranex.sdk.resmgr;

import com.elranex.sdk.version.Version;

import java.io.Serializable;
import java.util.Locale;

/**
 * There are several exception classes (such as ResMgrResourceNotFoundException) which implement this interface.
 * IString (an internationalized string) is also this type.  Several string
 * related methods accept IStringIfc types as a means of specifizing an
 * internationalized string. Methods related to exceptions, such as
 * PSEException constructors, accept IStringIfc types.
 * 
 */
public interface IStringIfc extends Serializable {

    /**
     * Gets the human-readable message (a String object) corresponding to this
     * string for the default locale. If this string has required arguments,
     * those arguments are inserted into the message.
     * 
     * @return String - corresponding to this string for the specified locale.
     */
    public String getMessage();

    /**
     * Gets the human-readable message (a String object) corresponding to this
     * string for the specified locale. If this string has required arguments,
     * those arguments are inserted into the message.
     * 
     * @param locale -
     *            if null, uses default locale.
     * @return String - the message for the locale.
     */
    public String getMessage(Locale locale);

    /**
     * 
     * @return component returns the COMPONENT -- that is Optimus -- of this string.
     */
    public String getComponent();

    /**
     * 
     * @return version returns the VERSION of this string.
     */
    public Version getVersion();

    /**
     * 
     * @return package - returns the PACKAGE of this string.
     */
    public String getPackage();

    /**
     * 
     * @return String - returns the CLASSNAME of this string.
     */
    public String getClassName();

    /**
     * Resource bundle ID for this internationalized message.
     * 
     * @return int
     */
    public int getBundleId();

    /**
     * Returns the default message.
     * 
     * @return String
     */
    public String getDefaultMsg();

    /**
     * Returns the internationalized string arguments for message replacement.
     * 
     * @return Object[] - or null if getMessage will be getDefaultMsg().
     */
    public Object[] getArgs();

}
