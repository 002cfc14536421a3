package com.elranex.common.encode;

import com.elranex.common.i18n.IString;

import java.nio.charset.StandardCharsets;

/**
 * Reversible scrambling of passwords kept in property files, so they are
 * not stored as plain text. This keeps a password from a casual glance;
 * it is not encryption against an attacker.
 * <p>
 * encode gives Base64 text of the UTF-8 bytes combined with a rolling key;
 * decode reverses it.
 */
public class Encrypt {

    private static final transient Class CLASS = Encrypt.class;

    private static final byte[] KEY = "elranex-fiper-profile".getBytes(StandardCharsets.US_ASCII);

    private Encrypt() {
    }

    private static byte[] scramble(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length] ^ (i * 31));
        return out;
    }

    /**
     * @return the encoded text of the string.
     */
    public static String encode(String text) {
        if (text == null)
            return null;
        return Base64.encode(scramble(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return the string that encode turned into the text.
     * @throws EncodingException if the text was not made by encode.
     */
    public static String decode(String text) throws EncodingException {
        if (text == null)
            return null;
        try {
            return new String(scramble(Base64.decode(text.trim())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new EncodingException(e, new IString(CLASS, -1, "The text is not an encoded value."));
        }
    }
}
