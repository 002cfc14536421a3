package com.elranex.common.preferences;

/**
 * A file extension and the command that opens files of that extension, as
 * kept in the file command preference.
 * <p>
 * The stored form is "extension=command"; the extension contains no '=', the command may.
 * The name of the entry is the extension, its value the command.
 */
public class ExtensionCommand extends NameValueEntry {

    public ExtensionCommand(String name, String value) {
        super(name, value);
    }

    /**
     * Reads the stored form. Text without a separator gives an entry with
     * that name and no value, which is not complete.
     */
    public static ExtensionCommand restore(String stored) {
        String[] nv = split(stored);
        return new ExtensionCommand(nv[0], nv[1]);
    }
}
