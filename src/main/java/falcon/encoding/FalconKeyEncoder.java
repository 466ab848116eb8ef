/*
 * Turns BouncyCastle asymmetric key parameters into DER bytes. Each public encode method checks
 * the key's private flag, builds the ASN.1 info object with the PQC factory classes, and passes it
 * to a helper that calls getEncoded("DER"). A key of the wrong kind throws
 * IllegalArgumentException. Any exception during building or encoding is caught and becomes a null
 * return, so callers must check for null.
 */
package falcon.encoding;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import org.bouncycastle.asn1.ASN1Set;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;

import org.bouncycastle.pqc.crypto.util.SubjectPublicKeyInfoFactory;

public class FalconKeyEncoder
{
    public static byte[] encodePrivateKey(AsymmetricKeyParameter privateKey, ASN1Set privateKeyDetails)
    {
        // Checked outside the try block, so this exception reaches the caller instead of becoming
        // null.
        if (!privateKey.isPrivate())
        {
            throw new IllegalArgumentException("public key found");
        }

        try
        {
            return encodePublicKeyInfo(PrivateKeyInfoFactory.createPrivateKeyInfo(privateKey, privateKeyDetails));
        }
        catch (Exception e)
        {
            // swallow e

        }
        // Reached only when the factory throws; a failed encoding already returns null from the
        // helper.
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

    public static byte[] encodePublicKey(AsymmetricKeyParameter publicKey)
    {

        if (publicKey.isPrivate())
        {
            throw new IllegalArgumentException("private key found");
        }

        try
        {
            // encodePrivateKeyInfo takes the SubjectPublicKeyInfo built here and returns its DER form, or
            // null.
            return encodePrivateKeyInfo(SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(publicKey));
        }
        catch (Exception e)
        {
            // swallow e;
        }
        return null;
    }

    public static byte[] encodePrivateKeyInfo(SubjectPublicKeyInfo privateKeyInfo)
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
