package com.elranex.common.encode;

/**
 * Base64 encoding of binary data as text (RFC 4648, standard alphabet).
 */
public class Base64 {

    private Base64() {
    }

    /**
     * @return the Base64 text of the bytes, on one line.
     */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Decodes Base64 text; line breaks in it are ignored.
     *
     * @throws IllegalArgumentException if the text is not Base64.
     */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
