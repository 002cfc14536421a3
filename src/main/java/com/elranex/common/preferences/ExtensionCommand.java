package com.elranex.common.preferences;

/**
 * A file extension and the command that opens files of that extension, as
 * kept in the file command preference.
 * <p>
 * The stored form is "extension=command"; the extension contains no '=', the command may.
 * Several entries are joined with "@@" by the preference's owner.
 */
public class ExtensionCommand {

    /** Separates the extension from the command in the stored form. */
    public static final char SEPARATOR = '=';

    private String name;
    private String value;

    public ExtensionCommand(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Reads the stored form. Text without a separator gives an entry with
     * that name and no value, which is not complete.
     */
    public static ExtensionCommand restore(String stored) {
        if (stored == null)
            return new ExtensionCommand(null, null);
        int i = stored.indexOf(SEPARATOR);
        if (i < 0)
            return new ExtensionCommand(stored.trim(), null);
        return new ExtensionCommand(stored.substring(0, i).trim(), stored.substring(i + 1).trim());
    }

    /**
     * @return the stored form.
     */
    public String store() {
        return (name == null ? "" : name) + SEPARATOR + (value == null ? "" : value);
    }

    /**
     * @return true if both the extension and the command are given.
     */
    public boolean isComplete() {
        return name != null && name.length() > 0 && value != null && value.length() > 0;
    }

    /**
     * @return the extension.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the command.
     */
    public String getValue() {
        return value;
    }

    public String toString() {
        return store();
    }
}
