package keys;

import org.bouncycastle.pqc.crypto.falcon.FalconPublicKeyParameters;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import org.bouncycastle.util.Strings;
import org.bouncycastle.util.Arrays;

import org.bouncycastle.pqc.crypto.util.PublicKeyFactory;

import falcon.encoding.FalconKeyEncoder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PublicKey;

/**
 * X.509 public key whose state is all transient. Only the encoding crosses serialization, and it
 * is decoded again on read.
 */
public class X509PublicKey
    implements PublicKey, Key
{
    private static final long serialVersionUID = 1L;

    public transient String algorithm;
    public transient byte[] encoded;

    public transient FalconPublicKeyParameters keyParams;

    public X509PublicKey(
        SubjectPublicKeyInfo info) throws IOException
    {
        this.decodeKey(info);
    }

    private void readObject(
        ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Read after defaultReadObject, in the same order writeObject writes. The parsed bytes
        // rebuild keyParams and algorithm.
        byte[]    enc = (byte[])in.readObject();

        decodeKey(SubjectPublicKeyInfo.getInstance(enc));
    }

    private void writeObject(
        ObjectOutputStream out)
        throws IOException
    {
        out.defaultWriteObject();
        out.writeObject(getEncoded());
    }

    public final void setKeyData(
        FalconPublicKeyParameters keyParams)
    {
        this.keyParams = keyParams;
        // A null keyParams throws NullPointerException on this line.
        this.algorithm = Strings.toUpperCase(keyParams.getParameters().getName());
    }

    /**
     * This method is final because the constructor calls it, so no subclass override can run on a
     * half-built object.
     */
    public final void decodeKey(
        SubjectPublicKeyInfo info) throws IOException
    {
        FalconPublicKeyParameters keyParams;

        // A converter result that is not FalconPublicKeyParameters throws ClassCastException here.
        keyParams = (FalconPublicKeyParameters)PublicKeyFactory.createKey(info);

        setKeyData(keyParams);
    }

    /**
     * Returns true if object is equal to this key.
     * @param o the object to compare.
     * @return true if this key and the object are equal.
     */
    @Override
    public boolean equals(
        Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (o instanceof X509PublicKey)
        {
            X509PublicKey pk = (X509PublicKey)o;

            // Two keys match when their encodings match, whatever objects hold the parameters.
            return Arrays.areEqual(this.getEncoded(), pk.getEncoded());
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
        return algorithm;
    }

    /**
     * Return the X.509 encoding of the key.
     *
     * @return a copy of the encoded key.
     */
    @Override
    public byte[] getEncoded() {
        // The encoding is built lazily from keyParams on the first call and then cached.
        if (this.encoded == null) {
            encoded = FalconKeyEncoder.encodePublicKey(keyParams);
        }
        return Arrays.clone(this.encoded);
    }


    /**
     * Return the format for this key.
     *
     * @return the format of the key.
     */
    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public int hashCode()
    {
        // Uses the encoding so the hash agrees with equals.
        return Arrays.hashCode(this.getEncoded());
    }

}
