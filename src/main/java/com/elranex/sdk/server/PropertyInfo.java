package com.elranex.sdk.server;

import java.io.Serializable;

/**
 * Describes one named property of a server: a connection profile setting
 * ({@link ServerSupport#getConfigProperties()}) or a value asked for in the logon
 * dialog ({@link ServerSupport#getLogonProperties()}), such as <code>user</code> or
 * <code>pw</code>. A property has a name, a label to show, a default value, the
 * current value and a flag telling whether the value is secret (a password).
 */
public class PropertyInfo implements Serializable
{
    static final long serialVersionUID = 1L;

    private String name;
    private String label;
    private String defaultValue;
    private String value;
    private boolean secret;

    /**
     * Creates a property whose label is its name, with no default value.
     *
     * @param name the property name
     */
    public PropertyInfo(String name)
    {
        this(name, name, null, false);
    }

    /**
     * Creates a property. The value starts as the default value.
     *
     * @param name the property name, the key in a connection profile
     * @param label the text shown for the property; the name when null
     * @param defaultValue the default value, may be null
     * @param secret true if the value must not be shown (a password)
     */
    public PropertyInfo(String name, String label, String defaultValue, boolean secret)
    {
        this.name = name;
        this.label = (label == null) ? name : label;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.secret = secret;
    }

    /** Returns the property name. */
    public String getName()
    {
        return name;
    }

    /** Returns the text shown for the property. */
    public String getLabel()
    {
        return label;
    }

    /** Returns the default value, or null if there is none. */
    public String getDefaultValue()
    {
        return defaultValue;
    }

    /** Returns the current value, or null if none has been given. */
    public String getValue()
    {
        return value;
    }

    /** Sets the current value. */
    public void setValue(String value)
    {
        this.value = value;
    }

    /** Returns true if the value is secret, e.g. a password. */
    public boolean isSecret()
    {
        return secret;
    }

    /** Returns the label. */
    public String toString()
    {
        return label;
    }
}
