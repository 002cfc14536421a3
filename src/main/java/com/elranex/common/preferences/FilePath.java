package com.elranex.common.preferences;

/**
 * A user-defined root directory name and the absolute path it stands for,
 * as kept in the file mapping preference.
 * <p>
 * The stored form is "name=path"; the name contains no '=', the path may.
 * Several entries are joined with "@@" by the preference's owner.
 */
public class FilePath {

    /** Separates the name from the path in the stored form. */
    public static final char SEPARATOR = '=';

    private String name;
    private String value;

    public FilePath(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Reads the stored form. Text without a separator gives an entry with
     * that name and no value, which is not complete.
     */
    public static FilePath restore(String stored) {
        if (stored == null)
            return new FilePath(null, null);
        int i = stored.indexOf(SEPARATOR);
        if (i < 0)
            return new FilePath(stored.trim(), null);
        return new FilePath(stored.substring(0, i).trim(), stored.substring(i + 1).trim());
    }

    /**
     * @return the stored form.
     */
    public String store() {
        return (name == null ? "" : name) + SEPARATOR + (value == null ? "" : value);
    }

    /**
     * @return true if both the name and the path are given.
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
     * @return the path.
     */
    public String getValue() {
        return value;
    }

    public String toString() {
        return store();
    }
}
