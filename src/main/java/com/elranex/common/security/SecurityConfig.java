package com.elranex.common.security;

/**
 * Settings of the public key infrastructure. The cipher and key factories
 * of PKIUtils are RSA, so the algorithm is always RSA; the key size may be
 * set with the system property fiper.security.keysize (default 2048).
 */
public class SecurityConfig {

    /** The system property giving the RSA key size in bits. */
    public static final String PROP_KEY_SIZE = "fiper.security.keysize";

    private static final int DEFAULT_KEY_SIZE = 2048;

    private SecurityConfig() {
    }

    /**
     * @return "RSA".
     */
    public static String getKeyAlgorithm() {
        return "RSA";
    }

    /**
     * @return the key size in bits.
     */
    public static int getKeySize() {
        return Integer.getInteger(PROP_KEY_SIZE, DEFAULT_KEY_SIZE).intValue();
    }
}
