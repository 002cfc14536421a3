package com.elranex.common.io;

import com.elranex.common.utils.StringMgr;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.version.Version;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Compact writers and readers for Externalizable classes. Each write
 * method has a read method that takes the same flags and reads back
 * exactly what it wrote; nulls survive the round trip.
 */
public class ExternalizableUtil {

    private ExternalizableUtil() {
    }

    /**
     * Writes a string that may be null.
     *
     * @param longString false writes it with writeUTF, which is limited to
     * 65535 bytes of modified UTF-8; true writes its length and chars, for
     * strings of any length. readString must be given the same flag.
     */
    public static void writeString(ObjectOutput out, String s, boolean longString) throws IOException {
        out.writeBoolean(s != null);
        if (s == null)
            return;
        if (longString) {
            out.writeInt(s.length());
            out.writeChars(s);
        } else {
            out.writeUTF(s);
        }
    }

    /**
     * Reads a string written by writeString.
     *
     * @param longString the flag given to writeString.
     * @param intern true to return the canonical copy from StringMgr.
     */
    public static String readString(ObjectInput in, boolean longString, boolean intern) throws IOException {
        if (!in.readBoolean())
            return null;
        String s;
        if (longString) {
            int len = in.readInt();
            char[] chars = new char[len];
            for (int i = 0; i < len; i++)
                chars[i] = in.readChar();
            s = new String(chars);
        } else {
            s = in.readUTF();
        }
        return (intern ? StringMgr.getString(s) : s);
    }

    /**
     * Writes an array of strings; the array and its elements may be null.
     */
    public static void writeStringArray(ObjectOutput out, String[] a, boolean longString) throws IOException {
        out.writeInt(a == null ? -1 : a.length);
        if (a != null) {
            for (int i = 0; i < a.length; i++)
                writeString(out, a[i], longString);
        }
    }

    /**
     * Reads an array written by writeStringArray.
     */
    public static String[] readStringArray(ObjectInput in, boolean longString, boolean intern) throws IOException {
        int len = in.readInt();
        if (len < 0)
            return null;
        String[] a = new String[len];
        for (int i = 0; i < len; i++)
            a[i] = readString(in, longString, intern);
        return a;
    }

    public static void writeIntArray(ObjectOutput out, int[] a) throws IOException {
        out.writeInt(a == null ? -1 : a.length);
        if (a != null) {
            for (int i = 0; i < a.length; i++)
                out.writeInt(a[i]);
        }
    }

    public static int[] readIntArray(ObjectInput in) throws IOException {
        int len = in.readInt();
        if (len < 0)
            return null;
        int[] a = new int[len];
        for (int i = 0; i < len; i++)
            a[i] = in.readInt();
        return a;
    }

    public static void writeLongArray(ObjectOutput out, long[] a) throws IOException {
        out.writeInt(a == null ? -1 : a.length);
        if (a != null) {
            for (int i = 0; i < a.length; i++)
                out.writeLong(a[i]);
        }
    }

    public static long[] readLongArray(ObjectInput in) throws IOException {
        int len = in.readInt();
        if (len < 0)
            return null;
        long[] a = new long[len];
        for (int i = 0; i < len; i++)
            a[i] = in.readLong();
        return a;
    }

    /**
     * Writes a value (which may be null) in its stored text form. The
     * data type is not written: the reader supplies it.
     */
    public static void writeValue(ObjectOutput out, Value value) throws IOException {
        String s = null;
        if (value != null) {
            try {
                s = value.store();
            } catch (Exception e) {
                throw new IOException("Cannot store value: " + e.getMessage(), e);
            }
            // A stored value is never null, so null stays reserved for a null value.
            if (s == null)
                s = "";
        }
        writeString(out, s, true);
    }

    /**
     * Reads a value written by writeValue.
     *
     * @param type the data type name of the value, e.g.
     * "com.elranex.datatype.Real".
     */
    public static Value readValue(ObjectInput in, String type) throws IOException {
        String s = readString(in, true, false);
        if (s == null)
            return null;
        try {
            Value v = DtUtils.createValueObject(type, Version.LATEST);
            v.restore(Version.LATEST, s);
            return v;
        } catch (Exception e) {
            throw new IOException("Cannot restore value of type " + type + ": " + e.getMessage(), e);
        }
    }

    /**
     * Gets the input that a reader of variables uses for the rest of the
     * stream. The values read here are rebuilt from their data type and
     * text form (readValue), not by class resolution, so the input needs
     * no wrapping and is returned as it is.
     */
    public static ObjectInput getObjectInputVariableHelper(ObjectInput in) {
        return in;
    }
}
