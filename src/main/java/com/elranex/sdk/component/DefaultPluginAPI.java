package com.elranex.sdk.component;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.DtPlugin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Base implementation for the plugin API object.
 */
public class DefaultPluginAPI extends DefaultBeanAPI implements PluginAPI {
    private static final transient Class CLASS = DefaultComponentAPI.class;

    protected DtPlugin plugin = null;

    /**
     * Sets the plugin for the object
     *
     * @param myPlugin the DtPlugin object for which the plugin is being created.
     */
    public void initialize(DtPlugin myPlugin) throws SDKException {
        plugin = myPlugin;
    }

    /**
     * Applies changes made on the plugin API. Public constructors and methods that should not be exposed through the
     * plugin API (eg. addedToModel) should not be callable through the API object typically until this method is called.
     */
    public void apply() throws SDKException {
    }

    /**
     * The key must be non-empty, because substring(0, 1) throws on an empty string.
     * translateMethodName gets the lowercased key first, and only a null result falls back to the
     * built name. For example, type "set" and key "MaxITER" give "setMaxiter".
     */
    private String getDefaultMethodName(String type, String key) {
        String defaultName = translateMethodName(type, key.toLowerCase());

        if (defaultName == null) {
            String lowerCased = key.toLowerCase();
            defaultName = type + lowerCased.substring(0, 1).toUpperCase().concat(lowerCased.substring(1));
        }

        return defaultName;
    }

    /**
     * Case-insensitive match over public methods, inherited ones included. Returns the declared
     * spelling of the first match, or null. getMethods has no fixed order, so names differing only
     * in case can match either one.
     */
    private String findMethodName(String methodKey, Class clazz) {

        Method[] methods = clazz.getMethods();

        for (int i = 0; i < methods.length; i++) {
            if ((Modifier.isPublic(methods[i].getModifiers()) && methods[i].getName().equalsIgnoreCase(methodKey))) {
                return methods[i].getName();
            }
        }
        return null;
    }
}
