/*
 * Tests PKIUtils with a fresh RSA key pair. The public key descriptor goes through Java
 * serialization, and data encrypted with the received copy must decrypt with the private key
 * descriptor. The string helpers encrypt and decrypt must round-trip the same way.
 */
package com.elranex.sdk.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elranex.common.security.FiperSecurityException;
import com.elranex.common.security.PKIDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * PKI: a random key pair, then encryptData/decryptData round trip, with the public key sent
 * serialized as RunInfo sends it.
 */
class PKIUtilsTest {

    @Test
    void encryptWithSentPublicKeyDecryptWithPrivateKey() throws Exception {
        PKIDescriptor pki = PKIUtils.createRandomKeyPair();
        assertEquals("RSA", pki.getPublicKey().getAlgorithm());

        // Serializing the public descriptor and reading it back checks that the received copy
        // keeps its timestamp and still encrypts.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(pki.getPublicKeyDescriptor());
        }
        KeyDescriptor sent;
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
            sent = (KeyDescriptor) ois.readObject();
        }
        assertEquals(pki.getTimestamp(), sent.getTimestamp());

        // The non-ASCII character makes the UTF-8 bytes differ in length from the characters, so
        // the round trip is compared as bytes.
        byte[] secret = "job password: s3cr\u00e9t".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = PKIUtils.encryptData(secret, sent);
        assertArrayEquals(secret, PKIUtils.decryptData(encrypted, pki.getPrivateKeyDescriptor()));
        // The String helpers use the same sent public key and private key as the byte methods.
        assertEquals("pw", PKIUtils.decrypt(PKIUtils.encrypt("pw", sent), pki.getPrivateKeyDescriptor()));

        // Data longer than one RSA block, and a key of the wrong kind, are refused.
        assertThrows(FiperSecurityException.class, () -> PKIUtils.encryptData(new byte[300], sent));
        assertThrows(FiperSecurityException.class, () -> PKIUtils.decryptData(encrypted, sent));
    }
}
