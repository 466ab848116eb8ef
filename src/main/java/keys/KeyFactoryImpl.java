/*
 * Builds Falcon-style key objects from ASN.1 key structures and turns them back into encoded key
 * specs. The constructor hands the six identifiers in supportedAlgorithms to BaseKeyFactorySpi.
 * generatePublic and generatePrivate wrap SubjectPublicKeyInfo or PrivateKeyInfo in X509PublicKey
 * or PkcsPrivateKey, and those constructors do the decoding. engineGetKeySpec and
 * engineTranslateKey accept only those two key classes.
 */
package keys;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import ids.AlgorithmIds;

import org.bouncycastle.pqc.jcajce.provider.util.BaseKeyFactorySpi;

public class KeyFactoryImpl extends BaseKeyFactorySpi
{
    /**
     * One set object is filled once and passed to the superclass by every instance, so anything
     * added later is seen by all factories that hold it.
     */
    public static final Set<ASN1ObjectIdentifier> supportedAlgorithms;

    /**
     * Runs when the class is initialised, before any constructor, so super receives a set that
     * already holds all six identifiers.
     */
    static
    {
        supportedAlgorithms = new HashSet<ASN1ObjectIdentifier>();
        supportedAlgorithms.add(AlgorithmIds.firstSupportedId);
        supportedAlgorithms.add(AlgorithmIds.secondSupportedId);
        supportedAlgorithms.add(AlgorithmIds.thirdSupportedId);
        supportedAlgorithms.add(AlgorithmIds.fourthSupportedId);
        supportedAlgorithms.add(AlgorithmIds.fifthSupportedId);
        supportedAlgorithms.add(AlgorithmIds.sixthSupportedId);
    }

    public KeyFactoryImpl()
    {
        super(supportedAlgorithms);
    }

    @Override
    public PublicKey generatePublic(
        SubjectPublicKeyInfo keyInfo) throws IOException
    {
        // The key constructor decodes the info at once, so any IOException it raises reaches the
        // caller here.
        return new X509PublicKey(keyInfo);
    }

    @Override
    public PrivateKey generatePrivate(
        PrivateKeyInfo keyInfo) throws IOException
    {
        return new PkcsPrivateKey(keyInfo);
    }

    @Override
    public final KeySpec engineGetKeySpec(
        Key key,
        @SuppressWarnings("rawtypes") Class keySpec)
        throws InvalidKeySpecException
    {
        // Both the key class and the requested spec class must match. A PkcsPrivateKey asked for
        // X509EncodedKeySpec.class skips the inner branch and reaches the "Unknown key
        // specification" throw. Any other key class throws at once, whatever spec is asked for.
        if (key instanceof PkcsPrivateKey) 
        {
            // isAssignableFrom also accepts PKCS8EncodedKeySpec itself or a subclass of it as the
            // requested class.
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) 
            {
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
        } 
        else if (key instanceof X509PublicKey) 
        {
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) 
            {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        } 
        else 
        {
            throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + ".");
        }

        throw new InvalidKeySpecException("Unknown key specification: " + keySpec + ".");
    }

    @Override
    public final Key engineTranslateKey(
        Key key)
        throws InvalidKeyException
    {
        // The instance is returned unchanged; no new key object is built.
        if (key instanceof PkcsPrivateKey || key instanceof X509PublicKey) 
        {
            return key;
        }

        throw new InvalidKeyException("Unsupported key type");
    }

}
