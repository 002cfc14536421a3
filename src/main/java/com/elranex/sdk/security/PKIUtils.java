/*
 * Supplies the RSA operations behind KeyDescriptor: generating key pairs, encrypting and
 * decrypting with a descriptor's key, and rebuilding keys from encoded bytes. The String encrypt
 * and decrypt methods convert text with the platform default charset and delegate to the byte
 * versions. Both byte versions end in one synchronized transformData, which builds a fresh
 * RSA/ECB/PKCS1Padding cipher on every call. Checked exceptions from the security provider are
 * rethrown as FiperSecurityException with a localized message.
 */
package com.elranex.sdk.security;

import com.elranex.common.i18n.IString;
import com.elranex.common.security.FiperSecurityException;
import com.elranex.common.security.PKIDescriptor;
import com.elranex.common.security.SecurityConfig;
import com.elranex.sdk.pse.PSEException;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PKIUtils
{
    private static final transient Class<PKIUtils> CLASS = PKIUtils.class;

    static public PKIDescriptor createRandomKeyPair() throws PSEException
    {
        try
        {
            // Algorithm and key size both come from SecurityConfig, and each generation is seeded
            // by a new SecureRandom.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(SecurityConfig.getKeyAlgorithm());
            keyGen.initialize(SecurityConfig.getKeySize(), new SecureRandom());

            KeyPair   keys      = keyGen.generateKeyPair();
            // The timestamp marks when the pair was made and travels with it inside the
            // PKIDescriptor.
            long      timestamp = System.currentTimeMillis();

            return new PKIDescriptor(keys, timestamp);
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new FiperSecurityException(nsae, new IString(CLASS, 6620,
                    "No security provider found for KeyPairGenerator algorithm \"{0}\"",
                    SecurityConfig.getKeyAlgorithm()));
        }
    }

    static public byte[] encrypt(String toEncrypt, KeyDescriptor publicKey)
        throws FiperSecurityException
    {
        // Null input is encrypted as an empty string, so decrypting the result yields an empty
        // string, not null.
        if (toEncrypt == null)
            toEncrypt = "";
        // getBytes uses the platform default charset, so decrypt needs the same default to recover
        // the original text.
        return encryptData(toEncrypt.getBytes(), publicKey);
    }

    static public byte[] encryptData(byte[] toEncrypt, KeyDescriptor publicKey)
        throws FiperSecurityException
    {
        // A null descriptor throws NullPointerException here; a descriptor holding a null key is
        // rejected with a message in transformData.
        return transformData(toEncrypt, Cipher.ENCRYPT_MODE, publicKey.getKey());
    }

    static public String decrypt(byte[] encrypted, KeyDescriptor privateKey)
        throws FiperSecurityException
    {
        return new String(decryptData(encrypted, privateKey));
    }

    static public byte[] decryptData(byte[] encrypted, KeyDescriptor privateKey)
        throws FiperSecurityException
    {
        return transformData(encrypted, Cipher.DECRYPT_MODE, privateKey.getKey());
    }

    /**
     * Synchronized on the class, so all encrypt and decrypt calls run one at a time even though
     * each builds its own Cipher.
     */
    static synchronized private byte[] transformData(
            byte[] data, int mode, Key key)
        throws FiperSecurityException
    {
        if (key == null)
            throw new FiperSecurityException(new IString(CLASS, 82746,
                    "Cannot encrypt/decrypt, cipher key is null."));

        Cipher cipher = null;
        try
        {
            // PKCS#1 v1.5 padding limits one call to the key length in bytes minus 11. For a
            // 2048-bit key that is 256 - 11 = 245 bytes of plaintext; longer input fails below
            // with IllegalBlockSizeException.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        }
        catch (NoSuchAlgorithmException nsa)
        {
            IString errMsg = new IString(CLASS, -1,
                "Fiper Security Configuration Error:"+
                " PKI Security Provider does not support the PKI cipher algorithm.");
            throw new FiperSecurityException(nsa, errMsg);
        }
        catch (NoSuchPaddingException nsp)
        {
            IString errMsg = new IString(CLASS, -1,
                "Fiper Security Configuration Error:"+
                " PKI cipher padding not supported.");
            throw new FiperSecurityException(nsp, errMsg);
        }

        try
        {
            // init must come before doFinal; a key the provider rejects for this cipher fails here
            // with InvalidKeyException.
            cipher.init(mode, key);
            return cipher.doFinal(data);
        }
        catch (InvalidKeyException ik)
        {
            IString errMsg = new IString(CLASS, -1,
                "Fiper Security Error: PKI Key is invalid.");
            throw new FiperSecurityException(ik, errMsg);
        }
        catch (IllegalBlockSizeException ibs)
        {
            IString errMsg = new IString(CLASS, -1,
                "Fiper Security Error: Unable to transform data.");
            throw new FiperSecurityException(ibs, errMsg);
        }
        catch (BadPaddingException bp)
        {
            // Decrypting with a private key that does not match, or decrypting altered ciphertext,
            // typically ends in this branch.
            IString errMsg = new IString(CLASS, -1,
                "Fiper Security Error: Bad cipher padding.");
            throw new FiperSecurityException(bp, errMsg);
        }
    }

    public static PublicKey getRSAPublicKey(byte[] encodedKey) throws PSEException
    {
        try
        {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
            KeyFactory keyFact = KeyFactory.getInstance("RSA");
            return keyFact.generatePublic(keySpec);
        }
        catch (Throwable t)
        {
            throw new FiperSecurityException(t, new IString(CLASS, 18866,
                "Failed to restore public RSA key from encoded format."));
        }
    }

    public static PrivateKey getRSAPrivateKey(byte[] encodedKey) throws PSEException
    {
        try
        {
            // Expects PKCS#8 bytes, the form that getEncoded produces for RSA private keys.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
            KeyFactory keyFact = KeyFactory.getInstance("RSA");
            return keyFact.generatePrivate(keySpec);
        }
        catch (Throwable t)
        {
            throw new FiperSecurityException(t, new IString(CLASS, 13621,
                "Failed to restore private RSA key from encoded format."));
        }
    }
}
