/*
 * Wraps a public or private key with a millisecond timestamp and makes it serializable even though
 * the key itself is transient. writeObject stores the key's encoded bytes and whether it was
 * public, and readObject rebuilds the key from those bytes through the RSA factories in PKIUtils.
 * The byte and flag fields exist only to carry the key across serialization, so the two hooks must
 * stay paired.
 */
package com.elranex.sdk.security;

import com.elranex.common.i18n.IString;
import com.elranex.common.security.FiperSecurityException;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.resmgr.ResMgr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

public class KeyDescriptor implements Serializable
{
    static final long serialVersionUID = 2L;
    private static final transient Class<KeyDescriptor> CLASS = KeyDescriptor.class;

    /**
     * Transient, so it crosses serialization only as encodedKey plus encodedIsPublic.
     */
    private transient Key key;
    private long          timestamp;
    private byte[]        encodedKey       = null;
    private boolean       encodedIsPublic  = true;

    public KeyDescriptor(Key key)
        throws PSEException
    {
        // A null key fails both instanceof checks and is rejected like any other unsupported key
        // type.
        if((key instanceof PrivateKey) || (key instanceof PublicKey))
        {
            this.key = key;
            this.timestamp = System.currentTimeMillis();
        }
        else
        {
            throw new FiperSecurityException(new IString(CLASS, 96587, "Provided Key is not support - it is not a PublicKey nor a PrivateKey."));
        }
    }

    /**
     * Same type check as the other constructor, but keeps a caller-supplied timestamp instead of
     * the current time.
     */
    public KeyDescriptor(Key key, long timestamp)
        throws PSEException
    {
        if((key instanceof PrivateKey) || (key instanceof PublicKey))
        {
            this.key = key;
            this.timestamp = timestamp;
        }
        else
        {
            throw new FiperSecurityException(new IString(CLASS, 96587, "Provided Key is not support - it is not a PublicKey nor a PrivateKey."));
        }
    }

    public Key getKey()
    {
        return this.key;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }

    private void writeObject(ObjectOutputStream oos) throws IOException
    {
        // The carrier fields are refreshed just before default serialization so they match the
        // current key; a missing key is written as null bytes and reads back as a null key.
        if (this.key != null)
        {
            this.encodedKey = this.key.getEncoded();
            this.encodedIsPublic = (this.key instanceof PublicKey) ? true : false;
        }
        else
        {
            this.encodedKey = null;
        }
        
        oos.defaultWriteObject();
    }
    
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
    {
        ois.defaultReadObject();

        try
        {
            if (this.encodedKey != null)
            {
                // Decoding always goes through the RSA factories, using X.509 for public and
                // PKCS#8 for private bytes as chosen by the stored flag.
                if (this.encodedIsPublic)
                    this.key = PKIUtils.getRSAPublicKey(this.encodedKey);
                else
                    this.key = PKIUtils.getRSAPrivateKey(this.encodedKey);
            }
        }
        catch (PSEException e)
        {
            // Wrapped as IOException because readObject may only throw IOException or
            // ClassNotFoundException.
            throw new IOException(ResMgr.getMessage(CLASS, 9589, "Failed to deserialize KeyDescriptor."), e);
        }
    }
}
