package app.crypto;

import params.PublicKeyParams;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PublicKey;

import util.AlgorithmNames;
import util.ByteUtils;

import x509.PublicKeyInfo;

import factory.PublicKeyConverter;
import factory.PublicKeyEncoder;

/**
 * Wraps parsed public key parameters. equals and hashCode compare the parameter encoding, not the
 * X.509 wrapper.
 */
public class X509PublicKey implements PublicKey, Key {

    private static final long serialVersionUID = 1;
    /**
     * Transient; rebuilt by loadKey during deserialization.
     */
    public transient PublicKeyParams publicKeyInfo;

    public X509PublicKey(PublicKeyInfo publicKeyInfo) throws IOException {
        loadKey(publicKeyInfo);
    }

    // The key is serialized as its X.509 encoding.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Must follow defaultReadObject and read the byte array that writeObject writes, in the
        // same order.
        loadKey(PublicKeyInfo.parse((byte[]) in.readObject()));
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(getEncoded());
    }

    public final void loadKey(PublicKeyInfo publicKeyInfo) throws IOException {
        this.publicKeyInfo = (PublicKeyParams) PublicKeyConverter.createKey(publicKeyInfo);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof X509PublicKey)) {
            return false;
        }
        X509PublicKey otherKey = (X509PublicKey) o;
        // Keys are equal when their parameter encodings match byte for byte.
        return ByteUtils.areEqual(this.publicKeyInfo.getEncoded(), otherKey.publicKeyInfo.getEncoded());
    }

    public final String getAlgorithm() {
        return AlgorithmNames.toAlgorithmName(this.publicKeyInfo.getParameters().getName());
    }

    public byte[] getEncoded() {
        try {
            return PublicKeyEncoder.createKeyInfo(this.publicKeyInfo).getEncoded();
        } catch (IOException e) {
            // Encoding failure yields null rather than an exception.
            return null;
        }
    }

    public String getFormat() {
        return "X.509";
    }

    public int hashCode() {
        // Uses the same encoding as equals, so equal keys hash alike.
        return ByteUtils.hashOf(this.publicKeyInfo.getEncoded());
    }
}
