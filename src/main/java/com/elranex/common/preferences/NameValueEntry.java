package com.elranex.common.preferences;

/**
 * A name and the value it stands for, as kept in a preference that holds several such entries.
 * <p>
 * The stored form is "name=value"; the name contains no '=', the value may.
 * Several entries are joined with "@@" by the preference's owner.
 */
public abstract class NameValueEntry {

    /** Separates the name from the value in the stored form. */
    public static final char SEPARATOR = '=';

    private String name;
    private String value;

    protected NameValueEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Splits the stored form into name and value. Text without a separator
     * gives that name and no value.
     *
     * @return the name and the value.
     */
    protected static String[] split(String stored) {
        if (stored == null)
            return new String[] {null, null};
        int i = stored.indexOf(SEPARATOR);
        if (i < 0)
            return new String[] {stored.trim(), null};
        return new String[] {stored.substring(0, i).trim(), stored.substring(i + 1).trim()};
    }

    /**
     * @return the stored form.
     */
    public String store() {
        return (name == null ? "" : name) + SEPARATOR + (value == null ? "" : value);
    }

    /**
     * @return true if both the name and the value are given.
     */
    public boolean isComplete() {
        return name != null && name.length() > 0 && value != null && value.length() > 0;
    }

    /**
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the value.
     */
    public String getValue() {
        return value;
    }

    public String toString() {
        return store();
    }
}
