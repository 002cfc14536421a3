package com.elranex.common.preferences;

/**
 * A user-defined root directory name and the absolute path it stands for,
 * as kept in the file mapping preference.
 * <p>
 * The stored form is "name=path"; the name contains no '=', the path may.
 * The value of the entry is the path.
 */
public class FilePath extends NameValueEntry {

    public FilePath(String name, String value) {
        super(name, value);
    }

    /**
     * Reads the stored form. Text without a separator gives an entry with
     * that name and no value, which is not complete.
     */
    public static FilePath restore(String stored) {
        String[] nv = split(stored);
        return new FilePath(nv[0], nv[1]);
    }
}
