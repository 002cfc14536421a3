package com.elranex.common.security;

import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.security.KeyDescriptor;

import java.io.Serializable;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A key pair with the time it was made. The public key is handed to the
 * clients (as a KeyDescriptor) to encrypt data that only the holder of the
 * private key can read.
 */
public class PKIDescriptor implements Serializable {

    static final long serialVersionUID = 1L;

    private final KeyPair keyPair;
    private final long timestamp;

    /**
     * @param keyPair the keys.
     * @param timestamp the time the keys were made, in ms since 1970.
     */
    public PKIDescriptor(KeyPair keyPair, long timestamp) {
        this.keyPair = keyPair;
        this.timestamp = timestamp;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public PublicKey getPublicKey() {
        return keyPair.getPublic();
    }

    public PrivateKey getPrivateKey() {
        return keyPair.getPrivate();
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return the public key with this descriptor's timestamp.
     */
    public KeyDescriptor getPublicKeyDescriptor() throws PSEException {
        return new KeyDescriptor(keyPair.getPublic(), timestamp);
    }

    /**
     * @return the private key with this descriptor's timestamp.
     */
    public KeyDescriptor getPrivateKeyDescriptor() throws PSEException {
        return new KeyDescriptor(keyPair.getPrivate(), timestamp);
    }
}
