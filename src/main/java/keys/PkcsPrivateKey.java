/*
 * Holds a Falcon private key decoded from a PKCS#8 PrivateKeyInfo, together with that structure's
 * attribute set and an upper-cased algorithm name. decodeKey converts the info through
 * PrivateKeyFactory and stores the result via setKeyData. getEncoded rebuilds the PKCS#8 bytes
 * with FalconKeyEncoder on first use and caches them. equals and hashCode both work on those
 * bytes. All data fields are transient, so Java serialization writes only the encoding and decodes
 * it again on read.
 */
package keys;

import org.bouncycastle.pqc.crypto.falcon.FalconPrivateKeyParameters;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import org.bouncycastle.util.Strings;
import org.bouncycastle.util.Arrays;

import org.bouncycastle.asn1.ASN1Set;

import falcon.encoding.FalconKeyEncoder;

import org.bouncycastle.pqc.crypto.util.PrivateKeyFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;

public class PkcsPrivateKey
    implements PrivateKey, Key
{
    private static final long serialVersionUID = 1L;

    /**
     * Upper-cased name of the parameter set, filled by setKeyData.
     */
    public transient String algorithm;
    /**
     * Null until the first getEncoded call, then reused; setKeyData does not reset it.
     */
    public transient byte[] encoded;

    /**
     * Attribute set taken from the PrivateKeyInfo and passed back to the encoder so it is written
     * out again.
     */
    public transient ASN1Set params;
    public transient FalconPrivateKeyParameters keyParams;

    public PkcsPrivateKey(
        PrivateKeyInfo keyInfo) throws IOException
    {
        this.decodeKey(keyInfo);
    }

    private void readObject(
        ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Reads no key data because every field is transient. The one byte-array object that
        // follows must be read in the same order writeObject wrote it.
        in.defaultReadObject();
        byte[]    enc = (byte[])in.readObject();

        // Rebuilds every transient field, including algorithm, from the stored encoding.
        decodeKey(PrivateKeyInfo.getInstance(enc));
    }

    private void writeObject(
        ObjectOutputStream out)
        throws IOException
    {
        out.defaultWriteObject();
        // Writes the encoding after the default fields, and readObject expects it in that
        // position.
        out.writeObject(this.getEncoded());
    }

    public final void setKeyData(
        FalconPrivateKeyParameters keyParams,
        ASN1Set params)
    {
        this.params = params;
        this.keyParams = keyParams;
        // keyParams and its parameters must be non-null, or this line throws NullPointerException.
        this.algorithm = Strings.toUpperCase(keyParams.getParameters().getName());
    }

    public final void decodeKey(
        PrivateKeyInfo keyInfo) throws IOException
    {
        // If the converter returns anything other than FalconPrivateKeyParameters, the cast throws
        // ClassCastException.
        FalconPrivateKeyParameters keyParams = (FalconPrivateKeyParameters)PrivateKeyFactory.createKey(keyInfo);

        setKeyData(keyParams, keyInfo.getAttributes());
    }

    @Override
    public boolean equals(
        Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (o instanceof PkcsPrivateKey)
        {
            PkcsPrivateKey  other = (PkcsPrivateKey)o;

            // Two distinct instances decoded from the same bytes are equal; each comparison
            // encodes both keys if they are not yet cached.
            return Arrays.areEqual(this.getEncoded(), other.getEncoded());
        }

        return false;
    }

    /**
     * Return the name of the algorithm associated with this key.
     *
     * @return the algorithm name.
     */
    @Override
    public final String getAlgorithm() {
        return this.algorithm;
    }

    /**
     * Return the PKCS#8 encoding of the key.
     *
     * @return an encoding of the key compatible with PKCS#8
     */
    @Override
    public byte[] getEncoded() 
    {
        if (this.encoded == null) 
        {
            encoded = FalconKeyEncoder.encodePrivateKey(keyParams, params);
        }

        // Returns a copy, so a caller changing the array cannot change the cached encoding.
        return Arrays.clone(this.encoded);
    }

    /**
     * Return the format for this key.
     *
     * @return the format of the key.
     */
    @Override
    public String getFormat() 
    {
        return "PKCS#8";
    }

    @Override
    public int hashCode()
    {
        // The hash comes from the same bytes equals compares, so equal keys get equal hashes.
        return Arrays.hashCode(this.getEncoded());
    }
}
