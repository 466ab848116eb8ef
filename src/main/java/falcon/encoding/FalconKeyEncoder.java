package falcon.encoding;

import privatekey.PrivateKeyInfo;

import keyinfo.PublicKeyInfo;

import keydetails.PrivateKeyDetails;

import crypto.AbstractKey;

import keyencoders.PrivateKeyEncoder;

import keyencoders.PublicKeyEncoder;

/**
 * Turns keys into DER bytes. Each method returns null rather than throwing when building or
 * encoding fails.
 */
public class FalconKeyEncoder
{
    public static byte[] encodePrivateKey(AbstractKey privateKey, PrivateKeyDetails privateKeyDetails)
    {
        // Only private keys pass; a public key throws here before any encoding starts.
        if (!privateKey.isPrivate())
        {
            throw new IllegalArgumentException("public key found");
        }

        try
        {
            // encodePublicKeyInfo takes the PrivateKeyInfo built here and returns its DER form, or
            // null.
            return encodePublicKeyInfo(PrivateKeyEncoder.createPrivateKeyInfo(privateKey, privateKeyDetails));
        }
        catch (Exception e)
        {
            // swallow e

        }
        return null;
    }

    public static byte[] encodePublicKeyInfo(PrivateKeyInfo privateKeyInfo)
    {
        try
        {
            return privateKeyInfo.getEncoded("DER");
        }
        catch (Exception e)
        {
            // swallow e
        }
        return null;
    }

    public static byte[] encodePublicKey(AbstractKey publicKey)
    {

        // Only public keys pass; a key flagged private throws here.
        if (publicKey.isPrivate())
        {
            throw new IllegalArgumentException("private key found");
        }

        try
        {
            // encodePrivateKeyInfo takes the PublicKeyInfo built here and returns its DER form, or
            // null.
            return encodePrivateKeyInfo(PublicKeyEncoder.createPublicKeyInfo(publicKey));
        }
        catch (Exception e)
        {
            // swallow e;
        }
        return null;
    }

    public static byte[] encodePrivateKeyInfo(PublicKeyInfo privateKeyInfo)
    {
        try
        {
            return privateKeyInfo.getEncoded("DER");
        }
        catch (Exception e)
        {
            // swallow e
        }
        return null;
    }
}
