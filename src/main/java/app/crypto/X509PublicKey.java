/*
 * Wraps a SPHINCS+ public key as a java.security.PublicKey that is built from, and re-encoded to,
 * an X.509 SubjectPublicKeyInfo. loadKey fills the single transient field for both the constructor
 * and deserialization. getEncoded rebuilds the X.509 bytes, which writeObject stores.
 */
package app.crypto;

import org.bouncycastle.pqc.legacy.sphincsplus.SPHINCSPlusPublicKeyParameters;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PublicKey;

import org.bouncycastle.util.Strings;
import org.bouncycastle.util.Arrays;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import org.bouncycastle.pqc.crypto.util.PublicKeyFactory;
import org.bouncycastle.pqc.crypto.util.SubjectPublicKeyInfoFactory;

public class X509PublicKey implements PublicKey, Key {

    private static final long serialVersionUID = 1;
    public transient SPHINCSPlusPublicKeyParameters publicKeyInfo;

    public X509PublicKey(SubjectPublicKeyInfo publicKeyInfo) throws IOException {
        loadKey(publicKeyInfo);
    }

    // The key is serialized as its X.509 encoding.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Rebuilds the transient key from the bytes that writeObject wrote, read after the default
        // fields.
        loadKey(SubjectPublicKeyInfo.getInstance((byte[]) in.readObject()));
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(getEncoded());
    }

    public final void loadKey(SubjectPublicKeyInfo publicKeyInfo) throws IOException {
        // The cast throws ClassCastException when the info holds any key type other than SPHINCS+.
        this.publicKeyInfo = (SPHINCSPlusPublicKeyParameters) PublicKeyFactory.createKey(publicKeyInfo);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof X509PublicKey)) {
            return false;
        }
        X509PublicKey otherKey = (X509PublicKey) o;
        // Compares raw parameter encodings rather than X.509 bytes; hashCode uses the same bytes,
        // so equal keys hash alike.
        return Arrays.areEqual(this.publicKeyInfo.getEncoded(), otherKey.publicKeyInfo.getEncoded());
    }

    public final String getAlgorithm() {
        // Gives the parameter-set name in upper case, so the algorithm string follows the SPHINCS+
        // parameters in use.
        return Strings.toUpperCase(this.publicKeyInfo.getParameters().getName());
    }

    public byte[] getEncoded() {
        try {
            return SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(this.publicKeyInfo).getEncoded();
        } catch (IOException e) {
            // Encoding failures are returned as null rather than thrown.
            return null;
        }
    }

    public String getFormat() {
        return "X.509";
    }

    public int hashCode() {
        return Arrays.hashCode(this.publicKeyInfo.getEncoded());
    }
}
